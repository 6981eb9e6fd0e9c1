/*
 * Builds one titled horizontal book row outside any adapter. The constructor inflates
 * view_book_list without a parent, and initList fills its RecyclerView through an AdapterBook and
 * returns the view for the caller to add to a container. moreId decides whether the row's more
 * button opens ActivityMoreBook with that id as "moreId" or is hidden.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.view.activity_more_book.ActivityMoreBook;

import java.util.ArrayList;

public class ViewBookList {

    private Context context;
    private String listTitle = null;
    /**
     * Zero hides the more button; the negative values are passed to ActivityMoreBook to pick which
     * list it shows.
     */
    public static final int MORE_BUTTON_DONT_SHOW = 0;
    public static final int MORE_BUTTON_NEW_SELECTED = -1;
    public static final int MORE_BUTTON_NEW = -2;
    public static final int MORE_BUTTON_MOST_VISITED = -3;
    private int moreId = MORE_BUTTON_DONT_SHOW;

    private ArrayList<StBook> books;
    private View view;

    public ViewBookList(Context context,  ArrayList<StBook> books, String listTitle, int moreId) {
        this.context = context;
        this.books = books;
        this.listTitle = listTitle;
        this.moreId = moreId;
        LayoutInflater inflater =  LayoutInflater.from(context);
        // Inflated with no parent, so the caller attaches the view with addView, and the root's
        // XML layout parameters are not applied at inflation.
        view = inflater.inflate(R.layout.view_book_list, null, false);
    }

    public View initList() {
        ArrayList<StBook> list = new ArrayList<StBook>();
        // The two-argument constructor gives no scroll-to-end callback; the adapter's list is
        // filled below and then notified.
        AdapterBook adapter = new AdapterBook(context, list);
        RecyclerView listBookRV = view.findViewById(R.id.listBook);
        listBookRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        listBookRV.setAdapter(adapter);
        for (StBook book : books) {
            list.add(book);
        }
        adapter.notifyDataSetChanged();
        updateUi();
        return view;
    }


    private void updateUi() {
        TextView txtListSubject = view.findViewById(R.id.txtListSubject);
        txtListSubject.setText(listTitle);

        // Any moreId other than MORE_BUTTON_DONT_SHOW wires the button; otherwise it is hidden
        // with GONE, so it takes no space.
        if (moreId != MORE_BUTTON_DONT_SHOW)
        view.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityMoreBook.class);
                intent.putExtra("moreId",moreId);
                context.startActivity(intent);
            }
        });
        else   view.findViewById(R.id.btnMore).setVisibility(View.GONE);
    }

}
