/*
 * Shows a category's most visited books in a two-column grid and fetches more pages as the user
 * scrolls. The activity sets books and categoryId before the view is built, and the adapter is
 * built on that same list. Received books are appended to it, then the adapter is notified so the
 * grid grows. Each scroll-to-end callback raises page and requests that page from
 * ShowCategoryBookModel, with this fragment as listener. Only visitedBooks of each reply is read.
 */
package ir.ixveria.DrHeysamApp.view.activity_show_category_book;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.ToastHelper;
import ir.ixveria.DrHeysamApp.model.ShowCategoryBookModel;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.model.struct.StListCategoryBook;
import ir.ixveria.DrHeysamApp.view.activity_main.home.AdapterBook;

import java.util.ArrayList;

public class FragmentMostViewBook extends Fragment implements ShowCategoryBookModel.OnShowCategoryBookListener,AdapterBook.OnBookListScrollToEndListener{
    private View view;
    private RecyclerView listBook;
    public ArrayList<StBook> books;
    public int categoryId;
    private AdapterBook adapter;

    /**
     * Page 1 is the list handed in by the activity, so the first scroll-to-end asks for page 2 and
     * the next one for page 3.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_most_view_book, container, false);

        initBookList();
        return view;
    }

    /**
     * init most visit book list
     */
    private void initBookList(){
        // books must be assigned before this runs, and the adapter gets the same list object that
        // fillBookList appends to.
        adapter = new AdapterBook(getContext(), books, this);
        listBook = (RecyclerView) view.findViewById(R.id.listBook);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        listBook.setLayoutManager(gridLayoutManager);
        listBook.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * fill list of most visit book
     *
     * @param bookArrayList: list of most visit book
     */
    private void fillBookList(ArrayList<StBook> bookArrayList) {
        // A reply with no books leaves the list unchanged and skips the refresh.
        if (bookArrayList.size() == 0) {
            return;
        }

        for (StBook book : bookArrayList) {
            // books is the same object as visitedBooks in the activity's first reply, so that list
            // grows too.
            books.add(book);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * call web service method for get book in page
     *
     * @param categoryId: id category for get book
     * @param pageNumber: number page
     */
    private void requestBookByCategoryByPae(int categoryId, int pageNumber) {
        new ShowCategoryBookModel(this).getBookByCategoryByPage(categoryId, pageNumber);
    }

    /**
     * when scrolled to end of book list
     * call get book data service for get next page data
     */
    @Override
    public void onBookListScrolledToEnd() {
        view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // page is incremented before the request, for example from 1 to 2, and decremented again
        // if the request fails.
        requestBookByCategoryByPae(categoryId, ++page);
    }

    /**
     * callback book data from web service and fill book list
     *
     * @param book: list most visit book
     */
    @Override
    public void onShowCategoryBookDataReceive(StListCategoryBook book) {
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        // Only visitedBooks is used. The new and hot lists of a paged reply are dropped.
        fillBookList(book.visitedBooks);
    }

    /**
     * callback error message when web service not respond
     */
    @Override
    public void onShowCategoryBookFail() {
        // Hides the spinner turned on in onBookListScrolledToEnd, and the books already shown
        // stay.
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        ToastHelper.showToast(getContext(), R.string.error_get_data_from_server);
        page--; // the failed page is asked for again at the next scroll to the end
    }
}
