/*
 * Search screen inside the main activity, with a text box that opens ActivityShowSearchBook for
 * the typed keyword and a vertical list of most-searched books loaded from FragmentSearchModel.
 * The connectivity check in onCreateView picks the path. Offline, the content is swapped for
 * FragmentNoInternet; online, the search input is wired and the most-searched request is sent. The
 * model reports back through onBookMostSearchedDataReceive, which reveals and fills the list, or
 * through onFragmentSearchFail, which shows a toast and also swaps to FragmentNoInternet.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.ToastHelper;
import ir.ixveria.DrHeysamApp.model.FragmentSearchModel;
import ir.ixveria.DrHeysamApp.model.receiver.ConnectivityReceiver;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.view.FragmentNoInternet;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;

import java.util.ArrayList;

public class FragmentSearch extends Fragment implements FragmentSearchModel.OnFragmentSearchDataListener {
    private View view;
    private EditText editTextSearch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);
        if (!ConnectivityReceiver.isConnected()) {
            FragmentNoInternet fragmentNoInternet = new FragmentNoInternet();
            // returnFragment points the no-internet screen back at this fragment so it can be
            // shown again; the inflated view is still returned below.
            fragmentNoInternet.returnFragment = this;
            ActivityMain.replaceContentWith(fragmentNoInternet);
        } else {
            initEditTextSearch();
            requestBookMostSearched();
        }

        return view;
    }

    private void initEditTextSearch() {
        view.findViewById(R.id.imgSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so an empty box still opens the results screen
                // with an empty keyword.
                String searchText = ((EditText) view.findViewById(R.id.ed_search)).getText().toString();
                openActivityShowSearchBook(searchText);
            }
        });
        ((EditText) view.findViewById(R.id.ed_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed by returning true; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    openActivityShowSearchBook(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private void initAddMobBanner() {
    }

    private void requestBookMostSearched() {
        FragmentSearchModel searchModel = new FragmentSearchModel(this);
        searchModel.getBookMostSearched();
    }

    private void openActivityShowSearchBook(String searchText) {
        Intent i = new Intent(getActivity(), ActivityShowSearchBook.class);
        // The "keyword" key must match the one ActivityShowSearchBook reads in onCreate.
        i.putExtra("keyword", searchText);
        startActivity(i);
    }

    private void initBookMostSearchedList(ArrayList<StBook> books) {
        final ArrayList<StBook> mList = new ArrayList<>();
        // Uses ActivityMain.activity as the context rather than getActivity(); the list is filled
        // after the adapter is attached and then redrawn with notifyDataSetChanged.
        MoreVisitedAdapter visitedAdapter = new MoreVisitedAdapter(ActivityMain.activity,mList);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_new_seen);
        recyclerView.setAdapter(visitedAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(ActivityMain.activity, LinearLayoutManager.VERTICAL, false));
        for (StBook book : books) {
            mList.add(book);
        }
        visitedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBookMostSearchedDataReceive(ArrayList<StBook> books) {
        // Swaps the loading indicator for the list before the list is filled.
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        view.findViewById(R.id.recycler_new_seen).setVisibility(View.VISIBLE);
        initBookMostSearchedList(books);
    }

    @Override
    public void onSearchBookReceive(ArrayList<StBook> books) {

    }

    @Override
    public void onFragmentSearchFail() {
        ToastHelper.showToast(ActivityMain.activity, R.string.error_get_data_from_server);
        FragmentNoInternet fragmentNoInternet = new FragmentNoInternet();
        fragmentNoInternet.returnFragment = this;
        ActivityMain.replaceContentWith(fragmentNoInternet);
    }
}
