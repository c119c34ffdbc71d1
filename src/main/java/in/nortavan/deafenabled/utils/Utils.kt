/*
 * Static helpers for session navigation, remote image loading and push-token registration.
 * goForLogIn and navigateScreenOnInitialCheck share the ACCESS_TOKEN preference: the first clears
 * it along with the login data and the token-upload flag, and the second routes on whether it is
 * empty. Token registration reads the cached Firebase token, fetching it first if it is absent,
 * then posts it with the stored user id.
 */
package `in`.nortavan.deafenabled.utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView

import com.android.volley.Request
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.iid.FirebaseInstanceId

import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.activity.HomeActivity
import `in`.nortavan.deafenabled.activity.LoginHomeActivity
import `in`.nortavan.deafenabled.beans.LoginData
import `in`.nortavan.deafenabled.beans.UserDevice
import `in`.nortavan.rest.CommonResponse
import `in`.nortavan.rest.NortavanVolley
import `in`.nortavan.rest.VolleyResultCallBack
import `in`.nortavan.utils.NortavanUtils

class Utils {
    companion object {

        /**
         * Clears the session before launching login. CLEAR_TASK with NEW_TASK empties the back
         * stack so Back cannot return to signed-in screens, and NEW_TASK also lets a non-Activity
         * context start the activity.
         */
        fun goForLogIn(context: Context?) {
            NortavanUtils.getInstance().saveToSharedPreference(context, "ACCESS_TOKEN", null)//resetting access token
            NortavanUtils.getInstance().saveToSharedPreference(context, "PREFS_IS_TOKEN_UPDATED_ON_SERVER", null)//resetting the update status as of now updated to false state
            NortavanUtils.getInstance().saveObjectToSharedPreference(context, "LOGIN_DATA", null)//resetting the currently stored login data

            val loginIntent = Intent(context, LoginHomeActivity::class.java)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(loginIntent)
        }

        fun navigateScreenOnInitialCheck(context: Context?) {
            val startIntent: Intent
            // A null or empty ACCESS_TOKEN opens login. Any stored token opens home, and CLEAR_TOP
            // removes activities above an existing home instance.
            if (TextUtils.isEmpty(NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN"))) {
                startIntent = Intent(context, LoginHomeActivity::class.java)
            } else {
                startIntent = Intent(context, HomeActivity::class.java)
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context?.startActivity(startIntent)
        }

        fun loadImage(context: Context, id: Long?, imageView: ImageView, placeHolder: Int = R.mipmap.ic_launcher) {
            // A null or zero id loads nothing and leaves the ImageView as it is. Otherwise the id
            // is appended to the media URL. The placeholder shows while loading and on failure,
            // and DATA caches the downloaded bytes on disk.
            if (id != null && id != 0L) {
                Glide.with(context).load("https://backend.example/deafenabled/api/media/file/" + id)
                        .placeholder(placeHolder)
                        .error(placeHolder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(imageView)
            }
        }

        /**
         * With a cached token it sends at once. Otherwise it fetches the instance id
         * asynchronously, caches its token, then sends. Only a success listener is attached, so a
         * failed fetch sends nothing.
         */
        fun sendTokenToserver(context: Context) {
            var firebaseToken = NortavanUtils.getInstance().getFromSharedPreference(context, "FIREBASE_TOKEN")
            if (TextUtils.isEmpty(firebaseToken)) {
                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
                    firebaseToken = instanceIdResult.token
                    NortavanUtils.getInstance().saveToSharedPreference(context, "FIREBASE_TOKEN", firebaseToken)
                    sendTokenToserver(context, firebaseToken!!)
                }
            } else {
                sendTokenToserver(context, firebaseToken!!)
            }
        }

        private fun sendTokenToserver(context: Context, token: String) {
            val userDevice = UserDevice()
            userDevice.pushRegId = token
            userDevice.platformId = 1
            userDevice.imei = NortavanUtils.getInstance().getDeviceIMEI(context)
            val loginData = NortavanUtils.getInstance().getObjectFromSharedPreference(context, "LOGIN_DATA", LoginData::class.java)
            // Without network or stored login data, no request is made and the upload flag is left
            // unchanged.
            if (NortavanUtils.getInstance().isNetworkAvailable(context) && loginData != null) {
                userDevice.userId = loginData.userId
                // A successful post marks the token as uploaded. Errors are ignored, so the flag
                // stays as it was.
                NortavanVolley.getInstance().makingJsonRequest(object : VolleyResultCallBack {
                    override fun onVolleyResultListener(response: Any, requestType: String) {
                        NortavanUtils.getInstance().saveToSharedPreference(context, "PREFS_IS_TOKEN_UPDATED_ON_SERVER", "true")
                    }

                    override fun onVolleyErrorListener(response: Any) {

                    }
                }, CommonResponse::class.java,
                        Request.Method.POST,
                        "https://backend.example/deafenabled/api/secure/user/device",
                        userDevice
                )
            }
        }
    }
}
