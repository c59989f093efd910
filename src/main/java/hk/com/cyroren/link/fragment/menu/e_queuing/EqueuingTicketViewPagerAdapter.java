package hk.com.cyroren.link.fragment.menu.e_queuing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.pojo.QueuingTicket;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager with one fragment per queuing ticket. Pages that go off screen can be destroyed and
 * rebuilt through getItem.
 */
public class EqueuingTicketViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<QueuingTicket> queuingTicketList;
    private QueuingTicket currentTicket;
    private CustomOnItemClickListener itemOnClick;
    private CustomOnItemClickListener itemExtendOnClick;
    private int finalPosition;
    private EqueuingListFragment.ViewPagerListener listener;

    public EqueuingTicketViewPagerAdapter(FragmentManager fm, ArrayList<QueuingTicket> queuingTicketList, EqueuingListFragment.ViewPagerListener listener) {
        super(fm);
        this.queuingTicketList = queuingTicketList;
        this.listener = listener;
    }

    /**
     * currentTicket is the ticket that getItemPosition pushes into each live page during this
     * refresh.
     */
    public void setQueuingTicketList(List<QueuingTicket> queuingTicketList, QueuingTicket currentTicket) {
        this.queuingTicketList = queuingTicketList;
        this.currentTicket = currentTicket;
        notifyDataSetChanged();
    }

    public void setItemOnClick(CustomOnItemClickListener l) {
        itemOnClick = l;
    }

    public CustomOnItemClickListener getItemExtendOnClick() {
        return itemExtendOnClick;
    }

    public void setItemExtendOnClick(CustomOnItemClickListener itemExtendOnClick) {
        this.itemExtendOnClick = itemExtendOnClick;
    }

    @Override
    public Fragment getItem(int position) {
        finalPosition = position;
        EqueuingTicketViewPagerFragment fragment = (EqueuingTicketViewPagerFragment)EqueuingTicketViewPagerFragment.newInstance("", queuingTicketList.get(position), listener);
        return fragment;
    }

    @Override
    public int getCount() {
        return queuingTicketList.size();
    }

    /**
     * Runs for each live page on notifyDataSetChanged. Every page is redrawn with currentTicket,
     * not its own list entry. The default result keeps pages in place instead of recreating them.
     */
    @Override
    public int getItemPosition(Object object) {
        EqueuingTicketViewPagerFragment fragment = (EqueuingTicketViewPagerFragment) object;
        if (fragment != null) {
            fragment.updateUI(currentTicket);
        }
        return super.getItemPosition(object);
    }
}
