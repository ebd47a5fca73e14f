/*
 * Shows a CalendarView and returns the date the user picks to the caller, as milliseconds in the
 * result extra "EXTRA_DATEPICKER_DATE" with RESULT_OK. The home button returns RESULT_CANCELED
 * with no data. onCreate sets the layout, then initToolbar and initViews read the optional title,
 * warning, minimum, maximum and initial-date extras. From onStart to onStop the activity is stored
 * in AL.eventsReceivedListener and takes event lists through onEventsReceived. Paging the
 * calendar, or starting with no events from AL.getEventsDays, sends the page's date as a
 * dd.mm.yyyy string to AL.MonthList_Get.
 */
package com.mirabex.mirabex;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.google.android.material.snackbar.Snackbar;

import app.calendar.util.CalendarEvent;
import app.calendar.util.CalendarEventsListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.applandeo.materialcalendarview.listeners.PageChangeListener;
import app.common.AppLogger;
import app.calendar.helper.CalendarHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

//  [  Activity date picker  ]
//--------------------------------------------------------------------------------------------------
public class DatePickerActivity extends BaseActivity implements View.OnClickListener, CalendarEventsListener {
  public static final String TAG = DatePickerActivity.class.getSimpleName();

  private TextView mWarning;
  private CalendarView mCalendarView;
  private AppCompatButton mTodayButton;


  /**
   * Hands the tapped day to dayClick, which applies the min/max check before returning a result.
   */
  private OnDayClickListener onDayClickListener = new OnDayClickListener() {
    @Override
    public void onDayClick(CalendarEvent event) {
      dayClick(event.getDate());
    }
  };






  //------------------------------------------------------------------------------------------------
  //  [   OnPageChangeListener  ]
  //------------------------------------------------------------------------------------------------

  // Requests the month list for the page shown after paging the calendar.
  private PageChangeListener onPageChangedListener = new PageChangeListener() {
    @Override
    public void onChange(java.util.Calendar c) {
      SimpleDateFormat sdf = new SimpleDateFormat( "MMM" );
      String name = sdf.format(c.getTime());
      // Each %t conversion takes its own argument, hence c.getTime() three times. Day 5 of month 3
      // formats as 05.03 followed by the four-digit year.
      String date = String.format("%td.%tm.%tY", c.getTime(), c.getTime(), c.getTime());
      AL.MonthList_Get(date);
    }
  };





  //------------------------------------------------------------------------------------------------
  //  [  Clicks  ]
  //------------------------------------------------------------------------------------------------

