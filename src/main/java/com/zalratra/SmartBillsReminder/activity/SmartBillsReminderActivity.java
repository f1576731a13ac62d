/*
 * Base activity for the app's screens. On creation it wraps the context for ViewPump, starts
 * loading an interstitial ad and tints the status bar. It also gives subclasses getters that
 * return objects held by SmartBillsReminderApplication. Because these getters go through the one
 * application object, the data managers, the current reminder, recurrence and account, and the
 * SQLite helper are reached the same way from every screen. Each getter casts
 * getApplicationContext(), so the app must run with that application class. showInterstitial shows
 * the ad loaded in onCreate, or skips it when a stored flag is set or no network is found, and
 * then runs the caller's callback.
 */
package com.zalratra.SmartBillsReminder.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.classes.CDashboard;
import com.zalratra.SmartBillsReminder.classes.CDatabaseLegacy;
import com.zalratra.SmartBillsReminder.classes.CNotificationService;
import com.zalratra.SmartBillsReminder.datamanager.AccountDataManager;
import com.zalratra.SmartBillsReminder.datamanager.CategoryDataManager;
import com.zalratra.SmartBillsReminder.datamanager.NotificationDataManager;
import com.zalratra.SmartBillsReminder.datamanager.PaymentDataManager;
import com.zalratra.SmartBillsReminder.datamanager.RecurrenceDataManager;
import com.zalratra.SmartBillsReminder.datamanager.ReminderDataManager;
import com.zalratra.SmartBillsReminder.datamanager.UpdateDataManager;
import com.zalratra.SmartBillsReminder.inapp.YELInAppPurchase;
import com.zalratra.SmartBillsReminder.model.Account;
import com.zalratra.SmartBillsReminder.model.Recurrence;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;
import com.zalratra.yellibmyapps.YELLibMyApps;
import com.zalratra.yourelinkapplication.activity.ZalraTraActivity;
import com.zalratra.yourelinkapplication.classes.YELAdmob;
import com.zalratra.yourelinkapplication.interfaces.YELOnAdMobInterstitial;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

