package `in`.nortavan.deafenabled

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.volley.Request
import com.google.gson.Gson
import com.google.gson.JsonObject

import backend.BackendServer
import `in`.nortavan.deafenabled.beans.LoginData
import `in`.nortavan.rest.NortavanVolley
import `in`.nortavan.rest.VolleyResultCallBack
import `in`.nortavan.utils.NortavanUtils

import java.nio.file.Files
import java.nio.file.Paths

import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// What the tests share: the backend stand-in, started once, and the host's part of Android.

val backend: BackendServer by lazy { BackendServer() }

val app get() = RuntimeEnvironment.getApplication()

// Gives the backend its data file, changed by the test, and forgets its users.
fun useData(change: (JsonObject) -> Unit = {}) {
    val data = Gson().fromJson(String(Files.readAllBytes(Paths.get(BackendServer.DATA_FILE))), JsonObject::class.java)
    change(data)
    backend.load(data.toString())
}

// Runs the main looper until the condition holds, as answers arrive from the backend.
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(10)
    }
}

private val started = mutableListOf<ActivityController<*>>()

fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
    Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get()

// Destroys the activities that a test started, so that none of them hears the next test's broadcasts.
fun closeAll() {
    started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    started.clear()
}

fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

// Waits until the app asks for an activity.
fun waitStarted(): Intent {
    var intent: Intent? = null
    waitUntil { intent = nextStarted(); intent != null }
    return intent!!
}

// Waits until the app asks for an activity, checks that it is the given one and starts it.
fun <T : Activity> next(type: Class<T>): T {
    val intent = waitStarted()
    assertEquals(type.name, intent.component?.className)
    return start(type, intent)
}

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

@Suppress("UNCHECKED_CAST")
fun <T : View> View.first(type: Class<T>): T? = when {
    type.isInstance(this) -> this as T
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).first(type) }.firstOrNull()
    else -> null
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun prefs(key: String): String? = NortavanUtils.getInstance().getFromSharedPreference(app, key)

// Registers a new user through the app's own NortavanVolley and keeps the session as sign-in does.
fun signIn(firstName: String = "ann", lastName: String = "lee", email: String? = "ann@example.com"): LoginData {
    val user = LoginData()
    user.username = "user${System.nanoTime()}@example.com"
    user.password = "secret"
    user.email = email
    user.firstName = firstName
    user.lastName = lastName
    var session: LoginData? = null
    NortavanVolley.getInstance().makingJsonRequest(object : VolleyResultCallBack {
        override fun onVolleyResultListener(response: Any, requestType: String) {
            session = response as LoginData
        }

        override fun onVolleyErrorListener(response: Any) = fail("$response")
    }, LoginData::class.java, Request.Method.POST, "https://app.signbridge.example/portal/api/user/registration", user)
    waitUntil { session != null }
    NortavanUtils.getInstance().saveToSharedPreference(app, "ACCESS_TOKEN", session!!.accessToken)
    NortavanUtils.getInstance().saveObjectToSharedPreference(app, "LOGIN_DATA", session)
    return session!!
}
