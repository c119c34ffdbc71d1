/*
 * Drives sign-up, sign-in, social sign-in, the terms, the profile and the push token through the
 * real screens against the backend. The tests check the toasts, the next activity asked for and
 * what lands in the shared preferences. Each test starts from the backend's data file with no
 * users and ends with its activities destroyed. Steps that depend on the backend go through
 * waitUntil, which runs the main looper until the answer has been delivered.
 */
package `in`.nortavan.deafenabled

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

import `in`.nortavan.deafenabled.activity.HomeActivity
import `in`.nortavan.deafenabled.activity.LoginActivity
import `in`.nortavan.deafenabled.activity.LoginHomeActivity
import `in`.nortavan.deafenabled.activity.SignUpActivity
import `in`.nortavan.deafenabled.activity.WebViewActivity
import `in`.nortavan.deafenabled.beans.LoginData
import `in`.nortavan.deafenabled.service.MyFirebaseMessengingService
import `in`.nortavan.utils.NortavanUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

// Signing up, in and out, the terms and the push token, each from the screen where it starts.
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun setUp() = useData()

    @After
    fun tearDown() = closeAll()

    /**
     * The session is stored as JSON under LOGIN_DATA; the !! fails the test when nothing is
     * stored.
     */
    private fun session() = NortavanUtils.getInstance().getObjectFromSharedPreference(app, "LOGIN_DATA", LoginData::class.java)!!

    private fun fill(signUp: Activity, first: String, last: String, email: String, password: String, confirmation: String) {
        signUp.type(R.id.firstNameET, first)
        signUp.type(R.id.lastnameET, last)
        signUp.type(R.id.emailET, email)
        signUp.type(R.id.passwordET, password)
        signUp.type(R.id.confPasswordET, confirmation)
    }

    @Test
    fun emailSignUpOpensHomeAndSendsDeviceToken() {
        // Starting from LoginHomeActivity also checks the button's route, because next fails
        // unless SignUpActivity is the activity asked for.
        start(LoginHomeActivity::class.java).click(R.id.btnSignUpUsingEmail)
        val signUp = next(SignUpActivity::class.java)
        fill(signUp, "ann", "lee", "ann@example.com", "secret", "secret")
        signUp.click(R.id.signUpButton)
        next(HomeActivity::class.java)
        // For an email sign-up the session's username is the address typed. Its token is also
        // stored on its own under ACCESS_TOKEN, which NortavanVolley sends with later requests.
        val session = session()
        assertEquals("ann@example.com", session.username)
        assertEquals(session.accessToken, prefs("ACCESS_TOKEN"))

        // The push token is registered after home opens, so the test waits for the flag. The
        // backend files the device under the session's userId with platformId 1.
        waitUntil { prefs("PREFS_IS_TOKEN_UPDATED_ON_SERVER") == "true" }
        val device = backend.devices[session.userId]!!
        assertEquals(prefs("FIREBASE_TOKEN"), device["pushRegId"].asString)
        assertEquals(1, device["platformId"].asInt)
        assertEquals(session.userId, device["userId"].asLong)

        // A second sign-up with the same address but another password must be refused, with the
        // backend's message shown as the toast.
        val again = start(SignUpActivity::class.java)
        fill(again, "ann", "lee", "ann@example.com", "other", "other")
        again.click(R.id.signUpButton)
        waitUntil { toast() == "The username ann@example.com is already taken" }
    }

    @Test
    fun signUpChecksRunInOrder() {
        val signUp = start(SignUpActivity::class.java)
        // Each step clicks sign-up with the fields filled so far, expects the message for the
        // first field still wrong, then types into that field. For example, "ann@" passes the
        // empty check but fails the pattern, and "secrets" against "secret" gives
        // password_mismatch.
        val steps = listOf(
            Triple(R.string.enter_first_name, R.id.firstNameET, "ann"),
            Triple(R.string.enter_last_name, R.id.lastnameET, "lee"),
            Triple(R.string.enter_email, R.id.emailET, "ann@"),
            Triple(R.string.enter_valid_email, R.id.emailET, "ann@example.com"),
            Triple(R.string.enter_password, R.id.passwordET, "secret"),
            Triple(R.string.enter_confirm_password, R.id.confPasswordET, "secrets"),
            Triple(R.string.password_mismatch, R.id.confPasswordET, "secret"))
        for ((message, field, text) in steps) {
            signUp.click(R.id.signUpButton)
            assertEquals(app.getString(message), toast())
            signUp.type(field, text)
        }
    }

    @Test
    fun emailSignInOpensHome() {
        val user = signIn()
        // With the stored token cleared, the final check passes only if signing in stores a token
        // again; the sign-in request itself goes without an Authorization header.
        NortavanUtils.getInstance().saveToSharedPreference(app, "ACCESS_TOKEN", null)
        start(LoginHomeActivity::class.java).click(R.id.linearLogin)
        val login = next(LoginActivity::class.java)
        login.type(R.id.et_username, user.username!!)
        login.type(R.id.et_password, "wrong")
        login.click(R.id.btn_login)
        // A wrong password leaves the screen in place and shows the backend's message.
        waitUntil { toast() == "Wrong username or password" }

        login.type(R.id.et_password, "secret")
        login.click(R.id.btn_login)
        next(HomeActivity::class.java)
        assertEquals(user.userId, session().userId)
        assertEquals(session().accessToken, prefs("ACCESS_TOKEN"))
    }

    @Test
    fun forgotPasswordAnswersInTheDialog() {
        val user = signIn()
        val login = start(LoginActivity::class.java)
        // An unknown address and a registered one each get their own answer. In both cases the
        // dialog stays open after Send and closes once the answer arrives.
        for ((username, message) in listOf("nobody@example.com" to "No user is registered as nobody@example.com",
                user.username!! to app.getString(R.string.password_reset_link))) {
            login.click(R.id.tv_forgot_password)
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            // The dialog's field has no id, so it is found as the first EditText among the
            // dialog's views.
            dialog.window!!.decorView.first(EditText::class.java)!!.setText(username)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(dialog.isShowing)
            waitUntil { toast() == message }
            assertFalse(dialog.isShowing)
        }
    }

    // The sign-in stand-in's activity answers as the person signing in.
    private fun answer(from: Activity, person: Intent?) {
        // waitStarted takes the intent that the app started for the sign-in, and receiveResult
        // hands the answer back to the onActivityResult of from for that intent; a null person
        // counts as a cancel.
        val request = waitStarted()
        shadowOf(from).receiveResult(request, if (person == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, person)
    }

    @Test
    fun facebookSignInRegistersNewUserAndKnowsThemAfter() {
        // A fresh id keeps the first sign-in from finding an existing user.
        val id = "fb" + System.nanoTime()
        val person = Intent().putExtra("user_id", id).putExtra("token", "fb-token")
            .putExtra("name", "Ann Lee").putExtra("email", "ann@example.com")
        var home = start(LoginHomeActivity::class.java)
        home.click(R.id.cardFaceBook)
        answer(home, person)
        // A person not yet known goes to sign-up with the name and email filled in. The email
        // cannot be changed, and the password field is hidden.
        val signUp = next(SignUpActivity::class.java)
        assertEquals("Ann Lee", signUp.findViewById<TextView>(R.id.firstNameET).text.toString())
        val email = signUp.findViewById<EditText>(R.id.emailET)
        assertEquals("ann@example.com", email.text.toString())
        assertFalse(email.isEnabled)
        assertEquals(View.GONE, signUp.findViewById<View>(R.id.passwordET).visibility)
        signUp.type(R.id.lastnameET, "Lee")
        signUp.click(R.id.signUpButton)
        next(HomeActivity::class.java)
        // Here the session's username is the provider's user id, not the email.
        assertEquals(id, session().username)

        // The same person signing in again is known and goes straight home.
        home = start(LoginHomeActivity::class.java)
        home.click(R.id.cardFaceBook)
        answer(home, person)
        next(HomeActivity::class.java)

        home = start(LoginHomeActivity::class.java)
        home.click(R.id.cardFaceBook)
        // Without an email in the answer, the email field is left empty and editable.
        answer(home, Intent().putExtra("user_id", "fb" + System.nanoTime()).putExtra("token", "t").putExtra("name", "Bo"))
        val noEmail = next(SignUpActivity::class.java).findViewById<EditText>(R.id.emailET)
        assertEquals("", noEmail.text.toString())
        assertTrue(noEmail.isEnabled)
    }

    @Test
    fun googleSignInRegistersNewUserAndIgnoresCancel() {
        val home = start(LoginHomeActivity::class.java)
        home.click(R.id.cardGoogle)
        answer(home, null)
        // After a cancel the test sleeps, runs the looper once more and expects no activity to
        // have been asked for.
        Thread.sleep(200)
        waitUntil { true }
        assertNull(nextStarted())

        val address = "g${System.nanoTime()}@example.com"
        home.click(R.id.cardGoogle)
        answer(home, Intent().putExtra("id", "g1").putExtra("email", address)
            .putExtra("display_name", "Gia").putExtra("id_token", "google-token"))
        val signUp = next(SignUpActivity::class.java)
        assertFalse(signUp.findViewById<EditText>(R.id.emailET).isEnabled)
        signUp.type(R.id.lastnameET, "Rossi")
        signUp.click(R.id.signUpButton)
        next(HomeActivity::class.java)
        // For this provider the session's username is the address.
        assertEquals(address, session().username)
    }

    @Test
    fun termsOpenFromLoginAndSignUp() {
        for (screen in listOf(LoginHomeActivity::class.java, SignUpActivity::class.java)) {
            // Both screens open the same terms page, titled with the string resource.
            start(screen).click(R.id.linearTc)
            val terms = next(WebViewActivity::class.java)
            assertEquals("https://app.signbridge.example/static/terms.html",
                shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            assertEquals(app.getString(R.string.terms_and_conditions), terms.supportActionBar!!.title)
        }
        // Started with no extras, WebViewActivity finishes at once.
        assertTrue(start(WebViewActivity::class.java).isFinishing)
    }

    @Test
    fun profileShowsUserAndLogoutClearsSession() {
        signIn(firstName = "ann", lastName = "lee", email = "ann@example.com")
        val home = start(HomeActivity::class.java)
        shadowOf(home).clickMenuItem(R.id.action_profile)
        waitUntil { home.findViewById<View>(R.id.btn_logout) != null }
        // Names are shown with their first letters capitalised, so "ann" and "lee" show as "Ann
        // Lee".
        assertEquals("Ann Lee", home.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("ann@example.com", home.findViewById<TextView>(R.id.tv_email).text.toString())

        home.click(R.id.btn_logout)
        // The negative button keeps the session. The positive one clears the token, the stored
        // session and the push flag, and returns to LoginHomeActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { true }
        assertNotNull(prefs("ACCESS_TOKEN"))
        home.click(R.id.btn_logout)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        next(LoginHomeActivity::class.java)
        assertNull(prefs("ACCESS_TOKEN"))
        assertNull(prefs("LOGIN_DATA"))
        assertNull(prefs("PREFS_IS_TOKEN_UPDATED_ON_SERVER"))

        // With no email, the profile shows the username in its place.
        val user = signIn(email = null)
        val again = start(HomeActivity::class.java)
        shadowOf(again).clickMenuItem(R.id.action_profile)
        waitUntil { again.findViewById<View>(R.id.tv_email) != null }
        assertEquals(user.username, again.findViewById<TextView>(R.id.tv_email).text.toString())
    }

    @Test
    fun newPushTokenIsSentForTheUser() {
        val session = signIn()
        // A new push token from the service is sent for the signed-in user and replaces the
        // device's pushRegId.
        Robolectric.buildService(MyFirebaseMessengingService::class.java).create().get().onNewToken("push-token")
        waitUntil { prefs("PREFS_IS_TOKEN_UPDATED_ON_SERVER") == "true" }
        assertEquals("push-token", backend.devices[session.userId]!!["pushRegId"].asString)
    }
}
