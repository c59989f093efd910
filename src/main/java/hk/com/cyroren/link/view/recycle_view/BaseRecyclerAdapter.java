/*
 * Adapts a list for a RecyclerView by wrapping it between one header row and one footer row, so
 * adapter position p maps to data index p - 1. Subclasses supply the three kinds of view holder
 * and bind rows given both indices, and a missing header or footer holder is replaced by a hidden
 * empty view. The single-item edit methods shift their notifications past the header. addAll feeds
 * items in one at a time on timers so each insertion animates, ending with an optional done
 * callback.
 */
package hk.com.cyroren.link.view.recycle_view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import hk.com.cyroren.link.TheLinkConstant;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_FOOTER = -1;

    protected Context context;
    /**
     * Backs only the data rows; the header and footer rows have no entry in it.
     */
    protected ArrayList arrayList;
    /**
     * Created with the adapter, so it posts to the Looper of the thread that built the adapter;
     * addAll uses it to move timer work onto that thread.
     */
    private final Handler mHandler = new Handler();

    protected AddItemDoneInterface addItemDoneInterface;

    public BaseRecyclerAdapter(Context context, AddItemDoneInterface addItemDoneInterface, ArrayList arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.addItemDoneInterface = addItemDoneInterface;
    }

    public void setArrayList(ArrayList arrayList) {
        this.arrayList = arrayList;
    }

    public ArrayList getArrayList() {
        return arrayList;
    }

    public abstract ViewHolder onCreateItemViewHolders(ViewGroup parent);
    public abstract ViewHolder onCreateHeaderViewHolders(ViewGroup parent);
    public abstract ViewHolder onCreateFooterViewHolders(ViewGroup parent);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        // An item row has no fallback: a subclass returning null here makes the whole create call
        // throw.
        if (viewType == TYPE_ITEM) {
            viewHolder = onCreateItemViewHolders(parent);
            if(viewHolder != null) {
                return viewHolder;
            } else {
                throw new RuntimeException("there is create item view of the layout");
            }
        } else if (viewType == TYPE_HEADER) {
            viewHolder = onCreateHeaderViewHolders(parent);
            if(viewHolder != null) {
                return viewHolder;
            } else {
                // A header or footer the subclass leaves null still needs a holder for its slot,
                // so an empty GONE view fills it.
                View v = new View(context);
                v.setVisibility(View.GONE);
                return new ViewHolder(v) {
                };
            }
        } else if (viewType == TYPE_FOOTER) {
            viewHolder = onCreateFooterViewHolders(parent);
            if(viewHolder != null) {
                return viewHolder;
            } else {
                View v = new View(context);
                v.setVisibility(View.GONE);
                return new ViewHolder(v) {
                };
            }
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    public void setListForAnimation(ArrayList dList) {
        // Swaps in a fresh empty list and then re-adds dList through addAll, so rows reappear one
        // per interval rather than all at once.
        arrayList = new ArrayList();
        addAll(dList);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Example with three items: positions 0 to 4 give dataPosition -1 for the header, 0 to 2
        // for the items and 3 for the footer, so subclasses may index arrayList only for item
        // rows.
        final int dataPosition = position - 1;
        onBindRecyclerViewHolder(holder, position, dataPosition);
    }

    public abstract void onBindRecyclerViewHolder(ViewHolder holder, int position, int dataPosition);

    @Override
    public int getItemCount() {
        // One extra row each for header and footer, so an empty list still yields two rows.
        return arrayList.size() + 1 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            // The last position is the footer; with an empty list that is position 1, right after
            // the header.
            if (getItemCount() - 1 == position) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    /**
     * add bottom divider in view
     * @param view original view
     * @param color color
     * @param px bottom divider height in pixel
     * @return LinearLayout
     */

    public LinearLayout addDivideToView(View view, int color, int px) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        View line = new View(context);
        line.setBackgroundColor(color);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
        line.setLayoutParams(lp);

        // addView needs the view to have no parent yet; the divider is added second so it sits
        // below it.
        linearLayout.addView(view);
        linearLayout.addView(line);
        return linearLayout;
    }

    /**
     * position is the data index; the adapter position notified is one more, past the header.
     */
    public void remove(int position) {
        arrayList.remove(position);
        notifyItemRemoved(position + 1);
    }

    public void add(final String item, final int position) {
        // position is a data index from 0 to the list size; the notified row is one further on
        // because of the header.
        arrayList.add(position, item);
        notifyItemInserted(position + 1);
    }

    public void updateItem(final String newsfeed, final int position) {
        arrayList.set(position, newsfeed);
        notifyItemChanged(position + 1);
    }

    /**
     * Item i is inserted i * RECYCLE_LIST_ANIMATION_TIME ms after the call, each on its own Timer.
     * The done callback follows one interval after the last item, on the same thread. An empty
     * list schedules nothing, including the done callback.
     */
    public void addAll(final ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            // The item is taken now, so later changes to list do not alter what the timers add.
            final Object item = list.get(i);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        public void run() {
                            // Appended at the end when the task runs rather than at index i; after
                            // the add, the new row's adapter position equals the new size, one
                            // past its data index.
                            arrayList.add(arrayList.size(), item);
                            notifyItemInserted(arrayList.size());
                        }
                    });
                }
            }, TheLinkConstant.RECYCLE_LIST_ANIMATION_TIME * i);

            if (i == list.size() - 1) {
                // With T as the animation time and three items, inserts fire at 0, T and 2T and
                // this callback at 3T.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if(addItemDoneInterface != null) {
                                    addItemDoneInterface.addListItemDone();
                                }
                            }
                        });
                    }
                }, TheLinkConstant.RECYCLE_LIST_ANIMATION_TIME * (i + 1));
            }
        }
    }

}
