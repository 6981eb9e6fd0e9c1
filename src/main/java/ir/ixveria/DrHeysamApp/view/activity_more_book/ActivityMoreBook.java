/*
 * Paged two-column list of books for one category, whose id arrives as the "moreId" intent extra.
 * startRequest checks connectivity, then asks BookModel for the first page and binds an
 * AdapterBook over the shared books list. The adapter calls onBookListScrolledToEnd when the user
 * reaches the bottom, and that call requests the next page. Every page arrives in
 * onMoreBookDataReceive and is appended to books. Any failure shows the no-network panel, whose
 * retry button runs startRequest again.
 */
package ir.ixveria.DrHeysamApp.view.activity_more_book;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.ToastHelper;
import ir.ixveria.DrHeysamApp.model.BookModel;
import ir.ixveria.DrHeysamApp.model.receiver.ConnectivityReceiver;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.view.activity_main.home.AdapterBook;

import java.util.ArrayList;

public class ActivityMoreBook extends AppCompatActivity implements BookModel.OnMoreBookListener,
        AdapterBook.OnBookListScrollToEndListener {
    ArrayList<StBook> books = new ArrayList<>();
    AdapterBook adapter;
    RecyclerView listBook;
    private int moreId;
    /**
     * Last page number requested. The first request uses getMoreBook, so the first scroll to the
     * end asks for page 2.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_book);
        initToolbar();
        startRequest();
    }

    private void initToolbar() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initNoNetViews() {
        findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRequest();
            }
        });
        // The no-network panel's library button is hidden on this screen.
        findViewById(R.id.btnMyLibrary).setVisibility(View.GONE);
    }

    private void startRequest() {
        if (!ConnectivityReceiver.isConnected()) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            findViewById(R.id.noNetFragment).setVisibility(View.VISIBLE);
            initNoNetViews();
        } else {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.noNetFragment).setVisibility(View.GONE);

            if (getIntent().getExtras() != null) {
                // getInt returns 0 when the key is absent, so a missing id still sends a request
                // for category 0.
                moreId = getIntent().getExtras().getInt("moreId");
                // A retry starts again from page 1 with an empty list.
                books.clear();
                page = 1;
                requestMoreBook(moreId);
                initBookList();
            }
        }
    }

    private void requestMoreBook(int cat_id) {
        BookModel bookModel = new BookModel(this);
        bookModel.getMoreBook(cat_id);
    }

    private void requestMoreBookByPage(int cat_id, int page) {
        BookModel bookModel = new BookModel(this);
        bookModel.getMoreBookByPage(cat_id, page);
    }

    private void initBookList() {
        // Passing this as the third argument registers the activity as the scroll-to-end listener
        // that drives paging.
        adapter = new AdapterBook(this, books, this);
        listBook = findViewById(R.id.listBook);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        listBook.setLayoutManager(manager);
        listBook.setAdapter(adapter);
    }

    private void fillBookList(ArrayList<StBook> newList) {
        // An empty or null page leaves the list and the adapter untouched, so reaching the end
        // simply adds nothing.
        if (newList==null||newList.size()==0){
            return;
        }
        for (StBook book : newList) {
            books.add(book);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMoreBookDataReceive(ArrayList<StBook> books) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.progressBarButtom).setVisibility(View.GONE);
        findViewById(R.id.listBook).setVisibility(View.VISIBLE);
        fillBookList(books);
    }

    @Override
    public void onMoreBookFail() {
        ToastHelper.showToast(this, R.string.error_get_data_from_server);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.progressBarButtom).setVisibility(View.GONE);
        findViewById(R.id.noNetFragment).setVisibility(View.VISIBLE);
        initNoNetViews();
    }

    @Override
    public void onBookListScrolledToEnd() {
        // Example: after page 1 loads, the first call shows the bottom spinner, raises page to 2
        // and requests page 2; the next call requests page 3.
        findViewById(R.id.progressBarButtom).setVisibility(View.VISIBLE);
        page++;
        requestMoreBookByPage(moreId, page);
    }
}
