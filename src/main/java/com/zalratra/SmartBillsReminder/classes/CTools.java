package com.zalratra.SmartBillsReminder.classes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.contants.CSRequest;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELShare;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: date arithmetic and formatting, small dialogs, the busy
 * indicator of the toolbar menus and a few file checks. No method declares a checked exception.
 */
public class CTools {

    public interface OnDatePicker {
        void onDateSelected(Date date);
    }

    public interface OnSelectionMenuResponse {
        void onSelected(String[] items, int which);
    }

    public interface OnShowCustomListView {
        boolean onItemSelected(View convertView, int position, CTools.OnCustomListViewReturnData returnData);
    }

    public interface OnCustomListViewReturnData {
        void returnNewData(ArrayList list);
    }

    // Dates

    /**
     * Formats with the user's date format. stringToDate is its inverse.
     */
    public static String dateToString(Date date) {
        return dateToString(date, SmartBillsReminderApplication.defaultDateFormat);
    }

    public static String dateToString(Date date, String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Parses text written by dateToString(Date); the result is at midnight. Null, empty or
     * unreadable text gives null.
     */
    public static Date stringToDate(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            return new SimpleDateFormat(SmartBillsReminderApplication.defaultDateFormat).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Same day at 00:00:00.000, as a new object.
     */
    public static Date removeTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date dateNoTime(Date date) {
        return removeTime(date);
    }

    // Number of the local calendar day of date, counted in UTC so that DST changes do not shift it.
    private static long dayNumber(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE));
        return utc.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Calendar days from from to to: tomorrow is 1, yesterday -1.
     */
    public static long diffBetweenDays(Date from, Date to) {
        return dayNumber(to) - dayNumber(from);
    }

    /**
     * Calendar weeks from from to to: 0 in the same week, 1 next week, -1 last week.
     */
    public static long diffBetweenWeeks(Date from, Date to) {
        return (dayNumber(getFirstDayOfWeek(to)) - dayNumber(getFirstDayOfWeek(from))) / 7;
    }

    /**
     * Calendar months from from to to: 0 in the same month, 1 next month.
     */
    public static long diffBetweenMonths(Date from, Date to) {
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTime(from);
        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTime(to);
        return (calendarTo.get(Calendar.YEAR) * 12 + calendarTo.get(Calendar.MONTH))
                - (calendarFrom.get(Calendar.YEAR) * 12 + calendarFrom.get(Calendar.MONTH));
    }

    public static String getMonthString(Date date) {
        return dateToString(date, "MMMM");
    }

    public static String getMonthShortString(Date date) {
        return dateToString(date, "MMM");
    }

    public static String getYearString(Date date) {
        return dateToString(date, "yyyy");
    }

    public static String getDayString(Date date) {
        return dateToString(date, "dd");
    }

    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Index of R.array.YearlyMonths (January first) to Calendar.MONTH.
     */
    public static int getMonth(int monthIndex) {
        return Calendar.JANUARY + monthIndex;
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Index of R.array.MonthlyWeekday (Sunday first) to Calendar.DAY_OF_WEEK.
     */
    public static int getWeekDay(int weekdayIndex) {
        return Calendar.SUNDAY + weekdayIndex;
    }

    /**
     * First day of the locale's week that holds date, at the same time of day.
     */
    public static Date getFirstDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DATE, -offset);
        return calendar.getTime();
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date addWeek(Date date, int weeks) {
        return add(date, Calendar.WEEK_OF_YEAR, weeks);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    /**
     * Every available currency as NAME, SYMBOL and CODE, sorted by name.
     */
    public static ArrayList<HashMap<String, String>> getCurrencies() {
        ArrayList<HashMap<String, String>> currencies = new ArrayList<>();
        for (Currency currency : Currency.getAvailableCurrencies()) {
            HashMap<String, String> item = new HashMap<>();
            item.put("NAME", currency.getDisplayName());
            item.put("SYMBOL", currency.getSymbol());
            item.put("CODE", currency.getCurrencyCode());
            currencies.add(item);
        }
        Collections.sort(currencies, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                return a.get("NAME").compareToIgnoreCase(b.get("NAME"));
            }
        });
        return currencies;
    }

