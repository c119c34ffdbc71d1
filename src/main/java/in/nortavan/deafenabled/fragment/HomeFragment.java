/*
 * Loads every category from the server and shows them in a three-column grid, or a no-items text
 * when there are none. The request starts once the activity exists. The result callback accepts
 * only the response whose URL matches the categories request, then rebuilds the adapter. Errors
 * appear as toasts. The search menu item sends a local broadcast asking for the search screen, and
 * code 0 events from the adapter switch the no-items text.
 */
package in.nortavan.deafenabled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import in.nortavan.deafenabled.R;
import in.nortavan.deafenabled.adapter.CategoryListAdapter;
import in.nortavan.deafenabled.beans.Category;
import in.nortavan.deafenabled.interfaces.OnEventListner;
import in.nortavan.rest.CommonResponse;
import in.nortavan.rest.NortavanVolley;
import in.nortavan.rest.VolleyResultCallBack;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements VolleyResultCallBack, OnEventListner
{
    RecyclerView recyclerView;
    CategoryListAdapter adapter;
    TextView tv_noItemsFound;
    /**
     * Stays empty until a matching response replaces it.
     */
    List<Category> categoryList = new ArrayList<>();
    String searchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Called before the view exists so that the menu callbacks below take part.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_noItemsFound = view.findViewById(R.id.tv_noItemsFound);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        makeRequest(true);
    }

    /**
     * this method is used to get data from server
     */
    private void makeRequest(boolean showProgress)
    {
        if(showProgress)
        {
            NortavanVolley.getInstance().showProgress(getActivity());
        }
        String url = "https://api.signlibrary.example/deafenabled/api/secure/categories";
        // pageSize becomes 2147483647, so the whole list comes back on page 1.
        url += "?page=1&pageSize="+Integer.MAX_VALUE;
        // The body is parsed as a Category array, and the result callback casts what it receives
        // to a List of Category.
        NortavanVolley.getInstance().makingJsonArrayRequest(this, Category[].class, Request.Method.GET, url);
    }

    private void setAdapter()
    {
        // A null or empty list detaches the adapter and shows the no-items text.
        if(categoryList != null && categoryList.size()>0)
        {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            // Passing this makes the adapter's onEvent calls come back to this fragment.
            adapter = new CategoryListAdapter(getActivity(), categoryList, this);
            recyclerView.setAdapter(adapter);
            tv_noItemsFound.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setAdapter(null);
            tv_noItemsFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVolleyResultListener(Object object, String url)
    {
        // This must be the same text makeRequest builds. If the path or query changes in one place
        // but not the other, every response falls through and the grid never fills.
        if(url.contains("https://api.signlibrary.example/deafenabled/api/secure/categories?page=1&pageSize=" + Integer.MAX_VALUE))
        {
            categoryList = (List<Category>) object;
            setAdapter();
        }
    }

    @Override
    public void onVolleyErrorListener(Object object)
    {
        // A String error is shown as it is and a CommonResponse shows its message. Other types are
        // ignored.
        if(object instanceof String)
        {
            Toast.makeText(getActivity(), "" + object.toString(), Toast.LENGTH_SHORT).show();
        }
        else if(object instanceof CommonResponse)
        {
            CommonResponse baseResponse = (CommonResponse) object;
            Toast.makeText(getActivity(), ""+baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is not cleared first, so these items are added to whatever the menu already
        // holds.
        getActivity().getMenuInflater().inflate(R.menu.search_non_clickable, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_search)
        {
            // opening search fragment
            Intent intent = new Intent("in.nortavan.deafenabledOPEN_FRAGMENT");
            intent.putExtra("DATA", "SEARCH_CONTENT_FRAGMENT");
            // The DATA extra tells the receiver of this action which screen to open.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEvent(int request, Object object)
    {
        switch (request)
        {
            case 0:
                // Code 0 carries the adapter's current list. An empty or null list shows the
                // no-items text, but the grid is not rebuilt.
                List<Category> categories = (List<Category>) object;
                if(categories != null && categories.size() > 0)
                {
                    tv_noItemsFound.setVisibility(View.GONE);
                }
                else
                {
                    tv_noItemsFound.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
