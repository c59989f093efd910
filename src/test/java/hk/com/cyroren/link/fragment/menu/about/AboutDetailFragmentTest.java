/*
 * Checks the About screen reached from menu row 6. Without aboutUrl in the server settings it
 * shows the settings text and hides the web container. With aboutUrl set and the app launched
 * again, it loads that page in a WebView and hides the text. A link inside the page is taken over
 * by the client and sent out as a view intent.
 */
package hk.com.cyroren.link.fragment.menu.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroren.R;

import org.junit.Test;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.main.MainShellTest;
import standin.host.Host;
import standin.server.StandInServer;

public class AboutDetailFragmentTest extends AppTest {

    private View openAbout(MainActivity main) {
        // The about item's layout inside row 6 takes the click, not the row itself.
        MainShellTest.menuRow(main, 6).findViewById(R.id.item_about_layout).performClick();
        View about = runUntilFragment(AboutDetailFragment.class).getView();
        assertEquals("About", MainShellTest.title(main));
        return about;
    }

    @Test
    public void aboutShowsTheSettingsTextOrTheAboutPageWhenTheServerGivesOne() {
        View about = openAbout(startToMain());
        assertEquals("Mall App helps you find malls, shops, dining and parking across the city.",
                ((TextView) about.findViewById(R.id.about_the_link_text)).getText().toString().trim());
        assertFalse(about.findViewById(R.id.web_container).isShown());

        StandInServer.settings().addProperty("aboutUrl", "https://www.mallapp.example/about");
        // The app is launched again after the setting is added, and About is opened from the new
        // main screen.
        Host.launch();
        about = openAbout(Host.runUntilShowing(MainActivity.class, WAIT));
        assertFalse(about.findViewById(R.id.about_scroll_view).isShown());
        WebView web = (WebView) ((ViewGroup) about.findViewById(R.id.web_container)).getChildAt(0);
        assertEquals("https://www.mallapp.example/about", shadowOf(web).getLastLoadedUrl());
        // Returning true means the WebView does not load the link itself; the link goes out as an
        // ACTION_VIEW intent instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.mallapp.example/contact"));
        Intent external = shadowOf(Host.top()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://www.mallapp.example/contact", external.getDataString());
    }
}
