/*
 * Checks the paged book screens under Robolectric against the stub server: the order within each
 * category tab, page-by-page loading as a list is scrolled to its end, and the retry panel when
 * the network is off or the server is stopped. Failed pages are made with serverAnswers and a null
 * body, and dropAnswers restores normal answers within the same test.
 */
package ir.ixveria.DrHeysamApp;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.ixveria.DrHeysamApp.view.G;
import ir.ixveria.DrHeysamApp.view.activity_more_book.ActivityMoreBook;
import ir.ixveria.DrHeysamApp.view.activity_show_book.ActivityShowBook;
import ir.ixveria.DrHeysamApp.view.activity_show_category_book.ActivityShowCategoryBook;
import ir.ixveria.DrHeysamApp.view.activity_show_category_book.PagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;


import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;

/** The paged book screens: category books (three tabs) and more books, and their retry panel. */
public class BookListsTest extends BrowseHarness {

    /**
     * setup() drives the activity through create, start and resume, so its first request is
     * already under way when this returns.
     */
    private static <T extends Activity> T open(Class<T> screen, String key, int id) {
        return Robolectric.buildActivity(screen, new Intent(G.context, screen).putExtra(key, id)).setup().get();
    }

    /**
     * The book title is read from the row's txtAuthor view, and the assertions compare it with
     * book titles.
     */
    private static String title(RecyclerView list, int position) {
        return text(item(list, position), R.id.txtAuthor);
    }

    /** Scrolls to the end of the list until it holds the count (each end loads the next page). */
    private static void scrollUntil(RecyclerView list, int count) {
        // Fetching the last item scrolls to it and lays out the list, which lets the adapter reach
        // its end and ask for the next page. The check repeats until the count matches, or waitFor
        // fails after 200 tries.
        waitFor(() -> {
            if (count(list) > 0) item(list, count(list) - 1);
            return count(list) == count;
        });
    }

    @Test
    public void categoryBooksShowNewHotAndMostViewedTabsThatPageAndRetryAFailedPage() {
        serverAnswers("getBookByCategoryByPage", 0, null); // each tab's page 2 fails at first
        ActivityShowCategoryBook a = open(ActivityShowCategoryBook.class, "categoryId", 1); // Fiction: 5 books
        TabLayout tabs = a.findViewById(R.id.tabs);
        waitFor(() -> tabs.getVisibility() == VISIBLE);
        // Selecting the last tab sets all three pages loading, and the wait expects one error
        // toast for each tab's failed page 2.
        tabs.getTabAt(2).select();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        dropAnswers();
        String[] names = {"New books", "Hot books", "Most viewed"};
        String[] first = {"Letters Home", "Night Train", "Night Train"};
        String[] last = {"The Silent River", "Letters Home", "Letters Home"};
        ViewPager pager = a.findViewById(R.id.pager);
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            idle();
            assertEquals(i, pager.getCurrentItem());
            View page = ((PagerAdapter) pager.getAdapter()).getItem(i).getView();
            RecyclerView list = page.findViewById(R.id.listBook);
            assertEquals(first[i], title(list, 0));
            list.getAdapter().notifyItemChanged(3); // back at the end of page 1: page 2 is asked again
            scrollUntil(list, 5); // page 2 holds the fifth book
            assertEquals(last[i], title(list, 4));
            // Waiting for the progress bar to go makes sure this tab's page-2 load has ended
            // before the next tab is checked.
            waitFor(() -> page.findViewById(R.id.progressBar).getVisibility() == GONE);
        }
    }

    @Test
    public void moreBooksLoadsPagesUntilTheEndAndRetriesAFailedPageFromTheStart() {
        serverAnswers("getMoreBookByPage", 0, null); // page 2 fails at first
        ActivityMoreBook a = open(ActivityMoreBook.class, "moreId", -2); // all 13 books, newest first
        RecyclerView list = a.findViewById(R.id.listBook);
        // Four rows make up page 1. Scrolling to its end asks for page 2, which fails and brings
        // up the retry panel.
        scrollUntil(list, 4);
        waitFor(() -> a.findViewById(R.id.noNetFragment).getVisibility() == VISIBLE);
        dropAnswers();
        // The retry loads again from page 1. The title set below checks that this leaves each of
        // the 13 books exactly once, with no page added twice.
        a.findViewById(R.id.btnTryAgain).performClick();
        scrollUntil(list, 13);
        item(list, 12); // the empty page past the end adds nothing
        waitFor(() -> a.findViewById(R.id.progressBarButtom).getVisibility() == GONE);
        assertEquals(13, count(list));
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 13; i++) titles.add(title(list, i));
        assertEquals(13, titles.size()); // each book once
        assertEquals("Letters Home", title(list, 0));
        assertEquals("The Silent River", title(list, 12));
    }

    @Test
    public void bookScreensOfflineOrWithoutServerShowARetryPanelThatReloads() throws Exception {
        // Each row holds the screen class, the extra key, the id, and the content view that must
        // become visible once data loads.
        Object[][] screens = {{ActivityShowBook.class, "bookId", 1, R.id.bookContent},
                {ActivityMoreBook.class, "moreId", -1, R.id.listBook},
                {ActivityShowCategoryBook.class, "categoryId", 1, R.id.pager}};
        // Each screen meets both failures: offline, where a retry must keep the panel while still
        // offline, and a stopped server, which must also show an error toast.
        for (boolean offline : new boolean[]{true, false})
            for (Object[] s : screens) {
                if (offline) network(false);
                else server(false);
                @SuppressWarnings("unchecked")
                Activity a = open((Class<Activity>) s[0], (String) s[1], (int) s[2]);
                View panel = a.findViewById(R.id.noNetFragment), content = a.findViewById((int) s[3]);
                waitFor(() -> panel.getVisibility() == VISIBLE);
                assertEquals(GONE, a.findViewById(R.id.btnMyLibrary).getVisibility());
                if (offline) {
                    a.findViewById(R.id.btnTryAgain).performClick();
                    idle();
                    assertEquals(VISIBLE, panel.getVisibility());
                    network(true);
                } else {
                    // This toast is what tells a stopped server apart from having no network.
                    assertEquals(G.context.getString(R.string.error_get_data_from_server), ShadowToast.getTextOfLatestToast());
                    server(true);
                }
                a.findViewById(R.id.btnTryAgain).performClick();
                waitFor(() -> content.getVisibility() == VISIBLE);
                assertEquals(GONE, panel.getVisibility());
            }
    }
}
