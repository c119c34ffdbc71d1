/*
 * Robolectric tests of what the splash screen does at start: it is launched through the launcher
 * intent, the test waits for its dialog when one appears, and then checks which activity comes
 * next. setUp calls useData before each test and tearDown calls closeAll after it; tests that need
 * other data call useData again with a change to its JSON before launching. The cases cover no
 * network with a retry, a prior signIn, a mandatory update, and a release that is missing or is
 * not an object.
 */
package `in`.nortavan.deafenabled

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import `in`.nortavan.deafenabled.activity.HomeActivity
import `in`.nortavan.deafenabled.activity.LoginHomeActivity
import `in`.nortavan.deafenabled.activity.SplashScreenActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The version check at start.
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = useData()

    @After
    fun tearDown() = closeAll()

    // The launcher activity that the manifest names, as Android starts it.
    private fun launch(): SplashScreenActivity {
        // Starting from the package manager's launch intent proves that the manifest makes
        // SplashScreenActivity the launcher, instead of starting that class directly.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, intent.component!!.className)
        return start(SplashScreenActivity::class.java, intent)
    }

    private fun alert(activity: SplashScreenActivity): AlertDialog {
        // The dialog appears after start and the field is null until then, so the safe call treats
        // both "not yet created" and "not showing" as not ready.
        waitUntil { activity.dialog?.isShowing == true }
        return activity.dialog!!
    }

    /**
     * android.R.id.message is the TextView in which AlertDialog shows its message text; the !!
     * fails the test if the dialog has none.
     */
    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun noNetworkShowsAlertAndRetryAsksAgain() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The real active network is kept so that it can be restored before the retry.
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // A null active network makes the splash see no connection.
        connectivity.setActiveNetworkInfo(null)
        val activity = launch()
        val dialog = alert(activity)
        assertEquals("No internet available", message(dialog))
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)

        connectivity.setActiveNetworkInfo(network)
        // The positive button retries; with the network restored, the second check passes and the
        // splash moves on to LoginHomeActivity and finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        next(LoginHomeActivity::class.java)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storedTokenOpensHome() {
        // After signIn, the same launch leads to HomeActivity rather than LoginHomeActivity.
        signIn()
        launch()
        next(HomeActivity::class.java)
    }

    @Test
    fun mandatoryUpdateAsksToUpdate() {
        // Setting mandatoryUpdateVersionCode to 223 in the release object makes the splash show
        // the update dialog instead of moving on.
        useData { it.getAsJsonObject("release").addProperty("mandatoryUpdateVersionCode", 223) }
        val activity = launch()
        val dialog = alert(activity)
        assertTrue(message(dialog).startsWith("New update"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val store = waitStarted()
        // The update button sends an ACTION_VIEW intent for the app's market URI.
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=in.nortavan.deafenabled", store.dataString)
        // The negative button closes the app by finishing the splash.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { activity.isFinishing }
    }

    @Test
    fun errorsGoOnOnlyForCode9002() {
        // Without a release the backend answers 404 with code 9002, and the splash still goes on
        // to LoginHomeActivity.
        useData { it.remove("release") }
        launch()
        next(LoginHomeActivity::class.java)

        // A string where the release object should be cannot be read as a release, which is a
        // different error from 9002.
        useData { it.addProperty("release", "not a release") }
        val activity = launch()
        assertEquals("Some thing went wrong please retry again", message(alert(activity)))
        // For any error other than 9002 the splash shows the generic message and starts no
        // activity.
        assertNull(nextStarted())
    }
}
