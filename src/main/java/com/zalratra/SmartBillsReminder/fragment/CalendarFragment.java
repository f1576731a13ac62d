/*
 * Draws one month grid for a pager page and shows which days have reminders. initCalendar derives
 * the month from BillsOverviewFragment's mDate plus this page's offset, then setupCalendar runs an
 * async task. On the UI thread, onPreExecute computes the first-weekday offset and the month
 * length and collects the 42 cell views. The background step loads that month's reminders.
 * onPostExecute fills each day cell with a number image, marks the current date, and wires clicks
 * that save the day, reload the parent's list and recolour the grid. updateCalendarDisplay paints
 * cells with reminders and outlines the selected day. The previous and next buttons move the
 * parent's pager.
 */
package com.zalratra.SmartBillsReminder.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.classes.CBillsReminder;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarFragment extends SmartBillsReminderFragment {
    /**
     * Argument key for the 1-based page number that CalendarPagerAdapter sets.
     */
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_DEFAULT_DATE = "defaultDate";

    // The selected day
    private long selectedDay;

    public CalendarFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize(savedInstanceState);
    }

    /**
     * Compares only the day-of-month of each reminder's due date, ignoring month and year, so the
     * caller's list is expected to hold one month's reminders. Returns false for an empty list.
     */
    private boolean isDayHasAReminder(ArrayList<Reminder> reminders, int day) {
        for (int i = 0; i < reminders.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(reminders.get(i).dueDateTime);
            int value = calendar.get(Calendar.DATE);
            if (value == day) {
                return true;
            }
        }
        return false;
    }

    public boolean isFragmentUIActive() {
        // True only while the fragment is attached and not being detached or removed.
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * The task runs in three phases: onPreExecute and onPostExecute share the anonymous task's
     * fields, and onDoInBackground runs between them. date is the first moment of interest in the
     * month this page shows.
     */
    private void setupCalendar(final Date date) {

        YELAsyncTasks.executeSimpleAsyncTask(getActivity(), "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {
            // The field initialisers run when the task object is built on the calling thread, so
            // option and defaultType are read from resources and config before the task starts.
            ArrayList<Cell> cells = new ArrayList<Cell>();
            Calendar cal, now;
            Date firstDateOfWeek, lastDateOfWeek;
            String[] option = getResources().getStringArray(R.array.AccountType);
            int startWeek;
            int lastDay;
            int defaultType = getConfig().GetInteger("defaultType", 0);
            ArrayList<Reminder> reminders;

            @Override
            public void onPreExecute() {
                // Today at midnight, so that equals can match the per-day Calendars below, which
                // are cleared the same way.
                now = Calendar.getInstance();
                now.setTime(new Date());
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                //
                cal = Calendar.getInstance();
                cal.setTime(date);
                // Moving to day 1 makes the next two reads describe the month as a whole.
                cal.set(Calendar.DATE, 1);

                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this gives the index of the
                // first filled cell in a Sunday-first grid. For a month starting on Wednesday, 4 -
                // 1 = 3, so cells 0 to 2 stay blank.
                startWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
                // The number of days to place, for example 30 for a 30-day month.
                lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

                cal = Calendar.getInstance();
                cal.setTime(date);
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                firstDateOfWeek = cal.getTime();
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                lastDateOfWeek = cal.getTime();

                TextView tvMonth = (TextView) getView().findViewById(R.id.tvMonth);
                tvMonth.setText(CTools.getMonthString(date) + " " + CTools.getYearString(date));

                // 42 cells form 6 rows of 7, enough for a 31-day month that starts in the last
                // column (6 + 31 = 37 cells).
                cells.add(new Cell(R.id.rlBack1));
                cells.add(new Cell(R.id.rlBack2));
                cells.add(new Cell(R.id.rlBack3));
                cells.add(new Cell(R.id.rlBack4));
                cells.add(new Cell(R.id.rlBack5));
                cells.add(new Cell(R.id.rlBack6));
                cells.add(new Cell(R.id.rlBack7));

                cells.add(new Cell(R.id.rlBack8));
                cells.add(new Cell(R.id.rlBack9));
                cells.add(new Cell(R.id.rlBack10));
                cells.add(new Cell(R.id.rlBack11));
                cells.add(new Cell(R.id.rlBack12));
                cells.add(new Cell(R.id.rlBack13));
                cells.add(new Cell(R.id.rlBack14));

                cells.add(new Cell(R.id.rlBack15));
                cells.add(new Cell(R.id.rlBack16));
                cells.add(new Cell(R.id.rlBack17));
                cells.add(new Cell(R.id.rlBack18));
                cells.add(new Cell(R.id.rlBack19));
                cells.add(new Cell(R.id.rlBack20));
                cells.add(new Cell(R.id.rlBack21));

                cells.add(new Cell(R.id.rlBack22));
                cells.add(new Cell(R.id.rlBack23));
                cells.add(new Cell(R.id.rlBack24));
                cells.add(new Cell(R.id.rlBack25));
                cells.add(new Cell(R.id.rlBack26));
                cells.add(new Cell(R.id.rlBack27));
                cells.add(new Cell(R.id.rlBack28));

                cells.add(new Cell(R.id.rlBack29));
                cells.add(new Cell(R.id.rlBack30));
                cells.add(new Cell(R.id.rlBack31));
                cells.add(new Cell(R.id.rlBack32));
                cells.add(new Cell(R.id.rlBack33));
                cells.add(new Cell(R.id.rlBack34));
                cells.add(new Cell(R.id.rlBack35));

                cells.add(new Cell(R.id.rlBack36));
                cells.add(new Cell(R.id.rlBack37));
                cells.add(new Cell(R.id.rlBack38));
                cells.add(new Cell(R.id.rlBack39));
                cells.add(new Cell(R.id.rlBack40));
                cells.add(new Cell(R.id.rlBack41));
                cells.add(new Cell(R.id.rlBack42));
            }

            @Override
            public String onDoInBackground(String... pArgs) {
                int typeOfDisplay = getConfig().GetInteger("defaultFilter", 0);
                String category = getConfig().GetString("defaultCategory", null);
                int status = getConfig().GetInteger("defaultDisplay", 0);

                // option is the AccountType string array, and defaultType selects the account type
                // whose reminders are fetched for this month.
                reminders = getReminderDataAccess().getRemindersForThisMonth(option[defaultType], date, typeOfDisplay, status, category);
                return null;
            }

            // Replaces the cell background with a rounded shape in the given colour, outlined with
            // a 5px red stroke only when selected, and tints every ImageView child (the day
            // number) with textcolor. Before Jelly Bean, only setBackgroundDrawable exists.
            private void SetSelectedDay(Cell cell, int background, int textcolor, boolean selected) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(background);
                if (selected == true) {
                    gd.setStroke(5, Color.RED);
                } else {
                    gd.setStroke(0, Color.RED);
                }
                gd.setCornerRadius(15);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    cell.rlBack.setBackgroundDrawable(gd);
                } else {
                    cell.rlBack.setBackground(gd);
                }
                for (int i = 0; i < cell.rlBack.getChildCount(); i++) {
                    if (cell.rlBack.getChildAt(i) instanceof ImageView) {
                        ((ImageView) (cell.rlBack.getChildAt(i))).setColorFilter(textcolor);
                    }
                }
            }

            @Override
            public void onPostExecute(String pResult) {
                // The page may have been swiped away or left while its reminders loaded
                if (getView() == null) {
                    return;
                }
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .displayer(new SimpleBitmapDisplayer())
                        .build();

                // Reloaded on each draw so that a day picked on another page is honoured. The
                // default of 0 matches no cell.
                selectedDay = getConfig().GetLong("defaultCalendarDate", 0L);

                // The day counter advances only for cells at or after startWeek and stops at
                // lastDay. With startWeek 3 and lastDay 30, cells 3 to 32 get days 1 to 30, and
                // cells 0 to 2 and 33 to 41 stay blank.
                int day = 0;
                for (int idx = 0; idx < cells.size(); idx++) {
                    final Cell cell = cells.get(idx);

                    // Every cell is reset first, so blank cells lose any earlier styling.
                    cell.rlBack.setBackgroundColor(Color.WHITE);
                    cell.rlBack.setPadding(0, 0, 0, 0);
                    if (idx >= startWeek && day < lastDay) {
                        day++;
                        // This cell's date at midnight. It is final because the click listener
                        // below captures it.
                        final Calendar today = Calendar.getInstance();
                        today.setTime(date);
                        today.set(Calendar.HOUR_OF_DAY, 0);
                        today.set(Calendar.MINUTE, 0);
                        today.set(Calendar.SECOND, 0);
                        today.set(Calendar.MILLISECOND, 0);
                        today.set(Calendar.DATE, day);
                        // Ends the whole pass, leaving the remaining cells unfilled and skipping
                        // the colouring call.
                        if (getView().getContext() == null) {
                            return;
                        }

                        ImageView imageView = new ImageView(getView().getContext());
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        int resId = getDaysResource(day);
                        // getDaysResource returns -1 only outside 1 to 31, which the day counter
                        // never reaches.
                        if (resId != -1) {
                            if (getImageLoader() != null) {
                                getImageLoader().displayImage("drawable://" + resId, imageView, options);
                            }
                        }

                        // The current date's cell stacks the number image (weight 1, filling the
                        // space) above the today marker, inside a vertical LinearLayout.
                        if (today.getTime().equals(now.getTime())) {
                            LinearLayout linearLayout = new LinearLayout(getView().getContext());
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            linearLayout.setOrientation(LinearLayout.VERTICAL);

                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            params1.weight = 1;
                            imageView.setLayoutParams(params1);

                            ImageView imageView1 = new ImageView(getView().getContext());
                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params2.weight = 0;
                            params2.gravity = Gravity.CENTER;
                            imageView1.setAdjustViewBounds(true);
                            imageView1.setLayoutParams(params2);
                            imageView1.setImageResource(R.drawable.today);
                            imageView1.setPadding(5, 0, 5, 5);

                            linearLayout.addView(imageView);
                            linearLayout.addView(imageView1);

                            cell.rlBack.addView(linearLayout);
                        } else {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            // Every other day holds the number image alone.
                            cell.rlBack.addView(imageView);
                        }

                        cell.rlBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The day is stored as a midnight timestamp. Saving it lets other
                                // pages outline it and lets the parent read it as mDate on its
                                // next start. The parent then reloads the list for this day, and
                                // the grid is recoloured.
                                selectedDay = today.getTime().getTime();
                                getConfig().SetSettings("defaultCalendarDate", selectedDay);
                                BillsOverviewFragment.getInstance().refreshDisplay(today.getTime());
                                updateCalendarDisplay();
                            }
                        });
                    } else {
                        // Blank cells ignore taps.
                        cell.rlBack.setOnClickListener(null);
                    }
                }
                // The first colouring pass, once every cell holds its image.
                updateCalendarDisplay();
            }

            // Walks the cells with the same startWeek and lastDay rule as onPostExecute, so the
            // two loops must stay in step. Later SetSelectedDay calls override earlier ones: a
            // plain grey cell first, then the reminder colour, then the current date, then the
            // outline for the selected day.
            private void updateCalendarDisplay() {
                int day = 0;
                for (int idx = 0; idx < cells.size(); idx++) {
                    final Cell cell = cells.get(idx);
                    cell.rlBack.setPadding(0, 0, 0, 0);
                    if (idx >= startWeek && day < lastDay) {
                        day++;
                        Calendar today = Calendar.getInstance();
                        today.setTime(date);
                        today.set(Calendar.HOUR_OF_DAY, 0);
                        today.set(Calendar.MINUTE, 0);
                        today.set(Calendar.SECOND, 0);
                        today.set(Calendar.MILLISECOND, 0);
                        today.set(Calendar.DATE, day);
                        if (getView().getContext() == null) {
                            return;
                        }
                        int textColor = Color.parseColor("#888888");
                        int dayColor = -1;

                        SetSelectedDay(cell, Color.WHITE, textColor, false);
                        if (isDayHasAReminder(reminders, day)) {
                            // The colour comes from CBillsReminder for this date, and the text
                            // turns white to contrast with it.
                            dayColor = CBillsReminder.getColor(getView(), today.getTime());
                            SetSelectedDay(cell, dayColor, Color.WHITE, false);
                            textColor = Color.WHITE;
                        }

                        if (today.getTime().equals(now.getTime())) {
                            // When today has no reminder, dayColor is still -1, i.e. 0xFFFFFFFF,
                            // opaque white.
                            SetSelectedDay(cell, dayColor, textColor, false);
                        }

                        // An exact millisecond match is required, so only a midnight timestamp
                        // stored by a cell click can outline a cell.
                        if (today.getTime().equals(new Date(selectedDay))) {
                            SetSelectedDay(cell, dayColor, textColor, true);
                        }
                    }
                }
            }

        });
    }

    /**
     * The month offset is page - MAX_THRESHOLD - 1. Page 26 gives 0, which is mDate's month, and
     * page 1 gives -25. Calendar.add carries the offset across year boundaries.
     */
    private void initCalendar() {
        Bundle args = getArguments();
        Date date = BillsOverviewFragment.getInstance().mDate;
        if (date == null) {
            date = new Date();
        }
        int page = args.getInt(CalendarFragment.EXTRA_PAGE);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.add(Calendar.MONTH, page - BillsOverviewFragment.MAX_THRESHOLD - 1);

        setupCalendar(cal.getTime());
    }

    /**
     * Both arrows delegate to the parent's pager, so pressing an arrow swaps whole pages rather
     * than redrawing this one.
     */
    private void initialize(Bundle savedInstanceState) {
        // Find previous button
        ImageView ibPrev = (ImageView) getView().findViewById(R.id.ivPrev);
        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillsOverviewFragment.getInstance().previousPage();
            }
        });

        // Find next button
        ImageView ibNext = (ImageView) getView().findViewById(R.id.ivNext);
        ibNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillsOverviewFragment.getInstance().nextPage();
            }
        });

        initCalendar();
    }

    /**
     * Maps a day of month from 1 to 31 to its number drawable and returns -1 for any other value.
     */
    private int getDaysResource(int day) {
        switch (day) {
            case 1:
                return R.drawable.no1;
            case 2:
                return R.drawable.no2;
            case 3:
                return R.drawable.no3;
            case 4:
                return R.drawable.no4;
            case 5:
                return R.drawable.no5;
            case 6:
                return R.drawable.no6;
            case 7:
                return R.drawable.no7;
            case 8:
                return R.drawable.no8;
            case 9:
                return R.drawable.no9;
            case 10:
                return R.drawable.no10;
            case 11:
                return R.drawable.no11;
            case 12:
                return R.drawable.no12;
            case 13:
                return R.drawable.no13;
            case 14:
                return R.drawable.no14;
            case 15:
                return R.drawable.no15;
            case 16:
                return R.drawable.no16;
            case 17:
                return R.drawable.no17;
            case 18:
                return R.drawable.no18;
            case 19:
                return R.drawable.no19;
            case 20:
                return R.drawable.no20;
            case 21:
                return R.drawable.no21;
            case 22:
                return R.drawable.no22;
            case 23:
                return R.drawable.no23;
            case 24:
                return R.drawable.no24;
            case 25:
                return R.drawable.no25;
            case 26:
                return R.drawable.no26;
            case 27:
                return R.drawable.no27;
            case 28:
                return R.drawable.no28;
            case 29:
                return R.drawable.no29;
            case 30:
                return R.drawable.no30;
            case 31:
                return R.drawable.no31;
        }
        return -1;
    }

    /**
     * Wraps one grid cell's RelativeLayout, looked up in this fragment's view. It can only be
     * built once the view exists, as in onPreExecute.
     */
    private class Cell {
        public RelativeLayout rlBack;

        public Cell(int id) {
            rlBack = (RelativeLayout) getView().findViewById(id);
        }
    }
}
