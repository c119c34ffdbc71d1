/*
 * Gates app entry on a version check, run on every resume. If the network is up, it fetches
 * release info. Otherwise, or on failure, it shows a non-cancelable dialog offering Retry or Exit.
 * A successful result is compared with this build's version code, which either forces an update
 * dialog or moves on through Utils.navigateScreenOnInitialCheck. Both dialog methods share the
 * builder and dialog fields and dismiss any dialog still showing first, so their alerts do not
 * stack.
 */
package `in`.nortavan.deafenabled.activity

import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request

import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.beans.Release
import `in`.nortavan.deafenabled.utils.Utils
import `in`.nortavan.rest.CommonResponse
import `in`.nortavan.rest.NortavanVolley
import `in`.nortavan.rest.VolleyResultCallBack
import `in`.nortavan.utils.NortavanUtils

class SplashScreenActivity : AppCompatActivity(), VolleyResultCallBack {
    var handler: Handler? = null
    var runnable: Runnable? = null
    var builder: AlertDialog.Builder? = null
    var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        supportActionBar?.hide()
    }

    fun getVersionDetails() {
        if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
            NortavanVolley.getInstance().showProgress(this)
            NortavanVolley.getInstance().makingJsonRequest(
                this,
                Release::class.java,
                Request.Method.GET,
                "https://portal.example/deafenabled/api/build/info/1",
                null
            )
        } else {
            // Offline goes straight to the retry dialog; Retry re-enters this method, so it can
            // repeat until the network returns.
            showAlert("No internet available")
        }

    }

    fun delaySplash() {
        runnable = Runnable {
            gotoNextScreen()
        }
        handler?.postDelayed(runnable, 3000)
    }

    private fun gotoNextScreen() {
        Utils.navigateScreenOnInitialCheck(this)
        // Finishing removes the splash from the back stack once navigation has been started.
        finish()
    }

    override fun onStop() {
        super.onStop()
        handler?.removeCallbacks(runnable)
    }

    override fun onVolleyResultListener(`object`: Any, requestType: String) {
        if (requestType.contains("https://portal.example/deafenabled/api/build/info/1")) {
            var releasedata = `object` as Release
            // A missing mandatory code counts as 0, so any build passes. For example, mandatory
            // 223 gives 222 < 223 and the update dialog, while 222 or lower proceeds.
            var mandatoryUpdateVersionCode = releasedata.mandatoryUpdateVersionCode ?: 0
            // version code of this build
            var versionCode = 222
            if (versionCode < mandatoryUpdateVersionCode)
                showUpdateAlert("New update for app is available on play store please update the app to continue using it")
            else
                gotoNextScreen()
        }
    }

    override fun onVolleyErrorListener(`object`: Any) {
        if (`object` is String) {
            showAlert("Some thing went wrong please retry again")
        } else if (`object` is CommonResponse) {
            // A CommonResponse with code 9002 still lets the user through; every other code offers
            // retry.
            if (`object`.code == 9002) {
                gotoNextScreen()
            } else
                showAlert("Some thing went wrong please retry again")
        }

    }

    fun showAlert(message: String) {
        // Closes the previous alert so that a repeated failure after Retry replaces it rather than
        // stacking a second one.
        if (dialog != null) {
            if (dialog?.isShowing!!)
                dialog?.dismiss()
        }
        builder = AlertDialog.Builder(this)
        builder?.setTitle(getString(R.string.app_name))
        builder?.setIcon(R.mipmap.ic_launcher)
        // Not cancelable, so the user must choose a button; Back cannot skip the check.
        builder?.setCancelable(false)
        builder?.setMessage(message)
            ?.setPositiveButton("Retry", { dialog, which -> getVersionDetails() })
            ?.setNegativeButton(
                "Exit",
                { dialog, which ->
                    finish()
                })
        dialog = builder?.create()
        dialog?.show()
    }

    fun showUpdateAlert(message: String) {
        if (dialog != null) {
            if (dialog?.isShowing!!)
                dialog?.dismiss()
        }
        // Update opens the store without finishing; on return, onResume re-runs the check and
        // blocks again if still outdated.
        builder = AlertDialog.Builder(this)
        builder?.setTitle(getString(R.string.app_name))
        builder?.setIcon(R.mipmap.ic_launcher)
        builder?.setCancelable(false)
        builder?.setMessage(message)
            ?.setPositiveButton("Update", { dialog, which ->
                NortavanUtils.launchPlayStore(this)
            })
            ?.setNegativeButton(
                "Exit",
                { dialog, which ->
                    finish()
                })
        dialog = builder?.create()
        dialog?.show()
    }

    override fun onResume() {
        super.onResume()
        // Checking here rather than in onCreate repeats the version check whenever the screen
        // comes back, such as after visiting the store.
        getVersionDetails()
    }
}
