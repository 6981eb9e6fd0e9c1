/*
 * Shows a list of StBook entries in a RecyclerView and sends user actions back through one
 * listener. Each Holder binds a title and an image. A type 0 book loads its cover and reports taps
 * to the listener. Any other type shows the audio icon and starts ActivityMusic itself. The "more"
 * button opens a one-item dialog whose choice goes to the listener, and the share button sends a
 * plain-text message through the system chooser. The context, list and listener come from the
 * constructor and are shared by every holder.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.library;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.ImageHelper;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.view.activity_music.ActivityMusic;

import java.util.ArrayList;

public class AdapterLibrary extends RecyclerView.Adapter<AdapterLibrary.Holder> {

    /**
     * Held by reference, not copied, so items the owner adds after construction appear once it
     * calls notifyDataSetChanged, which is how FragmentLibrary fills it.
     */
    private ArrayList<StBook> books;
    private OnAdapterLibraryItemClickListener itemClickListener;
    private Context context;

    public AdapterLibrary(Context context, ArrayList<StBook> books, OnAdapterLibraryItemClickListener itemClickListener) {
        this.context = context;
        this.books = books;
        this.itemClickListener = itemClickListener;
    }

    public interface OnAdapterLibraryItemClickListener {
        void onAdapterLibraryImageBookClick(StBook book);

        /**
         * position is the index of the item picked in the "more" dialog, and bookPosition is the
         * adapter position of the bound row.
         */
        void onAdapterLibraryMoreBookButtonIClick(int position, StBook book, int bookPosition);
    }

    @Override
    public AdapterLibrary.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; parent is
        // passed only so the layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_library, parent, false);
        return new AdapterLibrary.Holder(view);
    }

    @Override
    public void onBindViewHolder(AdapterLibrary.Holder holder, int position) {
        holder.bindData(books.get(position), position);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }


    public class Holder extends RecyclerView.ViewHolder {

        LinearLayout lnrRoot;
        ImageView imgBook, btnShare, btnMore;
        TextView tvNameBook;

        public Holder(View view) {
            super(view);
            lnrRoot = (LinearLayout) view.findViewById(R.id.lnrRoot);
            imgBook = (ImageView) view.findViewById(R.id.imgBook);
            btnShare = (ImageView) view.findViewById(R.id.btnShare);
            btnMore = (ImageView) view.findViewById(R.id.btnMore);
            tvNameBook = (TextView) view.findViewById(R.id.tv_name_book);
        }

        /**
         * Parameters are final so the anonymous click listeners below can capture them; a recycled
         * holder gets new listeners on each bind.
         */
        public void bindData(final StBook book, final int position) {
            tvNameBook.setText(book.title);
            // type 0 is an e-book, anything else is audio
            if (book.type == 0)
                ImageHelper.load(context, book.image, imgBook);
            else
                imgBook.setImageResource(R.drawable.ic_audio_primary);

            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured adapter position is passed through to the listener along with
                    // the book.
                    initMoreButton(book, position);
                }
            });

            imgBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (book.type == 0)
                        itemClickListener.onAdapterLibraryImageBookClick(book);
                    else {
                        // The audio player gets everything it needs as extras, so it does not read
                        // the book back from storage; countPlays is sent under two keys.
                        Intent intent = new Intent(context, ActivityMusic.class);
                        intent.putExtra("title", book.title);
                        intent.putExtra("url", book.bookFile);
                        intent.putExtra("catImg", book.image);
                        intent.putExtra("downloads", book.countDownloads);
                        intent.putExtra("plays", book.countPlays);
                        intent.putExtra("cply", book.countPlays);
                        intent.putExtra("id", book.id);
                        intent.putExtra("local", 1);
                        context.startActivity(intent);
                    }
                }
            });

            //onClick share
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null package leaves the intent unrestricted, so the chooser offers every
                    // app that accepts text/plain; the author goes into the message body.
                    share(null, book.title, book.author);
                }
            });
        }

        private void initMoreButton(final StBook book, final int position) {
            // The dialog has a single entry, so the which index reported to the listener is 0
            // whenever an item is picked.
            String[] strings = {context.getString(R.string.btn_more_delete_book)};
            new AlertDialog.Builder(context)
                    .setItems(strings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            itemClickListener.onAdapterLibraryMoreBookButtonIClick(which, book, position);
                        }
                    }).show();
        }
    }

    /**
     * Any exception while building or starting the share intent is caught and ignored, so a failed
     * share leaves the screen unchanged.
     */
    private void share(String packageName, String title, String file) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
            intent.setPackage(packageName);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getShareText(title, file));
            context.startActivity(Intent.createChooser(intent, "Share with"));
        } catch (Exception e) {
        }
    }

    /**
     * Builds the body as one line each for the share prefix, title and third argument, then the
     * download text and the store link. For example, title "A" and author "B" give prefix, "A",
     * "B", the download text and the link on separate lines.
     */
    private String getShareText(String title, String file) {
        String message = context.getString(R.string.txt_share);
        String download = context.getString(R.string.txt_download_msg);
        download += "\n";
        download += "https://play.google.com/store/apps/details?id=ir.ixveria.DrHeysamApp";
        return message + "\n" + title + "\n" + file + "\n" + download;
    }

}
