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
     * currentTicket is the selected ticket; getItemPosition gives each live page its own ticket
     * from the new list.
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
     * Runs for each live page on notifyDataSetChanged. Every page is redrawn with its own ticket,
     * found in the new list by ticketCode, and kept in place; a page whose ticket has left the list
     * is dropped.
     */
    @Override
    public int getItemPosition(Object object) {
        EqueuingTicketViewPagerFragment fragment = (EqueuingTicketViewPagerFragment) object;
        if (fragment != null) {
            for (QueuingTicket ticket : queuingTicketList) {
                if (ticket.ticketCode.equals(fragment.queuingTicket.ticketCode)) {
                    fragment.updateUI(ticket);
                    return super.getItemPosition(object);
                }
            }
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
