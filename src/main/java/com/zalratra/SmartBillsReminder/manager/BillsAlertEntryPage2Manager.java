/*
 * Edits the recurrence settings of a bill reminder on one fragment page, reading from and writing
 * to the object returned by getRecurrence(). After the layout is inflated, initialize fills every
 * widget from that object. It also attaches click handlers that open date pickers, a YELCalculator
 * entry or selection menus. Each of these writes its result back into the widget and in most cases
 * checks the radio option that field belongs to. A ViewFlipper shows only the panel of the chosen
 * recurrence pattern. When the page stops being visible while resumed, refreshValues copies the
 * widgets of the active pattern back into the recurrence object, so until then the widgets alone
 * hold the edits.
 */
package com.zalratra.SmartBillsReminder.manager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CGroupRadioButton;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.classes.YELCalculator;
import com.zalratra.SmartBillsReminder.fragment.SmartBillsReminderFragment;

import java.util.Date;

/**
 * Holds a reference to every widget of the recurrence panels; the recurrence object itself is
 * reached through the inherited getRecurrence() each time a value is read or written.
 */
public class BillsAlertEntryPage2Manager extends SmartBillsReminderFragment {

    public static final String EXTRA_REMINDER_ID = "reminderID";

    /**
     * Widget references set by the init methods when the page is built, and looked up again by
     * refreshValues before their state is read back.
     */
    private CheckBox cbFriday;
    private CheckBox cbMonday;
    private CheckBox cbSaturday;
    private CheckBox cbSunday;
    private CheckBox cbThursday;
    private CheckBox cbTuesday;
    private CheckBox cbWednesday;
    private EditText etDailyEveryXDays;
    private EditText etEndAfterRangeDaily;
    private EditText etEndAfterRangeMonthly;
    private EditText etEndAfterRangeWeekly;
    private EditText etEndAfterRangeYearly;
    private EditText etMonthlyDayX;
    private EditText etOfEveryMonths;
    private EditText etOfEveryXMonths;
    private EditText etOnXDayOfTheYear;
    private EditText etRecurEveryXYears;
    private EditText etWeeklyRecurEveryXWeeksOn;
    /**
     * Radio groups built over two or three radio button ids each; the picker callbacks call select
     * on them so that entering a value also checks the option that value belongs to.
     */
    private CGroupRadioButton grDaily;
    private CGroupRadioButton grDailyRange;
    private CGroupRadioButton grMonthly;
    private CGroupRadioButton grMonthlyRange;
    private CGroupRadioButton grWeeklyRange;
    private CGroupRadioButton grYearly;
    private CGroupRadioButton grYearlyRange;
    private RadioButton rbDaily1;
    private RadioButton rbDaily2;
    private RadioButton rbDailyRange1Daily;
    private RadioButton rbDailyRange1Monthly;
    private RadioButton rbDailyRange1Weekly;
    private RadioButton rbDailyRange1Yearly;
    private RadioButton rbDailyRange2Daily;
    private RadioButton rbDailyRange2Monthly;
    private RadioButton rbDailyRange2Weekly;
    private RadioButton rbDailyRange2Yearly;
    private RadioButton rbDailyRange3Daily;
    private RadioButton rbDailyRange3Monthly;
    private RadioButton rbDailyRange3Weekly;
    private RadioButton rbDailyRange3Yearly;
    private RadioButton rbMonthly1;
    private RadioButton rbMonthly2;
    private RadioButton rbYearly1;
    private RadioButton rbYearly2;
    private TextView tvEndByRangeDaily;
    private TextView tvEndByRangeMonthly;
    private TextView tvEndByRangeWeekly;
    private TextView tvEndByRangeYearly;
    private TextView tvMonthlyWeekly;
    private TextView tvOfMontyOfTheYear;
    private TextView tvOnXMonthOfTheYear;
    private TextView tvRecurrencePattern;
    private TextView tvReminderDate;
    private TextView tvStartDateRangeDaily;
    private TextView tvStartDateRangeMonthly;
    private TextView tvStartDateRangeWeekly;
    private TextView tvStartDateRangeYearly;
    private TextView tvTheXMonthly;
    private TextView tvXForthNightlyInMonthYear;
    private TextView tvXForthNightlyInYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the page layout without attaching it, since the fragment manager adds the returned
     * view to the container itself; every later findViewById call searches this view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bills_alert_entry_page2, container, false);
    }

    /**
     * Runs after onCreateView, so getView() returns the inflated layout when initialize looks up
     * its widgets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize(savedInstanceState);
    }

    /**
     * Nothing beyond the base state is added to outState; initialize takes its starting values
     * from getRecurrence() rather than from the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Linear search of the RecurrencePattern string array for a label, returning its position or
     * -1 when no entry is equal. For example, a label equal to the third entry gives 2, which
     * refreshValues handles as the weekly pattern. Matching is exact and case-sensitive, and with
     * duplicate entries the first one wins.
     */
    private int indexOfRecurrencePattern(String label) {
        String[] strings = getView().getResources().getStringArray(R.array.RecurrencePattern);
        for (int c = 0; c < strings.length; c++) {
            if (strings[c].equals(label))
                return c;
        }
        // A result of -1 matches none of the pattern branches in refreshValues, so only
        // recurrencePattern itself is changed.
        return -1;
    }

    /**
     * Same search as indexOfRecurrencePattern over any string array resource; it turns a label
     * shown in a widget back into the index stored in the recurrence object. The label comes from
     * the same array, either through CTools.getValueFromResourceArray at start or as items[i] from
     * a selection menu, so stored index 1 shown as the second entry comes back as 1, provided the
     * entries are unique.
     */
    private int indexOfArray(int resourceID, String value) {
        String[] strings = getView().getResources().getStringArray(resourceID);
        for (int c = 0; c < strings.length; c++) {
            if (strings[c].equals(value))
                return c;
        }
        return -1;
    }

    /**
     * Shows the recurrence pattern at index: sets its label from the RecurrencePattern array and
     * flips the ViewFlipper to the child at the same position. The flipper's children must be in
     * the same order as the array entries, and index must lie within both; the branches of
     * refreshValues use 0 to 4 for one-time, daily, weekly, monthly and yearly.
     */
    private void updateScreen(int index) {
        // recurrence Patterns List
        String[] recurrencePatterns = getView().getResources().getStringArray(R.array.RecurrencePattern);
        // The label matters beyond display: refreshValues derives the stored pattern from this
        // text, not from the flipper.
        tvRecurrencePattern.setText(recurrencePatterns[index]);
        ViewFlipper flipper = (ViewFlipper) getView().findViewById(R.id.recurrencesContainer);
        // Only the displayed child changes; the hidden panels keep their widget values, which is
        // why refreshValues reads from the panel of the active pattern only.
        flipper.setDisplayedChild(index);
    }

    /**
     * Fills the one-time date label from reminderDate and makes a click open a date picker seeded
     * with the shown date. The label text is the only copy of the choice until refreshValues
     * parses it back with CTools.stringToDate, so text written by CTools.dateToString must parse
     * back to the same date.
     */
    private void initOneTimeOnly() {
        tvReminderDate = (TextView) getView().findViewById(R.id.tvReminderDate);
        tvReminderDate.setText(CTools.dateToString(getRecurrence().reminderDate));
        tvReminderDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The picker starts at the current date when the label is empty, and otherwise at
                // the date parsed from the label; every date label on this page uses the same
                // rule.
                Date date = new Date();
                if (!tvReminderDate.getText().toString().isEmpty())
                    date = CTools.stringToDate(tvReminderDate.getText().toString());

                CTools.showDatePicker(view.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date newDate) {
                        tvReminderDate.setText(CTools.dateToString(newDate));
                    }
                });
            }
        });
    }

    /**
     * Sets up the daily panel: a two-option radio group, the every-X-days field loaded from
     * recurrenceDailyEveryXDaysValue, and the two radio buttons checked from their stored
     * selection flags.
     */
    private void initDaily() {

        // link checkboxes to its group since it have described onCheckChangedListener
        grDaily = new CGroupRadioButton(getView(), R.id.rbDaily1, R.id.rbDaily2);

        etDailyEveryXDays = (EditText) getView().findViewById(R.id.etDailyEveryXDays);
        etDailyEveryXDays.setText(String.valueOf(getRecurrence().recurrenceDailyEveryXDaysValue));
        // Clicking the field opens a YELCalculator that starts from the current text; applying
        // writes the returned value into the field, and cancelling leaves the text unchanged.
        etDailyEveryXDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YELCalculator(1).showCalculator(getActivity(), etDailyEveryXDays.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        // Entering a day count implies the first daily option, so rbDaily1 is
                        // checked through the group before the value is shown.
                        grDaily.select(R.id.rbDaily1);
                        etDailyEveryXDays.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        // The buttons are looked up and checked after the group exists, each from its own stored
        // flag.
        rbDaily1 = (RadioButton) getView().findViewById(R.id.rbDaily1);
        rbDaily1.setChecked(getRecurrence().recurrenceDailySelection1);

        rbDaily2 = (RadioButton) getView().findViewById(R.id.rbDaily2);
        rbDaily2.setChecked(getRecurrence().recurrenceDailySelection2);

    }

    /**
     * Sets up the range section of the daily panel: a start date, an end after a number of
     * occurrences and an end-by date, with a three-option group. The weekly, monthly and yearly
     * range methods repeat this for their own widget copies, and all four load the same
     * recurrenceRange fields, so each panel starts with identical range values.
     */
    private void initDailyRange() {
        // link checkboxes to its group since it have described onCheckChangedListener
        grDailyRange = new CGroupRadioButton(getView(), R.id.rbDailyRange1Daily, R.id.rbDailyRange2Daily, R.id.rbDailyRange3Daily);

        tvStartDateRangeDaily = (TextView) getView().findViewById(R.id.tvStartDateRangeDaily);
        tvStartDateRangeDaily.setText(CTools.dateToString(getRecurrence().recurrenceRangeStartDate));
        // Picking a start date only updates the label; unlike the two end fields, it checks no
        // range option.
        tvStartDateRangeDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Date date = new Date();
                if (!tvStartDateRangeDaily.getText().toString().isEmpty())
                    date = CTools.stringToDate(tvStartDateRangeDaily.getText().toString());

                CTools.showDatePicker(view.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date newDate) {
                        tvStartDateRangeDaily.setText(CTools.dateToString(newDate));
                    }
                });
            }
        });

        etEndAfterRangeDaily = (EditText) getView().findViewById(R.id.etEndAfterRangeDaily);
        etEndAfterRangeDaily.setText(String.valueOf(getRecurrence().recurrenceRangeEndAfterXOccurrences));
        // Applying a count selects range option 2 before showing the value, which ties the
        // end-after field to rbDailyRange2Daily.
        etEndAfterRangeDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YELCalculator(1).showCalculator(getActivity(), etEndAfterRangeDaily.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        grDailyRange.select(R.id.rbDailyRange2Daily);
                        etEndAfterRangeDaily.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        tvEndByRangeDaily = (TextView) getView().findViewById(R.id.tvEndByRangeDaily);
        tvEndByRangeDaily.setText(CTools.dateToString(getRecurrence().recurrenceRangeEndByDate));
        // Picking an end date selects range option 3, which ties the end-by label to
        // rbDailyRange3Daily.
        tvEndByRangeDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Date date = new Date();
                if (!tvEndByRangeDaily.getText().toString().isEmpty())
                    date = CTools.stringToDate(tvEndByRangeDaily.getText().toString());

                CTools.showDatePicker(view.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date newDate) {
                        grDailyRange.select(R.id.rbDailyRange3Daily);
                        tvEndByRangeDaily.setText(CTools.dateToString(newDate));
                    }
                });
            }
        });

        // Selection flags 1 to 3 map to the three range buttons in order; the same three flags
        // also feed the other patterns' range groups.
        rbDailyRange1Daily = (RadioButton) getView().findViewById(R.id.rbDailyRange1Daily);
        rbDailyRange1Daily.setChecked(getRecurrence().recurrenceRangeSelection1);

        rbDailyRange2Daily = (RadioButton) getView().findViewById(R.id.rbDailyRange2Daily);
        rbDailyRange2Daily.setChecked(getRecurrence().recurrenceRangeSelection2);

        rbDailyRange3Daily = (RadioButton) getView().findViewById(R.id.rbDailyRange3Daily);
        rbDailyRange3Daily.setChecked(getRecurrence().recurrenceRangeSelection3);
    }

    /**
     * Weekly copy of the range section, with the same flow as initDailyRange but over the Weekly
     * ids; a change to one copy has to be repeated in the other three to keep the panels behaving
     * alike.
     */
    private void initWeeklyRange() {
        // link checkboxes to its group since it have described onCheckChangedListener
        grWeeklyRange = new CGroupRadioButton(getView(), R.id.rbDailyRange1Weekly, R.id.rbDailyRange2Weekly, R.id.rbDailyRange3Weekly);

        tvStartDateRangeWeekly = (TextView) getView().findViewById(R.id.tvStartDateRangeWeekly);
        tvStartDateRangeWeekly.setText(CTools.dateToString(getRecurrence().recurrenceRangeStartDate));
        tvStartDateRangeWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Date date = new Date();
                if (!tvStartDateRangeWeekly.getText().toString().isEmpty())
                    date = CTools.stringToDate(tvStartDateRangeWeekly.getText().toString());

                CTools.showDatePicker(view.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date newDate) {
                        tvStartDateRangeWeekly.setText(CTools.dateToString(newDate));
                    }
                });
            }
        });

        etEndAfterRangeWeekly = (EditText) getView().findViewById(R.id.etEndAfterRangeWeekly);
        etEndAfterRangeWeekly.setText(String.valueOf(getRecurrence().recurrenceRangeEndAfterXOccurrences));
        etEndAfterRangeWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YELCalculator(1).showCalculator(getActivity(), etEndAfterRangeWeekly.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        grWeeklyRange.select(R.id.rbDailyRange2Weekly);
                        etEndAfterRangeWeekly.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        tvEndByRangeWeekly = (TextView) getView().findViewById(R.id.tvEndByRangeWeekly);
        tvEndByRangeWeekly.setText(CTools.dateToString(getRecurrence().recurrenceRangeEndByDate));
        tvEndByRangeWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Date date = new Date();
                if (!tvEndByRangeWeekly.getText().toString().isEmpty())
                    date = CTools.stringToDate(tvEndByRangeWeekly.getText().toString());

                CTools.showDatePicker(view.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date newDate) {
                        grWeeklyRange.select(R.id.rbDailyRange3Weekly);
                        tvEndByRangeWeekly.setText(CTools.dateToString(newDate));
                    }
                });
            }
        });

        // As in the daily copy, these buttons start from recurrenceRangeSelection1 to 3 and are
        // read back only when weekly is the active pattern.
        rbDailyRange1Weekly = (RadioButton) getView().findViewById(R.id.rbDailyRange1Weekly);
        rbDailyRange1Weekly.setChecked(getRecurrence().recurrenceRangeSelection1);

        rbDailyRange2Weekly = (RadioButton) getView().findViewById(R.id.rbDailyRange2Weekly);
        rbDailyRange2Weekly.setChecked(getRecurrence().recurrenceRangeSelection2);

        rbDailyRange3Weekly = (RadioButton) getView().findViewById(R.id.rbDailyRange3Weekly);
        rbDailyRange3Weekly.setChecked(getRecurrence().recurrenceRangeSelection3);
    }

    /**
     * Monthly copy of the range section, read back by refreshValues only when pattern 3 is active.
     */
    private void initMonthlyRange() {
        // link checkboxes to its group since it have described onCheckChangedListener
        grMonthlyRange = new CGroupRadioButton(getView(), R.id.rbDailyRange1Monthly, R.id.rbDailyRange2Monthly, R.id.rbDailyRange3Monthly);

        tvStartDateRangeMonthly = (TextView) getView().findViewById(R.id.tvStartDateRangeMonthly);
        tvStartDateRangeMonthly.setText(CTools.dateToString(getRecurrence().recurrenceRangeStartDate));
        tvStartDateRangeMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Date date = new Date();
                if (!tvStartDateRangeMonthly.getText().toString().isEmpty())
                    date = CTools.stringToDate(tvStartDateRangeMonthly.getText().toString());

                CTools.showDatePicker(view.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date newDate) {
                        tvStartDateRangeMonthly.setText(CTools.dateToString(newDate));
                    }
                });
            }
        });

        etEndAfterRangeMonthly = (EditText) getView().findViewById(R.id.etEndAfterRangeMonthly);
        etEndAfterRangeMonthly.setText(String.valueOf(getRecurrence().recurrenceRangeEndAfterXOccurrences));
        etEndAfterRangeMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YELCalculator(1).showCalculator(getActivity(), etEndAfterRangeMonthly.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        grMonthlyRange.select(R.id.rbDailyRange2Monthly);
                        etEndAfterRangeMonthly.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        tvEndByRangeMonthly = (TextView) getView().findViewById(R.id.tvEndByRangeMonthly);
        tvEndByRangeMonthly.setText(CTools.dateToString(getRecurrence().recurrenceRangeEndByDate));
        tvEndByRangeMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Date date = new Date();
                if (!tvEndByRangeMonthly.getText().toString().isEmpty())
                    date = CTools.stringToDate(tvEndByRangeMonthly.getText().toString());

                CTools.showDatePicker(view.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date newDate) {
                        grMonthlyRange.select(R.id.rbDailyRange3Monthly);
                        tvEndByRangeMonthly.setText(CTools.dateToString(newDate));
                    }
                });
            }
        });

        rbDailyRange1Monthly = (RadioButton) getView().findViewById(R.id.rbDailyRange1Monthly);
        rbDailyRange1Monthly.setChecked(getRecurrence().recurrenceRangeSelection1);

        rbDailyRange2Monthly = (RadioButton) getView().findViewById(R.id.rbDailyRange2Monthly);
        rbDailyRange2Monthly.setChecked(getRecurrence().recurrenceRangeSelection2);

        rbDailyRange3Monthly = (RadioButton) getView().findViewById(R.id.rbDailyRange3Monthly);
        rbDailyRange3Monthly.setChecked(getRecurrence().recurrenceRangeSelection3);
    }

    /**
     * Yearly copy of the range section, read back only for pattern 4; its date and count fields
     * start from the same stored values as the other three copies.
     */
    private void initYearlyRange() {
        // link checkboxes to its group since it have described onCheckChangedListener
        grYearlyRange = new CGroupRadioButton(getView(), R.id.rbDailyRange1Yearly, R.id.rbDailyRange2Yearly, R.id.rbDailyRange3Yearly);

        tvStartDateRangeYearly = (TextView) getView().findViewById(R.id.tvStartDateRangeYearly);
        tvStartDateRangeYearly.setText(CTools.dateToString(getRecurrence().recurrenceRangeStartDate));
        tvStartDateRangeYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Date date = new Date();
                if (!tvStartDateRangeYearly.getText().toString().isEmpty())
                    date = CTools.stringToDate(tvStartDateRangeYearly.getText().toString());

                CTools.showDatePicker(view.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date newDate) {
                        tvStartDateRangeYearly.setText(CTools.dateToString(newDate));
                    }
                });
            }
        });

        etEndAfterRangeYearly = (EditText) getView().findViewById(R.id.etEndAfterRangeYearly);
        etEndAfterRangeYearly.setText(String.valueOf(getRecurrence().recurrenceRangeEndAfterXOccurrences));
        etEndAfterRangeYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YELCalculator(1).showCalculator(getActivity(), etEndAfterRangeYearly.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        grYearlyRange.select(R.id.rbDailyRange2Yearly);
                        etEndAfterRangeYearly.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        tvEndByRangeYearly = (TextView) getView().findViewById(R.id.tvEndByRangeYearly);
        tvEndByRangeYearly.setText(CTools.dateToString(getRecurrence().recurrenceRangeEndByDate));
        tvEndByRangeYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Date date = new Date();
                if (!tvEndByRangeYearly.getText().toString().isEmpty())
                    date = CTools.stringToDate(tvEndByRangeYearly.getText().toString());

                CTools.showDatePicker(view.getContext(), date, new CTools.OnDatePicker() {
                    @Override
                    public void onDateSelected(Date newDate) {
                        grYearlyRange.select(R.id.rbDailyRange3Yearly);
                        tvEndByRangeYearly.setText(CTools.dateToString(newDate));
                    }
                });
            }
        });

        rbDailyRange1Yearly = (RadioButton) getView().findViewById(R.id.rbDailyRange1Yearly);
        rbDailyRange1Yearly.setChecked(getRecurrence().recurrenceRangeSelection1);

        rbDailyRange2Yearly = (RadioButton) getView().findViewById(R.id.rbDailyRange2Yearly);
        rbDailyRange2Yearly.setChecked(getRecurrence().recurrenceRangeSelection2);

        rbDailyRange3Yearly = (RadioButton) getView().findViewById(R.id.rbDailyRange3Yearly);
        rbDailyRange3Yearly.setChecked(getRecurrence().recurrenceRangeSelection3);
    }

    /**
     * Sets up the weekly panel: the every-X-weeks field and one checkbox per weekday, each checked
     * from its own stored flag. The weekly panel has no radio group, so applying a calculator
     * value only changes the field text.
     */
    private void initWeekly() {
        etWeeklyRecurEveryXWeeksOn = (EditText) getView().findViewById(R.id.etWeeklyRecurEveryXWeeksOn);
        etWeeklyRecurEveryXWeeksOn.setText(String.valueOf(getRecurrence().recurrenceWeeklyEveryXWeeksValue));
        etWeeklyRecurEveryXWeeksOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YELCalculator(1).showCalculator(getActivity(), etWeeklyRecurEveryXWeeksOn.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        etWeeklyRecurEveryXWeeksOn.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        // The seven checkboxes are independent; refreshValues stores any combination, including
        // none checked, as it finds it.
        cbMonday = (CheckBox) getView().findViewById(R.id.cbMonday);
        cbMonday.setChecked(getRecurrence().recurrenceWeeklyOnMonday);

        cbTuesday = (CheckBox) getView().findViewById(R.id.cbTuesday);
        cbTuesday.setChecked(getRecurrence().recurrenceWeeklyOnTuesday);

        cbWednesday = (CheckBox) getView().findViewById(R.id.cbWednesday);
        cbWednesday.setChecked(getRecurrence().recurrenceWeeklyOnWednesday);

        cbThursday = (CheckBox) getView().findViewById(R.id.cbThursday);
        cbThursday.setChecked(getRecurrence().recurrenceWeeklyOnThursday);

        cbFriday = (CheckBox) getView().findViewById(R.id.cbFriday);
        cbFriday.setChecked(getRecurrence().recurrenceWeeklyOnFriday);

        cbSaturday = (CheckBox) getView().findViewById(R.id.cbSaturday);
        cbSaturday.setChecked(getRecurrence().recurrenceWeeklyOnSaturday);

        cbSunday = (CheckBox) getView().findViewById(R.id.cbSunday);
        cbSunday.setChecked(getRecurrence().recurrenceWeeklyOnSunday);
    }

    /**
     * Sets up the monthly panel with a two-option group. As shown by which option each callback
     * selects, option 1 owns etMonthlyDayX and etOfEveryXMonths, and option 2 owns tvTheXMonthly,
     * tvMonthlyWeekly and etOfEveryMonths, so editing any field of option 2 switches the group
     * away from option 1.
     */
    private void initMonthly() {
        grMonthly = new CGroupRadioButton(getView(), R.id.rbMonthly1, R.id.rbMonthly2);

        etMonthlyDayX = (EditText) getView().findViewById(R.id.etMonthlyDayX);
        etMonthlyDayX.setText(String.valueOf(getRecurrence().recurrenceMonthlyEveryXDay));
        etMonthlyDayX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YELCalculator(1).showCalculator(getActivity(), etMonthlyDayX.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        grMonthly.select(R.id.rbMonthly1);
                        etMonthlyDayX.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        etOfEveryXMonths = (EditText) getView().findViewById(R.id.etOfEveryXMonths);
        etOfEveryXMonths.setText(String.valueOf(getRecurrence().recurrenceMonthlyEveryXMonth));
        etOfEveryXMonths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YELCalculator(1).showCalculator(getActivity(), etOfEveryXMonths.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        grMonthly.select(R.id.rbMonthly1);
                        etOfEveryXMonths.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        tvTheXMonthly = (TextView) getView().findViewById(R.id.tvTheXMonthly);
        // CTools.getValueFromResourceArray turns the stored index into a label; refreshValues
        // reverses this with indexOfArray over the same MonthlyOccurrence array, so that array
        // must not contain duplicate entries.
        tvTheXMonthly.setText(CTools.getValueFromResourceArray(getView(), R.array.MonthlyOccurrence, getRecurrence().recurrenceMonthlyTheNthWeekday));
        tvTheXMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu callback gets the array and the chosen position; the label is set to
                // items[i], so its text stays an exact array entry that indexOfArray can find.
                CTools.showSelectionMenu(getView().getContext(), R.array.MonthlyOccurrence, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] items, int i) {
                        grMonthly.select(R.id.rbMonthly2);
                        tvTheXMonthly.setText(items[i]);
                    }
                });
            }
        });

        tvMonthlyWeekly = (TextView) getView().findViewById(R.id.tvMonthlyWeekly);
        // Same label-and-index round trip as above, over the MonthlyWeekday array.
        tvMonthlyWeekly.setText(CTools.getValueFromResourceArray(getView(), R.array.MonthlyWeekday, getRecurrence().recurrenceMonthlyOfXWeekday));
        tvMonthlyWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CTools.showSelectionMenu(getView().getContext(), R.array.MonthlyWeekday, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] items, int i) {
                        grMonthly.select(R.id.rbMonthly2);
                        tvMonthlyWeekly.setText(items[i]);
                    }
                });
            }
        });

        // etOfEveryXMonths and etOfEveryMonths each hold a month count, one per option; they map
        // to separate fields of the recurrence object and are read back independently.
        etOfEveryMonths = (EditText) getView().findViewById(R.id.etOfEveryMonths);
        etOfEveryMonths.setText(String.valueOf(getRecurrence().recurrenceMonthlyOfEveryXMonths));
        etOfEveryMonths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YELCalculator(1).showCalculator(getActivity(), etOfEveryMonths.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        grMonthly.select(R.id.rbMonthly2);
                        etOfEveryMonths.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        // Applied last, after the fields above have been filled; filling a field calls no select,
        // so the stored flags decide which option starts checked.
        rbMonthly1 = (RadioButton) getView().findViewById(R.id.rbMonthly1);
        rbMonthly1.setChecked(getRecurrence().recurrenceMonthlySelection1);

        rbMonthly2 = (RadioButton) getView().findViewById(R.id.rbMonthly2);
        rbMonthly2.setChecked(getRecurrence().recurrenceMonthlySelection2);
    }

    /**
     * Sets up the yearly panel: a recur-every-X-years field that selects no option, then option 1
     * with a month label and a day field, and option 2 with an nth-weekday label, a weekday label
     * and a month label. Each picker of options 1 and 2 checks the option its field belongs to.
     */
    private void initYearly() {
        grYearly = new CGroupRadioButton(getView(), R.id.rbYearly1, R.id.rbYearly2);

        etRecurEveryXYears = (EditText) getView().findViewById(R.id.etRecurEveryXYears);
        etRecurEveryXYears.setText(String.valueOf(getRecurrence().recurrenceYearlyRecurEveryXYears));
        etRecurEveryXYears.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YELCalculator(1).showCalculator(getActivity(), etRecurEveryXYears.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        etRecurEveryXYears.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        tvOnXMonthOfTheYear = (TextView) getView().findViewById(R.id.tvOnXMonthOfTheYear);
        // tvOnXMonthOfTheYear and tvOfMontyOfTheYear both use the YearlyMonths array, but each
        // stores its own index.
        tvOnXMonthOfTheYear.setText(CTools.getValueFromResourceArray(getView(), R.array.YearlyMonths, getRecurrence().recurrenceYearlyOnXMonth));
        tvOnXMonthOfTheYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CTools.showSelectionMenu(getView().getContext(), R.array.YearlyMonths, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] items, int i) {
                        grYearly.select(R.id.rbYearly1);
                        tvOnXMonthOfTheYear.setText(items[i]);
                    }
                });
            }
        });

        etOnXDayOfTheYear = (EditText) getView().findViewById(R.id.etOnXDayOfTheYear);
        etOnXDayOfTheYear.setText(String.valueOf(getRecurrence().recurrenceYearlyOnXDay));
        etOnXDayOfTheYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YELCalculator(1).showCalculator(getActivity(), etOnXDayOfTheYear.getText().toString(), new YELCalculator.OnCalculator() {
                    @Override
                    public void onApply(String value) {
                        grYearly.select(R.id.rbYearly1);
                        etOnXDayOfTheYear.setText(value);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        tvXForthNightlyInYear = (TextView) getView().findViewById(R.id.tvXForthNightlyInYear);
        // Reuses the monthly arrays MonthlyOccurrence and MonthlyWeekday for the yearly
        // nth-weekday choice, so edits to those arrays affect both panels.
        tvXForthNightlyInYear.setText(CTools.getValueFromResourceArray(getView(), R.array.MonthlyOccurrence, getRecurrence().recurrenceYearlyTheNthWeekday));
        tvXForthNightlyInYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CTools.showSelectionMenu(getView().getContext(), R.array.MonthlyOccurrence, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] items, int i) {
                        grYearly.select(R.id.rbYearly2);
                        tvXForthNightlyInYear.setText(items[i]);
                    }
                });
            }
        });

        tvXForthNightlyInMonthYear = (TextView) getView().findViewById(R.id.tvXForthNightlyInMonthYear);
        tvXForthNightlyInMonthYear.setText(CTools.getValueFromResourceArray(getView(), R.array.MonthlyWeekday, getRecurrence().recurrenceYearlyOfXWeekday));
        tvXForthNightlyInMonthYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CTools.showSelectionMenu(getView().getContext(), R.array.MonthlyWeekday, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] items, int i) {
                        grYearly.select(R.id.rbYearly2);
                        tvXForthNightlyInMonthYear.setText(items[i]);
                    }
                });
            }
        });

        tvOfMontyOfTheYear = (TextView) getView().findViewById(R.id.tvOfMontyOfTheYear);
        tvOfMontyOfTheYear.setText(CTools.getValueFromResourceArray(getView(), R.array.YearlyMonths, getRecurrence().recurrenceYearlyOfEveryXMonths));
        tvOfMontyOfTheYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CTools.showSelectionMenu(getView().getContext(), R.array.YearlyMonths, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] items, int i) {
                        grYearly.select(R.id.rbYearly2);
                        tvOfMontyOfTheYear.setText(items[i]);
                    }
                });
            }
        });

        // As in the monthly panel, the stored flags decide the starting option, because filling
        // the fields above selects nothing.
        rbYearly1 = (RadioButton) getView().findViewById(R.id.rbYearly1);
        rbYearly1.setChecked(getRecurrence().recurrenceYearlySelection1);

        rbYearly2 = (RadioButton) getView().findViewById(R.id.rbYearly2);
        rbYearly2.setChecked(getRecurrence().recurrenceYearlySelection2);
    }

    /**
     * Builds the page in a fixed order: first the pattern label and its menu, then every pattern
     * panel and every range section, and finally updateScreen to show the stored pattern. All
     * panels are filled whatever the active pattern is, so switching pattern in the menu shows
     * values already loaded from the recurrence object.
     */
    private void initialize(Bundle savedInstanceState) {

        tvRecurrencePattern = (TextView) getView().findViewById(R.id.tvRecurrencePattern);
        // Shows the label for the stored pattern index; updateScreen at the end sets the same text
        // again and flips to the matching panel.
        tvRecurrencePattern.setText(CTools.getValueFromResourceArray(getView(), R.array.RecurrencePattern, getRecurrence().recurrencePattern));
        tvRecurrencePattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing a pattern only changes the label and the displayed panel; the
                // recurrence object stays untouched until refreshValues maps the label back to an
                // index.
                CTools.showSelectionMenu(getView().getContext(), R.array.RecurrencePattern, new CTools.OnSelectionMenuResponse() {
                    @Override
                    public void onSelected(String[] items, int i) {
                        updateScreen(i);
                    }
                });
            }
        });

        initOneTimeOnly();
        initDaily();
        initWeekly();
        initMonthly();
        initYearly();

        // The range sections come after the pattern panels; each builds its own group before
        // applying the shared range flags.
        initDailyRange();
        initWeeklyRange();
        initMonthlyRange();
        initYearlyRange();

        // Has to run after tvRecurrencePattern is assigned above. The stored pattern must be a
        // valid index into the RecurrencePattern array, or the array access in updateScreen
        // throws.
        updateScreen(getRecurrence().recurrencePattern);

    }

    /**
     * Copies the widgets of the active pattern back into the recurrence object. Every widget is
     * first looked up again from the current view, so the fields refer to the hierarchy being
     * read. The pattern comes from the label text, and a single branch then writes that pattern's
     * values. Fields of the other patterns keep their previous stored values. The method is
     * public, so any caller has to make sure getView() is non-null.
     */
    public void refreshValues() {
        View view = getView();
        tvRecurrencePattern = (TextView) view.findViewById(R.id.tvRecurrencePattern);
        tvReminderDate = (TextView) view.findViewById(R.id.tvReminderDate);
        etDailyEveryXDays = (EditText) view.findViewById(R.id.etDailyEveryXDays);
        tvStartDateRangeDaily = (TextView) view.findViewById(R.id.tvStartDateRangeDaily);
        tvStartDateRangeWeekly = (TextView) view.findViewById(R.id.tvStartDateRangeWeekly);
        tvStartDateRangeMonthly = (TextView) view.findViewById(R.id.tvStartDateRangeMonthly);
        tvStartDateRangeYearly = (TextView) view.findViewById(R.id.tvStartDateRangeYearly);
        etEndAfterRangeDaily = (EditText) view.findViewById(R.id.etEndAfterRangeDaily);
        etEndAfterRangeWeekly = (EditText) view.findViewById(R.id.etEndAfterRangeWeekly);
        etEndAfterRangeMonthly = (EditText) view.findViewById(R.id.etEndAfterRangeMonthly);
        etEndAfterRangeYearly = (EditText) view.findViewById(R.id.etEndAfterRangeYearly);
        tvEndByRangeDaily = (TextView) view.findViewById(R.id.tvEndByRangeDaily);
        tvEndByRangeWeekly = (TextView) view.findViewById(R.id.tvEndByRangeWeekly);
        tvEndByRangeMonthly = (TextView) view.findViewById(R.id.tvEndByRangeMonthly);
        tvEndByRangeYearly = (TextView) view.findViewById(R.id.tvEndByRangeYearly);
        etWeeklyRecurEveryXWeeksOn = (EditText) view.findViewById(R.id.etWeeklyRecurEveryXWeeksOn);
        etMonthlyDayX = (EditText) view.findViewById(R.id.etMonthlyDayX);
        etOfEveryXMonths = (EditText) view.findViewById(R.id.etOfEveryXMonths);
        tvTheXMonthly = (TextView) view.findViewById(R.id.tvTheXMonthly);
        tvMonthlyWeekly = (TextView) view.findViewById(R.id.tvMonthlyWeekly);
        etOfEveryMonths = (EditText) view.findViewById(R.id.etOfEveryMonths);
        etRecurEveryXYears = (EditText) view.findViewById(R.id.etRecurEveryXYears);
        tvOnXMonthOfTheYear = (TextView) view.findViewById(R.id.tvOnXMonthOfTheYear);
        etOnXDayOfTheYear = (EditText) view.findViewById(R.id.etOnXDayOfTheYear);
        tvXForthNightlyInYear = (TextView) view.findViewById(R.id.tvXForthNightlyInYear);
        tvXForthNightlyInMonthYear = (TextView) view.findViewById(R.id.tvXForthNightlyInMonthYear);
        tvOfMontyOfTheYear = (TextView) view.findViewById(R.id.tvOfMontyOfTheYear);
        rbDaily1 = (RadioButton) view.findViewById(R.id.rbDaily1);
        rbDaily2 = (RadioButton) view.findViewById(R.id.rbDaily2);
        rbDailyRange1Daily = (RadioButton) view.findViewById(R.id.rbDailyRange1Daily);
        rbDailyRange2Daily = (RadioButton) view.findViewById(R.id.rbDailyRange2Daily);
        rbDailyRange3Daily = (RadioButton) view.findViewById(R.id.rbDailyRange3Daily);
        rbDailyRange1Weekly = (RadioButton) view.findViewById(R.id.rbDailyRange1Weekly);
        rbDailyRange2Weekly = (RadioButton) view.findViewById(R.id.rbDailyRange2Weekly);
        rbDailyRange3Weekly = (RadioButton) view.findViewById(R.id.rbDailyRange3Weekly);
        rbDailyRange1Monthly = (RadioButton) view.findViewById(R.id.rbDailyRange1Monthly);
        rbDailyRange2Monthly = (RadioButton) view.findViewById(R.id.rbDailyRange2Monthly);
        rbDailyRange3Monthly = (RadioButton) view.findViewById(R.id.rbDailyRange3Monthly);
        rbDailyRange1Yearly = (RadioButton) view.findViewById(R.id.rbDailyRange1Yearly);
        rbDailyRange2Yearly = (RadioButton) view.findViewById(R.id.rbDailyRange2Yearly);
        rbDailyRange3Yearly = (RadioButton) view.findViewById(R.id.rbDailyRange3Yearly);
        cbMonday = (CheckBox) view.findViewById(R.id.cbMonday);
        cbTuesday = (CheckBox) view.findViewById(R.id.cbTuesday);
        cbWednesday = (CheckBox) view.findViewById(R.id.cbWednesday);
        cbThursday = (CheckBox) view.findViewById(R.id.cbThursday);
        cbFriday = (CheckBox) view.findViewById(R.id.cbFriday);
        cbSaturday = (CheckBox) view.findViewById(R.id.cbSaturday);
        cbSunday = (CheckBox) view.findViewById(R.id.cbSunday);
        rbMonthly1 = (RadioButton) view.findViewById(R.id.rbMonthly1);
        rbMonthly2 = (RadioButton) view.findViewById(R.id.rbMonthly2);
        rbYearly1 = (RadioButton) view.findViewById(R.id.rbYearly1);
        rbYearly2 = (RadioButton) view.findViewById(R.id.rbYearly2);

        // Maps the shown label back to its index: the label at position 3 of RecurrencePattern
        // gives 3 and runs the monthly branch below, while a label not found in the array gives -1
        // and runs no branch.
        getRecurrence().recurrencePattern = indexOfRecurrencePattern(tvRecurrencePattern.getText().toString());

        int pattern = getRecurrence().recurrencePattern;
        if (pattern == 0) {// oneTimeOnly
            // Only the one-time date is written; the range and other pattern fields keep their
            // stored values.
            getRecurrence().reminderDate = CTools.stringToDate(tvReminderDate.getText().toString());
        } else if (pattern == 1) {// Daily

            getRecurrence().recurrenceDailySelection1 = rbDaily1.isChecked();
            getRecurrence().recurrenceDailySelection2 = rbDaily2.isChecked();

            // parseInt needs the field text to be a plain integer; empty or non-numeric text
            // throws NumberFormatException and stops the copy, and the fields already written keep
            // their new values.
            getRecurrence().recurrenceDailyEveryXDaysValue = Integer.parseInt(etDailyEveryXDays.getText().toString());

            // The three range flags come from this pattern's own copy of the range buttons, not
            // from the other panels.
            getRecurrence().recurrenceRangeSelection1 = rbDailyRange1Daily.isChecked();
            getRecurrence().recurrenceRangeSelection2 = rbDailyRange2Daily.isChecked();
            getRecurrence().recurrenceRangeSelection3 = rbDailyRange3Daily.isChecked();

            // The date labels must hold text in the form CTools.dateToString wrote it, so that
            // CTools.stringToDate can parse it back.
            getRecurrence().recurrenceRangeStartDate = CTools.stringToDate(tvStartDateRangeDaily.getText().toString());
            getRecurrence().recurrenceRangeEndAfterXOccurrences = Integer.parseInt(etEndAfterRangeDaily.getText().toString());
            getRecurrence().recurrenceRangeEndByDate = CTools.stringToDate(tvEndByRangeDaily.getText().toString());

        } else if (pattern == 2) {//weekly

            // Integer.valueOf here and parseInt elsewhere both reject non-integer text with
            // NumberFormatException.
            getRecurrence().recurrenceWeeklyEveryXWeeksValue = Integer.valueOf(etWeeklyRecurEveryXWeeksOn.getText().toString());

            getRecurrence().recurrenceWeeklyOnMonday = cbMonday.isChecked();
            getRecurrence().recurrenceWeeklyOnTuesday = cbTuesday.isChecked();
            getRecurrence().recurrenceWeeklyOnWednesday = cbWednesday.isChecked();
            getRecurrence().recurrenceWeeklyOnThursday = cbThursday.isChecked();
            getRecurrence().recurrenceWeeklyOnFriday = cbFriday.isChecked();
            getRecurrence().recurrenceWeeklyOnSaturday = cbSaturday.isChecked();
            getRecurrence().recurrenceWeeklyOnSunday = cbSunday.isChecked();

            getRecurrence().recurrenceRangeSelection1 = rbDailyRange1Weekly.isChecked();
            getRecurrence().recurrenceRangeSelection2 = rbDailyRange2Weekly.isChecked();
            getRecurrence().recurrenceRangeSelection3 = rbDailyRange3Weekly.isChecked();

            getRecurrence().recurrenceRangeStartDate = CTools.stringToDate(tvStartDateRangeWeekly.getText().toString());
            getRecurrence().recurrenceRangeEndAfterXOccurrences = Integer.parseInt(etEndAfterRangeWeekly.getText().toString());
            getRecurrence().recurrenceRangeEndByDate = CTools.stringToDate(tvEndByRangeWeekly.getText().toString());

        } else if (pattern == 3) {//monthly

            getRecurrence().recurrenceMonthlyEveryXDay = Integer.valueOf(etMonthlyDayX.getText().toString());
            getRecurrence().recurrenceMonthlyEveryXMonth = Integer.valueOf(etOfEveryXMonths.getText().toString());
            // Labels are mapped back to array positions; indexOfArray gives -1 for text that is
            // not an entry of the array.
            getRecurrence().recurrenceMonthlyTheNthWeekday = indexOfArray(R.array.MonthlyOccurrence, tvTheXMonthly.getText().toString());
            getRecurrence().recurrenceMonthlyOfXWeekday = indexOfArray(R.array.MonthlyWeekday, tvMonthlyWeekly.getText().toString());
            getRecurrence().recurrenceMonthlyOfEveryXMonths = Integer.parseInt(etOfEveryMonths.getText().toString());

            getRecurrence().recurrenceMonthlySelection1 = rbMonthly1.isChecked();
            getRecurrence().recurrenceMonthlySelection2 = rbMonthly2.isChecked();

            getRecurrence().recurrenceRangeSelection1 = rbDailyRange1Monthly.isChecked();
            getRecurrence().recurrenceRangeSelection2 = rbDailyRange2Monthly.isChecked();
            getRecurrence().recurrenceRangeSelection3 = rbDailyRange3Monthly.isChecked();

            getRecurrence().recurrenceRangeStartDate = CTools.stringToDate(tvStartDateRangeMonthly.getText().toString());
            getRecurrence().recurrenceRangeEndAfterXOccurrences = Integer.parseInt(etEndAfterRangeMonthly.getText().toString());
            getRecurrence().recurrenceRangeEndByDate = CTools.stringToDate(tvEndByRangeMonthly.getText().toString());

        } else if (pattern == 4) {// Yearly

            getRecurrence().recurrenceYearlySelection1 = rbYearly1.isChecked();
            getRecurrence().recurrenceYearlySelection2 = rbYearly2.isChecked();

            getRecurrence().recurrenceYearlyRecurEveryXYears = Integer.valueOf(etRecurEveryXYears.getText().toString());
            // Both month labels map through YearlyMonths, while the nth-weekday and weekday labels
            // map through the monthly arrays they were filled from.
            getRecurrence().recurrenceYearlyOnXMonth = indexOfArray(R.array.YearlyMonths, tvOnXMonthOfTheYear.getText().toString());
            getRecurrence().recurrenceYearlyOnXDay = Integer.valueOf(etOnXDayOfTheYear.getText().toString());
            getRecurrence().recurrenceYearlyTheNthWeekday = indexOfArray(R.array.MonthlyOccurrence, tvXForthNightlyInYear.getText().toString());
            getRecurrence().recurrenceYearlyOfXWeekday = indexOfArray(R.array.MonthlyWeekday, tvXForthNightlyInMonthYear.getText().toString());
            getRecurrence().recurrenceYearlyOfEveryXMonths = indexOfArray(R.array.YearlyMonths, tvOfMontyOfTheYear.getText().toString());

            getRecurrence().recurrenceRangeSelection1 = rbDailyRange1Yearly.isChecked();
            getRecurrence().recurrenceRangeSelection2 = rbDailyRange2Yearly.isChecked();
            getRecurrence().recurrenceRangeSelection3 = rbDailyRange3Yearly.isChecked();

            // Last range copy: the stored range is taken from the yearly widgets, matching what
            // the yearly panel showed.
            getRecurrence().recurrenceRangeStartDate = CTools.stringToDate(tvStartDateRangeYearly.getText().toString());
            getRecurrence().recurrenceRangeEndAfterXOccurrences = Integer.parseInt(etEndAfterRangeYearly.getText().toString());
            getRecurrence().recurrenceRangeEndByDate = CTools.stringToDate(tvEndByRangeYearly.getText().toString());

        }
    }

    /**
     * Saves the page when it is reported as no longer visible to the user. isResumed() is checked
     * so refreshValues runs only once the view has been created and initialized; a hint that
     * arrives before that, or one saying the page is visible, changes nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && isResumed()) {
            refreshValues();
        }
    }

}