public class SmartBillsReminderActivity extends ZalraTraActivity {
  // Activity
  @Override
  protected void attachBaseContext(Context newBase) {
    // Every view inflated in this activity's context passes through ViewPump's interceptors.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set up interstitial ad
    getAdmobController().InitialiseInterstitial(this, getResources().getString(R.string.interstitialID), new YELAdmob.InterstitialCallBack() {
      @Override
      public void onAdLoaded(InterstitialAd interstitialAd) {
      }

      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
      }
    });
    // Set up status bar color
    Window window = this.getWindow();
    // Clearing translucency and drawing bar backgrounds are needed for setStatusBarColor to take
    // effect; that call exists only from API 21.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }
  }

  // Settings
  public YELInAppPurchase getInAppPurchase()
  {
    // Casts the application context. Every getter and setter below follows this pattern, so each
    // call reaches the one application object.
    return ((SmartBillsReminderApplication) getApplicationContext()).getInAppPurchase(this);
  }

  public YELLibMyApps getMyApps()
  {
    return ((SmartBillsReminderApplication) getApplicationContext()).getMyApps(this);
  }

  public ImageLoader getImageLoader()
  {
    return ((SmartBillsReminderApplication) getApplicationContext()).getImageLoader();
  }

  public YELTools getConfig()
  {
    return ((SmartBillsReminderApplication) getApplicationContext()).getConfig(this);
  }

  public NotificationDataManager getNotificationDataAccess() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getNotificationDataAccess(this);
  }

  public AccountDataManager getAccountDataAccess() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getAccountDataAccess(this);
  }

  public CategoryDataManager getCategoryDataAccess() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getCategoryDataAccess(this);
  }

  public PaymentDataManager getPaymentDataAccess() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getPaymentDataAccess(this);
  }

  public RecurrenceDataManager getRecurrenceDataAccess() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getRecurrenceDataAccess(this);
  }

  public ReminderDataManager getReminderDataAccess() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getReminderDataAccess(this);
  }

  public UpdateDataManager getUpdateDataAccess() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getUpdateDataAccess(this);
  }

  public YELAdmob getAdmobController()
  {
    return ((SmartBillsReminderApplication) getApplicationContext()).getAdmobController();
  }

  /**
   * Callback for showInterstitial, run once the ad step is over.
   */
  public interface OnInsterstitial {
    void onDone();
  }

  /**
   * Fallback check: scans every network and returns true if any WIFI or MOBILE network is
   * connected. Other network types are ignored.
   */
  private boolean isInternetConnected(Activity activity) {
    ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo[] info = manager.getAllNetworkInfo();
    boolean isWiFiConnected = false;
    boolean isMobileConnected = false;
    for (NetworkInfo netInf : info) {
      if (netInf.getTypeName().equalsIgnoreCase("WIFI"))
        if (netInf.isConnected())
          isWiFiConnected = true;
      if (netInf.getTypeName().equalsIgnoreCase("MOBILE"))
        if (netInf.isConnected())
          isMobileConnected = true;
    }
    if (isWiFiConnected || isMobileConnected) return true; else return false;
  }

  /**
   * Checks the active network first. When that network is missing or down, or the lookup throws,
   * it falls back to scanning all networks.
   */
  public boolean isOnline(Activity activity) {
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
        return true;
      } else {
        return isInternetConnected(activity);
      }
    } catch (Exception e) {
      return isInternetConnected(activity);
    }
  }

  public void showInterstitial(final OnInsterstitial onInsterstitial) {
    // When this stored flag is true, the ad is skipped and the callback runs at once.
    if (getConfig().GetBoolean("ZalraTra Smart Bills Reminder Status", false)) {
      if (onInsterstitial != null) onInsterstitial.onDone();
    } else {
      // When offline, the ad is skipped as well.
      if (!isOnline(this)) {
        if (onInsterstitial != null) onInsterstitial.onDone();
      } else {
        // The callback waits until the ad is closed or fails to show; nothing runs when the ad
        // first appears.
        getAdmobController().ShowInterstitial(this, new YELOnAdMobInterstitial() {
          @Override
          public void onAdDismissedFullScreenContent() {
            if (onInsterstitial != null) onInsterstitial.onDone();
          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError) {
            if (onInsterstitial != null) onInsterstitial.onDone();
          }

          @Override
          public void onAdShowedFullScreenContent() {
          }
        });
      }
    }
  }

  // OBJECTS
  public Reminder getReminder() {
    // These read and write the reminder, recurrence and account held by the application, so the
    // values carry across screens.
    return ((SmartBillsReminderApplication) getApplicationContext()).getReminder();
  }

  public Recurrence getRecurrence() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getRecurrence();
  }

  public Account getAccount() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getAccount();
  }

  public Reminder resetReminder() {
    return ((SmartBillsReminderApplication) getApplicationContext()).resetReminder();
  }

  public void setReminder(Reminder mReminder) {
    ((SmartBillsReminderApplication) getApplicationContext()).setReminder(mReminder);
  }

  public void setRecurrence(Recurrence mRecurrence) {
    ((SmartBillsReminderApplication) getApplicationContext()).setRecurrence(mRecurrence);
  }

  public void setAccount(Account mAccount) {
    ((SmartBillsReminderApplication) getApplicationContext()).setAccount(mAccount);
  }

  public Recurrence resetRecurrence() {
    return ((SmartBillsReminderApplication) getApplicationContext()).resetRecurrence();
  }

  public void updateBadgeNumber() {
    ((SmartBillsReminderApplication) getApplicationContext()).updateBadgeNumber();
  }

  public void removeBadgeNumber() {
    ((SmartBillsReminderApplication) getApplicationContext()).removeBadgeNumber();
  }

  public YELUtilsSQLite getSqlite() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getSqlite(this);
  }

  public Recurrence createRecurrence() {
    return ((SmartBillsReminderApplication) getApplicationContext()).createRecurrence();
  }

  /**
   * RestoreActivity calls this after copying a restored database file into place.
   */
  public void resetSqlite() {
    ((SmartBillsReminderApplication) getApplicationContext()).resetSqlite(this);
  }

  /**
   * The folder RestoreActivity empties and downloads backup files into.
   */
  public File getAppFolderFile() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getAppFolderFile();
  }

  public String doubleToCurrency(Double amount) {
    return ((SmartBillsReminderApplication) getApplicationContext()).doubleToCurrency(amount);
  }

  public CDatabaseLegacy getSqliteLegacy() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getSqliteLegacy(this);
  }

  /**
   * Builds a new notification service on each call and has it refresh all reminders.
   */
  public void refreshNotificationReminders() {
    CNotificationService service = new CNotificationService(this);
    service.refreshAllReminders();
  }

  public CDashboard getDashboard() {
    return ((SmartBillsReminderApplication) getApplicationContext()).getDashboard(this);
  }
}
