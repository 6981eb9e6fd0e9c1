/*
 * Keeps fragments and their tab titles in two parallel lists for a ViewPager. addPage is the only
 * writer and appends to both together, so index i of each list refers to the same page.
 */
package ir.ixveria.DrHeysamApp.view.activity_show_category_book;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the category screen's tabs; each page keeps the title its tab shows.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> pages = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Adding a page after the pager has read the count needs notifyDataSetChanged, which this
     * method does not call.
     */
    public void addPage(Fragment fragment, String title) {
        pages.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
