/*
 * Collapsible box with a title, a body text, an arrow image and a divider line, inflated from a
 * layout into this view. Tapping the title hides or shows the body and swaps the arrow drawable.
 * Only the two-argument constructor, used when inflating from XML, reads the title and body text
 * from styleable attributes; the setters overwrite them afterwards.
 */
package hk.com.cyroren.link.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroren.R;

public class ExpandableBoxView extends RelativeLayout {

    private TextView titleTextView;
    private TextView contextTextView;
    private ImageView buttonImageView;
    private View lineView;

    public ExpandableBoxView(Context context) {
        super(context);
        findView(context);
    }

    public ExpandableBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findView(context);

        // Indexes 0 and 1 follow the attribute order in the ExpandableBoxView styleable; the array
        // is recycled right after reading and must not be touched again.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableBoxView, 0, 0);
        String title = typedArray.getString(0);
        String desc = typedArray.getString(1);
        typedArray.recycle();

        titleTextView.setText(title);
        contextTextView.setText(desc);
    }

    public ExpandableBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        findView(context);
    }


    private void findView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = mInflater.inflate(R.layout.item_expandable_box, this, true);
        titleTextView = (TextView) mainView.findViewById(R.id.item_expandable_box_title_textview);
        contextTextView = (TextView) mainView.findViewById(R.id.item_expandable_box_context_textview);
        buttonImageView = (ImageView) mainView.findViewById(R.id.item_expandable_box_imageview);
        lineView = mainView.findViewById(R.id.item_expandable_box_line_view);

        titleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded state is read from the body's visibility, with no separate flag, so the
                // starting state comes from the layout.
                if (contextTextView.getVisibility() == VISIBLE) {
                    // Collapsing also sets the title and divider to the main color; expanding does
                    // not change either color back, so they keep it after the first collapse.
                    titleTextView.setTextColor(getResources().getColor(R.color.main_color));
                    contextTextView.setVisibility(GONE);
                    buttonImageView.setImageDrawable(getResources().getDrawable(R.drawable.coupon_btn_roll_down));
                    lineView.setBackgroundColor(getResources().getColor(R.color.main_color));
                } else {
                    contextTextView.setVisibility(VISIBLE);
                    buttonImageView.setImageDrawable(getResources().getDrawable(R.drawable.coupon_btn_roll_up));
                }
            }
        });
    }

    public void showContext(boolean showContext) {
    }

    public void setTitleTextView(String string) {
        this.titleTextView.setText(string);
    }

    public void setContextTextView(String string) {
        this.contextTextView.setText(string);
    }
}
