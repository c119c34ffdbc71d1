package `in`.nortavan.rest

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonParseException

import `in`.nortavan.utils.NortavanUtils

/**
 * Sends the app's requests through one Volley queue and hands each answer, parsed with Gson, to
 * onVolleyResultListener with the request's URL, on the main thread. An error answer whose body is
 * a CommonResponse goes to onVolleyErrorListener as that CommonResponse, any other failure as a
 * message. The stored ACCESS_TOKEN goes with every request.
 */
class NortavanVolley private constructor() {
    private val gson = Gson()
    private var context: Context? = null
    private var requestQueue: RequestQueue? = null
    private var progressDialog: ProgressDialog? = null

    fun init(context: Context) {
        this.context = context.applicationContext
        requestQueue = Volley.newRequestQueue(this.context)
    }

    // Shown until the next answer or error arrives.
    fun showProgress(activity: Activity?) {
        hideProgress()
        if (activity != null && !activity.isFinishing)
            progressDialog = ProgressDialog.show(activity, null, "Please wait…", true, false)
    }

    private fun hideProgress() {
        try {
            progressDialog?.dismiss()
        } catch (e: IllegalArgumentException) {
            // the activity that showed it is already gone
        }
        progressDialog = null
    }

    fun makingJsonRequest(callBack: VolleyResultCallBack, type: Class<*>, method: Int, url: String, body: Any?) {
        send(callBack, method, url, body?.let { gson.toJson(it) }) { gson.fromJson(it, type) }
    }

    fun makingStringRequest(callBack: VolleyResultCallBack, type: Class<*>, method: Int, url: String) {
        send(callBack, method, url, null) { if (type == String::class.java) it else gson.fromJson(it, type) }
    }

    // type is an array class; the answer is handed on as an ArrayList, which fits in a Bundle.
    fun makingJsonArrayRequest(callBack: VolleyResultCallBack, type: Class<*>, method: Int, url: String) {
        send(callBack, method, url, null) { ArrayList((gson.fromJson(it, type) as Array<*>).asList()) }
    }

    private fun send(callBack: VolleyResultCallBack, method: Int, url: String, body: String?, parse: (String) -> Any?) {
        val request = object : Request<Any>(method, url, Response.ErrorListener { onError(callBack, it) }) {
            override fun parseNetworkResponse(response: NetworkResponse): Response<Any> = try {
                val text = String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
                Response.success(parse(text)!!, HttpHeaderParser.parseCacheHeaders(response))
            } catch (e: Exception) {
                Response.error(ParseError(e))
            }

            override fun deliverResponse(response: Any) {
                hideProgress()
                callBack.onVolleyResultListener(response, url)
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                val token = NortavanUtils.getInstance().getFromSharedPreference(context, "ACCESS_TOKEN")
                if (!token.isNullOrEmpty())
                    headers["Authorization"] = "Bearer $token"
                return headers
            }

            override fun getBodyContentType() = "application/json; charset=utf-8"

            override fun getBody(): ByteArray? = body?.toByteArray(Charsets.UTF_8)
        }
        request.setShouldCache(false)
        requestQueue?.add(request)
    }

    private fun onError(callBack: VolleyResultCallBack, error: VolleyError) {
        hideProgress()
        val answer = error.networkResponse?.data?.let {
            try {
                gson.fromJson(String(it, Charsets.UTF_8), CommonResponse::class.java)
            } catch (e: JsonParseException) {
                null
            }
        }
        if (answer != null)
            callBack.onVolleyErrorListener(answer)
        else
            callBack.onVolleyErrorListener("Could not reach the server, please try again")
    }

    companion object {
        private val instance = NortavanVolley()

        @JvmStatic
        fun getInstance(): NortavanVolley = instance
    }
}
