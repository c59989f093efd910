/*
 * Shows one queuing ticket as a pager page in one of three looks: an active ticket, an expired
 * ticket, or a promotion offer. viewType picks the look from the ticket's entered and over flags.
 * setupView then fills the views and wires taps to the host listener for that look. setupView runs
 * first from onActivityCreated, after the views are inflated, and again from updateUI whenever the
 * pager adapter hands the page a newer copy of its ticket.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyroren.R;

import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.pojo.QueuingTicket;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.ImageUtils;

public class EqueuingTicketViewPagerFragment extends BaseFragment implements Updateable {
  private final int TYPE_TICKET = 0;
  private final int TYPE_TICKET_EXPIRED = 1;
  private final int TYPE_OFFER = 2;
  /**
   * Package-visible so the pager adapter can compare its ticket code when the data changes.
   */
  QueuingTicket queuingTicket;
  /**
   * This is the index in the adapter's list when getItem made this page.
   */
  int position;
  private ImageView offerImageView;
  private TextView shopTextView;
  private TextView branchTextView;
  private TextView createTimeTextView;
  private TextView ticketNumTextView;
  private TextView expiredTicketTextView;
  private RelativeLayout mainRelativeLayout;
  private LinearLayout ticketNumLinearLayout;
  private EqueuingListFragment.ViewPagerListener listener;

  /**
   * The ticket and listener are stored on the instance only, not in an arguments bundle.
   */
  public static BaseFragment newInstance(String fragmentTitle, QueuingTicket queuingTicket, EqueuingListFragment.ViewPagerListener listener) {
    EqueuingTicketViewPagerFragment fragment = new EqueuingTicketViewPagerFragment();

    fragment.fragmentId = fragment.getClass().getName();
    fragment.fragmentTitle = fragmentTitle;
    fragment.queuingTicket = queuingTicket;
    fragment.listener = listener;

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mainLayout = inflater.inflate(R.layout.fragment_equeuing_ticket_viewpage, container, false);
    mainRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.fragment_equeuing_ticket_viewpage_relativelayout);
    shopTextView = (TextView) mainLayout.findViewById(R.id.fragment_equeuing_ticket_viewpage_shop_name_textview);
    branchTextView = (TextView) mainLayout.findViewById(R.id.fragment_equeuing_ticket_viewpage_branch_textview);
    offerImageView = (ImageView) mainLayout.findViewById(R.id.fragment_equeuing_ticket_viewpage_offer_imageview);
    ticketNumLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.fragment_equeuing_ticket_viewpage_ticket_no_linearlayout);
    ticketNumTextView = (TextView) mainLayout.findViewById(R.id.fragment_equeuing_ticket_viewpage_ticket_no_textview);
    createTimeTextView = (TextView) mainLayout.findViewById(R.id.fragment_equeuing_ticket_viewpage_time_textview);
    expiredTicketTextView = (TextView) mainLayout.findViewById(R.id.fragment_equeuing_ticket_viewpage_expired_ticket_textview);
    return mainLayout;
  }

  /**
   * The views are inflated in onCreateView before this runs. setupView needs them and a non-null
   * queuingTicket. A page the system restores has no ticket and is left blank; its hosts show a
   * new screen in its place.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (queuingTicket == null) {
      return;
    }

    DebugLogger.d("[Dev][EqueuingTicketViewPagerFragment]onActivityCreated");
    DebugLogger.d("[Dev][EqueuingTicketViewPagerFragment]onActivityCreated:viewType():" + viewType());
    setupView();
  }

  @Override
  public void updateUI(QueuingTicket queuingTicket) {
    // The field is replaced first, so setupView and the click listeners it sets both read the new
    // ticket.
    this.queuingTicket = queuingTicket;
    setupView();
  }

  public void setupView() {
    // Each case sets the visibility of the expired label, the ticket number row and the offer
    // image. Switching looks through updateUI therefore leaves nothing from the previous look
    // showing.
    switch (viewType()) {
      case TYPE_TICKET:
        expiredTicketTextView.setVisibility(View.GONE);
        ticketNumLinearLayout.setVisibility(View.VISIBLE);
        offerImageView.setVisibility(View.GONE);
        shopTextView.setText(this.queuingTicket.shop.name);
        branchTextView.setText(this.queuingTicket.shop.shopCentre.name);
        ticketNumTextView.setText(this.queuingTicket.ticketNum);
        createTimeTextView.setText(this.queuingTicket.createTime);
        // The listener reads the queuingTicket field at tap time, so a later updateUI changes
        // which ticket is prompted without the listener being set again.
        mainRelativeLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.promptTicket(queuingTicket);
          }
        });
        break;
      case TYPE_TICKET_EXPIRED:
        expiredTicketTextView.setVisibility(View.VISIBLE);
        ticketNumLinearLayout.setVisibility(View.VISIBLE);
        offerImageView.setVisibility(View.GONE);
        shopTextView.setText(this.queuingTicket.shop.name);
        branchTextView.setText(this.queuingTicket.shop.shopCentre.name);
        ticketNumTextView.setText(this.queuingTicket.ticketNum);
        createTimeTextView.setText(this.queuingTicket.createTime);
        // The page itself stops reacting to taps, and only the expired label opens the new-ticket
        // prompt.
        mainRelativeLayout.setOnClickListener(null);
        expiredTicketTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.promptGetNewTicket(queuingTicket);
          }
        });
        break;
      case TYPE_OFFER:
        expiredTicketTextView.setVisibility(View.GONE);
        shopTextView.setText(this.queuingTicket.shop.name);
        branchTextView.setText(this.queuingTicket.shop.shopCentre.name);
        ticketNumLinearLayout.setVisibility(View.GONE);
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // queuingPromotion is non-null here because viewType returns TYPE_OFFER only when it is
        // set.
        imageLoader.displayImage(ImageUtils.getImageLink(queuingTicket.queuingPromotion.image), offerImageView);
        offerImageView.setVisibility(View.VISIBLE);
        mainRelativeLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.promptOffer(queuingTicket);
          }
        });
        break;
    }
  }

  /**
   * Entered with a promotion gives OFFER, and entered without one gives TICKET. Not entered but
   * over gives EXPIRED. Not entered and not over falls back to TYPE_TICKET.
   */
  public int viewType() {
    // The entered flag is checked first, so a ticket that is both entered and over is never shown
    // as expired.
    int type = TYPE_TICKET;
    if (queuingTicket.isTicketEntered) {
      if (queuingTicket.queuingPromotion != null) {
        type = TYPE_OFFER;
      } else {
        type = TYPE_TICKET;
      }
    } else {
      if (queuingTicket.isTicketOvered) {
        type = TYPE_TICKET_EXPIRED;
      }
    }
    return type;
  }
}
