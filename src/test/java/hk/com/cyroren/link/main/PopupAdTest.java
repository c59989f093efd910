/*
 * Checks the pop-up ad dialog that the main screen shows. Tapping its image opens the event detail
 * named by the ad's filename. If StandInServer's popup data carries an http link, the tap opens
 * that web page instead. Once the popup is removed from that data, a fresh launch shows no ad.
 */
package hk.com.cyroren.link.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DialogFragment;

import com.cyroren.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.EventDetailActivity;
import hk.com.cyroren.link.activity.WebActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class PopupAdTest extends AppTest {

    private static DialogFragment ad(final MainActivity main) {
        // The close button being shown is what marks the dialog as ready to tap; waiting only for
        // the fragment tag could act on a dialog not yet laid out.
        Host.runUntil(() -> main.getFragmentManager().findFragmentByTag("AdImageDialogFragment") != null, WAIT);
        final DialogFragment ad = (DialogFragment) main.getFragmentManager().findFragmentByTag("AdImageDialogFragment");
        Host.runUntil(() -> ad.getDialog().findViewById(R.id.btn_close).isShown(), WAIT);
        return ad;
    }

    @Test
    public void theAdWithAFilenameOpensThatEventsDetail() {
        DialogFragment ad = ad(startToMain());
        ad.getDialog().findViewById(R.id.ad_image).performClick();

        EventDetailActivity detail = Host.runUntilShowing(EventDetailActivity.class, WAIT);
        assertEquals("summer-fest", detail.getIntent().getStringExtra(EventDetailActivity.EVENT_FILE_NAME));
        // The ad is dismissed once the detail opens, so the fragment no longer has a dialog.
        assertNull(ad.getDialog());
    }

    @Test
    public void anHttpLinkGoesBeforeTheFilenameAndANon0000AnswerShowsNoAd() {
        JsonObject popup = StandInServer.data().getAsJsonObject("popup");
        // The link is added to StandInServer's data before start, so the popup the app fetches
        // carries both a link and a filename, and the link wins.
        popup.addProperty("link", "https://www.mallapp.example/sale");
        ad(startToMain()).getDialog().findViewById(R.id.ad_image).performClick();
        WebActivity web = Host.runUntilShowing(WebActivity.class, WAIT);
        assertEquals("https://www.mallapp.example/sale", web.getIntent().getStringExtra(WebActivity.WEB_LINK_PATH));

        // Removing the popup and clearing the recorded requests before a fresh launch lets the
        // test wait for this run's popup request, not the earlier one.
        StandInServer.data().remove("popup");
        StandInServer.clearRequests();
        Host.launch();
        MainActivity main = Host.runUntilShowing(MainActivity.class, WAIT);
        Host.runUntil(() -> !StandInServer.received("/api/promotion/popup").isEmpty(), WAIT);
        // Two more seconds give the app the chance to show an ad if it would, so the null check
        // means something.
        Host.run(2000);
        assertNull(main.getFragmentManager().findFragmentByTag("AdImageDialogFragment"));
    }
}
