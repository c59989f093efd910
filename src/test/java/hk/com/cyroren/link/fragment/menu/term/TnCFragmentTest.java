/*
 * Opens the terms screen from the term item in menu row 6. It checks that the web view was loaded
 * with the appAgreement content and that the title is blank, then presses back and expects the
 * main page rather than the screen the menu was opened from.
 */
package hk.com.cyroren.link.fragment.menu.term;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyroren.R;

import org.junit.Test;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.main.MainShellTest;
import standin.server.StandInServer;

public class TnCFragmentTest extends AppTest {

    @Test
    public void theTermIconShowsTheAppAgreementAndBackGoesToTheMainPage() {
        MainActivity main = startToMain();
        MainShellTest.menuRow(main, 6).findViewById(R.id.item_term_layout).performClick();

        WebView web = (WebView) runUntilFragment(TnCFragment.class).getView().findViewById(R.id.webview);
        // The expected text is read from the same settings JSON that StandInServer serves, so it
        // only has to be kept in one place.
        assertEquals(StandInServer.settings().getAsJsonObject("appAgreement").get("content").getAsString(),
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("", MainShellTest.title(main));

        main.onBackPressed();
        runUntilFragment(MainPageFragment.class);
    }
}
