// Stand-in for TourGuide 1.x's ToolTip: plain stand-in, no library is served here.
// Holds what the tooltip shows and where, relative to the target (Gravity flags).
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class ToolTip {
    String mTitle = "";
    String mDescription = "";
    int mBackgroundColor = Color.parseColor("#3498db");
    boolean mShadow;
    int mGravity = Gravity.CENTER;

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        mShadow = shadow;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }
}
