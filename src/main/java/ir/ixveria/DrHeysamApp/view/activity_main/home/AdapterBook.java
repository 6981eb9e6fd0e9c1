/*
 * Binds StBook items to cards in a horizontal RecyclerView, loading each item's image and title
 * and marking it with a book or audio icon based on its author field. A tap routes by the same
 * field. The value "book" opens ActivityShowBook with the id, and any other non-null value opens
 * ActivityMusic with the playback details. A null author is first set to "book" when the file name
 * contains ".pdf" or ".epub". When constructed with a scroll listener, the adapter notifies it on
 * binding the last position so the caller can load more.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.home;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.ImageHelper;
import ir.ixveria.DrHeysamApp.helper.PlayerSingleton;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.view.activity_music.ActivityMusic;
import ir.ixveria.DrHeysamApp.view.activity_show_book.ActivityShowBook;

import java.util.ArrayList;

public class AdapterBook extends RecyclerView.Adapter<AdapterBook.Holder> {

    private Context context;
    private ArrayList<StBook> books;
    /**
     * The shared player from PlayerSingleton, read only by playMusic.
     */
    MediaPlayer player = PlayerSingleton.getInstance();


    public interface OnBookListScrollToEndListener {
        void onBookListScrolledToEnd();
    }
    /**
     * Stays null when the two-argument constructor is used, which is why onBindViewHolder checks
     * it before calling.
     */
    private OnBookListScrollToEndListener listScrollToEndListener = null;

    public AdapterBook(Context context, ArrayList<StBook> books, OnBookListScrollToEndListener listScrollToEndListener) {
        this.context = context;
        this.books = books;
        this.listScrollToEndListener = listScrollToEndListener;
    }
    public AdapterBook(Context context, ArrayList<StBook> books) {
        this.context = context;
        this.books = books;
    }



    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_book, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bindData(books.get(position));
        // Binding the last position fires the listener, for example position 19 of 20 books. It
        // fires again whenever that row is rebound.
        if (position == books.size()-1 && null != listScrollToEndListener) {
            listScrollToEndListener.onBookListScrolledToEnd();
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public class Holder extends RecyclerView.ViewHolder{

        LinearLayout lnrRoot, lnrToolAudio;
        ImageView imgBook, imgAudioFav,imgAuthor;
        TextView txtTitle, txtAuthor;

        public Holder(View itemView) {
            super(itemView);
            lnrRoot = itemView.findViewById(R.id.lnrRoot);
            lnrToolAudio = itemView.findViewById(R.id.lnr_tool_audio);
            imgBook = itemView.findViewById(R.id.imgBook);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtAuthor = itemView.findViewById(R.id.txtAuthor);
            imgAuthor=itemView.findViewById(R.id.imgAuthor);
        }

        public void bindData(final StBook book) {
            // Items without an author hide the audio tools; items with one show them again, as
            // holders are recycled.
            if (book.author != null) {
                lnrToolAudio.setVisibility(View.VISIBLE);
                ImageHelper.load(context, book.image, imgBook);
                txtAuthor.setText(book.title);
                // An author of "book" gets the book icon and any other value gets the audio icon;
                // the author text view shows the title, not the author.
                if (book.author!=null&&book.author.equals("book"))imgAuthor.setBackgroundResource(R.drawable.ic_book);
                if (book.author!=null&&!book.author.equals("book"))imgAuthor.setBackgroundResource(R.drawable.ic_audio);
            } else {
                ImageHelper.load(context, book.image, imgBook);
                txtAuthor.setText(book.title);
                lnrToolAudio.setVisibility(View.GONE);
            }
            lnrRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A null author becomes "book" when the file is a PDF or EPUB. This changes
                    // the StBook itself, so later binds take the non-null branch. bookFile must be
                    // non-null in this case, or contains throws. A null author with any other file
                    // does nothing on tap.
                    if (book.author == null &&  (book.bookFile.contains(".pdf") || book.bookFile.contains(".epub")))book.author ="book";
                    if (book.author !=null&&!book.author.equals("book")){
                        Intent intent = new Intent(context, ActivityMusic.class);
                        intent.putExtra("title", book.title);
                        intent.putExtra("url", book.bookFile);
                        intent.putExtra("catImg", book.image);
                        intent.putExtra("downloads", book.countDownloads);
                        intent.putExtra("plays", book.countPlays);
                        // Both "plays" and "cply" carry countPlays.
                        intent.putExtra("cply", book.countPlays);
                        intent.putExtra("id", book.id);
                        intent.putExtra("size", book.size);
                        context.startActivity(intent);
                    }else if (book.author !=null&&book.author.equals("book")) {
                        Intent intent = new Intent(context, ActivityShowBook.class);
                        intent.putExtra("bookId", book.id);
                        context.startActivity(intent);
                    }
                }
            });

        }

    }
    /**
     * Toggles playback: a playing player is paused and shows the play icon; otherwise the book's
     * file is set as the source, prepared synchronously and started, and the pause icon is shown.
     */
    private void playMusic(StBook book, ImageView imageView) {
        if (player.isPlaying()) {
            player.pause();
            imageView.setImageResource(R.drawable.ic_play);
        } else {
            try {
                player.setDataSource(book.bookFile);
                player.prepare();
            } catch (Exception e) {}
            player.start();
            imageView.setImageResource(R.drawable.ic_pause);
        }
    }
}
