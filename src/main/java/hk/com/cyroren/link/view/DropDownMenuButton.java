/*
 * Compound button that inflates a row layout into itself and keeps references to its icon, text
 * and indicator children, which the setters update. Every constructor runs the same lookup, and
 * click handling is passed to the inner layout rather than kept on this view.
 */
package hk.com.cyroren.link.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroren.R;

public class DropDownMenuButton extends LinearLayout {

    private TextView textView;
    private ImageView iconImageView;
    private ImageView indicatorImageView;
    private LinearLayout mainView;

    public DropDownMenuButton(Context context) {
        super(context);
        findView(context);
    }

    public DropDownMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        findView(context);
    }

    public DropDownMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        findView(context);
    }

    private void findView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated content is added to this view and the returned view
        // is this view itself, so the lookups below search this view's own hierarchy.
        View mainView = mInflater.inflate(R.layout.item_drop_down_menu_button, this, true);

        this.mainView = (LinearLayout) mainView.findViewById(R.id.location_layout);
        iconImageView = (ImageView) mainView.findViewById(R.id.location_image_view);
        textView = (TextView) mainView.findViewById(R.id.region_item);
        indicatorImageView = (ImageView) mainView.findViewById(R.id.triangle_indicator);
    }

    public void setIconImageView(int drawableResId) {
        iconImageView.setImageDrawable(getResources().getDrawable(drawableResId));
    }

    public void setIndicatorImageView(int drawableResId) {
        indicatorImageView.setImageDrawable(getResources().getDrawable(drawableResId));
    }

    public void setTextView(String text) {
        textView.setText(text);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Clicks register only on the inner layout found in findView, not on this outer view.
        mainView.setOnClickListener(listener);
    }
}
