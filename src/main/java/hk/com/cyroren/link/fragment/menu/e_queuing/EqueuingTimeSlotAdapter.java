/*
 * Lists the meal time slots a customer can queue for, and reports taps by position to the input
 * screen's listener. Each row shows the slot's name and time range on a background that cycles
 * through seven drawables. updateMealList replaces the list and rebinds every row.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.pojo.MealList;
import hk.com.cyroren.link.utils.DebugLogger;

import java.util.List;

public class EqueuingTimeSlotAdapter extends RecyclerView.Adapter<EqueuingTimeSlotAdapter.EqueuingTimeSlotViewHolder> {
    private List<MealList.Data.QueuingQueueMeal> slotList;
    private EqueuingInputFragment.TimeSlotListener listener;

    public EqueuingTimeSlotAdapter(List<MealList.Data.QueuingQueueMeal> slotList, EqueuingInputFragment.TimeSlotListener listener) {
        this.slotList = slotList;
        this.listener = listener;
    }

    @Override
    public EqueuingTimeSlotAdapter.EqueuingTimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_equeuing_input_timeslot, parent, false);

        return new EqueuingTimeSlotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EqueuingTimeSlotViewHolder holder, final int position) {
        MealList.Data.QueuingQueueMeal meal = slotList.get(position);
        holder.nameTextView.setText(meal.name);
        // For example, 12:00 and 14:00 give "12:00 - 14:00", and 12:00 with a null end gives
        // "12:00". An empty start with 14:00 gives "14:00".
        String time = "";

        // The " - " separator is used only when both times are present. Otherwise the two are
        // joined directly, and a null time is left out.
        if (!TextUtils.isEmpty(meal.startTime) && !TextUtils.isEmpty(meal.endTime)) {
            time = time + meal.startTime + " - " + meal.endTime;
        } else {
            time = time + (meal.startTime != null ? meal.startTime : "") + (meal.endTime != null ? meal.endTime : "");
        }
        holder.timeTextView.setText(time);

        // Backgrounds cycle through queuing_btn_time_1 .. queuing_btn_time_7
        Context context = holder.mainView.getContext();
        // Example: positions 0 to 5 map to 1 to 6. Position 6 gives 7 % 7 = 0, which maps to 7,
        // and position 7 wraps back to 1. If no drawable has the name, getIdentifier returns 0.
        int i  = context.getResources().getIdentifier("queuing_btn_time_" + ((position + 1) % 7 == 0 ? "7" : Integer.toString((position + 1) % 7)), "drawable", context.getPackageName());
        DebugLogger.d("[Dev][EqueuingTimeSlotAdapter]Position:" + position + ", Position+1:" + (position + 1) + " ,result:" + ((position + 1) % 7 == 0 ? "7" : Integer.toString((position + 1) % 7) ));

        // A resource id of 0 clears the background.
        holder.mainView.setBackgroundResource(i);
        holder.mainView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This reports the position captured at bind time. updateMealList rebinds every
                // row, so the captured value stays in step with the list.
                listener.onTimeSlotSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return slotList.size();
    }

    public void updateMealList(List<MealList.Data.QueuingQueueMeal> list) {
        slotList = list;
        this.notifyDataSetChanged();
    }

    public static class EqueuingTimeSlotViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainView;
        private TextView nameTextView, timeTextView;

        public EqueuingTimeSlotViewHolder(View v) {
            super(v);
            mainView = (RelativeLayout) v.findViewById(R.id.item_equeuing_input_timeslot_relativelayout);
            nameTextView = (TextView) v.findViewById(R.id.item_equeuing_input_timeslot_name_textview);
            timeTextView = (TextView) v.findViewById(R.id.item_equeuing_input_timeslot_time_textview);
        }
    }
}
