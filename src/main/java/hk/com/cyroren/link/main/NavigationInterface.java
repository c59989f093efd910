/*
 * Callbacks for the about, terms and settings buttons in the navigation menu.
 */
package hk.com.cyroren.link.main;

public interface NavigationInterface {
    public void settingOnClick();
    public void aboutOnClick();
    public void termOnClick();
}
