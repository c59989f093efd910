package hk.com.cyroren.link.fragment.other.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyroren.R;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.SearchActivity;
import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.fragment.menu.dining_directory.DiningDirectoryFragment;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import hk.com.cyroren.link.fragment.menu.shopping_directory.ShoppingDirectoryFragment;
import hk.com.cyroren.link.fragment.menu.shopping_point.ShoppingPointFragment;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class SearchTest extends AppTest {

    @After
    public void pageSizeBack() {
        SearchFragment.GET_SEARCHING_RESULT_SIZE = 20;
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> l = StandInServer.received(path);
        return l.get(l.size() - 1);
    }

    private static void backTo(Class<? extends android.app.Activity> cls) {
        Host.top().finish();
        Host.runUntilShowing(cls, WAIT);
    }

    private static int shopOpened() {
        return Host.runUntilShowing(ShopActivity.class, WAIT).getIntent().getIntExtra(ShopActivity.SHOP_ID, 0);
    }

    /** J9 from the home search bar: several matches, none, then the empty keyword paged by four; a row opens the shop. */
    @Test
    public void theHomeSearchBarListsMatchesPagesAndOpensAShop() {
        SearchFragment.GET_SEARCHING_RESULT_SIZE = 4;
        startToMain();
        View home = runUntilFragment(MainPageFragment.class).getView();
        home.findViewById(R.id.search_layout).performClick();
        final View search = home.findViewById(R.id.search_list_layout);
        final ListView list = (ListView) search.findViewById(R.id.search_result_list_view);
        final View noResult = search.findViewById(R.id.no_result_layout);
        EditText keyword = (EditText) search.findViewById(R.id.searching_edit_text);

        keyword.setText("Urban");
        Host.runUntil(() -> rows(list).equals(Arrays.asList("Urban Threads | in Harbour Point Plaza",
                "Urban Threads | in Mongkok Central Mall")), WAIT);
        assertEquals("Urban", last("/api/search/shop").get("keyword"));

        keyword.setText("zzz");
        Host.runUntil(() -> noResult.isShown(), WAIT);
        assertEquals(0, list.getAdapter().getCount());

        search.findViewById(R.id.clear_text).performClick();
        Host.runUntil(() -> list.getAdapter().getCount() == 4, WAIT);
        assertFalse(noResult.isShown());
        assertEquals("", last("/api/search/shop").get("keyword"));
        list.setSelection(3); // scrolled to the bottom
        Host.runUntil(() -> list.getAdapter().getCount() == 6, WAIT);
        assertEquals("4", last("/api/search/shop").get("offset"));

        clickItem(list, 1);
        assertEquals(2, shopOpened());
    }

    /** J9 from the action bar: each directory opens its tab; tabs search their own kind; a mall row opens the mall. */
    @Test
    public void theActionBarSearchOpensTheDirectorysTab() {
        startToMain();
        menuRow(R.string.dining_directory);
        runUntilFragment(DiningDirectoryFragment.class);
        click(R.id.menu_item_search);
        assertEquals(1, Host.runUntilShowing(SearchActivity.class, WAIT).tabIndex);
        backTo(MainActivity.class);
        menuRow(R.string.mail_directory);
        runUntilFragment(ShoppingPointFragment.class);
        click(R.id.menu_item_search);
        assertEquals(2, Host.runUntilShowing(SearchActivity.class, WAIT).tabIndex);
        backTo(MainActivity.class);
        menuRow(R.string.shopping_directory);
        runUntilFragment(ShoppingDirectoryFragment.class);
        click(R.id.menu_item_search);
        SearchActivity act = Host.runUntilShowing(SearchActivity.class, WAIT);
        assertEquals(0, act.tabIndex);

        final View search = act.findViewById(R.id.fragment_container);
        final ListView list = (ListView) search.findViewById(R.id.search_result_list_view);
        ((EditText) search.findViewById(R.id.searching_edit_text)).setText("Golden");
        Host.runUntil(() -> search.findViewById(R.id.no_result_layout).isShown(), WAIT);
        assertEquals("Golden", last("/api/search/shop").get("keyword"));

        clickText(search, "Restaurant");
        Host.runUntil(() -> list.getAdapter().getCount() == 2, WAIT);
        assertEquals("Golden", last("/api/search/dining").get("keyword"));
        clickItem(list, 1);
        assertEquals(10, shopOpened());
        backTo(SearchActivity.class);

        clickText(search, "Mall");
        ((EditText) search.findViewById(R.id.searching_edit_text)).setText("Plaza");
        Host.runUntil(() -> rows(list).equals(Arrays.asList("Harbour Point Plaza | in Central and Western")), WAIT);
        clickItem(list, 0);
        assertEquals(1, Host.runUntilShowing(ShoppingMallActivity.class, WAIT).shoppingMallId);
    }
}
