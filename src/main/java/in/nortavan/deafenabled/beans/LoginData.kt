package `in`.nortavan.deafenabled.beans

import java.io.Serializable

/**
 * The session and profile of a user: sent to sign up and sign in, and answered with the userId and
 * accessToken of the session.
 */
class LoginData : Serializable {
    var userId: Long = 0
    var username: String? = null
    var password: String? = null
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var accessToken: String? = null
    var socialProvider: String? = null
    var socialProviderUserId: String? = null
    var socialAccessToken: String? = null
}
