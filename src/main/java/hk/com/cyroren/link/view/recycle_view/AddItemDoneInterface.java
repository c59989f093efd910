package hk.com.cyroren.link.view.recycle_view;

/**
 * Invoked by BaseRecyclerAdapter.addAll from a java.util.Timer thread.
 */
public interface AddItemDoneInterface {
    void addListItemDone();
}
