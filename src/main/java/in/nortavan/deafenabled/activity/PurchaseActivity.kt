/*
 * Opens the purchase page whose URL arrives in the "DATA" extra, in a web view with JavaScript
 * enabled. Every navigation inside that page passes through MyWebViewClient. When a requested URL
 * contains "successPay", the client opens HomeActivity and shows a success toast.
 */
package `in`.nortavan.deafenabled.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import `in`.nortavan.deafenabled.R

class PurchaseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_social)
        setBackHeader("Purchase categories")

        var url: String? = intent.getStringExtra("DATA")

        var webView = findViewById<WebView>(R.id.webView)
        var webSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)

        // Without this client, navigations would not pass through the success check below.
        webView.setWebViewClient(MyWebViewClient(this))
        webView.loadUrl(url)

    }

    class MyWebViewClient(val context: Context) : WebViewClient() {
        /**
         * Newer systems call this overload and older ones call the string overload below, so both
         * carry the same success check.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            var url: String? = request?.url?.toString()
            if (url?.contains("successPay") == true) {
                gotoHomeAfterSuccess()
            }
            // Returns the default result, so the web view still loads the success URL while
            // HomeActivity is starting.
            return super.shouldOverrideUrlLoading(view, request)

        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url?.contains("successPay") == true) {
                gotoHomeAfterSuccess()
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        private fun gotoHomeAfterSuccess() {
            var intent = Intent(context, HomeActivity::class.java)
            // CLEAR_TOP finishes activities above an existing HomeActivity in the task. NEW_TASK
            // lets the start work from any Context held here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            Toast.makeText(context, "Purchase successful", Toast.LENGTH_LONG).show()
        }
    }
}
