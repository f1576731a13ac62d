/*
 * Opens a single-choice popup for one box of one home-screen payables widget. The chosen summary
 * index is stored under a key made from the account type, box number and widget id. On OK, an
 * update is broadcast to every payables widget and the activity closes; on cancel it just closes.
 * initialize reads the widget id and box number from the launching intent, sets accountType, and
 * then calls showMenu.
 */
package com.zalratra.SmartBillsReminder.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CSingleRowPayableWidgetProvider;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;

public class WidgetBoxSelectionPayableActivity  extends SmartBillsReminderActivity {
    /**
     * Static and shared by all instances. initialize sets it before showMenu builds keys from it.
     */
    static String accountType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_box_selection);
        this.initialize();
    }

    private interface OnShowMenu {
        void OnDone();
        void OnCancel();
    }

    /**
     * When nothing is saved, box 1 preselects item 0, box 2 item 1, and so on up to box 6 with
     * item 5; any other box number preselects item 0. The key is a plain string join: for box 3 of
     * widget 12 it is defaultDashboardBox, then the account type, then 312.
     */
    private void showMenu(final int whichBox, final int widgetID, final OnShowMenu onShowMenu) {
        String items[] = this.getResources().getStringArray(R.array.arrayDashboardSummaryList);
        ArrayList<String> menuItems = new ArrayList<>();

        for(int i = 0; i < items.length; i++) {
            menuItems.add(items[i]);
        }

        int defaultDashboardBox = 0;

        switch (whichBox){
            case 1:
                defaultDashboardBox = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 0);
                break;
            case 2:
                defaultDashboardBox = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 1);
                break;
            case 3:
                defaultDashboardBox = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 2);
                break;
            case 4:
                defaultDashboardBox = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 3);
                break;
            case 5:
                defaultDashboardBox = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 4);
                break;
            case 6:
                defaultDashboardBox = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 5);
                break;
            default:
                defaultDashboardBox = getConfig().GetInteger("defaultDashboardBox" + accountType + whichBox + widgetID, 0);
                break;
        }

        // The popup lists the string array's entries with the stored or default index preselected.
        YELMenu.showPopupRadioButtons(this, "Overview", menuItems, defaultDashboardBox, new YELMenu.OnShowPopupRadioSelection() {
            @Override
            public boolean onOKClicked(DialogInterface dialogInterface, int which) {
                // Written under the same key as read above, so the next opening preselects this
                // choice.
                getConfig().SetSettings("defaultDashboardBox" + accountType + whichBox + widgetID, which);

                onShowMenu.OnDone();

                return true;
            }

            @Override
            public boolean onCancelClicked(DialogInterface dialogInterface) {
                onShowMenu.OnCancel();
                return true;
            }

            @Override
            public boolean onSelectionClick(DialogInterface dialogInterface, int which) {
                return false;
            }
        });
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE with the ids of every widget of this provider, so all
     * payables widgets redraw, not just the one that was edited.
     */
    private void updateWidgets() {
        Intent intent = new Intent(this, CSingleRowPayableWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager mgr = AppWidgetManager.getInstance(getApplication());

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mgr.getAppWidgetIds(new ComponentName(getApplication(), CSingleRowPayableWidgetProvider.class)));

        sendBroadcast(intent);
    }

    private void initialize() {
        accountType = getResources().getString(R.string.AccountType_Payables);

        Bundle extras = this.getIntent().getExtras();

        // A key missing from the extras reads as 0, which showMenu treats as its default case.
        final int widgetId = extras.getInt("widgetId");
        final int whichBox = extras.getInt("whichBox");

        this.showMenu(whichBox, widgetId, new OnShowMenu() {
            @Override
            public void OnDone() {
                updateWidgets();
                // The widgets are updated before the activity closes, so the new choice is drawn
                // right away.
                finish();
            }

            @Override
            public void OnCancel() {
                finish();
            }
        });
    }
}
