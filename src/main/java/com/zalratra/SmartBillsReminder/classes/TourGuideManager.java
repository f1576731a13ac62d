/*
 * Shows a one-off spotlight tour over a chosen view and lets the app switch it off for good
 * through a stored boolean flag. showSetupNotificationTourGuide reads the flag, treating a missing
 * value as enabled, and clears any tour still on screen. It then attaches a tooltip and a circular
 * overlay to the view, and cleanTour tears down the most recent tour held in the static handler.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.yellibbaselibrary.YELTools;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class TourGuideManager {
    /**
     * Latest tour started, kept so that the next show call or cleanTour can remove it; cleanTour
     * leaves the reference in place.
     */
    private static TourGuide mTourGuideHandler;

    private static final String SETUP_NOTIFICATION_TOUR_GUIDE = "SetupNotificationTourGuide";

    public static void disableSetupNotificationTourGuide() {
        YELTools tools = new YELTools(SmartBillsReminderApplication.getInstance());
        tools.setBoolean(SETUP_NOTIFICATION_TOUR_GUIDE, false);
    }

    /**
     * Returns false and shows nothing once the flag is off. Title and message must be non-null,
     * and an empty one is left off the tooltip; position is used as the tooltip gravity.
     */
    public static boolean showSetupNotificationTourGuide(Activity activity, View viewToAttachTo, String title, String message, int position, boolean showPointer) {
        YELTools tools = new YELTools(SmartBillsReminderApplication.getInstance());
        if (!tools.GetBoolean(SETUP_NOTIFICATION_TOUR_GUIDE, true)) {
            cleanTour();
            return false;
        }

        cleanTour();

        ToolTip toolTip = new ToolTip()
                .setBackgroundColor(Color.parseColor("#2962FF"))
                .setShadow(true)
                .setGravity(position);

        if (!title.isEmpty()) {
            toolTip.setTitle(title);
        }
        if (!message.isEmpty()) {
            toolTip.setDescription(message);
        }

        Overlay overlay = new Overlay();
        overlay.disableClick(true);
        overlay.setStyle(Overlay.Style.Circle);

        // the return handler is used to manipulate the cleanup of all the tutorial elements
        mTourGuideHandler = TourGuide.init(activity).with(TourGuide.Technique.Click)
                .setToolTip(toolTip)
                .setOverlay(overlay)
                .playOn(viewToAttachTo);

        if (showPointer) {
            Pointer pointer = new Pointer();
            mTourGuideHandler.setPointer(pointer);
        }

        return true;
    }

    public static void cleanTour() {
        if (mTourGuideHandler != null) {
            mTourGuideHandler.cleanUp();
        }
    }
}
