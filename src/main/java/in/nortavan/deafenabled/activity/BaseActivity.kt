package `in`.nortavan.deafenabled.activity

import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

/**
 * A screen with an up arrow in its action bar; up closes the screen.
 */
open class BaseActivity : AppCompatActivity() {

    // A null title keeps the activity's label.
    fun setBackHeader(title: String?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (title != null)
            supportActionBar?.title = title
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
