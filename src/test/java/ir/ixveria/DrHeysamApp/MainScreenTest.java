/*
 * Tests the main screen's bottom tabs under Robolectric against the stub server. It covers the
 * home lists and popular-category strip, the expandable category list, search with its results
 * screen, and the no-internet fragment that replaces a tab's content when the network or server is
 * down. Each tap is checked by reading the next started Intent and comparing its class and one
 * extra.
 */
package ir.ixveria.DrHeysamApp;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import ir.ixveria.DrHeysamApp.model.net.ApiClient;
import ir.ixveria.DrHeysamApp.view.FragmentNoInternet;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;
import ir.ixveria.DrHeysamApp.view.activity_main.category.FragmentCategory;
import ir.ixveria.DrHeysamApp.view.activity_main.library.FragmentLibrary;
import ir.ixveria.DrHeysamApp.view.activity_main.library.FragmentNoLibrary;
import ir.ixveria.DrHeysamApp.view.activity_main.search.ActivityShowSearchBook;
import ir.ixveria.DrHeysamApp.view.activity_more_book.ActivityMoreBook;
import ir.ixveria.DrHeysamApp.view.activity_music.ActivityMusic;
import ir.ixveria.DrHeysamApp.view.activity_show_book.ActivityShowBook;
import ir.ixveria.DrHeysamApp.view.activity_show_category_book.ActivityShowCategoryBook;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The tabs of the main screen: home, categories, search, and their no-internet screen. */
public class MainScreenTest extends BrowseHarness {

    private ActivityMain main() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /**
     * Selecting a bottom-navigation item swaps the fragment in R.id.content, and idling the main
     * looper lets that transaction run.
     */
    private static void tab(int id) {
        ActivityMain.navigation.setSelectedItemId(id);
        idle();
    }

    private static Fragment content(ActivityMain a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static Intent assertOpened(Class<?> screen, String key, Object value) {
        // started() takes the intent off the recorded queue, so each call checks the next launch.
        // A tap that opened nothing leaves null, and getComponent then fails.
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getExtras().get(key));
        return intent;
    }

    @Test
    public void homeFillsListsAndStripThatOpenTheirScreens() {
        ActivityMain a = main();
        LinearLayout lists = a.findViewById(R.id.lnrHomeList);
        waitFor(() -> lists.getChildCount() == 3);
        int[] titles = {R.string.new_selected, R.string.most_visited_month, R.string.title_tab_new_book};
        String[] third = {"Roads of Persia", "Songs of the Forest", "A Century of Change"};
        // The more-books ids for the three lists, in the order of the titles: -1, -3 and -2.
        int[] more = {-1, -3, -2};
        for (int i = 0; i < 3; i++) {
            View list = lists.getChildAt(i);
            assertEquals(a.getString(titles[i]), text(list, R.id.txtListSubject));
            assertEquals(third[i], text(item(list.findViewById(R.id.listBook), 2), R.id.txtAuthor));
            // Each list's more button opens the more-books screen with the id that belongs to that
            // list.
            list.findViewById(R.id.btnMore).performClick();
            assertOpened(ActivityMoreBook.class, "moreId", more[i]);
        }
        RecyclerView selected = lists.getChildAt(0).findViewById(R.id.listBook);
        item(selected, 0).performClick(); // Letters Home, an e-book
        assertOpened(ActivityShowBook.class, "bookId", 13);
        item(selected, 1).performClick(); // City Voices, an audio book
        // An audio book opens the player rather than the book screen, with its file URL in the url
        // extra.
        assertTrue(assertOpened(ActivityMusic.class, "id", 12).getStringExtra("url").endsWith("sample.mp3"));

        RecyclerView strip = a.findViewById(R.id.listPopularCategory);
        assertEquals(5, count(strip));
        // Position 0 shows the popular-category label instead of a category, and tapping it starts
        // nothing.
        assertEquals(a.getString(R.string.text_popular_category), text(item(strip, 0), R.id.txtCategoryText));
        item(strip, 0).performClick();
        assertNull(started());
        assertEquals("Short Stories", text(item(strip, 2), R.id.txtCategoryText));
        item(strip, 2).performClick();
        // So the strip holds the label cell plus four categories, five items in all.
        assertOpened(ActivityShowCategoryBook.class, "categoryId", 12);
    }

    @Test
    public void categoryTabSumsChildCountsAndOpensParentsAndChildren() {
        ActivityMain a = main();
        tab(R.id.navigation_category);
        ExpandableListView list = a.findViewById(R.id.expnad_listview);
        waitFor(() -> list.getVisibility() == VISIBLE && list.getExpandableListAdapter() != null);
        layout(list);
        assertEquals(3, list.getCount());
        assertEquals("Fiction", text(list.getChildAt(0), R.id.tv_category_name));
        // tv_count_sub shows the sum of the children's book counts. Fiction's two children, one of
        // them Short Stories with 2, add up to 5.
        assertEquals("5", text(list.getChildAt(0), R.id.tv_count_sub));
        assertEquals("4", text(list.getChildAt(1), R.id.tv_count_sub));
        // Only the expand icon toggles the group; a tap on the parent row's body opens that
        // category instead, as checked below.
        list.getChildAt(0).findViewById(R.id.img_expand).performClick();
        layout(list);
        assertTrue(list.isGroupExpanded(0));
        // Expanding Fiction inserts its two children as rows 1 and 2, which takes the count from 3
        // to 5.
        assertEquals(5, list.getCount());
        assertEquals("Short Stories", text(list.getChildAt(2), R.id.tv_subcategory_name));
        assertEquals("2", text(list.getChildAt(2), R.id.txtBookCount));
        list.getChildAt(1).performClick(); // Novels
        assertOpened(ActivityShowCategoryBook.class, "categoryId", 11);
        list.getChildAt(0).findViewById(R.id.lnrCategoryParemt).performClick();
        assertOpened(ActivityShowCategoryBook.class, "categoryId", 1);
        list.getChildAt(0).findViewById(R.id.img_expand).performClick();
        layout(list);
        assertFalse(list.isGroupExpanded(0));
        assertEquals(3, list.getCount());

        // This overrides only getCategories for the rest of the test. An empty array must give an
        // empty list, not a failure screen.
        serverAnswers("getCategories", 200, "[]"); // a server with no categories yet
        tab(R.id.navigation_home);
        // Leaving the tab and selecting it again makes it load afresh, this time from the
        // override. Running pending transactions first lets the lookup below find the new
        // content's list.
        ActivityMain.navigation.setSelectedItemId(R.id.navigation_category);
        a.getSupportFragmentManager().executePendingTransactions();
        ExpandableListView empty = a.findViewById(R.id.expnad_listview);
        waitFor(() -> empty.getExpandableListAdapter() != null);
        assertEquals(0, empty.getCount());
    }

