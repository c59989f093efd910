// Stand-in for the hollowsoft SlidingDrawer library, which no registry here serves.
// Written from its caller (EqueuingListFragment): only the members it uses.
package hollowsoft.slidingdrawer;

public interface OnDrawerScrollListener {

    void onScrollStarted();

    void onScrollEnded();
}
