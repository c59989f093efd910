/*
 * Shows a menu page holding only a centred label with its title. newInstance sets the fragment id
 * to the class name and stores the title, and onCreateView builds the label in code from that
 * title, with no layout file.
 */
package hk.com.cyroren.link.fragment.menu.incentive_program;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.cyroren.link.fragment.BaseFragment;

/**
 * Incentive programme page. The settings carry nothing for it, so it shows its title only.
 */
public class IncentiveProgramFragment extends BaseFragment {

    public static BaseFragment newInstance(String fragmentTitle) {
        IncentiveProgramFragment f = new IncentiveProgramFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView titleTv = new TextView(getActivity());
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setText(fragmentTitle);
        return titleTv;
    }
}
