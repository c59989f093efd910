/*
 * Hosts the member login fragment and implements GoFragmentInterface, so fragments can swap in a
 * new fragment together with a matching action bar title.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.menu.member_login.MemberLoginFragment;
import hk.com.cyroren.link.main.GoFragmentInterface;

public class LoginActivity extends BaseActivity implements GoFragmentInterface {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setActionBarConfig(getSupportActionBar(), this, getString(R.string.member_login));

        goFragment(MemberLoginFragment.newInstance(getString(R.string.member_login)));
    }

    @Override
    public void goFragment(Fragment frag, String title) {
        setActionBarConfig(getSupportActionBar(), this, title);
        goFragment(frag);
    }
}
