/*
 * Robolectric tests of the rules behind the app's screens: email checks and capitalising in
 * NortavanUtils, how the NortavanVolley singleton hands results to its callback, which screen a
 * category click asks to open, and list filtering in three adapters. The ask helper turns the
 * callback-based request into a blocking call by storing whatever either callback receives and
 * waiting until it is set. The Volley test depends on call order: useData comes first, the setting
 * request before signIn is refused, and the same request after signIn succeeds.
 */
package `in`.nortavan.deafenabled

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Filter
import android.widget.Filterable

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request

import `in`.nortavan.deafenabled.adapter.CategoryListAdapter
import `in`.nortavan.deafenabled.adapter.ContentListAdapter
import `in`.nortavan.deafenabled.adapter.SubCategoryListAdapter
import `in`.nortavan.deafenabled.beans.Category
import `in`.nortavan.deafenabled.beans.Content
import `in`.nortavan.deafenabled.beans.Setting
import `in`.nortavan.deafenabled.beans.SubCategory
import `in`.nortavan.deafenabled.interfaces.OnEventListner
import `in`.nortavan.rest.CommonResponse
import `in`.nortavan.rest.NortavanVolley
import `in`.nortavan.rest.VolleyResultCallBack
import `in`.nortavan.utils.NortavanUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The rules that the screens rest on.
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun emailCheckAndCapitalising() {
        val utils = NortavanUtils.getInstance()
        assertTrue(utils.isValidEmail("ann.lee@example.com"))
        // Rejected inputs are null, empty, no "@", nothing before "@", nothing after "@", and a
        // space in the local part; each address is passed as the assertion message so a failure
        // names the input that passed.
        for (email in listOf(null, "", "ann", "ann@", "@example.com", "ann lee@example.com"))
            assertFalse(email, utils.isValidEmail(email))
        assertEquals("Ann", NortavanUtils.getFirstCapLetter("ann"))
        // Only the first letter is raised and the rest is kept, so "mcDonald" gives "McDonald",
        // not "Mcdonald".
        assertEquals("McDonald", NortavanUtils.getFirstCapLetter("mcDonald"))
        // Null input gives an empty string rather than throwing.
        assertEquals("", NortavanUtils.getFirstCapLetter(null))
    }

    // What each request hands on: an answer, an error answer as its CommonResponse, no answer as text.
    private fun ask(url: String): Any {
        // Stays null until one of the two callbacks runs; both store their argument, so a success
        // and an error look alike here.
        var result: Any? = null
        NortavanVolley.getInstance().makingJsonRequest(object : VolleyResultCallBack {
            override fun onVolleyResultListener(response: Any, requestType: String) {
                result = response
            }

            override fun onVolleyErrorListener(response: Any) {
                result = response
            }
        }, Setting::class.java, Request.Method.GET, url, null)
        // The request completes asynchronously, so ask waits on the callback instead of returning
        // at once.
        waitUntil { result != null }
        return result!!
    }

    @Test
    fun volleyHandsOnAnswersErrorsAndNoAnswer() {
        useData()
        val setting = "https://portal.example/deafenabled/api/secure/setting/get"
        // Before signIn the secure path is refused, and onVolleyErrorListener receives a
        // CommonResponse compared by equals with code 401 and the server's message.
        assertEquals(CommonResponse(401, "Please sign in again"), ask(setting))
        signIn()
        // After signIn the identical request succeeds and parses into a Setting with
        // categoriesPrice 499.0 and settingId 1.
        assertEquals(Setting(categoriesPrice = 499.0, settingId = 1), ask(setting))
        // Nothing listens on port 1, so the error callback gets a plain message string instead of
        // a CommonResponse.
        assertEquals("Could not reach the server, please try again", ask("https://localhost:1/none"))
    }

    @Test
    fun onlySubtypeOneOpensContents() {
        val sent = mutableListOf<Intent>()
        // Collects every intent broadcast locally under the open-fragment action.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                sent.add(intent)
            }
        }, IntentFilter("in.nortavan.deafenabledOPEN_FRAGMENT"))
        val categories = mutableListOf(Category(1, subtype = 1), Category(2, subtype = 2), Category(3))
        val adapter = CategoryListAdapter(app, categories, object : OnEventListner {
            override fun onEvent(eventId: Int, data: Any?) {}
        })
        for (index in categories.indices)
            // A fresh View for each click carries the id the adapter checks and, as its tag, the
            // row index it reads.
            adapter.onClick(View(app).apply { id = R.id.linear_item_main; tag = index })
        // LocalBroadcastManager delivers through the main looper, so the broadcasts arrive after
        // the clicks and must be waited for.
        waitUntil { sent.size == 3 }
        // Only subtype 1 opens contents; subtype 2 and the category built without a subtype both
        // open sub-categories.
        assertEquals(listOf("CONTENT", "SUB_CATEGORIES", "SUB_CATEGORIES"), sent.map { it.getStringExtra("DATA") })
        // The ids travel as serialized Longs, so 1L, 2L and 3L are expected; Int values would not
        // be equal.
        assertEquals(listOf(1L, 2L, 3L), sent.map { it.getSerializableExtra("CATEGORY_ID") })
        assertTrue(sent[0].getBooleanExtra("IS_CATEGORY", false))
    }

    // Android's Filter finds the rows on its own thread and hands them to the main thread, which alone may change
    // the rows shown; Robolectric's filter() runs both steps at once, so the test calls each in turn.
    @Test
    fun filteringKeepsShownRowsUntilPublished() {
        // A listener that ignores events, because only filtering is checked here.
        val none = object : OnEventListner {
            override fun onEvent(eventId: Int, data: Any?) {}
        }
        val adapters = listOf(
            CategoryListAdapter(app, mutableListOf(Category(1, "Alphabet"), Category(2, "Numbers")), none),
            SubCategoryListAdapter(app, listOf(SubCategory(1, subCategoryTitle = "Alphabet"), SubCategory(2, subCategoryTitle = "Numbers")), none),
            ContentListAdapter(app, mutableListOf(Content(1, "Alphabet"), Content(2, "Numbers")), none))
        // performFiltering and publishResults are protected on Filter, so they are found by
        // reflection and made accessible; invoking them on the adapter's filter still runs that
        // subclass's overrides.
        val (perform, publish) = listOf("performFiltering", "publishResults").map { name ->
            Filter::class.java.declaredMethods.first { it.name == name }.apply { isAccessible = true }
        }
        for (adapter in adapters) {
            val filter = (adapter as Filterable).filter
            // Lower-case "alpha" matches only "Alphabet", so this also checks that matching
            // ignores case.
            val results = perform.invoke(filter, "alpha")
            // Filtering alone must not change what is shown: both rows stay until the results are
            // published.
            assertEquals(2, (adapter as RecyclerView.Adapter<*>).itemCount)
            publish.invoke(filter, "alpha", results)
            // Publishing applies the result, leaving only the matching row.
            assertEquals(1, adapter.itemCount)
        }
    }
}
