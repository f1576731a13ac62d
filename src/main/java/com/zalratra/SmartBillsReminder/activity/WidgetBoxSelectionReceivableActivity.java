/*
 * Shows a radio-button popup that lets the user pick which dashboard summary one box of a
 * receivable widget displays, saves that choice and then refreshes the widgets. initialize reads
 * the widget id and box number from the launching intent, sets the shared account type and passes
 * both to showMenu with a callback. Confirming stores the chosen index under a key built from
 * account type, box number and widget id, then broadcasts a widget update and finishes. Cancelling
 * only finishes.
 */
package com.zalratra.SmartBillsReminder.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CSingleRowReceivableWidgetProvider;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;

public class WidgetBoxSelectionReceivableActivity extends SmartBillsReminderActivity {

    /**
     * Static, so every instance of this activity shares it; initialize must set it before showMenu
     * builds any settings key from it.
     */
    static String accountType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_box_selection);

        initialize();
	}

    /**
     * Callback from showMenu back to initialize: OnDone after a choice has been saved, OnCancel
     * when the popup is cancelled.
     */
    private interface OnShowMenu
    {
        void OnDone();
        void OnCancel();
    }

    /**
     * Fills the popup from the dashboard summary string array and preselects the index saved for
     * this box and widget.
     */
    private void showMenu(final int whichBox, final int widgetID, final OnShowMenu onShowMenu)
    {
        String[] items = getResources().getStringArray(R.array.arrayDashboardSummaryList);
        ArrayList<String> menuList = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            menuList.add(items[i]);
        }

        int defaultIndex = 0;
        // For boxes 1 to 6 the fallback when nothing is saved is the box number minus one, so box
        // 3 with no stored value preselects item 2. Any other box number, including 0 from a
        // missing extra, falls back to 0. The key is a plain concatenation, e.g.
        // "defaultDashboardBox" + accountType + "3" + "42" for box 3 of widget 42.
        switch (whichBox)
        {
            case 1:
                defaultIndex = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 0);
                break;
            case 2:
                defaultIndex = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 1);
                break;
            case 3:
                defaultIndex = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 2);
                break;
            case 4:
                defaultIndex = getConfig().GetInteger("defaultDashboardBox"+accountType+ whichBox + widgetID,3);
                break;
            case 5:
                defaultIndex = getConfig().GetInteger("defaultDashboardBox"+accountType+ whichBox + widgetID,4);
                break;
            case 6:
                defaultIndex = getConfig().GetInteger("defaultDashboardBox"+accountType+ whichBox + widgetID,5);
                break;
            default:
                defaultIndex = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 0);
                break;
        }

        YELMenu.showPopupRadioButtons(this,"Overview", menuList, defaultIndex, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialog, int which) {

                // Saves under the same key that was read above, so the next time this box is
                // opened the popup preselects this choice.
                getConfig().SetSettings("defaultDashboardBox" + accountType + whichBox + widgetID, which);
                onShowMenu.OnDone();

                return true;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialog) {

                onShowMenu.OnCancel();

                return true;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialog, int which) {
                return false;
            }
        });
    }

    private void updateWidgets()
    {
        // Sends ACTION_APPWIDGET_UPDATE listing every placed instance of the receivable widget
        // provider, so all of them get the update, not only the widget that was edited.
        Intent intent = new Intent(this, CSingleRowReceivableWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int ids[] = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), CSingleRowReceivableWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    private void initialize()
    {
        accountType = getResources().getString(R.string.AccountType_Receivable);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt yields 0 when the key is absent.
        final int widgetId = extras.getInt("widgetId");
        final int whichBox = extras.getInt("whichBox");

        showMenu(whichBox, widgetId, new OnShowMenu() {
            @Override
            public void OnDone() {
                // The choice is already stored at this point, so the broadcast makes the widgets
                // redraw with it before the activity closes.
                updateWidgets();
                finish();
            }

            @Override
            public void OnCancel() {
                finish();
            }
        });
    }
}
