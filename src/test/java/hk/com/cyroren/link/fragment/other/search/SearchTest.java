/*
 * Tests shop search from two entry points. GET_SEARCHING_RESULT_SIZE is a static field on
 * SearchFragment shared by all tests, so keepPageSize saves it before each test and pageSizeBack
 * restores it afterwards, which lets a test shrink the page to force paging. The first test types
 * keywords into the home page's search bar and watches the result rows, the no-result layout and
 * the keyword and offset sent to /api/search/shop. The second opens SearchActivity from the mall
 * directory's action bar, searches on its mall tab, then switches to the restaurant tab.
 */
package hk.com.cyroren.link.fragment.other.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyroren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.SearchActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import hk.com.cyroren.link.fragment.menu.shopping_point.ShoppingPointFragment;
import standin.host.Host;

public class SearchTest extends AppTest {

    /**
     * Page size in force before the test, put back in pageSizeBack.
     */
    private int pageSize;

    @Before
    public void keepPageSize() {
        pageSize = SearchFragment.GET_SEARCHING_RESULT_SIZE;
    }

    @After
    public void pageSizeBack() {
        SearchFragment.GET_SEARCHING_RESULT_SIZE = pageSize;
    }

    /** From the home search bar: several matches, none, then the empty keyword paged by four; a row opens the shop. */
    @Test
    public void theHomeSearchBarListsMatchesPagesAndOpensAShop() {
        // With four rows per page the empty keyword, which lists six rows here, needs two pages.
        SearchFragment.GET_SEARCHING_RESULT_SIZE = 4;
        startToMain();
        View home = runUntilFragment(MainPageFragment.class).getView();
        home.findViewById(R.id.search_layout).performClick();
        final View search = home.findViewById(R.id.search_list_layout);
        final ListView list = (ListView) search.findViewById(R.id.search_result_list_view);
        final View noResult = search.findViewById(R.id.no_result_layout);
        EditText keyword = (EditText) search.findViewById(R.id.searching_edit_text);

        // Setting the text starts a search with no submit button; the wait below ends once the
        // rows match.
        keyword.setText("Urban");
        Host.runUntil(() -> rows(list).equals(Arrays.asList("Urban Threads | in Harbour Point Plaza",
                "Urban Threads | in Mongkok Central Mall")), WAIT);
        assertEquals("Urban", last("/api/search/shop").get("keyword"));

        keyword.setText("zzz");
        Host.runUntil(() -> noResult.isShown(), WAIT);
        // A keyword with no match empties the adapter and shows the no-result layout.
        assertEquals(0, list.getAdapter().getCount());

        // Clearing the text searches again with an empty keyword, which returns every shop one
        // page at a time.
        search.findViewById(R.id.clear_text).performClick();
        Host.runUntil(() -> list.getAdapter().getCount() == 4, WAIT);
        assertFalse(noResult.isShown());
        assertEquals("", last("/api/search/shop").get("keyword"));
        // Selecting row 3, the last of the first page of four, loads the next page: the request's
        // offset is "4", the number of rows already held, and the count grows from 4 to 6.
        list.setSelection(3); // scrolled to the bottom
        Host.runUntil(() -> list.getAdapter().getCount() == 6, WAIT);
        assertEquals("4", last("/api/search/shop").get("offset"));

        // The second row opens the shop with id 2.
        clickItem(list, 1);
        assertEquals(2, shopOpened());
    }

    /** From the mall directory's action-bar search: the mall tab, then the restaurant tab. */
    @Test
    public void theActionBarSearchOpensTheMallTabAndSwitchesTabs() {
        startToMain();
        menuRow(R.string.mail_directory);
        runUntilFragment(ShoppingPointFragment.class);
        click(R.id.menu_item_search);
        SearchActivity act = Host.runUntilShowing(SearchActivity.class, WAIT);
        // Entering from the mall directory selects tab index 2, the mall tab.
        assertEquals(2, act.tabIndex);
        final View search = act.findViewById(R.id.fragment_container);
        final ListView list = (ListView) search.findViewById(R.id.search_result_list_view);
        EditText keyword = (EditText) search.findViewById(R.id.searching_edit_text);

        keyword.setText("Plaza");
        // Mall results read as name, a bar, then the region.
        Host.runUntil(() -> rows(list).equals(Arrays.asList("Harbour Point Plaza | in Central and Western")), WAIT);
        clickItem(list, 0);
        assertEquals(1, Host.runUntilShowing(ShoppingMallActivity.class, WAIT).shoppingMallId);
        // Coming back to SearchActivity keeps the same keyword field and list, so the same views
        // are reused below.
        backTo(SearchActivity.class);

        keyword.setText("Golden");
        // "Golden" matches no mall, but the restaurant tab finds two rows and sends the same
        // keyword to /api/search/dining.
        Host.runUntil(() -> search.findViewById(R.id.no_result_layout).isShown(), WAIT);
        clickText(search, "Restaurant");
        Host.runUntil(() -> list.getAdapter().getCount() == 2, WAIT);
        assertEquals("Golden", last("/api/search/dining").get("keyword"));
        clickItem(list, 1);
        assertEquals(10, shopOpened());
    }
}
