/*
 * Adapts an ordered map from parent categories to their subcategory lists into an
 * ExpandableListView. Each map key is a group and each list entry is a child. Group and child
 * positions are resolved through getHashKey, so the map's insertion order is the group order.
 * Group rows show the parent title and the summed book count of its subcategories, and child rows
 * show one subcategory's title and book count. Tapping either kind of row opens
 * ActivityShowCategoryBook with that category's id, while the group's expand icon opens or closes
 * the group through the ExpandableListView passed in.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.struct.StCategory;
import ir.ixveria.DrHeysamApp.model.struct.StParentCategory;
import ir.ixveria.DrHeysamApp.view.activity_show_category_book.ActivityShowCategoryBook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ExpandAdapter extends BaseExpandableListAdapter{

    private Context context;
    private ExpandableListView expandableListView;
    private LinkedHashMap<StParentCategory, List<StCategory>> categories;

    /**
     * The raw map is stored in the typed field unchecked, so its keys must be StParentCategory and
     * its values List<StCategory>, or the cast in getHashKey and the child getters fail at run
     * time.
     */
    public ExpandAdapter(LinkedHashMap list, Context context, ExpandableListView expandableListView) {
        this.categories = list;
        this.context = context;
        this.expandableListView = expandableListView;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.categories.get(getHashKey(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {

        // The child's own category id serves as its stable id, matching hasStableIds returning
        // true; group ids are only their positions.
        return categories.get(getHashKey(listPosition)).get(expandedListPosition).getId();
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        this.expandableListView.getChildAt(listPosition);
        // A row is inflated only when no recycled view is offered; a recycled row has its text and
        // click listener overwritten below.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.adapter_sub_category, null);
        }
        TextView txtCategoryName = convertView
                .findViewById(R.id.tv_subcategory_name);
        txtCategoryName.setText(categories.get(getHashKey(listPosition)).get(expandedListPosition).getTitle());
        TextView txtBookCount = convertView
                .findViewById(R.id.txtBookCount);
        txtBookCount.setText(String.valueOf(categories.get(getHashKey(listPosition)).get(expandedListPosition).bookCount));

        // Each bind attaches a new listener capturing this row's positions, replacing whatever a
        // recycled row carried.
        convertView.findViewById(R.id.lnrSubCategoryRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityShowCategoryBook.class);
                intent.putExtra("categoryId", categories.get(getHashKey(listPosition)).get(expandedListPosition).id);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // An empty map returns 0 here before getHashKey could index into an empty key array.
        if (categories.size()!=0)
        return this.categories.get(getHashKey(listPosition))
                .size();
        else return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getHashKey(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.categories.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(final int listPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.adapter_group_category, null);
        }
        final TextView tv_count = convertView
                .findViewById(R.id.tv_count_sub);
        final TextView txtCategoryName = convertView
                .findViewById(R.id.tv_category_name);
        txtCategoryName.setTypeface(null, Typeface.BOLD);
        Log.i("PPPPP", String.valueOf(categories.get(listPosition)));
        final ImageView imgExpan = convertView
                .findViewById(R.id.img_expand);
        convertView.findViewById(R.id.lnrCategoryParemt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityShowCategoryBook.class);
                intent.putExtra("categoryId", getHashKey(listPosition).id);
                context.startActivity(intent);
            }
        });
        // The icon decides from isExpanded as it was when this row was last bound, and sets
        // ic_mines after expanding or ic_plus after collapsing.
        imgExpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandableListView.collapseGroup(listPosition);
                if (isExpanded){
                    expandableListView.collapseGroup(listPosition);
                    imgExpan.setImageResource(R.drawable.ic_plus);
                } else {
                    expandableListView.expandGroup(listPosition);
                    imgExpan.setImageResource(R.drawable.ic_mines);
                }

            }
        });
        txtCategoryName.setText(getHashKey(listPosition).title);
        // The count comes from the key's own Categories field rather than the map value;
        // FragmentCategory stores that same list as the value. For example, subcategories holding
        // 3, 0 and 5 books show 8.
        tv_count.setText(String.valueOf(GetCount(getHashKey(listPosition).Categories)));
        return convertView;
    }

    /**
     * Sums bookCount over the list: an empty list gives 0, and a null list throws
     * NullPointerException.
     */
    private int GetCount(ArrayList<StCategory> Categories) {
        int count = 0;
        for (StCategory category : Categories)
            count = count + category.bookCount;
        return count;
    }

    /**
     * Copies the key set into a new array on every call, so each lookup costs time linear in the
     * number of groups. The index must lie in [0, size), or the array access throws.
     */
    private StParentCategory getHashKey(int listPosition) {
        return (StParentCategory) this.categories.keySet().toArray()[listPosition];
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Children are not selectable through the list itself, so child taps are handled only by
        // the click listener set in getChildView.
        return false;
    }

}
