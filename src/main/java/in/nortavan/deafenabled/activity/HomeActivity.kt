/*
 * Hosts one fragment at a time in R.id.container, starting with HomeFragment on a fresh start.
 * Other screens ask for a fragment with a local broadcast whose DATA extra names it. The receiver
 * builds that fragment, gives it the broadcast's extras as arguments and swaps it in. The sponsors
 * and profile menu items open their fragments the same way. Every swap goes on the back stack, so
 * back returns to the screen shown before.
 */
package `in`.nortavan.deafenabled.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.fragment.ContentFragment
import `in`.nortavan.deafenabled.fragment.HomeFragment
import `in`.nortavan.deafenabled.fragment.ProfileFragment
import `in`.nortavan.deafenabled.fragment.SearchContentFragment
import `in`.nortavan.deafenabled.fragment.SponsorsFragment
import `in`.nortavan.deafenabled.fragment.SubCategoriesFragment
import `in`.nortavan.deafenabled.fragment.SubCategoryDetailsVideoFragment

/**
 * Shows the categories, and opens the fragment that an "OPEN_FRAGMENT" broadcast names in DATA,
 * with the broadcast's extras as its arguments.
 */
class HomeActivity : AppCompatActivity() {

    private val openFragmentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // With no extras an empty Bundle is used, so the fragment's arguments are never null
            // and the put below has a Bundle to go into.
            val arguments = intent.extras ?: Bundle()
            // A missing or unknown DATA value returns from onReceive and leaves the screen as it
            // is.
            val fragment = when (intent.getStringExtra("DATA")) {
                "SUB_CATEGORIES" -> SubCategoriesFragment()
                "CONTENT" -> ContentFragment()
                "SEARCH_CONTENT_FRAGMENT" -> SearchContentFragment()
                "SUB_CATEGORY_DETAILS_VIDEO" -> {
                    // The video screen reads the list as DATA.
                    arguments.putSerializable("DATA", intent.getSerializableExtra("CONTENT_LIST"))
                    SubCategoryDetailsVideoFragment()
                }
                else -> return
            }
            fragment.arguments = arguments
            openFragment(fragment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // After recreation the fragment manager restores the shown fragments itself, so adding one
        // here again would put a second HomeFragment in the container.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.container, HomeFragment()).commit()
        // Registered here and removed in onDestroy, the receiver hears broadcasts for the
        // activity's whole life, including while it is stopped.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(openFragmentReceiver, IntentFilter("in.nortavan.deafenabledOPEN_FRAGMENT"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openFragmentReceiver)
        super.onDestroy()
    }

    /**
     * replace drops the fragment now in the container, and addToBackStack lets a back press undo
     * the swap; the tests' onBackPressed steps rely on this.
     */
    private fun openFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_sponsors -> openFragment(SponsorsFragment())
            R.id.action_profile -> openFragment(ProfileFragment())
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
