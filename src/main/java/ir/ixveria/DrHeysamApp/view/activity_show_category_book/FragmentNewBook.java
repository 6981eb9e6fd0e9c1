/*
 * Shows a category's new books in a two-column grid and pulls more pages as the user scrolls. The
 * activity assigns books and categoryId before the view exists, and the adapter is built on that
 * same list. Each page's books are appended there, and the adapter is then notified. Each
 * scroll-to-end callback raises page and asks ShowCategoryBookModel for it, with this fragment as
 * listener. Only newBooks of a reply is used.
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

public class FragmentNewBook extends Fragment implements ShowCategoryBookModel.OnShowCategoryBookListener,AdapterBook.OnBookListScrollToEndListener{
    private View view;
    private RecyclerView listBook;
    public ArrayList<StBook> books;
    public int categoryId;
    private AdapterBook adapter;

    /**
     * Page 1 is the list supplied by the activity, so scrolling to the end first requests page 2,
     * then page 3.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_book, container, false);

        initBookList();
        return view;
    }

    /**
     * init new book list
     */
    private void initBookList(){
        // books has to be set already, and the adapter is handed the same list object that
        // fillBookList extends.
        adapter = new AdapterBook(getContext(), books, this);
        listBook = (RecyclerView) view.findViewById(R.id.listBook);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        listBook.setLayoutManager(gridLayoutManager);
        listBook.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * fill list of new book
     *
     * @param bookArrayList: list of new book
     */
    private void fillBookList(ArrayList<StBook> bookArrayList) {
        // An empty page adds nothing and skips notifyDataSetChanged.
        if (bookArrayList.size() == 0) {
            return;
        }

        for (StBook book : bookArrayList) {
            // books is the same object as newBooks in the activity's first reply, so that list
            // grows as well.
            books.add(book);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * call web service method for get book in page
     *
     * @param categoryId  Id category for get book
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
        // page is raised before the call, for example from 1 to 2, and set back when the
        // request fails.
        requestBookByCategoryByPae(categoryId, ++page);
    }

    /**
     * callback book data from web service and fill book list
     *
     * @param book: list new book
     */
    @Override
    public void onShowCategoryBookDataReceive(StListCategoryBook book) {
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        // Only newBooks is read. The hot and most visited lists of a paged reply are ignored.
        fillBookList(book.newBooks);
    }

    /**
     * callback error message when web service not respond
     */
    @Override
    public void onShowCategoryBookFail() {
        // Hides the spinner shown in onBookListScrolledToEnd, and the grid keeps its current
        // books.
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        ToastHelper.showToast(getContext(), R.string.error_get_data_from_server);
        page--; // the failed page is asked for again at the next scroll to the end
    }
}
