/*
 * Shows the category tree in an ExpandableListView once the server answers. onCreateView checks
 * connectivity first. When offline, it swaps in FragmentNoInternet with this fragment as
 * returnFragment. When online, it asks FragmentCategoryModel for categories and receives the
 * answer through the listener callbacks. On success the progress bar hides, the list appears and
 * the parents are put into an insertion-ordered map that ExpandAdapter reads by position; on
 * failure a toast is shown and the no-internet screen takes over.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.ToastHelper;
import ir.ixveria.DrHeysamApp.model.FragmentCategoryModel;
import ir.ixveria.DrHeysamApp.model.receiver.ConnectivityReceiver;
import ir.ixveria.DrHeysamApp.model.struct.StCategory;
import ir.ixveria.DrHeysamApp.model.struct.StParentCategory;
import ir.ixveria.DrHeysamApp.view.FragmentNoInternet;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FragmentCategory extends Fragment implements FragmentCategoryModel.OnFragmentCategoryDataListener{

    ExpandAdapter adapter;
    private View view;
    /**
     * The iteration order of this map is the group order shown by ExpandAdapter.
     */
    LinkedHashMap<StParentCategory, List<StCategory>> categories;
    ExpandableListView expandableListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept because the model callbacks later look up the progress bar and
        // list inside it.
        view = inflater.inflate(R.layout.fragment_category, container, false);
        if (! ConnectivityReceiver.isConnected()){
            FragmentNoInternet fragmentNoInternet = new FragmentNoInternet();
            // returnFragment lets the no-internet screen bring this fragment back once it is done.
            fragmentNoInternet.returnFragment = this;
            ActivityMain.replaceContentWith(fragmentNoInternet);
        }
        else {
            expandableListView = view.findViewById(R.id.expnad_listview);
            // An empty placeholder map that initCategoryList replaces when data arrives.
            categories = new LinkedHashMap<>();
            requestCategories();
            initAddMobBanner();
        }
        return view;
    }

    private void initAddMobBanner() {
    }

    private void requestCategories() {
        // This fragment is the listener, so the result comes back through
        // onFragmentCategoryDataReceive or onFragmentCategoryFail.
        FragmentCategoryModel model = new FragmentCategoryModel(this);
        model.getCategories();
    }

    private void initCategoryList(ArrayList<StParentCategory> structData) {
        Log.i("FIRSTTT DD", structData.isEmpty() ? "" : structData.get(0).title);
        categories = getAllCategories(structData);
        // A new adapter is built for each response and bound to the list found in onCreateView;
        // that list is only looked up on the online branch.
        adapter = new ExpandAdapter(categories, getActivity(), expandableListView);
        expandableListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each parent maps to its own Categories list in server order. A key equal to an earlier one
     * replaces that entry's list but keeps the earlier position, as LinkedHashMap does.
     */
    private LinkedHashMap<StParentCategory, List<StCategory>> getAllCategories(ArrayList<StParentCategory> structData) {
        LinkedHashMap<StParentCategory, List<StCategory>> listHashMap = new LinkedHashMap<>();
        for (StParentCategory stParentCategory : structData)
            listHashMap.put(stParentCategory, stParentCategory.Categories);
        return listHashMap;
    }

    @Override
    public void onFragmentCategoryDataReceive(ArrayList<StParentCategory> structData) {
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        view.findViewById(R.id.expnad_listview).setVisibility(View.VISIBLE);
        initCategoryList(structData);

    }
    @Override
    public void onFragmentCategoryFail() {
        ToastHelper.showToast(ActivityMain.activity, R.string.error_get_data_from_server);
        FragmentNoInternet fragmentNoInternet = new FragmentNoInternet();
        fragmentNoInternet.returnFragment = this;
        ActivityMain.replaceContentWith(fragmentNoInternet);
    }
}
