// Stand-in for AndroidTagView 1.1.x's TagView: plain stand-in, no library is served here.
// One tag: its text and a cross. A tap on the text reports onTagClick, a long tap
// onTagLongClick, a tap on the cross onTagCrossClick, each with the tag's current position.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a tag as a horizontal row of two text views, its text and a cross. Each tap looks up the
 * container's listener at that moment, so taps are dropped while the tag has no TagContainerLayout
 * parent. The position passed is the tag's current index among the container's children.
 */
public class TagView extends LinearLayout {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    private final TextView mText;
    private final TextView mCross;

    public TagView(Context context, final String text) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(6);
        setPadding(padding * 2, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#33F19B2C"));
        background.setStroke(dp(1), Color.parseColor("#88F19B2C"));
        background.setCornerRadius(dp(15));
        setBackground(background);

        mText = new TextView(context);
        mText.setText(text);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mText.setTextColor(Color.parseColor("#FF666666"));
        addView(mText);

        mCross = new TextView(context);
        mCross.setText("\u2715");
        mCross.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mCross.setTextColor(Color.parseColor("#FF666666"));
        mCross.setPadding(padding, 0, padding, 0);
        addView(mCross);

        mText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTagClickListener listener = getListener();
                if (listener != null) {
                    listener.onTagClick(getPosition(), text);
                }
            }
        });
        mText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OnTagClickListener listener = getListener();
                if (listener != null) {
                    listener.onTagLongClick(getPosition(), text);
                }
                return true;
            }
        });
        mCross.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnTagClickListener listener = getListener();
                if (listener != null) {
                    listener.onTagCrossClick(getPosition());
                }
            }
        });
    }

    // The container's listener at the time of the tap
    private OnTagClickListener getListener() {
        return getParent() instanceof TagContainerLayout ? ((TagContainerLayout) getParent()).getOnTagClickListener() : null;
    }

    private int getPosition() {
        return ((TagContainerLayout) getParent()).indexOfChild(this);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