  private void dayClick(Calendar date) {
    // The range check runs only when both bounds are set; if either is null, any date is accepted.
    // before and after are strict, so a date with exactly the bound's millis passes.
    if ( mCalendarView.getMinimumDate() != null
      && mCalendarView.getMaximumDate() != null
      && ( date.before(mCalendarView.getMinimumDate()) || date.after(mCalendarView.getMaximumDate()) ) ) {

      String aMessage;

      // Each bound's Date is passed three times, minimum first. The resource's positional
      // arguments 1 to 3 therefore refer to the minimum and 4 to 6 to the maximum.
      aMessage = mCalendarView.getContext()
          .getString(
              R.string.message_disabled_date,
              mCalendarView.getMinimumDate().getTime(),
              mCalendarView.getMinimumDate().getTime(),
              mCalendarView.getMinimumDate().getTime(),
              mCalendarView.getMaximumDate().getTime(),
              mCalendarView.getMaximumDate().getTime(),
              mCalendarView.getMaximumDate().getTime()
      );

      // LENGTH_INDEFINITE keeps the message up until it is dismissed, here by the Close action.
      // The activity stays open so another day can be picked.
      Snackbar sb = Snackbar.make(
          mCalendarView,
          aMessage,
          Snackbar.LENGTH_INDEFINITE
      );
      sb.setAction(R.string.close, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          sb.dismiss();
        }
      });
      sb.show();
    }else {
      Intent dateData = new Intent ();
      // The picked Calendar travels back as epoch milliseconds under the same extra key that
      // initViews reads as the initial date.
      dateData.putExtra("EXTRA_DATEPICKER_DATE", date.getTimeInMillis());
      setResult(RESULT_OK, dateData);

      // Cleared before finish, in addition to the clearing in onStop.
      AL.eventsReceivedListener = null;
      finish();

    }
  }


  public void onClick(View v) {
    // Only today_button is handled; any other view routed to this listener is ignored.
    if(v.getId() == R.id.today_button) {
      todayClick();
    }
  }








  //------------------------------------------------------------------------------------------------
  //  [  Init  ]
  //------------------------------------------------------------------------------------------------

  private void initToolbar(){
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.select_date);

    // The caller's title extra replaces the default select_date title set just above.
    if(getIntent().hasExtra("EXTRA_DATEPICKER_TITLE")){
      toolbar.setTitle(getIntent().getStringExtra("EXTRA_DATEPICKER_TITLE"));
    }

    setSupportActionBar(toolbar);
    // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it here.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_home );
    getSupportActionBar().setHomeAsUpIndicator(backArrow);
  }

  //------------------------------------------------------------------------------------------------
  private void initViews() {
    mWarning = findViewById(R.id.warning);

    if(getIntent().hasExtra("EXTRA_DATEPICKER_WARNING")){
      // The warning line appears only when the caller supplies the extra; otherwise it takes no
      // space (GONE).
      mWarning.setVisibility(View.VISIBLE);
      mWarning.setText(getIntent().getStringExtra("EXTRA_DATEPICKER_WARNING"));
    }else{
      mWarning.setVisibility(View.GONE);
    }


    mTodayButton = findViewById(R.id.today_button);
    mTodayButton.setOnClickListener(this);


    //------------------------
    mCalendarView = findViewById(R.id.calendarView);
    mCalendarView.setOnDayClickListener(onDayClickListener);
    // One listener serves both directions, so paging forward or back both request the new page's
    // month.
    mCalendarView.setOnForwardPageChangeListener(onPageChangedListener);
    mCalendarView.setOnPreviousPageChangeListener(onPageChangedListener);


    if(getIntent().hasExtra("EXTRA_DATEPICKER_MIN_DATE")){
      // -1 is a sentinel. If the extra is present with -1, the minimum is cleared; if the extra is
      // absent, setMinimumDate is not called at all. A real timestamp of -1 ms cannot be passed.
      long minDateLong = getIntent().getLongExtra("EXTRA_DATEPICKER_MIN_DATE", -1);

      if (minDateLong != -1) {
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(minDateLong);
        mCalendarView.setMinimumDate(minCalendar);
      } else {
        mCalendarView.setMinimumDate(null);
      }
    }

    if(getIntent().hasExtra("EXTRA_DATEPICKER_MAX_DATE")){
      long maxDateLong = getIntent().getLongExtra("EXTRA_DATEPICKER_MAX_DATE", -1);
      if (maxDateLong != -1) {
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTimeInMillis(maxDateLong);
        mCalendarView.setMaximumDate(maxCalendar);
      } else {
        mCalendarView.setMaximumDate(null);
      }
    }
    //------------------------
    if(getIntent().hasExtra("EXTRA_DATEPICKER_DATE")){
      // With -1, or a missing long, the calendar stays at the current time and
      // CalendarHelper.normalize is not applied.
      long dateLong = getIntent().getLongExtra("EXTRA_DATEPICKER_DATE", -1);

      Calendar calendar = Calendar.getInstance();

      if (dateLong != -1) {
        calendar.setTimeInMillis(dateLong);
        CalendarHelper.normalize(calendar);
      }
      // An initial date outside the min/max range raises OutOfDateRangeException. It is caught and
      // logged so onCreate still completes.
      try {
        mCalendarView.setDate(calendar);
      } catch (OutOfDateRangeException e) {
        log(e);
        String msg = String.format(
            "Set: %s, Max: %s, Min: %s",
            calendar.getTime().toString(),
            mCalendarView.getMaximumDate() != null ? mCalendarView.getMaximumDate().getTime().toString() : "null",
            mCalendarView.getMinimumDate() != null ? mCalendarView.getMinimumDate().getTime().toString() : "null"
        );
      }
    }
  }




  //------------------------------------------------------------------------------------------------
  //  [  Today button click  ]
  //------------------------------------------------------------------------------------------------

  private void todayClick() {
    // Today uses the current time, not the start of the day, and goes through the same range check
    // as a tapped day.
    Calendar d = Calendar.getInstance();
    dayClick(d);
  }




  //------------------------------------------------------------------------------------------------
  //  [  OnOptionsItemSelected  ] : home
  //------------------------------------------------------------------------------------------------

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      // Cancelling leaves the result without data, and the listener is cleared as on the pick
      // path.
      setResult(RESULT_CANCELED);
      AL.eventsReceivedListener = null;
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onEventsReceived(List<CalendarEvent> eventInstances) {
    // Replaces the calendar's event markers with the list passed in.
    mCalendarView.setEvents(eventInstances);
  }





  //------------------------------------------------------------------------------------------------
  //  [  On Resume, on Start etc.  ]
  //------------------------------------------------------------------------------------------------

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_date_picker);
    initToolbar();
    initViews();
  }


  @Override protected void onResume() {
    super.onResume();
  }


  @Override protected void onStart() {
    super.onStart();
    // Set here and cleared in onStop, so the field refers to this activity only while it is
    // started.
    AL.eventsReceivedListener = this;

    List<CalendarEvent> events = AL.getEventsDays();
    // With no events available, the first selected date drives the same request as paging;
    // otherwise the events are shown directly without a new request.
    if (events == null || events.size() <= 0) {
      Calendar date = mCalendarView.getSelectedDates().get(0);
      if (date != null) {
        onPageChangedListener.onChange(date);
      }
    }else {
      mCalendarView.setEvents(events);
    }
  }


  @Override protected void onStop() {
    super.onStop();
    AL.eventsReceivedListener = null;
  }



  //------------------------------------------------------------------------------------------------
  //  [  Logs  ]
  //------------------------------------------------------------------------------------------------

  private void log(String msg) {
      AppLogger.debug(TAG, msg);
  }

  private void log(Throwable e) {
      // Errors are logged under this class's TAG, as for the caught OutOfDateRangeException in
      // initViews.
      AppLogger.logError(TAG, e);
  }

  //------------------------------------------------------------------------------------------------
}
