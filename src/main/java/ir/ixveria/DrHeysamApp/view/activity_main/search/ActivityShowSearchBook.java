/*
 * Shows book search results for a keyword passed in the launching intent. onCreate reads the
 * "keyword" extra and starts a FragmentSearchModel search with this activity as the listener. The
 * model answers through onSearchBookReceive or onFragmentSearchFail. On success the progress bar
 * is hidden and the list is shown and filled as a two-column grid through AdapterBook; on failure
 * only a toast is shown.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.ToastHelper;
import ir.ixveria.DrHeysamApp.model.FragmentSearchModel;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.view.activity_main.home.AdapterBook;

import java.util.ArrayList;

public class ActivityShowSearchBook extends AppCompatActivity implements FragmentSearchModel.OnFragmentSearchDataListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_book);
        initToolbar();

        // Without extras no search is started, so neither callback runs and the views stay as the
        // layout sets them.
        if (getIntent().getExtras() != null) {
            String keyword = getIntent().getExtras().getString("keyword");
            requestSearch(keyword);
        }
    }

    private void initToolbar() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestSearch(String keyword) {
        FragmentSearchModel searchModel = new FragmentSearchModel(this);
        searchModel.searchBook(keyword);
    }

    private void initBookList(ArrayList<StBook> books) {
        // The adapter is bound to mList while it is still empty; the loop below fills it and
        // notifyDataSetChanged redraws the grid. books must not be null, since the for loop would
        // throw on it.
        final ArrayList<StBook> mList = new ArrayList<>();
        AdapterBook adapter = new AdapterBook(this, mList);
        RecyclerView listBook = findViewById(R.id.listBook);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        listBook.setLayoutManager(manager);
        listBook.setAdapter(adapter);

        for (StBook book : books) {
            mList.add(book);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBookMostSearchedDataReceive(ArrayList<StBook> books) {

    }

    @Override
    public void onSearchBookReceive(ArrayList<StBook> books) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.listBook).setVisibility(View.VISIBLE);
        initBookList(books);
    }

    @Override
    public void onFragmentSearchFail() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        ToastHelper.showToast(this, R.string.error_get_data_from_server);
    }
}
