/*
 * Contract for asking a host to display a Fragment under a tag.
 */
package hk.com.cyroren.link.main;

import android.support.v4.app.Fragment;

public interface GoFragmentInterface {
    public void goFragment(Fragment fragment,String fragmentTag);
}
