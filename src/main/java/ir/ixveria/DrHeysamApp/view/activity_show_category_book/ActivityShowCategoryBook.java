/*
 * Shows the books of one category in three swipeable tabs. On start it checks connectivity, reads
 * categoryId from the launching intent and asks ShowCategoryBookModel for the category's books,
 * with this activity as the listener. When the data arrives it hands the new, hot and most visited
 * lists, with the category id, to one fragment each and links the pager to the tab strip. If there
 * is no connection or the request fails, it shows a retry view that runs the same start path
 * again.
 */
package ir.ixveria.DrHeysamApp.view.activity_show_category_book;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.ToastHelper;
import ir.ixveria.DrHeysamApp.model.ShowCategoryBookModel;
import ir.ixveria.DrHeysamApp.model.receiver.ConnectivityReceiver;
import ir.ixveria.DrHeysamApp.model.struct.StListCategoryBook;

public class ActivityShowCategoryBook extends AppCompatActivity implements ShowCategoryBookModel.OnShowCategoryBookListener {
    private ViewPager pager;
    private TabLayout tabs;

    /**
     * Kept from the intent extra so initPager can pass it to each fragment, which needs it to
     * request later pages.
     */
    private int categoryId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_category_book);

        initToolbar();
        startRequest();
    }

    /**
     * init toolbar item's
     */
    private void initToolbar() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityShowCategoryBook.this.finish();
            }
        });
    }

    /**
     * init views when the device is no connected to the internet
     */
    private void initNoNetViews() {
        // setOnClickListener replaces any earlier listener, so calling this again after each
        // failure still leaves a single retry action. Retry re-runs the full connectivity check.
        findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRequest();
            }
        });
        findViewById(R.id.btnMyLibrary).setVisibility(View.GONE);
    }

    /**
     * start the request process for get books
     */
    private void startRequest() {
        // When offline, the spinner is hidden, the retry view is shown and no request is sent.
        if (!ConnectivityReceiver.isConnected()) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            findViewById(R.id.noNetFragment).setVisibility(View.VISIBLE);
            initNoNetViews();
        } else {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.noNetFragment).setVisibility(View.GONE);

            // Without extras nothing is requested and the progress bar stays visible. If the
            // extras lack the key, getInt returns 0 and category 0 is requested.
            if (getIntent().getExtras() != null) {
                categoryId = getIntent().getExtras().getInt("categoryId");
                requestBookByCategory(categoryId);
            }
        }
    }

    /**
     * call web service method for get book
     *
     * @param categoryId: id category for get book
     */
    private void requestBookByCategory(int categoryId) {
        // The model answers through onShowCategoryBookDataReceive or onShowCategoryBookFail on
        // this activity.
        new ShowCategoryBookModel(this).getBookByCategory(categoryId);
    }

    /**
     * fill views
     * @param book: new, hot and most visited books
     */
    private void initPager(StListCategoryBook book){
        pager = (ViewPager) findViewById(R.id.pager);

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());

        // Fragments get their list and id through public fields before they are added. They read
        // these when building their views, so both must be set first.
        FragmentNewBook fragmentNewBook = new FragmentNewBook();
        fragmentNewBook.categoryId = categoryId;
        fragmentNewBook.books = book.newBooks;

        FragmentHotBook fragmentHotBook = new FragmentHotBook();
        fragmentHotBook.categoryId = categoryId;
        fragmentHotBook.books = book.hotBooks;

        FragmentMostViewBook mostView = new FragmentMostViewBook();
        mostView.categoryId = categoryId;
        mostView.books = book.visitedBooks;

        // Tab order follows the addPage order: new, hot, most viewed.
        adapter.addPage(fragmentNewBook, getResources().getString(R.string.title_tab_new_book));
        adapter.addPage(fragmentHotBook, getResources().getString(R.string.title_tab_hot_book));
        adapter.addPage(mostView, getResources().getString(R.string.title_tab_most_view_book));
        pager.setAdapter(adapter);

        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
    }

    /**
     * callback book data
     *
     * @param book: new, hot and most visited books
     */
    @Override
    public void onShowCategoryBookDataReceive(StListCategoryBook book) {
        // The tabs and pager become visible only once data exists, and initPager then fills them.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        findViewById(R.id.pager).setVisibility(View.VISIBLE);

        initPager(book);
    }

    /**
     * callback error message for service not respond or error for get data
     */
    @Override
    public void onShowCategoryBookFail() {
        // A failure falls back to the same retry view used when offline.
        ToastHelper.showToast(this, R.string.error_get_data_from_server);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.noNetFragment).setVisibility(View.VISIBLE);
        initNoNetViews();
    }
}
