/*
 * Shows the price of categories and starts their purchase. On creation it asks the server for
 * settings, and the payment button asks for a purchase response; both results come back through
 * one callback. The callback tells them apart by the URL carried in requestType. A setting result
 * fills the price text, and a purchase result is passed to PurchaseActivity under the "DATA"
 * extra. Failures reported as a String or CommonResponse appear as long toasts.
 */
package `in`.nortavan.deafenabled.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request

import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.beans.Setting
import `in`.nortavan.rest.CommonResponse
import `in`.nortavan.rest.NortavanVolley
import `in`.nortavan.rest.VolleyResultCallBack

class BuyCategoryActivity : BaseActivity(), VolleyResultCallBack, View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_categories)
        setBackHeader(null)
        findViewById<Button>(R.id.btn_payment).setOnClickListener(this)

        // Runs on every creation, so the price is fetched again after any recreation such as
        // rotation.
        getSettings()
    }

    fun getSettings() {
        NortavanVolley.getInstance().showProgress(this)
        NortavanVolley.getInstance().makingJsonRequest(
            this,
            Setting::class.java,
            Request.Method.GET,
            "https://portal.example/deafenabled/api/secure/setting/get",
            null
        )
    }

    fun getPaymentUrl() {
        NortavanVolley.getInstance().showProgress(this)
        NortavanVolley.getInstance().makingStringRequest(
            this,
            String::class.java,
            Request.Method.GET,
            "https://portal.example/deafenabled/api/secure/purchase"
        )
    }

    override fun onVolleyResultListener(`object`: Any, requestType: String) {
        // Uses contains against the same literal URLs the requests use, so a changed endpoint must
        // be changed in both places or the result is dropped.
        if (requestType.contains("https://portal.example/deafenabled/api/secure/setting/get")) {
            // The cast relies on the setting request having been made with Setting as the response
            // class.
            var settingData = `object` as Setting
            findViewById<TextView>(R.id.tv_price).text =
                getString(R.string.rupee) + settingData.categoriesPrice
        } else if (requestType.contains("https://portal.example/deafenabled/api/secure/purchase")) {
            // The whole purchase response string is taken as the page URL that PurchaseActivity
            // loads.
            var paymentUrl = `object`.toString()
            var intent = Intent(this, PurchaseActivity::class.java)
            intent.putExtra("DATA", paymentUrl)
            startActivity(intent)
        }
    }

    override fun onVolleyErrorListener(`object`: Any) {
        // Error objects of any other type show nothing.
        if (`object` is String) {
            Toast.makeText(this, `object`, Toast.LENGTH_LONG).show()
        } else if (`object` is CommonResponse) {
            Toast.makeText(this, `object`.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onClick(v: View?) {

        if (v?.id == R.id.btn_payment)
            getPaymentUrl()
    }

}
