// Stand-in for TourGuide 1.x's TourGuide: plain stand-in, no library is served here.
// playOn shows the tooltip's title and description in a plain TextView placed next to the target
// view in the activity's content view; a tap on it or cleanUp removes it.
package tourguide.tourguide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows only the tooltip's title and description, in a plain TextView beside the target; the
 * overlay, pointer and technique set here are stored but never drawn or used, unlike the TourGuide
 * library, which also draws an overlay and a pointer around the target.
 */
public class TourGuide {
    public enum Technique {
        Click
    }

    private Activity mActivity;
    private Technique mTechnique;
    private ToolTip mToolTip;
    private Overlay mOverlay;
    private Pointer mPointer;
    private TextView mToolTipView;

    private TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        mTechnique = technique;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        mPointer = pointer;
        return this;
    }

    public TourGuide playOn(final View target) {
        // Without a tooltip this stub shows nothing at all, since it draws no overlay or pointer.
        if (mToolTip == null) {
            return this;
        }
        float density = mActivity.getResources().getDisplayMetrics().density;
        int padding = Math.round(8 * density);

        mToolTipView = new TextView(mActivity);
        if (mToolTip.mTitle.isEmpty() || mToolTip.mDescription.isEmpty()) {
            mToolTipView.setText(mToolTip.mTitle + mToolTip.mDescription);
        } else {
            mToolTipView.setText(mToolTip.mTitle + "\n" + mToolTip.mDescription);
        }
        mToolTipView.setTextColor(0xFFFFFFFF);
        mToolTipView.setBackgroundColor(mToolTip.mBackgroundColor);
        mToolTipView.setPadding(padding, padding, padding, padding);
        mToolTipView.setMaxWidth(Math.round(240 * density));
        if (mToolTip.mShadow) {
            mToolTipView.setElevation(4 * density);
        }
        mToolTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanUp();
            }
        });

        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(mToolTipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Place it once both views are laid out
        final TextView toolTipView = mToolTipView;
        toolTipView.post(new Runnable() {
            @Override
            public void run() {
                place(toolTipView, target);
            }
        });
        return this;
    }

    // Puts the tooltip on the side of the target that the gravity names, centred otherwise
    private void place(TextView toolTipView, View target) {
        if (toolTipView.getParent() == null) {
            return;
        }
        int[] targetLocation = new int[2];
        int[] parentLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        ((View) toolTipView.getParent()).getLocationInWindow(parentLocation);
        float targetX = targetLocation[0] - parentLocation[0];
        float targetY = targetLocation[1] - parentLocation[1];
        float centerX = targetX + target.getWidth() / 2f;
        float centerY = targetY + target.getHeight() / 2f;
        int width = toolTipView.getWidth();
        int height = toolTipView.getHeight();

        int horizontal = mToolTip.mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = mToolTip.mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        float x = horizontal == Gravity.LEFT ? centerX - width : horizontal == Gravity.RIGHT ? centerX : centerX - width / 2f;
        float y = vertical == Gravity.TOP ? targetY - height : vertical == Gravity.BOTTOM ? targetY + target.getHeight() : centerY - height / 2f;
        toolTipView.setX(Math.max(0, x));
        toolTipView.setY(Math.max(0, y));
    }

    public void cleanUp() {
        if (mToolTipView != null && mToolTipView.getParent() != null) {
            ((ViewGroup) mToolTipView.getParent()).removeView(mToolTipView);
        }
    }
}
