/*
 * Sets up shared services when the process starts and hands out process-wide instances of the
 * configuration, data managers and database wrappers, along with the reminder, recurrence and
 * account being edited. onCreate runs a fixed start-up sequence: ads, image loader, date format, a
 * one-time cache folder migration, fonts, databases, daily notification scheduling and the in-app
 * purchase check. Controllers live in static fields, so each getter builds its object on the first
 * call with the context it is given and returns that same object afterwards. Other code swaps the
 * current reminder, recurrence and account through the getters and setters, and uses helpers here
 * to format amounts and set the launcher badge.
 */
package com.zalratra.SmartBillsReminder.app;

import android.content.Context;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CDashboard;
import com.zalratra.SmartBillsReminder.classes.CDatabase;
import com.zalratra.SmartBillsReminder.classes.CDatabaseLegacy;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.classes.YELScheduledTask;
import com.zalratra.SmartBillsReminder.contants.CSDefaults;
import com.zalratra.SmartBillsReminder.datamanager.AccountDataManager;
import com.zalratra.SmartBillsReminder.datamanager.CategoryDataManager;
import com.zalratra.SmartBillsReminder.datamanager.NotificationDataManager;
import com.zalratra.SmartBillsReminder.datamanager.PaymentDataManager;
import com.zalratra.SmartBillsReminder.datamanager.RecurrenceDataManager;
import com.zalratra.SmartBillsReminder.datamanager.ReminderDataManager;
import com.zalratra.SmartBillsReminder.datamanager.UpdateDataManager;
import com.zalratra.SmartBillsReminder.inapp.Inventory;
import com.zalratra.SmartBillsReminder.inapp.Purchase;
import com.zalratra.SmartBillsReminder.inapp.YELInAppPurchase;
import com.zalratra.SmartBillsReminder.model.Account;
import com.zalratra.SmartBillsReminder.model.Recurrence;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.SmartBillsReminder.receiver.OnBootReceiver;
import com.zalratra.yellibbaselibrary.YELCurrency;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;
import com.zalratra.yellibmyapps.YELLibMyApps;
import com.zalratra.yourelinkapplication.ZalraTraApplication;
import com.zalratra.yourelinkapplication.classes.YELAdmob;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SmartBillsReminderApplication extends ZalraTraApplication 
{
	/**
	 * Pattern read from settings in onCreate; the built-in pattern applies when no localization
	 * has been saved.
	 */
	public static String defaultDateFormat;
	/**
	 * Public and static, so other code can reach it directly; getSqlite rebuilds it when it or its
	 * transaction helper is null.
	 */
	public static CDatabase database;
	public static CDatabaseLegacy databaseLegacy;
	/**
	 * Set at the start of onCreate; getInstance returns null before that.
	 */
	private static SmartBillsReminderApplication mInstance;

	// App Controllers
	private static ImageLoader imageLoader;
	private static CDashboard dashboard;
	private static NotificationDataManager notificationDataAccess;
    private static AccountDataManager accountDataAccess;
	private static CategoryDataManager categoryDataAccess;
	private static PaymentDataManager paymentDataAccess;
	private static RecurrenceDataManager recurrenceDataAccess;
    private static ReminderDataManager reminderDataAccess;
    private static UpdateDataManager updateDataAccess;
	/**
	 * The current account, reminder and recurrence shared across screens. Their getters create
	 * them on demand and the setters replace them.
	 */
	private static Account account;
	private static Reminder reminder;
	private static Recurrence recurrence;
	private static YELTools yelTools = null;
    public static YELInAppPurchase inAppPurchase = null;
    private static YELLibMyApps myApps = null;
	private static YELAdmob mAdMobController = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mInstance = this;

        mAdMobController = createAdsController(this, false);

        imageLoader = ImageLoader.getInstance();
        // The global ImageLoader singleton has to be initialized once before any screen uses it,
        // which is done here.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        defaultDateFormat = getConfig(this).GetString("defaultDateFormatLocalization", "MMMM dd, yyyy EEEE");

        checkCacheFilesAndMoveToExternaleFileDir();

        initializeCalligraphy();

        // The finally block makes refreshNotifications run even when opening either database
        // throws; the exception still propagates afterwards.
        try {

            // Initializing Database
            getSqlite(this);

            // check if old database still exists
            if (CTools.isDatabaseExist(this, "smartbillsreminder.db")) {

                // initializing old database
                getSqliteLegacy(this);
            }
        }
        finally {
			
			// Refresh Notifications (schedule next notification)
			refreshNotifications();
		}

        // Initializing In App Purchase
        getInAppPurchase(this).start(new YELInAppPurchase.OnInAppPurchase() {
            @Override
            public void onSuccess(Inventory mInventory)
            {

                // The premium flag is only ever set to true here. A failed query or a missing
                // purchase leaves any earlier stored value unchanged.
                Purchase premiumIAP = mInventory.getPurchase("com.zalratra.smartbillsreminder");
                if (premiumIAP != null && premiumIAP.getSku().equals("com.zalratra.smartbillsreminder")) {

                    getConfig(SmartBillsReminderApplication.this).SetSettings("ZalraTra Smart Bills Reminder Status", true);
                }
            }

            @Override
            public void onFailed(String message) {

            }
        });
	}
	
	public static SmartBillsReminderApplication getInstance() 
	{
        return mInstance;
    }

	public YELAdmob getAdmobController()
    {
        return mAdMobController;
    }
	
	private void initializeCalligraphy()
	{
		// Installs a ViewPump interceptor so Calligraphy applies the font given by the fontPath
		// attribute to inflated views.
		ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setFontAttrId(R.attr.fontPath).build())).build());
	}
	
	/**
	 * Copies the ZalraTra folder from the external cache into the app folder once. The
	 * defaultCacheFile flag starts true and is cleared only after a successful copy, so when the
	 * folder is absent or the copy fails, the check runs again on the next launch.
	 */
	public void checkCacheFilesAndMoveToExternaleFileDir()
	{
		YELTools generalTools = this.getConfig(this);
		
		boolean defaultCacheFile = generalTools.GetBoolean("defaultCacheFile", true);
		
		if (defaultCacheFile == true)
		{
			File zalraTraFolder = new File(getExternalCacheDir(), "ZalraTra");
			
			if (zalraTraFolder.exists() == true)
			{
				try 
				{
					YELTools.copyDirectory(zalraTraFolder, getAppFolderFile());
					generalTools.SetSettings("defaultCacheFile", false);
				} 
				catch (IOException ex) 
				{
					// The error is only shown to the user; the flag stays set, so the copy is
					// retried at the next start.
					Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Creates the folder when needed and returns it on every call. getAppFolderFile goes through
	 * here, so every caller gets the directory checked again.
	 */
	private File createAppFolder() 
	{
        File folder = null;
        
		// Falls back to the app's internal files folder when external storage is not writable.
		if (CTools.isExternalStorageWritable() == true)
		{
			folder = new File(this.getExternalFilesDir(null), "ZalraTra");
			if (folder.exists() == false)
			{
				folder.mkdirs();
			}
		}
		else
		{
			folder = new File(this.getFilesDir(), "ZalraTra");
			if (folder.exists() == false)
			{
				folder.mkdirs();
			}
		}
		
		return folder;
    }

    /**
     * The context from the first call is kept for the life of the process, and later contexts are
     * ignored. The same holds for the other lazy getters below.
     */
    public YELInAppPurchase getInAppPurchase(Context context)
    {
        if (inAppPurchase == null)
        {
            inAppPurchase = new YELInAppPurchase(context, "YOUR_GOOGLE_PLAY_LICENSE_KEY");
        }
        return inAppPurchase;
    }
	
	private void refreshNotifications()
	{
		// Schedules the daily task that fires OnBootReceiver under the fixed daily notification
		// ID.
		YELScheduledTask.setDailyTask(this, OnBootReceiver.class, CSDefaults.DAILY_NOTIFICATION_ID, 0, 0, 0);
	}

    public YELLibMyApps getMyApps(Context context)
    {
        if (myApps == null)
        {
            myApps = new YELLibMyApps(context);
        }
        return myApps;
    }

	public ImageLoader getImageLoader() 
	{
		return imageLoader;
	}

    /**
     * Settings across the app go through this single object, which is created with the first
     * context passed in.
     */
    public YELTools getConfig(Context context)
    {
        if (yelTools == null)
        {
            yelTools = new YELTools(context);
        }
        return yelTools;
    }

    public CDashboard getDashboard(Context context)
    {
        if (dashboard == null)
        {
            dashboard = new CDashboard(context);
        }
        return dashboard;
    }

	
	// getter
	public NotificationDataManager getNotificationDataAccess(Context context)
    {
        if (notificationDataAccess == null)
        {
            notificationDataAccess = new NotificationDataManager(context);
        }
        return notificationDataAccess;
    }

    public AccountDataManager getAccountDataAccess(Context context)
    {
        if (accountDataAccess == null)
        {
            accountDataAccess = new AccountDataManager(context);
        }
        return accountDataAccess;
    }

	public CategoryDataManager getCategoryDataAccess(Context context)
    {
        if (categoryDataAccess == null)
        {
            categoryDataAccess = new CategoryDataManager(context);
            // init runs only once, right after construction.
            categoryDataAccess.init();
        }
        return categoryDataAccess;
    }

    public PaymentDataManager getPaymentDataAccess(Context context)
    {
        if (paymentDataAccess == null)
        {
            paymentDataAccess = new PaymentDataManager(context);
        }
        return paymentDataAccess;
    }

    public RecurrenceDataManager getRecurrenceDataAccess(Context context)
    {
        if (recurrenceDataAccess == null)
        {
            recurrenceDataAccess = new RecurrenceDataManager(context);
        }
        return recurrenceDataAccess;
    }

    public ReminderDataManager getReminderDataAccess(Context context)
    {
        if (reminderDataAccess == null)
        {
            reminderDataAccess = new ReminderDataManager(context);
        }
        return reminderDataAccess;
    }

    public UpdateDataManager getUpdateDataAccess(Context context)
    {
        if (updateDataAccess == null)
        {
            updateDataAccess = new UpdateDataManager(context);
        }
        return updateDataAccess;
    }
	
	/**
	 * On first use this creates an account with empty strings for email, id, password and
	 * username. Because a null field is rebuilt here, callers always get a non-null account, even
	 * after setAccount(null).
	 */
	public Account getAccount()
	{
		if (account == null)
		{
			account = new Account();
			account.email = "";
			account.id = "";
			account.password = "";
			account.username = "";
		}

		return account;
	}
	
	/**
	 * Replaces the shared reminder with a fresh one: a new unique id, the payables type, category
	 * "-1", all dates set to now, zero amount and total paid, notification turned on, and the
	 * notification title taken from settings.
	 */
	public Reminder resetReminder()
	{
		reminder = new Reminder();
		reminder.id = YELTools.GenerateUniqueUID();
		reminder.categoryId = "-1";
		reminder.recurrenceId = "";
		reminder.type = getResources().getString(R.string.AccountType_Payables);
		reminder.comment = "";
		reminder.notifyReminder = 1;
		reminder.dueDateTime = new Date();
		reminder.reminderDate = new Date();
		reminder.timeOfReminder = new Date();
		reminder.payTo = "";
		reminder.amount = 0.00;
		reminder.accountID = "";
		reminder.imageUri = "";
		reminder.active = true;

        String title = getConfig(getApplicationContext()).GetString("DefaultNotificationAlertToneTitle", "Smart Bills Reminder");

		reminder.notificationTitle = title;
		reminder.totalPaid = 0.00;
		reminder.categoryDescription = "Others";
		reminder.categoryColor = "#1ff21f";

		return reminder;
	}
	
	/**
	 * This getter, like getRecurrence, creates a default object on first access, so it never
	 * returns null.
	 */
	public Reminder getReminder()
	{
		if (reminder == null)
		{
			this.resetReminder();
		}
		
		return reminder;
	}
	
	/**
	 * Returns a new default recurrence on each call without storing it; resetRecurrence also makes
	 * the result the shared recurrence. Defaults include 10 occurrences, every 3 days, every 2
	 * weeks on Monday, and day 16 for the monthly and yearly rules.
	 */
	public Recurrence createRecurrence()
    {
        Recurrence sample = new Recurrence();

        sample.id = YELTools.GenerateUniqueUID();
        sample.reminderDate = new Date();
        sample.recurrenceRangeStartDate = new Date();
        sample.recurrenceRangeEndByDate = new Date();
        sample.recurrenceRangeEndAfterXOccurrences = 10;
        sample.recurrenceRangeSelection1 = false;
        sample.recurrenceRangeSelection2 = true;
        sample.recurrenceRangeSelection3 = false;
        sample.recurrenceDailySelection1 = true;
        sample.recurrenceDailySelection2 = false;
        sample.recurrenceDailyEveryXDaysValue = 3;
        sample.recurrenceWeeklyEveryXWeeksValue = 2;
        sample.recurrenceWeeklyOnMonday = true;
        sample.recurrenceWeeklyOnTuesday = false;
        sample.recurrenceWeeklyOnWednesday = false;
        sample.recurrenceWeeklyOnThursday = false;
        sample.recurrenceWeeklyOnFriday = false;
        sample.recurrenceWeeklyOnSaturday = false;
        sample.recurrenceWeeklyOnSunday = false;
        sample.recurrenceMonthlyEveryXDay = 16;
        sample.recurrenceMonthlyEveryXMonth = 3;
        sample.recurrenceMonthlyTheNthWeekday = 1;
        sample.recurrenceMonthlyOfXWeekday = 3;
        sample.recurrenceMonthlyOfEveryXMonths = 1;
        sample.recurrenceMonthlySelection1 = true;
        sample.recurrenceMonthlySelection2 = false;
        sample.recurrenceYearlySelection1 = true;
        sample.recurrenceYearlySelection2 = false;
        sample.recurrenceYearlyRecurEveryXYears = 1;
        sample.recurrenceYearlyOnXMonth = 1;
        sample.recurrenceYearlyOnXDay = 16;
        sample.recurrenceYearlyTheNthWeekday = 1;
        sample.recurrenceYearlyOfXWeekday = 1;
        sample.recurrenceYearlyOfEveryXMonths = 1;

        return sample;
    }
	
	public Recurrence resetRecurrence()
	{
		recurrence = createRecurrence();
		
		return recurrence;
	}
	
	public Recurrence getRecurrence()
	{
		if (recurrence == null)
		{
			this.resetRecurrence();
		}
		
		return recurrence;
	}
	
	//setter
	public void setReminder(Reminder item)
	{
		reminder = item;
	}
	
	public void setRecurrence(Recurrence item)
	{
		recurrence = item;
	}
	
	public void setAccount(Account item)
	{
		account = item;
	}
	
	/**
	 * Returns the transaction helper inside CDatabase, not the CDatabase itself. A new CDatabase
	 * is built when none exists or its helper is null, so a wrapper without a helper is replaced
	 * on the next call.
	 */
	public YELUtilsSQLite getSqlite(Context context)
	{
		if (database == null || database.mSQLTransaction == null)
		{
			database = new CDatabase(context);
		}
		
		return database.mSQLTransaction;
	}

    /**
     * Unlike getSqlite, this replaces the wrapper unconditionally.
     */
    public void resetSqlite(Context context)
    {
        database = new CDatabase(context);
    }
	
	public CDatabaseLegacy getSqliteLegacy(Context context)
	{
		// Same rebuild rule as getSqlite, but this returns the legacy wrapper itself.
		if (databaseLegacy == null || databaseLegacy.mSQLTransaction == null)
		{
			databaseLegacy = new CDatabaseLegacy(context);
		}
		
		return databaseLegacy;
	}
	
	public File getAppFolderFile()
    {
    	return createAppFolder();
    }
	
	/**
	 * Formats an amount with the currency code saved in settings. "NONE", the default, hands the
	 * value to YELCurrency. Any other value serves both as the Locale language and as the ISO 4217
	 * code for Currency.getInstance, which throws IllegalArgumentException for an unknown code;
	 * for example, a stored "EUR" gives the formatter the euro as its currency.
	 */
	public String doubleToCurrency(Double input)
	{
        String currencyFormat = getConfig(this).GetString("defaultCurrencyFormatLocalization", "NONE");
        if (currencyFormat.equals("NONE")) {

            return YELCurrency.toString(input.doubleValue());
        }
        else {

            Locale locale = new Locale(currencyFormat);
            NumberFormat format = NumberFormat.getCurrencyInstance(locale);
            format.setCurrency(Currency.getInstance(currencyFormat));

            return format.format(input);
        }
	}
	
	/**
	 * Counts reminders that are overdue or due today and shows that number on the launcher icon
	 * through ShortcutBadger. Any exception is reported in a short toast instead of propagating.
	 */
	public void updateBadgeNumber()
	{
        try {

            ArrayList<Reminder> listDue = getReminderDataAccess(this).getOverdueAndTodaysDue(null);
            int count = listDue.size();
            ShortcutBadger.applyCount(this, count);

            // The list is only needed for its size.
            listDue.clear();
        }
        catch (Exception ex)
        {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
	}
	
	public void removeBadgeNumber()
	{
		// A count of zero clears the badge.
		ShortcutBadger.applyCount(this, 0);
	}
}
