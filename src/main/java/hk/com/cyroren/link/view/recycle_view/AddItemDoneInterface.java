package hk.com.cyroren.link.view.recycle_view;

/**
 * Invoked by BaseRecyclerAdapter.addAll after its last item, on the adapter's thread.
 */
public interface AddItemDoneInterface {
    void addListItemDone();
}
