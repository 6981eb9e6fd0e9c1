/*
 * Feeds StComment records to a RecyclerView. onCreateViewHolder inflates adapter_user_comment into
 * a Holder, which finds its three views once. onBindViewHolder then passes the comment at that
 * position to the holder, which fills those views.
 */
package ir.ixveria.DrHeysamApp.view.activity_show_book;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.struct.StComment;

import java.util.ArrayList;

/**
 * Vertical list of the users' comments on a book: name, rate and text, one row each. A null list
 * shows no rows.
 */
public class AdapterUserComment extends RecyclerView.Adapter<AdapterUserComment.Holder> {

    private ArrayList<StComment> comments;

    public AdapterUserComment(ArrayList<StComment> comments) {
        // The list is kept by reference and not copied, so changes made to it later appear only
        // once the adapter is notified.
        this.comments = comments;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself, while parent
        // still supplies the layout params.
        View view = inflater.inflate(R.layout.adapter_user_comment, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bindData(comments.get(position));
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView txtCommentName, txtCommentText;
        RatingBar ratingComment;

        public Holder(View itemView) {
            super(itemView);
            txtCommentName = itemView.findViewById(R.id.txtCommentName);
            txtCommentText = itemView.findViewById(R.id.txtCommentText);
            ratingComment = itemView.findViewById(R.id.ratingComment);
        }

        public void bindData(StComment comment) {
            txtCommentName.setText(comment.name);
            txtCommentText.setText(comment.text);
            // The double rate is narrowed to the float that RatingBar takes.
            ratingComment.setRating((float) comment.rate);
        }
    }
}
