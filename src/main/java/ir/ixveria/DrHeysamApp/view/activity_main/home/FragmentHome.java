/*
 * Builds the home screen from one server response: a horizontal popular-category strip and three
 * horizontal book lists stacked in lnrHomeList. onCreateView first checks connectivity. It either
 * hands over to FragmentNoInternet with this fragment as returnFragment, or asks FragmentHomeModel
 * for data. Results arrive through onFragmentHomeDataReceive or onFragmentHomeFail. On success it
 * hides the progress bar, shows both containers and fills them; on failure it shows a toast and
 * falls back to the no-internet screen.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.ToastHelper;
import ir.ixveria.DrHeysamApp.model.FragmentHomeModel;
import ir.ixveria.DrHeysamApp.model.receiver.ConnectivityReceiver;
import ir.ixveria.DrHeysamApp.model.struct.StCategory;
import ir.ixveria.DrHeysamApp.model.struct.StHomeData;
import ir.ixveria.DrHeysamApp.view.FragmentNoInternet;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;

import java.util.ArrayList;

public class FragmentHome extends Fragment implements FragmentHomeModel.OnFragmentHomeDataListener {

    /**
     * The root view is kept because the model callbacks find their containers in it after
     * onCreateView returns.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        if (!ConnectivityReceiver.isConnected()) {
            FragmentNoInternet fragmentNoInternet = new FragmentNoInternet();
            fragmentNoInternet.returnFragment = this;
            ActivityMain.replaceContentWith(fragmentNoInternet);
        } else {
            requestHomeData();
        }
        return view;
    }

    private void requestHomeData() {
        FragmentHomeModel model = new FragmentHomeModel(this);
        model.getDataHome();
    }

    private void initListPopularCategory(ArrayList<StCategory> structData) {

        // The adapter is given this list before it is filled and reads the same list object, so
        // notifyDataSetChanged after the adds makes the items appear.
        ArrayList<StCategory> categories = new ArrayList<StCategory>();
        AdapterPopularCategory adapter = new AdapterPopularCategory(ActivityMain.activity, categories);
        RecyclerView listPopularCategory = view.findViewById(R.id.listPopularCategory);
        listPopularCategory.setLayoutManager(new LinearLayoutManager(ActivityMain.activity, LinearLayoutManager.HORIZONTAL, false));
        listPopularCategory.setAdapter(adapter);

        // The blank item takes the header slot that AdapterPopularCategory draws at position 0, so
        // n categories give n + 1 chips.
        categories.add(new StCategory());
        for (StCategory stCategory : structData) {
            categories.add(stCategory);
        }
        adapter.notifyDataSetChanged();
    }

    private void initBookList(StHomeData structData) {
        LinearLayout lnrHomeList = view.findViewById(R.id.lnrHomeList);
        // The last argument selects the "more" target of each list.
        ViewBookList newSelectedList = new ViewBookList(getActivity(), structData.newSelectedBooks.books, getResources().getString(R.string.new_selected), ViewBookList.MORE_BUTTON_NEW_SELECTED);
        // addView appends, so the lists appear top to bottom as new selected, most visited, then
        // new.
        lnrHomeList.addView(newSelectedList.initList());
        ViewBookList mostVisitedList = new ViewBookList(ActivityMain.activity, structData.hotBooks.books, getResources().getString(R.string.most_visited_month), ViewBookList.MORE_BUTTON_MOST_VISITED);
        lnrHomeList.addView(mostVisitedList.initList());
        ViewBookList newList = new ViewBookList(ActivityMain.activity, structData.newBooks.books, getResources().getString(R.string.title_tab_new_book), ViewBookList.MORE_BUTTON_NEW);
        lnrHomeList.addView(newList.initList());

    }

    @Override
    public void onFragmentHomeDataReceive(StHomeData structData) {
        // Relies on view having been set by onCreateView, since the progress bar and containers
        // are looked up in it.
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        view.findViewById(R.id.listPopularCategory).setVisibility(View.VISIBLE);
        view.findViewById(R.id.lnrHomeList).setVisibility(View.VISIBLE);
        // The popular strip is filled before the book lists, though the two do not depend on each
        // other.
        initListPopularCategory(structData.popularCategory);
        initBookList(structData);
    }

    @Override
    public void onFragmentHomeFail() {
        ToastHelper.showToast(ActivityMain.activity, R.string.error_get_data_from_server);
        FragmentNoInternet fragmentNoInternet = new FragmentNoInternet();
        fragmentNoInternet.returnFragment = this;
        ActivityMain.replaceContentWith(fragmentNoInternet);
    }

}
