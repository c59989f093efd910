/*
 * Lists the shops of a queuing entry in a full-screen dialog and, when a row is tapped, opens that
 * shop's detail screen in the host activity. The caller passes the list through setShopList before
 * showing the dialog. onCreateDialog builds a transparent window with no title, and onCreateView
 * inflates the layout and finds the list and the close button. onActivityCreated then attaches a
 * vertical RecyclerView backed by the inner adapter. The host must be an EqueuingDetailsActivity,
 * because a row tap casts getActivity() to that type.
 */
package hk.com.cyroren.link.fragment.dialog.equeuing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.activity.EqueuingDetailsActivity;
import hk.com.cyroren.link.fragment.other.shop_detail.ShopFragment;
import hk.com.cyroren.link.pojo.ShopList;

import java.util.List;

public class EqueuingBranchDialogFragment extends DialogFragment {
    private Fragment parentFragment;
    private RecyclerView recyclerView;
    private ImageView closeButton;
    /**
     * Rows to show. Null gives an empty list through getItemCount. The list is held only in this
     * field, so a recreated dialog shows no rows.
     */
    private List<ShopList.Data.QueuingShop> shopList;

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setShopList(List<ShopList.Data.QueuingShop> shopList) {
        this.shopList = shopList;
    }

    public static EqueuingBranchDialogFragment newInstance() {
        return new EqueuingBranchDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Placeholder content only: DialogFragment replaces it with the view returned by
        // onCreateView.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The transparent background and match-parent size let the inflated layout cover the whole
        // screen and draw its own frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout attributes are dropped and the window
        // decides the size.
        View view = inflater.inflate(R.layout.dialog_fragment_equeuing_branch, null);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.dialog_fragment_equeuing_ticket_recyclerview);
        this.closeButton = (ImageView) view.findViewById(R.id.btn_close);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes do not trigger a relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets shopList as it is at this point, after onCreateView has found
        // recyclerView. A later call to setShopList does not reach this adapter.
        recyclerView.setAdapter(new RecyclerViewAdapter(shopList));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss lets the close button work even after the host's state
                // has been saved.
                EqueuingBranchDialogFragment.this.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Binds each QueuingShop to one row showing its shop centre name and shop number. A tapped row
     * is handed to the activity as a ShopFragment.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.BranchViewHolder> {
        private List<ShopList.Data.QueuingShop> shopList;
        /**
         * Captured in onCreateViewHolder and read in onBindViewHolder to load strings. Binding
         * only happens to holders the adapter has created, so it is set by then.
         */
        private Context context;

        public RecyclerViewAdapter(List<ShopList.Data.QueuingShop> shopList) {
            this.shopList = shopList;
        }

        @Override
        public BranchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_equeuing_multi_branch_row, parent, false);
            this.context = parent.getContext();
            return new BranchViewHolder(v);
        }

        @Override
        public void onBindViewHolder(BranchViewHolder holder, final int position) {
            holder.nameTextView.setText(shopList.get(position).shop.shopCentre.name);
            // The row text is the shop_no string, then " : ", then the shop number, so for a shop
            // number of 101 it reads label : 101.
            holder.noTextView.setText(context.getResources().getString(R.string.shop_no) + " : " + shopList.get(position).shop.shopNo);

            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment is built by class name and cast back to ShopFragment. The shop
                    // id and name are set before the activity's goFragment shows it. The position
                    // captured at bind time chooses the shop.
                    ShopFragment shopFragment = (ShopFragment) ShopFragment.newInstance(ShopFragment.class.getName());
                    shopFragment.setShopId(shopList.get(position).shop.id);
                    shopFragment.setShopName(shopList.get(position).shop.name);
                    ((EqueuingDetailsActivity)getActivity()).goFragment(shopFragment);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the dialog can open before setShopList is
            // called.
            return shopList == null ? 0 : shopList.size();
        }

        /**
         * Finds the row's three views once per holder, so binding does not search the layout
         * again.
         */
        public class BranchViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout mainView;
            private TextView nameTextView;
            private TextView noTextView;

            public BranchViewHolder(View itemView) {
                super(itemView);

                mainView = (LinearLayout) itemView.findViewById(R.id.item_equeuing_multi_branch_row_linearlayout);
                nameTextView = (TextView) itemView.findViewById(R.id.item_equeuing_multi_branch_row_name_textview);
                noTextView = (TextView) itemView.findViewById(R.id.item_equeuing_multi_branch_row_no_textview);
            }
        }
    }
}