    // UI helpers

    /**
     * Item index of a string array; an index outside the array gives "".
     */
    public static String getValueFromResourceArray(View view, int arrayResId, int index) {
        String[] items = view.getResources().getStringArray(arrayResId);
        if (index < 0 || index >= items.length) return "";
        return items[index];
    }

    /**
     * Date picker opened on date (today when null); the chosen day is returned at midnight.
     */
    public static void showDatePicker(Context context, Date date, final OnDatePicker onDatePicker) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) calendar.setTime(date);
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar selected = Calendar.getInstance();
                selected.clear();
                selected.set(year, month, dayOfMonth);
                onDatePicker.onDateSelected(selected.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
    }

    /**
     * List dialog of the string array; a tap closes it and passes the items and the index.
     */
    public static void showSelectionMenu(Context context, int arrayResId, final OnSelectionMenuResponse onSelectionMenuResponse) {
        final String[] items = context.getResources().getStringArray(arrayResId);
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSelectionMenuResponse.onSelected(items, which);
            }
        }).show();
    }

    /**
     * Dialog with a list of rowLayoutRes rows bound by binder. A tap calls onShowCustomListView,
     * and the dialog closes when it returns true. returnNewData replaces the content of list
     * itself, so the caller's list keeps matching the rows.
     */
    public static void showCustomListView(Context context, int rowLayoutRes, final ArrayList list, String title, YELListViewAdapter.OnSFUtilsListViewAdapter binder, final OnShowCustomListView onShowCustomListView) {
        final YELListViewAdapter adapter = new YELListViewAdapter(context, rowLayoutRes, list, binder);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setView(listView);
        final AlertDialog dialog = builder.create();

        final OnCustomListViewReturnData returnData = new OnCustomListViewReturnData() {
            @Override
            public void returnNewData(ArrayList newList) {
                ArrayList items = new ArrayList(newList);
                list.clear();
                list.addAll(items);
                adapter.notifyDataSetChanged();
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onShowCustomListView.onItemSelected(view, position, returnData)) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Hides the menu's items and shows its progress item. menu may be null (not created yet).
     */
    public static void showProgressBar(Menu menu) {
        if (menu == null) return;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(item.getItemId() == R.id.action_progress);
        }
    }

    /**
     * Hides the progress item and shows exactly the items whose ids are listed. Either argument
     * may be null.
     */
    public static void hideProgressBar(ArrayList<Integer> visibleItemIds, Menu menu) {
        if (menu == null) return;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(visibleItemIds != null && visibleItemIds.contains(item.getItemId()));
        }
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the error and asks whether to mail it to support; the answer is passed on to listener
     * when there is one.
     */
    public static void promptSendError(final Context context, final String message, final YELDialogs.OnYesNoDialogResponse listener) {
        YELDialogs.showYesNoDialog(context, "Error", message + "\n\nSend this error to support?", new YELDialogs.OnYesNoDialogResponse() {
            @Override
            public void onYes(DialogInterface dialog, int which) {
                YELShare.SendEmail(context, CSRequest.REQUEST_SUPPORT_EMAIL, "Smart Bills Reminder " + YELTools.getVersion(context) + " - Error", message);
                if (listener != null) listener.onYes(dialog, which);
            }

            @Override
            public void onNo(DialogInterface dialog, int which) {
                if (listener != null) listener.onNo(dialog, which);
            }
        });
    }

    // Files / environment

    public static boolean isDatabaseExist(Context context, String name) {
        return context.getDatabasePath(name).exists();
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Copies the database file source over destination. A failure is thrown unchecked.
     */
    public static void databaseTransfer(File source, File destination) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
