/*
 * Fetches all sponsors with one GET request and shows them in a two-column grid, or a no-items
 * message when the result is empty. onViewCreated finds the RecyclerView and the message view, and
 * onActivityCreated then starts the request through NortavanVolley. The reply comes back through
 * the VolleyResultCallBack methods: a result whose request type contains the sponsors URL replaces
 * sponsorList and rebuilds the adapter, while an error shows as a short Toast.
 */
package `in`.nortavan.deafenabled.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request

import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.adapter.SponsorListAdapter
import `in`.nortavan.deafenabled.beans.Sponsor
import `in`.nortavan.rest.CommonResponse
import `in`.nortavan.rest.NortavanVolley
import `in`.nortavan.rest.VolleyResultCallBack

class SponsorsFragment : Fragment(), VolleyResultCallBack {
    var recyclerView: RecyclerView? = null
    var tv_noItemsFound: TextView? = null

    var sponsorList: List<Sponsor> = ArrayList()
    var adapter: SponsorListAdapter? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sponsors, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.rv_categories)
        tv_noItemsFound = view.findViewById(R.id.tv_noItemsFound)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so the views that setAdapter touches have already been
        // found.
        makeRequest(true)
    }

    private fun makeRequest(showProgress: Boolean) {
        if (showProgress)
            NortavanVolley.getInstance().showProgress(activity)
        // Array<Sponsor>::class.java gives the response type, and the same URL is what
        // onVolleyResultListener later matches on.
        NortavanVolley.getInstance().makingJsonArrayRequest(
            this,
            Array<Sponsor>::class.java,
            Request.Method.GET,
            "https://app.sponsors.example/deafenabled/api/secure/sponsors?page=1&pageSize=2147483647"
        )
    }


    override fun onVolleyResultListener(obj: Any, requestType: String) {
        // Only results whose request type contains this URL are handled, and all others are
        // ignored.
        if (requestType.contains("https://app.sponsors.example/deafenabled/api/secure/sponsors?page=1&pageSize=2147483647")) {
            sponsorList = obj as List<Sponsor>
            setAdapter()

        }    }

    private fun setAdapter() {
        // For an empty result, the adapter is cleared and the no-items message is shown, so an
        // earlier grid does not linger.
        if (sponsorList.isNotEmpty()) {
            recyclerView?.layoutManager = GridLayoutManager(activity, 2)
            // With no context attached, adapter stays null and the grid shows nothing while the
            // message stays hidden.
            adapter = context?.let { SponsorListAdapter(it, sponsorList) }
            recyclerView?.adapter = adapter
            tv_noItemsFound?.visibility = View.GONE
        } else {
            recyclerView?.adapter = null
            tv_noItemsFound?.visibility = View.VISIBLE
        }
    }


    /**
     * A String is shown as it is and a CommonResponse shows its message, while any other type
     * shows no Toast; the "" prefix turns a null message into the text "null".
     */
    override fun onVolleyErrorListener(obj: Any) {
        if (obj is String) {
            Toast.makeText(activity, "" + obj.toString(), Toast.LENGTH_SHORT).show()
        } else if (obj is CommonResponse) {
            Toast.makeText(activity, "" + obj.message, Toast.LENGTH_SHORT).show()
        }    }


}
