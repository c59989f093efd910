/*
 * Supplies one ticket page fragment per queuing ticket to a pager, and on a data change decides
 * for each live page whether to redraw it in place or rebuild it. getItem tags each fragment with
 * its index. getItemPosition later checks that index and the fragment's ticket code against the
 * new list. This matching is what lets setQueuingTicketList refresh pages without recreating all
 * of them.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.pojo.QueuingTicket;

import java.util.ArrayList;
import java.util.List;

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
        // The index is stored so getItemPosition can find this page's entry in a later list.
        fragment.position = position;
        return fragment;
    }

    @Override
    public int getCount() {
        return queuingTicketList.size();
    }

    /**
     * Runs for each live page on notifyDataSetChanged. A page whose position still holds its ticket
     * is redrawn in place with the new entry; any other page is dropped and made again by getItem.
     */
    @Override
    public int getItemPosition(Object object) {
        EqueuingTicketViewPagerFragment fragment = (EqueuingTicketViewPagerFragment) object;
        if (fragment != null) {
            // Example: if the list shrinks from 3 to 2, the page tagged 2 is past the end and is
            // rebuilt. A page whose index now holds a different ticket code is rebuilt too.
            if (fragment.position >= queuingTicketList.size()
                    || !queuingTicketList.get(fragment.position).ticketCode.equals(fragment.queuingTicket.ticketCode)) {
                return POSITION_NONE;
            }
            fragment.updateUI(queuingTicketList.get(fragment.position));
        }
        // For a kept page the base PagerAdapter returns POSITION_UNCHANGED, so the fragment stays
        // where it is.
        return super.getItemPosition(object);
    }
}
