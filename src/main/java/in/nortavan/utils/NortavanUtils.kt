package `in`.nortavan.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.google.gson.Gson

/**
 * Preferences, network state, input checks and small view helpers shared by every screen. Objects
 * are kept in the preferences as JSON.
 */
class NortavanUtils private constructor() {
    private val gson = Gson()

    private fun preferences(context: Context?) =
        context?.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun saveToSharedPreference(context: Context?, key: String, value: String?) {
        preferences(context)?.edit()?.putString(key, value)?.apply()
    }

    fun getFromSharedPreference(context: Context?, key: String): String? =
        preferences(context)?.getString(key, null)

    fun saveObjectToSharedPreference(context: Context?, key: String, value: Any?) {
        saveToSharedPreference(context, key, value?.let { gson.toJson(it) })
    }

    // Null when nothing is stored under the key.
    fun <T> getObjectFromSharedPreference(context: Context?, key: String, type: Class<T>): T? =
        getFromSharedPreference(context, key)?.let { gson.fromJson(it, type) }

    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun isValidEmail(email: String?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun hideKeyboard(activity: Activity?, view: View?) {
        val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        manager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    fun dpToPx(dp: Float, resources: Resources?): Int =
        Math.round(dp * (resources?.displayMetrics?.density ?: 1f))

    // The IMEI itself is closed to apps, so the device's Android id stands for it.
    fun getDeviceIMEI(context: Context?): String? =
        Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)

    companion object {
        private val instance = NortavanUtils()

        @JvmStatic
        fun getInstance(): NortavanUtils = instance

        // Opens this app's page in the store app, or on the web where no store app is installed.
        @JvmStatic
        fun launchPlayStore(context: Context) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
            }
        }

        // "john" gives "John"; null gives an empty text.
        @JvmStatic
        fun getFirstCapLetter(text: String?): String =
            if (text.isNullOrEmpty()) "" else text.substring(0, 1).uppercase() + text.substring(1)
    }
}
