/*
 * Told when a SplashGIFView has drawn its final frame.
 */
package hk.com.cyroren.link.view.splash;

public interface SplashGIFViewListener {
    public void onCompletion();
}
