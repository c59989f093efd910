/*
 * Single callback, updateLoginStatus, for signalling a listener about login state.
 */
package hk.com.cyroren.link.main;

public interface NotifyLoginInterface {
    public void updateLoginStatus();
}
