/*
 * Shows a list of text rows for a drop-down menu. Each row displays the name at its index, is
 * aligned by alignType, and is coloured by the clicked flag at the same index. A tap on the text
 * reports the row position to ListListener. Both lists are held by reference. setNameList replaces
 * names and flags together, setColorList replaces only the flags, and each one redraws every row.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroren.R;

import java.util.List;

public class DropDownListAdapter extends RecyclerView.Adapter<DropDownListAdapter.DropDownListViewHolder>{
    /**
     * Alignment codes picked once in the constructor. Any other value leaves the row's gravity as
     * the layout sets it.
     */
    public static final int ALIGN_LEFT = 0x000000;
    public static final int ALIGN_CENTER = 0x000001;
    public static final int ALIGN_RIGHT= 0x000002;
    private Context context;
    private int alignType;

    public static class DropDownListViewHolder extends RecyclerView.ViewHolder{
        private TextView titleTextView;
        public DropDownListViewHolder(View itemView) {
            super(itemView);
            this.titleTextView = (TextView)itemView.findViewById(R.id.item_drop_down_menu_row_textview);
        }
    }
    private List<String> nameList;
    private EqueuingListFragment.ListListener listener;
    /**
     * Parallel to nameList. getItemCount counts names, but binding reads a flag at the same index,
     * so a shorter flags list throws IndexOutOfBoundsException.
     */
    private List<Boolean> clicked;
    public DropDownListAdapter(List<String> nameList,List<Boolean> clicked,int alignType,EqueuingListFragment.ListListener listener){
        this.nameList = nameList;
        this.alignType = alignType;
        this.listener = listener;
        this.clicked = clicked;
    }

    @Override
    public DropDownListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drop_down_menu_row, parent,false);
        // Saved here for the colour lookups in onBindViewHolder. A RecyclerView always creates a
        // holder before binding one, so this is set before it is read.
        this.context = parent.getContext();
        return new DropDownListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DropDownListViewHolder holder, final int position) {
        holder.titleTextView.setText(nameList.get(position));
        // A new listener is set on every bind because holders are reused. The notifyDataSetChanged
        // in the setters rebinds rows, so each listener's captured position matches the current
        // data.
        holder.titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
        switch (alignType){
            case ALIGN_LEFT:
                holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                break;
            case ALIGN_CENTER:
                holder.titleTextView.setGravity(Gravity.CENTER);
                break;
            case ALIGN_RIGHT:
                holder.titleTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
                break;
        }
        // Both branches set a colour, so a reused row never keeps the colour of the row it showed
        // before.
        if(clicked.get(position)){
           holder.titleTextView.setTextColor(context.getResources().getColor(R.color.menu_item_clicked_color));
        }else{
            holder.titleTextView.setTextColor(context.getResources().getColor(R.color.drop_down_text_color));
        }
    }

    @Override
    public int getItemCount() {
        return nameList.size();
    }

    public void setNameList(List<String> nameList ,List<Boolean> clicked) {
        this.nameList = nameList;
        this.clicked = clicked;
        this.notifyDataSetChanged();
    }
    /**
     * Only the highlight flags change, so the new list must still match the current names index
     * for index.
     */
    public void setColorList(List<Boolean> clicked){
        this.clicked = clicked;
        this.notifyDataSetChanged();
    }
}
