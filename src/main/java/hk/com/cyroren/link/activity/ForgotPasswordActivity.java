/*
 * Hosts ForgotPasswordFragment under an action bar titled with the forgot-password string, using
 * BaseActivity's fragment replacement without a back stack.
 */
package hk.com.cyroren.link.activity;

import android.os.Bundle;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.other.forgot_password.ForgotPasswordFragment;

public class ForgotPasswordActivity extends BaseActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setActionBarConfig(getSupportActionBar(), this, getString(R.string.forget_password_title));

        goFragment(ForgotPasswordFragment.newInstance(getString(R.string.forget_password_title)));
    }

}
