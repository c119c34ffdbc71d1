/*
 * Lists the sub-categories of one category, whose id comes from the arguments, in a three-column
 * grid. The request goes out from onActivityCreated. The result callback accepts any response
 * whose URL contains the sub-categories path, then stores it and rebuilds the adapter. Errors
 * appear as toasts. The search menu item sends a local broadcast asking for the search screen, and
 * code 0 adapter events switch the no-items text.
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
import in.nortavan.deafenabled.adapter.SubCategoryListAdapter;
import in.nortavan.deafenabled.beans.SubCategory;
import in.nortavan.deafenabled.interfaces.OnEventListner;
import in.nortavan.rest.CommonResponse;
import in.nortavan.rest.NortavanVolley;
import in.nortavan.rest.VolleyResultCallBack;

import java.util.ArrayList;
import java.util.List;

public class SubCategoriesFragment extends Fragment implements VolleyResultCallBack, OnEventListner
{
    RecyclerView recyclerView;
    SubCategoryListAdapter adapter;
    TextView tv_noItemsFound;
    List<SubCategory> subCategoryList = new ArrayList<>();
    /**
     * Read from the CATEGORY_ID argument and used as the last path segment of the request.
     */
    long categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Needs an arguments bundle set before the fragment is shown. A missing CATEGORY_ID key
        // reads as 0.
        categoryId = getArguments().getLong("CATEGORY_ID");
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_noItemsFound = view.findViewById(R.id.tv_noItemsFound);
        // Without this call the menu callbacks below are not used.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        makeRequest(true);
    }

    private void makeRequest(boolean showProgress)
    {
        if(showProgress)
        {
            NortavanVolley.getInstance().showProgress(getActivity());
        }
        // For categoryId 7 this gives sub-categories/7?page=1&pageSize=2147483647, which fetches
        // all of them in one page.
        String url = "https://api.signlibrary.example/deafenabled/api/secure/sub-categories/" + categoryId;
        url += "?page=1&pageSize="+ Integer.MAX_VALUE;
        // The body is parsed as a SubCategory array, and the result callback casts what it
        // receives to a List of SubCategory.
        NortavanVolley.getInstance().makingJsonArrayRequest(this, SubCategory[].class, Request.Method.GET, url);
    }

    private void setAdapter()
    {
        // A null or empty list detaches the adapter and shows the no-items text.
        if(subCategoryList != null && subCategoryList.size()>0)
        {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            // Passing this sends the adapter's events back to onEvent here.
            adapter = new SubCategoryListAdapter(getActivity(), subCategoryList, this);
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
        // Matches on the path prefix alone, so a response for any category id is accepted.
        if(url.contains("https://api.signlibrary.example/deafenabled/api/secure/sub-categories/"))
        {
            subCategoryList = (List<SubCategory>) object;
            setAdapter();
        }
    }

    @Override
    public void onVolleyErrorListener(Object object)
    {
        // A String error is shown directly and a CommonResponse shows its message. Other types are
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
        if (menu != null)
        {
            // Clears items added by the activity or other fragments, so only this fragment's menu
            // shows.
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
            // The DATA extra names the requested screen for whichever receiver is registered for
            // this action.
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
                // Code 0 carries the adapter's current list. An empty or null list shows the
                // no-items text without changing the grid.
                List<SubCategory> subCategories = (List<SubCategory>) object;
                if(subCategories != null && subCategories.size() > 0)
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
