/*
 * RecyclerView adapter that lists book titles, one text row each, and opens ActivityMusic for the
 * tapped book. It keeps the caller's list by reference, so getItemCount reads its current size,
 * and the caller adds items and then calls notifyDataSetChanged.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.view.activity_music.ActivityMusic;

import java.util.ArrayList;

public class MoreVisitedAdapter extends RecyclerView.Adapter<MoreVisitedAdapter.Holder> {
    private Context context;
    private ArrayList<StBook> books;

    public MoreVisitedAdapter(Context context, ArrayList<StBook> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public MoreVisitedAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_more_visited, parent, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(MoreVisitedAdapter.Holder holder, int position) {
        holder.bindData(books.get(position));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Inner rather than static, so the click handler can reach the adapter's context.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_more_visited_name);
        }

        public void bindData(final StBook book) {
            tvName.setText(book.title);
            // The listener is reset on every bind, so a recycled holder always opens the book it
            // currently shows, captured through the final book parameter.
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ActivityMusic.class);
                    // The extra keys are the contract with ActivityMusic; the book file goes under
                    // "url" and the image under "catImg".
                    i.putExtra("title", book.title);
                    i.putExtra("url", book.bookFile);
                    i.putExtra("catImg", book.image);
                    i.putExtra("downloads", book.countDownloads);
                    i.putExtra("plays", book.countPlays);
                    i.putExtra("id", book.id);
                    context.startActivity(i);
                }
            });
        }
    }
}
