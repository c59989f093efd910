/*
 * The start command's run (see README, ./start): the stand-in server comes up, the host launches
 * the app from its launcher activity and runs it until the splash has gone on to the next screen,
 * then prints the activity and fragment showing with the texts on screen and, where Robolectric's
 * native graphics load (StartAppWithScreenshot), writes a screenshot of the window.
 */
package standin.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import hk.com.cyroren.link.main.SplashActivity;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    protected boolean screenshot() {
        return false;
    }

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Host.launch();
        Host.runUntil(() -> !(Host.top() instanceof SplashActivity), 60000);
        Host.run(3000);
        Activity top = Host.top();
        System.out.println("START: activity showing: " + top.getClass().getName());
        if (top instanceof FragmentActivity
                && ((FragmentActivity) top).getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    System.out.println("START: fragment showing: " + f.getClass().getName());
                }
            }
        }
        View window = top.getWindow().getDecorView();
        System.out.println("START: texts on screen: " + Host.texts(window));
        if (screenshot()) {
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("START: screenshot written to " + file.getAbsolutePath());
        } else {
            System.out.println("START: no screenshot taken (Robolectric's native graphics do not load on "
                    + System.getProperty("os.arch") + ")");
        }
    }
}
