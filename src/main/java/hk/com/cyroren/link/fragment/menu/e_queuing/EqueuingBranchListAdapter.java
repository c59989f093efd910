/*
 * Lists queuing shops by the name of their shop centre. A parallel list of booleans decides
 * whether each row shows the multi-shop icon. A tap on a row's text reports its position to
 * EqueuingBranchListListener. setAllList swaps both lists and redraws every row.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.pojo.ShopList;

import java.util.List;

public class EqueuingBranchListAdapter extends RecyclerView.Adapter<EqueuingBranchListAdapter.BranchViewHolder>{

    public static class BranchViewHolder extends RecyclerView.ViewHolder{
        private TextView branchTextView;
        private ImageView multiShopImageView;
        public BranchViewHolder(View itemView) {
            super(itemView);
            this.branchTextView = (TextView)itemView.findViewById(R.id.item_equeuing_branch_row_branch_textview);
            this.multiShopImageView = (ImageView) itemView.findViewById(R.id.item_equeuing_branch_row_mutli_shop_imageview);
        }
    }
    private List<ShopList.Data.QueuingShop> branchList;
    /**
     * Parallel to branchList and read at the same index, so it must be at least as long, or
     * binding throws IndexOutOfBoundsException.
     */
    private List<Boolean> isMultiShopList;

    private EqueuingBranchListFragment.EqueuingBranchListListener listener;

    public EqueuingBranchListAdapter(List<ShopList.Data.QueuingShop> branchList,List<Boolean> isMultiShopList,EqueuingBranchListFragment.EqueuingBranchListListener listener){
        this.branchList = branchList;
        this.isMultiShopList = isMultiShopList;
        this.listener = listener;
    }

    @Override
    public BranchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_equeuing_branch_row, parent,false);
        return new BranchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BranchViewHolder holder, final int position) {
        // The name is read through shop and shopCentre, so a null at either step throws
        // NullPointerException while binding.
        holder.branchTextView.setText(branchList.get(position).shop.shopCentre.name);
        // Only the text view takes taps. The listener captures this bind's position, which the
        // setter's full refresh updates.
        holder.branchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
        // The icon is set visible or gone in both cases, so a reused row never keeps the previous
        // row's icon.
        if(isMultiShopList.get(position)){
            holder.multiShopImageView.setVisibility(View.VISIBLE);
        }else{
            holder.multiShopImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return branchList.size();
    }

    /**
     * Both lists are replaced together so their indexes stay aligned across the refresh.
     */
    public void setAllList(List<ShopList.Data.QueuingShop> branchList,List<Boolean> isMultiShopList) {
        this.branchList = branchList;
        this.isMultiShopList = isMultiShopList;
        this.notifyDataSetChanged();
    }

}