    @Test
    public void searchTabListsMostSearchedAndOpensResultsForAKeyword() {
        ActivityMain a = main();
        tab(R.id.navigation_search);
        RecyclerView mostSearched = a.findViewById(R.id.recycler_new_seen);
        waitFor(() -> mostSearched.getVisibility() == VISIBLE);
        assertEquals(5, count(mostSearched));
        View first = item(mostSearched, 0);
        assertEquals("Night Train", text(first, R.id.tv_more_visited_name));
        // The click listener sits on the name view, and this book opens in the music player.
        first.findViewById(R.id.tv_more_visited_name).performClick();
        assertOpened(ActivityMusic.class, "id", 4);

        EditText box = a.findViewById(R.id.ed_search);
        box.setText("river");
        // Both the search icon and the keyboard's search action open the results screen with the
        // typed keyword.
        a.findViewById(R.id.imgSearch).performClick();
        assertOpened(ActivityShowSearchBook.class, "keyword", "river");
        box.setText("Sara");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = assertOpened(ActivityShowSearchBook.class, "keyword", "Sara");
        // The results screen is started by hand from the captured intent, because the shadow only
        // records launches.
        ActivityShowSearchBook results = Robolectric.buildActivity(ActivityShowSearchBook.class, search).setup().get();
        RecyclerView grid = results.findViewById(R.id.listBook);
        waitFor(() -> grid.getVisibility() == VISIBLE);
        assertEquals(2, count(grid)); // Sara Karimi's two books
        assertEquals("The Silent River", text(item(grid, 0), R.id.txtAuthor));
        assertEquals("Letters Home", text(item(grid, 1), R.id.txtAuthor));
    }

    @Test
    public void offlineTabsShowNoInternetWhoseButtonsReloadOrOpenTheLibrary() {
        // The network is off before the activity is created, so the home tab opens straight on the
        // no-internet screen.
        network(false);
        ActivityMain a = main();
        idle();
        assertTrue(content(a) instanceof FragmentNoInternet);
        // The library button moves the selection to the library tab, which shows FragmentNoLibrary
        // before logIn and FragmentLibrary after it, as the end of this test checks.
        content(a).getView().findViewById(R.id.btnMyLibrary).performClick();
        idle();
        assertEquals(R.id.navigation_library, ActivityMain.navigation.getSelectedItemId());
        assertTrue(content(a) instanceof FragmentNoLibrary);

        int[] tabs = {R.id.navigation_home, R.id.navigation_category, R.id.navigation_search};
        int[] lists = {R.id.lnrHomeList, R.id.expnad_listview, R.id.recycler_new_seen};
        for (int i = 0; i < 3; i++) {
            network(false);
            tab(tabs[i]);
            Fragment noNet = content(a);
            assertTrue(noNet instanceof FragmentNoInternet);
            // A retry while still offline must bring up the no-internet screen again.
            noNet.getView().findViewById(R.id.btnTryAgain).performClick();
            idle();
            assertTrue(content(a) instanceof FragmentNoInternet); // still offline
            network(true);
            content(a).getView().findViewById(R.id.btnTryAgain).performClick();
            int shown = lists[i];
            waitFor(() -> a.findViewById(shown) != null && a.findViewById(shown).getVisibility() == VISIBLE);
        }
        network(false);
        tab(R.id.navigation_home);
        // With a user stored, the same button opens the real library.
        logIn();
        content(a).getView().findViewById(R.id.btnMyLibrary).performClick();
        idle();
        assertTrue(content(a) instanceof FragmentLibrary);
    }

    @Test
    public void tabsWithoutServerShowAnErrorAndNoInternetUntilTryAgainReloads() throws Exception {
        server(false);
        ActivityMain a = main();
        // Round 0 selects no tab, since creating the activity already shows home.
        int[] tabs = {0, R.id.navigation_category, R.id.navigation_search};
        int[] lists = {R.id.lnrHomeList, R.id.expnad_listview, R.id.recycler_new_seen};
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                server(false);
                tab(tabs[i]);
            }
            waitFor(() -> content(a) instanceof FragmentNoInternet);
            // The shown-toast count grows by one each round, because nothing resets it within a
            // test.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(a.getString(R.string.error_get_data_from_server), ShadowToast.getTextOfLatestToast());
            server(true);
            // Once the server is back, the retry replaces the no-internet fragment with the tab's
            // content.
            content(a).getView().findViewById(R.id.btnTryAgain).performClick();
            int shown = lists[i];
            waitFor(() -> a.findViewById(shown) != null && a.findViewById(shown).getVisibility() == VISIBLE);
        }
    }
}
