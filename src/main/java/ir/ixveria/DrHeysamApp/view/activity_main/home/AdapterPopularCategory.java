/*
 * Fills a horizontal strip of category chips in which position 0 is a header rather than a
 * category. FragmentHome puts a blank StCategory at index 0 for that slot, so getItemCount
 * includes it and bindData ignores that item's fields. Every other position shows its category
 * title on a green outlined background and opens ActivityShowCategoryBook with the category's id.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.struct.StCategory;
import ir.ixveria.DrHeysamApp.view.activity_show_category_book.ActivityShowCategoryBook;

import java.util.ArrayList;

public class AdapterPopularCategory extends RecyclerView.Adapter<AdapterPopularCategory.Holder> {

    private Context context;
    private ArrayList<StCategory> categories;

    public AdapterPopularCategory(Context context, ArrayList<StCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_popular_category, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position is passed along so bindData can tell the header slot from real categories.
        holder.bindData(categories.get(position), position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class Holder extends RecyclerView.ViewHolder{

        TextView txtCategoryText;

        public Holder(View itemView) {
            super(itemView);
            txtCategoryText = itemView.findViewById(R.id.txtCategoryText);
        }

        public void bindData(final StCategory category, int position) {
            // The header gets fixed text, no background and no click listener.
            if (position == 0){
                // The header holder may be a recycled category chip, so its listener, color and
                // background must be reset explicitly rather than left as they were.
                txtCategoryText.setOnClickListener(null);
                txtCategoryText.setText(R.string.text_popular_category);
                txtCategoryText.setTextColor(context.getResources().getColor(R.color.colorPopularTextD));
                txtCategoryText.setBackgroundResource(0);
            } else {
                txtCategoryText.setText(category.title);
                txtCategoryText.setTextColor(context.getResources().getColor(R.color.colorPopularText));
                txtCategoryText.setBackgroundResource(R.drawable.select_stroke_green);

                // Recycled views may keep a listener from an earlier bind, so each item replaces it.
                txtCategoryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ActivityShowCategoryBook.class);
                        intent.putExtra("categoryId", category.id);
                        context.startActivity(intent);
                    }
                });
            }
        }

    }
}
