/*
 * Checks the library screens inside HomeActivity against the backend's data file: categories,
 * sub-categories, contents, video playback, search and sponsors. It then checks buying and push
 * notifications. Most tests sign in first, start HomeActivity and follow whichever fragment is in
 * R.id.container. They wait for its list to fill or for its empty notice to show. Rows are
 * compared by their visible texts, which is what a user would read.
 */
package `in`.nortavan.deafenabled

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import android.widget.VideoView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonArray

import `in`.nortavan.deafenabled.activity.BuyCategoryActivity
import `in`.nortavan.deafenabled.activity.HomeActivity
import `in`.nortavan.deafenabled.activity.PurchaseActivity
import `in`.nortavan.deafenabled.activity.SplashScreenActivity
import `in`.nortavan.deafenabled.fragment.ContentFragment
import `in`.nortavan.deafenabled.fragment.HomeFragment
import `in`.nortavan.deafenabled.fragment.SearchContentFragment
import `in`.nortavan.deafenabled.fragment.SubCategoriesFragment
import `in`.nortavan.deafenabled.fragment.SubCategoryDetailsVideoFragment
import `in`.nortavan.deafenabled.service.MyFirebaseMessengingService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Browsing, playing, searching, sponsors, buying and push messages, each from its screen, signed in.
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private lateinit var home: HomeActivity

    @Before
    fun setUp() = useData()

    @After
    fun tearDown() = closeAll()

    /**
     * Signing in before start means the stored ACCESS_TOKEN already goes with HomeActivity's first
     * requests.
     */
    private fun openHome() {
        signIn()
        home = start(HomeActivity::class.java)
    }

    /**
     * Returns the fragment now in the container; the !! fails the test when there is none.
     */
    private fun shown() = home.supportFragmentManager.findFragmentById(R.id.container)!!

    // Waits for the list that the screen on top shows, or for its tv_noItemsFound.
    private fun list(type: Class<*>, id: Int = R.id.recyclerView): RecyclerView {
        // First waits for the wanted fragment to be on top with a view, because a fragment commit
        // runs later on the main looper.
        waitUntil { type.isInstance(shown()) && shown().view != null }
        val view = shown().requireView()
        val list = view.findViewById<RecyclerView>(id)
        // Then waits for an adapter or a visible tv_noItemsFound, so an empty answer also ends the
        // wait and the list comes back with no rows.
        waitUntil { list.adapter != null || view.findViewById<View>(R.id.tv_noItemsFound).visibility == View.VISIBLE }
        return list
    }

    /**
     * Each laid-out row becomes its visible texts joined with ", "; a row with no visible text
     * gives "", as in the related list below.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString() }

    /**
     * Taps the first row with a visible text exactly equal to name; first throws when no row has
     * one.
     */
    private fun tap(list: RecyclerView, name: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(name) }.performClick()

    private fun noItemsShown() = shown().requireView().findViewById<View>(R.id.tv_noItemsFound).visibility == View.VISIBLE

    @Test
    fun homeShowsCategoriesOrNone() {
        openHome()
        val grid = list(HomeFragment::class.java)
        // Categories show in three columns, in this order.
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Alphabet", "Numbers", "Daily life", "Family"), names(grid))

        // With an empty categories array, a fresh sign-in and a new HomeActivity, the empty notice
        // must show instead of a grid.
        useData { it.add("categories", JsonArray()) }
        openHome()
        list(HomeFragment::class.java)
        assertTrue(noItemsShown())
    }

    @Test
    fun categoriesOpenSubCategoriesOrContents() {
        openHome()
        tap(list(HomeFragment::class.java), "Daily life")
        val subCategories = list(SubCategoriesFragment::class.java)
        assertEquals(listOf("Greetings", "Food"), names(subCategories))
        tap(subCategories, "Greetings")
        assertEquals(listOf("Good morning", "Thank you"), names(list(ContentFragment::class.java)))
        // The IS_CATEGORY argument is false when contents are reached through a sub-category, and
        // true when reached straight from a category, as Alphabet is.
        assertFalse(shown().requireArguments().getBoolean("IS_CATEGORY"))

        // Each back press pops one swap off HomeActivity's back stack.
        home.onBackPressed()
        list(SubCategoriesFragment::class.java)
        home.onBackPressed()
        tap(list(HomeFragment::class.java), "Alphabet")
        assertEquals(listOf("Letter A", "Letter B"), names(list(ContentFragment::class.java)))
        assertTrue(shown().requireArguments().getBoolean("IS_CATEGORY"))

        home.onBackPressed()
        tap(list(HomeFragment::class.java), "Family")
        list(SubCategoriesFragment::class.java)
        // A category with no sub-categories shows the empty notice.
        assertTrue(noItemsShown())
    }

    @Test
    fun contentPlaysItsVideoAndRelatedTitlesSwitchIt() {
        openHome()
        tap(list(HomeFragment::class.java), "Alphabet")
        tap(list(ContentFragment::class.java), "Letter A")
        waitUntil { shown() is SubCategoryDetailsVideoFragment && shown().view != null }
        val view = shown().requireView()
        val video = view.findViewById<VideoView>(R.id.videoView)
        val play = view.findViewById<ImageView>(R.id.iv_play)
        assertEquals("Letter A", view.findViewById<TextView>(R.id.tv_subCatName).text.toString())
        // The video is loaded by the content's file id and starts playing at once.
        assertEquals("https://media-host.example/deafenabled/api/media/file/201", shadowOf(video).videoPath)
        assertTrue(video.isPlaying)

        // The play image toggles playback and shows the drawable for the next action: ic_play
        // while paused, ic_pause while playing.
        play.performClick()
        assertFalse(video.isPlaying)
        assertEquals(R.drawable.ic_play, shadowOf(play.drawable).createdFromResId)
        play.performClick()
        assertTrue(video.isPlaying)
        assertEquals(R.drawable.ic_pause, shadowOf(play.drawable).createdFromResId)

        val related = view.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { related.childCount == 2 }
        // The related list holds two rows, the first with no visible text. Tapping Letter B
        // switches the video and title within the same fragment.
        assertEquals(listOf("", "Letter B"), names(related))
        tap(related, "Letter B")
        assertEquals("https://media-host.example/deafenabled/api/media/file/202", shadowOf(video).videoPath)
        assertEquals("Letter B", view.findViewById<TextView>(R.id.tv_subCatName).text.toString())
    }

    @Test
    fun searchListsMatchingContentsAndClosesBack() {
        openHome()
        list(HomeFragment::class.java)
        // The search menu item opens SearchContentFragment; the SearchView is found among the
        // window's views rather than by id.
        shadowOf(home).clickMenuItem(R.id.action_search)
        var search: SearchView? = null
        waitUntil { search = home.window.decorView.first(SearchView::class.java); shown() is SearchContentFragment && search != null }
        // Submitting "GOOD" finds "Good morning", so matching ignores case; "zebra" gives the
        // empty notice.
        search!!.setQuery("GOOD", true)
        assertEquals(listOf("Good morning"), names(list(SearchContentFragment::class.java)))
        search!!.setQuery("zebra", true)
        waitUntil { noItemsShown() }

        // With the query cleared, the platform's close button leads back to HomeFragment.
        search!!.setQuery("", false)
        search!!.findViewById<View>(home.resources.getIdentifier("android:id/search_close_btn", null, null)).performClick()
        waitUntil { shown() is HomeFragment }
    }

    @Test
    fun sponsorsShowInTwoColumns() {
        openHome()
        shadowOf(home).clickMenuItem(R.id.action_sponsors)
        // Sponsors use rv_categories rather than recyclerView and show in two columns.
        val grid = list(`in`.nortavan.deafenabled.fragment.SponsorsFragment::class.java, R.id.rv_categories)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("City Library", "Sign Friends", "Open Hands"), names(grid))
    }

    @Test
    fun buyingOpensThePaymentPageAndOnlySuccessGoesHome() {
        val user = signIn()
        val buy = start(BuyCategoryActivity::class.java)
        // The price is shown after the rupee sign as "₹499.0".
        waitUntil { buy.findViewById<TextView>(R.id.tv_price).text.toString() == "₹499.0" }
        buy.click(R.id.btn_payment)
        val purchase = next(PurchaseActivity::class.java)
        val page = purchase.intent.getStringExtra("DATA")
        // The payment page carries the user's id and the amount, and the activity loads exactly
        // that URL.
        assertEquals("https://portal.example/deafenabled/payment?userId=${user.userId}&amount=499.0", page)
        val web = purchase.findViewById<WebView>(R.id.webView)
        assertEquals(page, shadowOf(web).lastLoadedUrl)

        // Loading the payment page itself starts nothing; only the successPay URL opens
        // HomeActivity with a success toast.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, page)
        assertNull(nextStarted())
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://portal.example/deafenabled/payment/successPay")
        next(HomeActivity::class.java)
        assertEquals("Purchase successful", toast())
    }

    @Test
    fun pushMessageNotifiesAndOpensSplash() {
        val service = Robolectric.buildService(MyFirebaseMessengingService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A data message with title and msg gives one notification, and tapping it opens
        // SplashScreenActivity.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "New signs", "msg" to "Five new videos")))
        var notification = notifications.allNotifications.single()
        assertEquals("New signs", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Five new videos", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // A blank title falls back to the app name, and single() shows that the new notification
        // replaced the earlier one.
        service.onMessageReceived(RemoteMessage(mapOf("title" to " ", "msg" to "Hello")))
        notification = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE))
    }
}
