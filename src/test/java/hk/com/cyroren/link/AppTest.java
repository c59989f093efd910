package hk.com.cyroren.link;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import hk.com.cyroren.link.activity.AppAgreementActivity;
import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;
import standin.server.StandInServer;

/** Base of the app tests: the stand-in server runs with its data fresh, and the host starts the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final long WAIT = 30000;

    @Before
    public void freshServer() {
        StandInServer.start();
        StandInServer.reset();
    }

    /** A fresh install's start: splash, agreement (agreed), then the main screen with its first fragment. */
    protected MainActivity startToMain() {
        Host.launch();
        Host.runUntilShowing(AppAgreementActivity.class, WAIT).findViewById(R.id.agree_text).performClick();
        MainActivity main = Host.runUntilShowing(MainActivity.class, WAIT);
        Host.runUntil(() -> Host.fragment(R.id.fragment_container) != null, WAIT);
        return main;
    }

    /** Runs the app until the main container shows a fragment of the given class. */
    protected <T extends Fragment> T runUntilFragment(final Class<T> cls) {
        Host.runUntil(() -> cls.isInstance(Host.fragment(R.id.fragment_container)), WAIT);
        return cls.cast(Host.fragment(R.id.fragment_container));
    }

    /** Clicks a view of the activity on top. */
    protected static void click(int id) {
        Activity top = Host.top();
        top.findViewById(id).performClick();
    }

    /** Opens the sliding menu with the home button and taps the row named by the string. */
    protected static void menuRow(int nameResId) {
        shadowOf(Host.top()).clickMenuItem(android.R.id.home);
        final ListView list = (ListView) Host.top().findViewById(R.id.sliding_list_view);
        Host.runUntil(() -> list.getAdapter() != null, WAIT);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (Host.texts(row).contains(Host.top().getString(nameResId))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + Host.top().getString(nameResId));
    }

    /** Taps row pos of a list or grid, as a touch on that row does. */
    protected static void clickItem(AdapterView<?> view, int pos) {
        view.performItemClick(view.getAdapter().getView(pos, null, view), pos, view.getAdapter().getItemId(pos));
    }

    /** Taps the text's nearest clickable view (the text itself or a row or button holding it). */
    protected static void clickText(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("nothing clickable shows " + text);
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The texts of each row the list's adapter holds (shown or not), one string per row. */
    protected static List<String> rows(AdapterView<?> view) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            out.add(String.join(" | ", Host.texts(view.getAdapter().getView(i, null, view))));
        }
        return out;
    }

    /** Finishes the activity on top and runs until one of the given class shows. */
    protected static <T extends Activity> T backTo(Class<T> cls) {
        Host.top().finish();
        return Host.runUntilShowing(cls, WAIT);
    }

    /** The parameters of the latest request to the path. */
    protected static Map<String, String> last(String path) {
        List<Map<String, String>> l = StandInServer.received(path);
        return l.get(l.size() - 1);
    }

    /** From the main screen: the mall directory, then the mall in the given grid cell; answers its loaded page. */
    protected static View openMall(int cell) {
        menuRow(R.string.mail_directory);
        Host.runUntil(() -> Host.top().findViewById(R.id.shopping_grid_view) != null, WAIT);
        final GridView grid = (GridView) Host.top().findViewById(R.id.shopping_grid_view);
        Host.runUntil(() -> Host.texts(grid).size() > cell, WAIT);
        clickItem(grid, cell);
        final View page = Host.runUntilShowing(ShoppingMallActivity.class, WAIT).findViewById(R.id.fragment_container);
        Host.runUntil(() -> Host.texts(page).contains("Car Park"), WAIT);
        return page;
    }

    /** Types text into a text field of the activity on top. */
    protected static void type(int id, String text) {
        ((TextView) Host.top().findViewById(id)).setText(text);
    }

    /** Waits for the AlertDialogFragment of the top activity, presses its left button and answers its message. */
    protected static String pressAlert() {
        final AlertDialogFragment[] shown = new AlertDialogFragment[1];
        Host.runUntil(() -> (shown[0] = alert()) != null && shown[0].getDialog() != null, WAIT);
        ((AlertDialog) shown[0].getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.runUntil(() -> !shown[0].isAdded(), WAIT);
        return shown[0].getContent();
    }

    private static AlertDialogFragment alert() {
        for (android.app.Fragment f : Host.top().getFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment && f.isAdded()) {
                return (AlertDialogFragment) f;
            }
        }
        return null;
    }

    /** Runs until the activity shows the dialog fragment of the tag, laid out, and answers it. */
    public static DialogFragment runUntilDialog(Activity activity, String tag) {
        final DialogFragment[] d = new DialogFragment[1];
        Host.runUntil(() -> (d[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)) != null
                && d[0].getDialog() != null && d[0].getDialog().isShowing() && laidOut(d[0].getDialog().getWindow().getDecorView()), WAIT);
        return d[0];
    }

    private static boolean laidOut(View view) {
        return view.getWidth() > 0 && !view.isLayoutRequested();
    }

    /** Runs until the value is the one expected; fails as assertEquals does if it isn't within WAIT. */
    protected static <T> void assertSoon(T expected, Supplier<T> actual) {
        try {
            Host.runUntil(() -> expected.equals(actual.get()), WAIT);
        } finally {
            assertEquals(expected, actual.get());
        }
    }

    /** Runs until a shop's page shows, and answers the shop's id. */
    protected static int shopOpened() {
        return Host.runUntilShowing(ShopActivity.class, WAIT).getIntent().getIntExtra(ShopActivity.SHOP_ID, 0);
    }

    /** Logs member01 in from the menu's account icon, agreeing to the member terms; ends on the main screen. */
    protected void logIn() {
        click(R.id.menu_header_1_account_btn);
        runUntilFragment(hk.com.cyroren.link.fragment.menu.member_login.MemberLoginFragment.class);
        type(R.id.login_username_edittext, "member01");
        type(R.id.login_pw_edittext, "secret1");
        click(R.id.login_login_btn);
        Host.runUntilShowing(hk.com.cyroren.link.activity.RegAgreementActivity.class, WAIT);
        click(R.id.agree_text);
        Host.runUntilShowing(MainActivity.class, WAIT);
        pressAlert();
    }

    /** The scanner's decoder reports a code to the QR screen's callback, as when the camera sees one. */
    protected static void decode(hk.com.cyroren.link.activity.QRScanActivity qr, String code) throws Exception {
        Object view = ((com.journeyapps.barcodescanner.CompoundBarcodeView) qr.findViewById(R.id.qr_scan_view)).getBarcodeView();
        java.lang.reflect.Field f = view.getClass().getDeclaredField("resultHandler");
        f.setAccessible(true);
        ((android.os.Handler) f.get(view)).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new com.journeyapps.barcodescanner.BarcodeResult(new com.google.zxing.Result(code, null, null,
                        com.google.zxing.BarcodeFormat.QR_CODE), null)).sendToTarget();
    }
}
