/*
 * Shows the log records of one day whose tags match keyTemplate, in a list that has an empty
 * state, and lets the user step to the nearest earlier or later day that has records. Every redraw
 * goes through showDate. It loads the day's records into the list shared with the adapter, sets
 * the title, looks up the neighbouring days, and updates the buttons and the scroll position.
 * onCreate opens today, scrolled to the end when the "btom" extra is true. An "updateSclHst"
 * broadcast redraws today, scrolled to the end.
 */
package com.renrono.hotspottethering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.accessibility.AdActivity;
import app.accessibility.AppUtils;
import app.accessibility.LogStore;
import app.accessibility.LogStore.LogFilter;
import app.accessibility.LogStore.LogRecord;
import app.accessibility.ScheduleHistoryAdapter;
import app.accessibility.ScheduleRule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleHistoryActivity extends AdActivity {

    public TextView titleText;
    public Button previousButton, nextButton;
    public ListView listView;
    public ViewGroup emptyLayer;

    /**
     * The adapter is given this exact list, so showDate refills it in place and never replaces it.
     */
    public List<LogRecord> entries = new ArrayList<>();
    public ScheduleHistoryAdapter adapter;

    /**
     * previousDate and nextDate hold the timestamp of the nearest record before and after
     * currentDate. Each is null when no such record exists, and its button is then hidden.
     */
    public Date currentDate, previousDate, nextDate;
    public boolean loading;

    /**
     * A redraw of the same day only refreshes the entries and skips the title and neighbour
     * lookups. loading blocks showNext and showPrevious while this runs. scrollToEnd scrolls to the end.
     */
    public final void showDate(final Date date, boolean scrollToEnd) {
        loading = true;
        final boolean sameDay;
        if (currentDate != null) {
            final long currentDay = AppUtils.startOfDay(currentDate)
                    , newDay = AppUtils.startOfDay(date);
            // Both values are starts of day, so dividing by 86 400 000 ms and rounding gives whole
            // days, also across a 23- or 25-hour day. Yesterday versus today gives -1.
            int dateDiff = (int) Math.round((newDay - currentDay) / (24 * 3600 * 1000.0));
            sameDay = dateDiff == 0;
        } else {
            sameDay = false;
        }
        currentDate = date;
        // Built from keyTemplate and narrowed to the span from this day's start to its end.
        final LogFilter filter = new LogFilter(keyTemplate);
        filter.fromTime = AppUtils.startOfDay(currentDate);
        filter.toTime = AppUtils.endOfDay(currentDate);
        final List<LogRecord> records = LogStore.filter(filter);
        {
            // Clearing and refilling the list the adapter holds is what makes notifyDataSetChanged
            // show the new records. Assigning a new list to the field would leave the adapter on
            // the old one.
            entries.clear();
            entries.addAll(records);
        }
        if (!sameDay) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);

            final long today = AppUtils.startOfDay(new Date())
                    , day = AppUtils.startOfDay(date);
            // Compared with today, not with currentDate. Only a difference of zero matters, and it
            // selects the "today" title.
            final int dateDiff = (int) Math.round((day - today) / (1000 * 24 * 3600.0));

            final boolean isToday = dateDiff == 0;
            final int titleRes = isToday
                    ? R.string.txt_scheduleHistory_titleToday
                    : R.string.txt_scheduleHistory_title;
            // fromCalendarDay may give null, and the weekday label is then left empty.
            final ScheduleRule.Weekday weekday
                    = ScheduleRule.Weekday.fromCalendarDay(calendar.get(Calendar.DAY_OF_WEEK));
            String title = getString(titleRes
                    , new SimpleDateFormat("yyyy/MM/dd").format(currentDate)
                    , weekday == null ? "" : getString(weekday.labelRes)
            );

            titleText.setText(title);
        }
        // On a same-day redraw both lookups are skipped, so the buttons and the neighbour dates
        // keep their earlier values.
        final LogFilter prevFilter = sameDay ? null : new LogFilter(keyTemplate);
        if (prevFilter != null) {
            prevFilter.fromTime = 0;
            // One millisecond before the start of this day is the end of the day before.
            prevFilter.toTime = AppUtils.startOfDay(date) - 1;
            final List<LogRecord> prevRecords = LogStore.filter(prevFilter);
            if (prevRecords.size() > 0) {
                // The last record returned before this day provides previousDate.
                final LogRecord r = prevRecords.get(prevRecords.size() - 1);
                previousDate = new Date(r.timeStamp);
                previousButton.setVisibility(View.VISIBLE);
            } else {
                previousDate = null;
                previousButton.setVisibility(View.GONE);
            }
        }

        {
            final LogFilter nxtFilter = sameDay ? null : new LogFilter(keyTemplate);
            if (nxtFilter != null) {
                // toTime is set to 0 while fromTime is one millisecond past this day's end. The
                // first record returned provides nextDate.
                nxtFilter.toTime = 0;
                nxtFilter.fromTime = AppUtils.endOfDay(date) + 1;
                final List<LogRecord> nxtRecords = LogStore.filter(nxtFilter);
                if (nxtRecords.size() > 0) {
                    final LogRecord r = nxtRecords.get(0);
                    nextDate = new Date(r.timeStamp);
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextDate = null;
                    nextButton.setVisibility(View.GONE);
                }
            }
        }

        adapter.notifyDataSetChanged();

        if (entries.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyLayer.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayer.setVisibility(View.GONE);
            if (scrollToEnd) {
                // Selecting the position equal to the item count scrolls the list to its last row.
                listView.setSelection(entries.size());
            } else if (!sameDay) {
                // A new day opens at the top. A same-day refresh without scrollToEnd keeps its scroll
                // position.
                listView.setSelection(0);
            }
        }

        loading = false;
    }

    public void showNext(View view) {
        // Does nothing while a redraw is running, or when no later day has records.
        if (!loading && nextDate != null) {
            showDate(nextDate, false);
        }
    }

    public void showPrevious(View view) {
        if (!loading && previousDate != null) {
            showDate(previousDate, false);
        }
    }

    public void setMode(View view) {

    }

    public void close(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_history);

        titleText = (TextView) findViewById(R.id.scheduleHistory_titleTxt);
        previousButton = (Button) findViewById(R.id.scheduleHistory_titleBtn_left);
        nextButton = (Button) findViewById(R.id.scheduleHistory_titleBtn_right);
        listView = (ListView) findViewById(R.id.scheduleHistory_list);
        emptyLayer = (ViewGroup) findViewById(R.id.scheduleHistory_emptyLayer);

        adapter = new ScheduleHistoryAdapter(ScheduleHistoryActivity.this
                , R.layout.schedule_historylist_item, entries);

        listView.setAdapter(adapter);


        final IntentFilter filter = new IntentFilter();
        filter.addAction("updateSclHst");
        // The receiver is assigned by a field initializer that runs before onCreate, so it is
        // never null here. It stays registered until onDestroy.
        registerReceiver(receiver, filter);

        showDate(new Date(), getIntent().getBooleanExtra("btom", false));
        loadBanner((LinearLayout) findViewById(R.id.scheduleHistory_adLayer1)
                , (LinearLayout) findViewById(R.id.scheduleHistory_adLayer2)
                , findViewById(R.id.scheduleHistory_main)
        );
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDate(new Date(), true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The field is set to null after unregistering, so the receiver is unregistered only once.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * The tag set shared by every filter built in showDate. Only records carrying one of these
     * tags appear on any day.
     */
    public static final LogFilter keyTemplate;

    static {
        keyTemplate = new LogFilter();
        keyTemplate.tags = new String[]{
                "SCHEDULE_RULE_ACTION"
                , "SCHEDULE_TURNON_ONBOOT"
                , "_0@BatL"
                , "_1@BatH"
                , "_1@BTCn"
                , "_0@BTDc"
                , "_CD4120T"
                , "_CD4120S"
                , "_ws@ap"
                , "_ws@wf"
                , "_1W@AP0"

                , "TAG_EXTRA_INFO"
        };
    }
}
