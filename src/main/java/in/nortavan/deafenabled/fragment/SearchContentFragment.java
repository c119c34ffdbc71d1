/*
 * Searches content by a typed word and shows the matches in a three-column grid. Nothing is
 * fetched at start. The search field in the action bar, set up in onCreateOptionsMenu, sends a
 * request on each submit and remembers the word. When the menu is rebuilt, the remembered word
 * goes back into the field. Closing the field pops the back stack and leaves this screen. Results
 * replace the list and rebuild the adapter, and errors appear as toasts.
 */
package in.nortavan.deafenabled.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import in.nortavan.utils.NortavanUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchContentFragment extends Fragment implements VolleyResultCallBack, OnEventListner
{
    RecyclerView recyclerView;
    ContentListAdapter adapter;
    TextView tv_noItemsFound;
    List<Content> contentList = new ArrayList<>();

    /**
     * The last submitted query, null until the first submit. It is used only to refill the search
     * field when the menu is rebuilt.
     */
    String searchWord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_noItemsFound = view.findViewById(R.id.tv_noItemsFound);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // No request is made here. The list stays empty until a query is submitted.
        super.onActivityCreated(savedInstanceState);
    }

    private void makeRequest(boolean showProgress, String search)
    {
        if (showProgress)
        {
            NortavanVolley.getInstance().showProgress(getActivity());
        }
        String url = "https://api.signlibrary.example/deafenabled/api/secure/contents/by/search";
        url += "?page=1&pageSize=" + Integer.MAX_VALUE;
        // Uri.encode escapes the word for the query string. For example, sign language becomes
        // sign%20language, which gives ?page=1&pageSize=2147483647&search=sign%20language.
        url += "&search=" + Uri.encode(search);

        NortavanVolley.getInstance().makingJsonArrayRequest(this, Content[].class, Request.Method.GET, url);
    }

    private void setAdapter()
    {
        if (contentList != null && contentList.size() > 0)
        {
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
        // Any List result replaces the current list, since every request from this fragment is a
        // search.
        if (object instanceof List)
        {
            contentList = (List) object;
            setAdapter();
        }
    }

    @Override
    public void onVolleyErrorListener(Object object)
    {
        // A String error is shown directly and a CommonResponse shows its message. Other types are
        // ignored.
        if (object instanceof String)
        {
            Toast.makeText(getActivity(), "" + object.toString(), Toast.LENGTH_SHORT).show();
        }
        else if (object instanceof CommonResponse)
        {
            CommonResponse baseResponse = (CommonResponse) object;
            Toast.makeText(getActivity(), "" + baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null)
        {
            // Drops items added by the activity or other fragments before adding the search menu.
            menu.clear();
        }
        getActivity().getMenuInflater().inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The cast relies on the action_search item of the search menu having a SearchView as its
        // action view.
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Search by word");
        // Opens the field at once instead of showing only the icon.
        searchView.setIconified(false);

        if(!TextUtils.isEmpty(searchWord))
        {
            // The text listener is attached only further down, so this submit does not reach
            // onQueryTextSubmit and no new request is sent. It only restores the text.
            searchView.setQuery(searchWord, true);
            searchView.clearFocus();
            NortavanUtils.getInstance().hideKeyboard(getActivity(), searchView);
        }

        // Finds the framework's own search icon view by resource name, because there is no public
        // id constant for it, so its image can be replaced.
        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView v = searchView.findViewById(searchImgId);
        v.setImageResource(R.drawable.ic_search_black);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Stored before the request so the word survives a menu rebuild.
                searchWord = query;
                makeRequest(true, query);
                searchView.clearFocus();
                NortavanUtils.getInstance().hideKeyboard(getActivity(), searchView);
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query)
            {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                // getActivity returns null once the fragment is detached, and this check skips the
                // pop in that case.
                if (getActivity() != null)
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                // Returning false keeps SearchView's default close behaviour as well.
                return false;
            }
        });
    }

    @Override
    public void onEvent(int request, Object object)
    {
        switch (request)
        {
            case 0:
                // Code 0 carries the adapter's current list. Only the no-items text changes. Other
                // codes are ignored.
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
