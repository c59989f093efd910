/*
 * Lets a ticket page take a newer ticket and redraw itself.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import hk.com.cyroren.link.pojo.QueuingTicket;

interface Updateable {
  void updateUI(QueuingTicket queuingTicket);
}
