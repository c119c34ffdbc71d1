/*
 * Shows the contents of one category or sub-category in a three-column grid, fetched from the
 * server. onCreateView reads the id and the endpoint choice from the arguments. The request goes
 * out from onActivityCreated, and the result callback stores the list and rebuilds the grid.
 * Failures become short toasts. The search menu item sends a local broadcast asking for the search
 * screen. Adapter events with code 0 only switch the no-items text on or off.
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
import in.nortavan.deafenabled.adapter.ContentListAdapter;
import in.nortavan.deafenabled.beans.Content;
import in.nortavan.deafenabled.interfaces.OnEventListner;
import in.nortavan.rest.CommonResponse;
import in.nortavan.rest.NortavanVolley;
import in.nortavan.rest.VolleyResultCallBack;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends Fragment implements VolleyResultCallBack, OnEventListner
{
    RecyclerView recyclerView;
    ContentListAdapter adapter;
    TextView tv_noItemsFound;
    /**
     * Starts empty and is replaced whole, not appended to, by each successful response.
     */
    List<Content> contentList = new ArrayList<>();
    /**
     * Picks the endpoint: true uses the category contents path and false the sub-category contents
     * path. categoryId holds the id for either case.
     */
    boolean isCategory;
    long categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Needs an arguments bundle. A missing CATEGORY_ID key reads as 0 and a missing
        // IS_CATEGORY as false.
        categoryId = getArguments().getLong("CATEGORY_ID");
        isCategory = getArguments().getBoolean("IS_CATEGORY", false);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_noItemsFound = view.findViewById(R.id.tv_noItemsFound);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has bound recyclerView and tv_noItemsFound, so setAdapter can
        // use them when the response arrives.
        makeRequest(true);
    }

    private void makeRequest(boolean showProgress)
    {
        if(showProgress)
        {
            NortavanVolley.getInstance().showProgress(getActivity());
        }

        String url;
        if(isCategory)
        {
            // With isCategory true and categoryId 12 this gives category/12/contents. The query
            // added below makes it category/12/contents?page=1&pageSize=2147483647, which asks for
            // every item on a single page.
            url = "https://api.signlibrary.example/deafenabled/api/secure/category/{categoryId}/contents".replace("{categoryId}", String.valueOf(categoryId));
        }
        else
        {
            url = "https://api.signlibrary.example/deafenabled/api/secure/subCategory/{subCategoryId}/contents".replace("{subCategoryId}", String.valueOf(categoryId));
        }
        url += "?page=1&pageSize="+ Integer.MAX_VALUE;
        // The body is parsed as a Content array, and onVolleyResultListener expects it delivered
        // as a List.
        NortavanVolley.getInstance().makingJsonArrayRequest(this, Content[].class, Request.Method.GET, url);
    }

    private void setAdapter()
    {
        // A null or empty list detaches the adapter so no old cells stay on screen, and shows the
        // no-items text instead.
        if(contentList != null && contentList.size()>0)
        {
            // A new layout manager and adapter are built on every non-empty result. The adapter
            // gets this fragment as its event listener.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            adapter = new ContentListAdapter(getActivity(), contentList, this);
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
        // Any List result is taken without checking the URL, because this fragment sends only one
        // kind of request.
        if(object instanceof List)
        {
            contentList = (List) object;
            setAdapter();
        }
    }

    @Override
    public void onVolleyErrorListener(Object object)
    {
        // Errors of any other type are dropped silently. The "" + prefix turns a null message into
        // the text null instead of failing.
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
        if (menu != null)
        {
            // Removes items added by the activity or by other fragments, so only this fragment's
            // menu shows.
            menu.clear();
        }
        getActivity().getMenuInflater().inflate(R.menu.search_non_clickable, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_search)
        {
            // The DATA extra names the screen being requested. It only takes effect if a receiver
            // is registered with the local broadcast manager for this action.
            Intent intent = new Intent("in.nortavan.deafenabledOPEN_FRAGMENT");
            intent.putExtra("DATA", "SEARCH_CONTENT_FRAGMENT");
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
                // Code 0 carries the adapter's current list. Only the no-items text changes and
                // the grid stays as it is. Other codes are ignored.
                List<Content> contents = (List<Content>) object;
                if(contents != null && contents.size() > 0)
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
