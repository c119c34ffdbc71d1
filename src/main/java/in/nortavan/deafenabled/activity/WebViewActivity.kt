/*
 * Shows the page whose URL arrives in the "URL" extra, in a web view with JavaScript enabled,
 * titled as terms and conditions; the action-bar up arrow closes the screen.
 */
package `in`.nortavan.deafenabled.activity

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import `in`.nortavan.deafenabled.R

class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_social)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.terms_and_conditions)

        var url: String? = intent.getStringExtra("URL")
        // finish only schedules closing; onCreate keeps running past this check.
        if (url.isNullOrBlank())
            finish()

        var webView = findViewById<WebView>(R.id.webView)

        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(WebViewClient())
        var webSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
