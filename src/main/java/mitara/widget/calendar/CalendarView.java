/*
 * Shows a month grid of selectable days in a DragViewSwitcher, with a month-year title, previous
 * and next arrows, and an optional date picker opened from the title. Every move ends in goTo,
 * which updates mSelectedTime, the adapter's focus month, week position and selected day, and the
 * title. Arrow taps move mSelectedMills at once, but a 200 ms handler message merges them into one
 * jumpToDayForMonth call. That call slides the switcher one or more times using calendars queued
 * in needToRunCals and chained through animation listeners. initTimes sets the selectable range
 * and the start day, and DateTimeSavedState carries those three values across state saves.
 */
package mitara.widget.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.mitara.internal.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import mitara.util.CalendarUtils;
import mitara.widget.MenuDialogTitleBar;
import mitara.widget.SmartisanDatePicker;
import mitara.widget.SmartisanDatePickerDialog;

public class CalendarView extends FrameLayout implements View.OnClickListener,
        DragViewSwitcher.DragViewSwitcherListener {

    /**
     * Message code for the merged jump that handleMessage runs once arrow taps pause.
     */
    private static final int MESID_JMP = 1;
    ImageView mAllNextIv;
    ImageView mAllPreviousIv;
    /**
     * Draws weeks into whichever switcher child setupWeeksLayout last handed it, and reports the
     * focus month read by getFocusMonth.
     */
    protected MonthByWeekAdapter mAdapter;
    ViewGroup mDayNamesHeader;
    protected int mCurrentMonthDisplayed;
    protected String[] mDayLabels;
    /**
     * Week start offset from CalendarUtils, set in setupAdapter; it rotates the header labels and
     * drives the week index computed in goTo.
     */
    protected int mFirstDayOfWeek;
    DragViewSwitcher mViewSwitcher;
    RelativeLayout mWeeksLayout;
    private Formatter mFormatter;
    /**
     * Buffer written by mFormatter and reused for every title.
     */
    private StringBuilder mStringBuilder;
    TextView mDayTitle;
    /**
     * When false, taps on the title are ignored instead of opening the date picker.
     */
    private boolean mNeedToHandleTitleClicked=false;
    
    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CalendarView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout straight into this view so the findViewById calls in initViews can
        // reach its children.
        inflater.inflate(R.layout.calendar_view, this, true);
        initViews();
        intDatas();
        // setupAdapter must run before updateDayNamesHeader because it is what sets
        // mFirstDayOfWeek; it must also come before initTimes, which calls into mAdapter.
        setupAdapter();
        updateDayNamesHeader();
    }
    
    public void setNeedToHandleTitleClicked(boolean b){
        mNeedToHandleTitleClicked = b;
    }
    
    protected void intDatas() {
        mStringBuilder = new StringBuilder(50);
        mFormatter = new Formatter(mStringBuilder, Locale.getDefault());
    }

    /**
     * True right after a jump starts, so the next getMonthCalendarByOffset measures from the
     * displayed month; that call clears it, so any later offsets chain from mSelectedMills.
     */
    protected boolean mFirstJumpCalendar = true;

    /**
     * Returns the selected moment moved by i months. The day becomes the selected day when the
     * result lands in the selected month, and otherwise day 1 or mMinTime's day. It returns null
     * outside the years 1970 to 2037. Example with the flag still true: a selection of 20 March
     * 2020 and i = 1 gives 1 April 2020.
     */
    protected Calendar getMonthCalendarByOffset(int i) {
        Calendar mTime = getCalendarBeforeJump(!mFirstJumpCalendar);
        mFirstJumpCalendar = false;
        // Calendar.add clamps the day, so 31 January plus one month gives the end of February
        // before the day is reset below.
        mTime.add(Calendar.MONTH, i);
        if (mSelectedTime.month == mTime.get(Calendar.MONTH)
                && mSelectedTime.year == mTime.get(Calendar.YEAR)) {
            mTime.set(Calendar.DAY_OF_MONTH, mSelectedTime.monthDay);
        } else {
            mTime.set(Calendar.DAY_OF_MONTH, getAndCorrectDay(mTime));
        }
        if (mTime.get(Calendar.YEAR) > 2037
                || mTime.get(Calendar.YEAR) < 1970)
            return null;
        return mTime;
    }

    /**
     * mSelectedTime is the selected day; mMinTime and mMaxTime, set by initTimes, bound which days
     * and months can be chosen.
     */
    private Time mSelectedTime = new Time();
    private Time mMaxTime = new Time();
    private Time mMinTime = new Time();

    /**
     * Returns the live mSelectedTime object, not a copy, so changes made by the caller reach this
     * view.
     */
    public Time getCurrentTime() {
        return mSelectedTime;
    }

    /**
     * Day to use when moving into a month: mMinTime's day when the month is in mMinTime's year at
     * or before its month, otherwise 1. Example: with a minimum of 10 May 2020, moving to May 2020
     * gives 10.
     */
    private int getAndCorrectDay(Calendar mTime) {
        int day = 1;
        if (mTime.get(Calendar.YEAR) == mMinTime.year
                && mTime.get(Calendar.MONTH) <= mMinTime.month) {
            day = mMinTime.monthDay;
        }
        return day;
    }

    /**
     * Calendars still to slide to. prepareJumpNextView fills it and each animation end pops the
     * head; while it is not empty, arrow taps are ignored.
     */
    protected LinkedList<Calendar> needToRunCals = new LinkedList<Calendar>();

    /**
     * Start point for month offsets. It is mSelectedMills when isAdd is true, and mSelectedTime
     * when the adapter's focus month matches it. Otherwise it is the 15th of the focus month from
     * getTimeByFocusMonth.
     */
    private Calendar getCalendarBeforeJump(boolean isAdd) {
        Calendar mCalendar = Calendar.getInstance();
        int day = mAdapter.getFocusMonth();
        if (isAdd || day == mSelectedTime.month) {
            if(isAdd){
                mCalendar.setTimeInMillis(mSelectedMills);
            }else{
            mCalendar.setTimeInMillis(mSelectedTime.toMillis(true));
            }
        } else {
            mCalendar.setTimeInMillis(getTimeByFocusMonth(day).normalize(true));
        }
        return mCalendar;
    }

    /**
     * Restarts the offset chain and acts only for viewId 1; any other value prepares nothing and
     * returns false.
     */
    protected boolean prepareFollowingView(int nextOrPrevious, boolean isNext,
            Calendar mNowTime) {
        mFirstJumpCalendar = true;
        if (nextOrPrevious == 1) {
            return prepareJumpNextView(isNext, mNowTime);
        }
        return false;
    }

    /**
     * Builds the 15th of the adapter's focus month in mSelectedTime's year, stepping the year
     * across the December-January edge. Example: a selection in January 2021 with focus month 11
     * gives 15 December 2020. The argument is only compared; the month itself is read from the
     * adapter again.
     */
    protected Time getTimeByFocusMonth(int day_in_month) {
        Time mTime = new Time(mSelectedTime);
        if (day_in_month == 11 && mSelectedTime.month == 0) {
            mTime.year = mTime.year - 1;
        } else if (day_in_month == 0 && mSelectedTime.month == 11) {
            mTime.year = mTime.year + 1;
        }
        mTime.month = mAdapter.getFocusMonth();
        mTime.monthDay = 15;
        return mTime;
    }

    /**
     * Loads the next switcher child with the first calendar and queues the rest for the animation
     * listener to play in turn. It returns true only when the caller should call showNext. While a
     * slide is running, the first calendar is queued and false is returned.
     */
    protected boolean prepareJumpNextView(boolean isNext, Calendar... mTime) {
        if (!CalendarUtils.isWithinSupportedRange(mTime[0].getTimeInMillis())) {
            return false;
        }
        if (mIsWeeksLayoutInAnimation) {
            needToRunCals.add(mTime[0]);
            return false;
        } else {
            setupWeeksLayout(false);
            // The selection animates inside the grid only for a single-calendar jump.
            goTo(mSelectedMills = mTime[0].getTimeInMillis(), mTime.length == 1);
            for (int i = 1; i < mTime.length; i++) {
                needToRunCals.add(mTime[i]);
            }
            int numCals = needToRunCals.size();
            // Interpolator and duration depend on how many slides are queued, so each slide of a
            // multi-step jump can be paced differently.
            setupScrollAnim(isNext, getAniminationListener(isNext, mTime[0],
                    numCals), SequenceAnimUtils.getInterpolator(numCals,numCals), SequenceAnimUtils
                    .getDuration(numCals,numCals));
            return true;
        }

    }

    /**
     * Rotates the labels by the week start. Example: offset 1 puts mDayLabels[1], Monday, first
     * and wraps Sunday to the seventh slot.
     */
    protected void updateDayNamesHeader() {
        int offset = mFirstDayOfWeek;
        final int count = 7;
        for (int i = 0; i < count; i++) {
            TextView label = (TextView) mDayNamesHeader.getChildAt(i);
            if (i < 8) {
                int calendarDay = (i + offset) % 7;
                label.setText(mDayLabels[calendarDay]);
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Points mAdapter at the weeks container of either the shown switcher child or the one about
     * to slide in, so the adapter draws into the view that is or will be visible.
     */
    protected void setupWeeksLayout(boolean isCurrent) {
        mWeeksLayout = (RelativeLayout) ((isCurrent ? mViewSwitcher
                .getCurrentView() : mViewSwitcher.getNextView())
                .findViewById(R.id.linearlayout_list));
        mAdapter.setWeeksLayout(mWeeksLayout);
    }

    /**
     * Loads the left-moving pair for next and the right-moving pair otherwise. The listener goes
     * only on the in-animation, so its end callback fires once per slide. A null interpolator
     * keeps the one set in the resource.
     */
    protected void setupScrollAnim(boolean next, Animation.AnimationListener listener,
            Interpolator lin, int duration) {
        Animation animation_left_out, animation_left_in;
        if (next) {
            animation_left_in = AnimationUtils.loadAnimation(getContext(),
                    R.anim.remind_week_left_in);
            animation_left_out = AnimationUtils.loadAnimation(getContext(),
                    R.anim.remind_week_left_out);
        } else {
            animation_left_in = AnimationUtils.loadAnimation(getContext(),
                    R.anim.remind_week_right_in);
            animation_left_out = AnimationUtils.loadAnimation(getContext(),
                    R.anim.remind_week_right_out);
        }
        animation_left_in.setDuration(duration);
        mViewSwitcher.setInAnimation(animation_left_in);
        animation_left_out.setDuration(duration);
        mViewSwitcher.setOutAnimation(animation_left_out);
        animation_left_in.setAnimationListener(listener);
        if (lin!=null) {
            animation_left_in.setInterpolator(lin);
            animation_left_out.setInterpolator(lin);
        }
    }

    protected Time mTempTime = new Time();
    private boolean mIsWeeksLayoutInAnimation;
    protected Time mFirstDayOfMonth = new Time();

    /**
     * Makes time the selected moment and refreshes the grid. The first of its month gives the
     * focus month, and its Julian day with the week start gives the week index the adapter starts
     * from. Always returns false.
     */
    public boolean goTo(long time, boolean animate) {
        mSelectedTime.set(time);
        mSelectedTime.normalize(true);
        mTempTime.set(time);
        mTempTime.normalize(true);
        mFirstDayOfMonth.set(mTempTime);
        mFirstDayOfMonth.monthDay = 1;
        // normalize returns the millis of day 1, which feed the Julian day below.
        long millis = mFirstDayOfMonth.normalize(true);
        setMonthDisplayed(mFirstDayOfMonth, true);
        int jd = Time.getJulianDay(millis, mFirstDayOfMonth.gmtoff);
        final int firstDay = CalendarUtils.julianDayToWeek(jd, mFirstDayOfWeek);
        mAdapter.setPosition(firstDay);
        mAdapter.setSelectedDay(mSelectedTime, animate);
        updateDateInTitle();
        return false;
    }

    /**
     * Also rounds the selected minute down to 0 or 30, so 10:47 becomes 10:30 and 10:12 becomes
     * 10:00.
     */
    protected void setMonthDisplayed(Time date, boolean updateViewMonth) {
        final int month = date.month;
        mCurrentMonthDisplayed = month;
        if (updateViewMonth) {
            mAdapter.updateFocusMonth(month);
        }
        if (mSelectedTime.minute >= 30) {
            mSelectedTime.minute = 30;
        } else {
            mSelectedTime.minute = 0;
        }
    }

    public void initTimes(long time) {
        // Uses time as both the minimum and the start, with the latest supported moment as the
        // maximum.
        initTimes(time, time, CalendarUtils.getLatestSupportedMillis());
    }

    /**
     * The selection is set before the range. goTo then fills the grid, the current switcher child
     * is bound, and the adapter receives the Julian-day range.
     */
    public void initTimes(long minTime, long currentTime, long maxTime) {
        setSelectTime(currentTime);
        mMinTime.set(minTime);
        mMinTime.normalize(true);
        mMaxTime.set(maxTime);
        mMaxTime.normalize(true);
        goTo(mSelectedMills, true);
        // goTo does not choose a switcher child, so the visible one is bound here.
        setupWeeksLayout(true);
        mAdapter.updateRange(CalendarUtils.getJulianDay(mMinTime),CalendarUtils.getJulianDay(mMaxTime));
    }

    private void initViews() {
        mDayNamesHeader = (ViewGroup) findViewById(R.id.day_names);
        mDayTitle = (TextView) findViewById(R.id.date_title);
        mDayTitle.setOnClickListener(this);
        mAllPreviousIv = (ImageView) findViewById(R.id.allinone_image_previous);
        mAllPreviousIv.setOnClickListener(this);
        mAllNextIv = (ImageView) findViewById(R.id.allinone_image_next);
        mAllNextIv.setOnClickListener(this);
        mViewSwitcher = (DragViewSwitcher) findViewById(R.id.main_switcher);
        mViewSwitcher.setFactory(mViewFactory);
        mViewSwitcher.addDragViewSwitcherActor(this);
        mDayLabels = new String[7];
        // DateUtils numbers days from 1 (Sunday) to 7, so index 0 holds Sunday.
        for (int i = 1; i <= 7; i++) {
            mDayLabels[i - 1] = DateUtils.getDayOfWeekString(i,
                    DateUtils.LENGTH_MEDIUM).toUpperCase();
        }
    }

    /**
     * Keeps mSelectedMills and mSelectedTime in step and marks the day in the adapter without
     * calling goTo, so the displayed month is not changed here.
     */
    private void setSelectTime(long time) {
        mSelectedMills = time;
        mSelectedTime.set(mSelectedMills);
        mSelectedTime.normalize(true);
        mAdapter.setSelectedDay(mSelectedTime);
    }

    /**
     * Final step of a jump: the target becomes mSelectedTime as a fresh Time object, and the title
     * follows.
     */
    protected void animationEnd(Calendar needToRun) {
        Time time = new Time();
        time.set(needToRun.getTimeInMillis());
        mSelectedTime = time;
        updateDateInTitle();
    }

    protected void updateDateInTitle() {
        String monthYear = buildMonthYearDate();
        mDayTitle.setText(monthYear);
        // INVISIBLE keeps each arrow's space in the layout, so the title does not shift when a
        // bound is reached.
        mAllNextIv.setVisibility(CalendarUtils.canMoveMonth(mSelectedTime, true)?View.VISIBLE:View.INVISIBLE);
        mAllPreviousIv.setVisibility(CalendarUtils.canMoveMonth(mSelectedTime, false)?View.VISIBLE:View.INVISIBLE);
    }
    
    /**
     * True when calFrom and calTo agree on every listed field, and also true for an empty list.
     * For WEEK_OF_YEAR, CalendarUtils first configures both calendars so their week numbering
     * matches.
     */
    protected boolean isSameCalendarByFields(Calendar calFrom, Calendar calTo, int... fields){
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == Calendar.WEEK_OF_YEAR) {
                CalendarUtils.configureCalendars(getContext(), calFrom, calTo);
            }
            if (calFrom.get(fields[i]) != calTo.get(fields[i])) {
                return false;
            }

        }
        return true;
    }

    /**
     * Chains the slides of a jump. Each end pops the next queued calendar, points the adapter at
     * the incoming child, goes there and starts another slide. When the queue is empty, the jump
     * ends on needToRun. sumNeedToRunCals and the remaining count pick the pacing.
     */
    protected Animation.AnimationListener getAniminationListener(
            final boolean next, final Calendar needToRun,
            final int sumNeedToRunCals) {

        return new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!(needToRunCals.isEmpty())) {
                    updateDateInTitle();
                    Calendar fromCal = needToRunCals.getFirst();
                    // anim is running
                    setupWeeksLayout(false);
                    mAdapter.setSelectedDay(getTime(fromCal),
                            needToRunCals.size() == 1);
                    needToRunCals.removeFirst();
                    int leftSize = needToRunCals.size();
                    Interpolator lin = SequenceAnimUtils.getInterpolator(
                            sumNeedToRunCals, leftSize);
                    int l = SequenceAnimUtils.getDuration(
                            sumNeedToRunCals, leftSize);
                    mSelectedMills = fromCal.getTimeInMillis();
                    goTo(mSelectedMills, true);
                    setupScrollAnim(next, getAniminationListener(next, fromCal,
                            needToRunCals.size() + 1), lin, l);
                    mViewSwitcher.showNext();
                } else {
                    animationEnd(needToRun);
                    // Cleared only here, so prepareJumpNextView keeps queueing rather than
                    // starting new slides until the whole chain is over.
                    mIsWeeksLayoutInAnimation = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Set at the start of every slide in the chain.
                mIsWeeksLayoutInAnimation = true;
            }
        };
    }

    protected Time getTime(Calendar fromCal) {
        Time time = new Time();
        // Converts through epoch millis, so the Time takes its default time zone.
        time.set(fromCal.getTime().getTime());
        return time;
    }

    /**
     * Net arrow taps since the last jump: +1 per next and -1 per previous, reset once the jump
     * runs.
     */
    protected int mAddTimes;
    /**
     * Bound to the looper of the thread that builds this view.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (MESID_JMP == msg.what) {
                // fromCal1 keeps the month the taps reached, while changeCurrentTime moves
                // mSelectedMills back by the net count. Example: three next taps from 20 March
                // make fromCal1 1 June and return mSelectedMills to 20 March.
                Calendar fromCal1 = Calendar.getInstance();
                fromCal1.setTimeInMillis(mSelectedMills);
                changeCurrentTime(0 - mAddTimes);
                // The day becomes 1, or mMinTime's day when the month is the minimum month.
                fromCal1.set(Calendar.DAY_OF_MONTH, getAndCorrectDay(fromCal1));
                jumpToDayForMonth(fromCal1, false);
                mAddTimes = 0;
            }
        };
    };

    /**
     * Jumps from the displayed month to targetCalendar. Within the same month it only selects the
     * day; otherwise it slides one to three times toward the target. Always returns 0.
     */
    protected int jumpToDayForMonth(Calendar targetCalendar, boolean first) {

        mFirstJumpCalendar = true;
        Calendar mNowTime = getCalendarBeforeJump(false);
        // When exactly one net arrow tap lands in the selected month, the selected day is kept
        // instead of the corrected day.
        if (mSelectedTime.month == targetCalendar.get(Calendar.MONTH)
                && mSelectedTime.year == targetCalendar.get(Calendar.YEAR) &&Math.abs(mAddTimes)==1) {
            targetCalendar.set(Calendar.DAY_OF_MONTH, mSelectedTime.monthDay);
        }
        if (isSameCalendarByFields(mNowTime, targetCalendar, Calendar.YEAR,Calendar.MONTH)) {
            goTo(mSelectedMills = targetCalendar.getTimeInMillis(), true);
            animationEnd(targetCalendar);
        } else {
            // A target later than the start slides with the next animations.
            boolean isNext = mNowTime.before(targetCalendar);
            if (prepareJumpNextView(isNext, getNeedToJumpCalendar(
                    mNowTime, targetCalendar, Calendar.MONTH, 1,Calendar.YEAR, Calendar.MONTH))) {
                mViewSwitcher.showNext();
            }
        }
        return 0;
    }
    
    /**
     * Moves mSelectedMills by addMonth months without touching mSelectedTime or the grid. It
     * returns false and leaves mSelectedMills alone when the month falls outside 1970 to 2037.
     */
    private boolean changeCurrentTime(int addMonth) {
        Calendar calendar = getMonthCalendarByOffset(addMonth);
        if(calendar == null){
            return false;
        }
        mSelectedMills = calendar.getTimeInMillis();
        return true;
    }

    /**
     * Returns targetCalendar once, twice or three times, depending on how many field steps
     * separate the two dates: adjacent gives one, two apart gives two, three or more gives three.
     * Example: from March to June, April is checked against June and then May against April,
     * giving three. Every entry is the same object, so every slide lands on the target.
     */
    protected Calendar[] getNeedToJumpCalendar(Calendar mNowTime,final Calendar targetCalendar, int field,
            int diff, int... compareFields) {
        ArrayList<Calendar> listCal = new ArrayList<Calendar>();
        // next is true when the target is earlier, so both directions are measured forward from
        // the earlier date.
        boolean next = mNowTime.after(targetCalendar);
        Calendar fromCalFrom = next ? targetCalendar : mNowTime;
        Calendar fromCalTo = next ? mNowTime : targetCalendar;
        listCal.add(targetCalendar);
        Calendar t = getCalendarByOffsetInField(fromCalFrom, field,  diff);
        if (!isSameCalendarByFields(t, fromCalTo, compareFields)) {
            if(fromCalTo.after(t)){
            listCal.add(targetCalendar);
            if(!isSameCalendarByFields(getCalendarByOffsetInField(fromCalTo, field,-diff), t, compareFields))
                listCal.add(targetCalendar);
            }
        }
        return listCal.toArray(new Calendar[0]);
    }

    private Calendar getCalendarByOffsetInField(Calendar rootCal,
            int field, int offset) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTimeInMillis(rootCal.getTimeInMillis());
        fromCal.add(field, offset);
        return fromCal;
    }

 /**
  * Epoch millis of the selected moment; arrow taps move it ahead of mSelectedTime, which catches
  * up when a jump runs.
  */
 private long mSelectedMills;

    /**
     * Requests six weeks of seven days, the selected Julian day and the focus month. A later call
     * passes the new parameters to the existing adapter instead of replacing it.
     */
    protected void setupAdapter(){
        mFirstDayOfWeek = CalendarUtils.getWeekStartOffset(getContext());
        HashMap<String, Integer> weekParams = new HashMap<String, Integer>();
        weekParams.put("num_weeks", 6);
        weekParams.put("single_week", 0);
        weekParams.put("week_start", mFirstDayOfWeek);
        weekParams.put("selected_day",
                Time.getJulianDay(mSelectedTime.toMillis(true), mSelectedTime.gmtoff));
        weekParams.put("days_per_week", 7);
        weekParams.put("focus_month", mSelectedTime.month);
        if (mAdapter == null) {
            mAdapter = new MonthByWeekAdapter(getContext(),weekParams, mCellEventListener);
        } else {
            mAdapter.updateParams(weekParams);
        }
    }

    /**
     * Month and year for the title, in the adapter's home time zone. Right after a jump starts, if
     * mSelectedMills falls in a month other than the adapter's focus month, the 15th of the focus
     * month is shown; otherwise mSelectedMills is used.
     */
    protected String buildMonthYearDate() {
        // formatDateRange appends to mFormatter's buffer, so the buffer is emptied first.
        mStringBuilder.setLength(0);
        long millis = 0;
        if (mFirstJumpCalendar) {
            Time tmp = new Time();
            tmp.set(mSelectedMills);
            if (tmp.month != mAdapter.getFocusMonth()) {
                millis = getTimeByFocusMonth(mAdapter.getFocusMonth())
                        .toMillis(true);
            } else {
                millis = mSelectedMills;
            }
        } else {
            millis = mSelectedMills;
        }
        return DateUtils.formatDateRange(getContext(), mFormatter, millis,millis,
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY,
                mAdapter.getHomeTimeZone()).toString();
    }

    @Override
    public void onClick(View v) {
        // Arrow taps are ignored while queued slides remain. Otherwise each valid tap moves
        // mSelectedMills by a month, updates the title and restarts the 200 ms timer, so a quick
        // series of taps becomes one jump.
        switch (v.getId()) {
        case R.id.allinone_image_next:
            if (!needToRunCals.isEmpty()) {
                return;
            }
            if (isVailidToNext()) {
                if (changeCurrentTime(1)) {
                    mAddTimes++;
                    updateDateInTitle();
                }
                    waitingToRun();
            }
            break;
        case R.id.allinone_image_previous:
            if (!needToRunCals.isEmpty()) {
                return;
            }
            if (isVailidToPrevious()) {
                if (changeCurrentTime(-1)) {
                    mAddTimes--;
                    updateDateInTitle();
                }
                waitingToRun();
            }
            break;
        case R.id.date_title:
            if(mNeedToHandleTitleClicked){
                onDateTitleClicked();
            }
            break;
        default:
            break;
        }
    }

    private void waitingToRun() {
        // Drops any pending jump message before posting a new one, so only the last tap within 200
        // ms reaches handleMessage.
        mHandler.removeMessages(MESID_JMP);
        Message msg = mHandler.obtainMessage();
        msg.what = MESID_JMP;
        mHandler.sendMessageDelayed(msg, 200);
    }

    /**
     * False when the next month has no calendar or lies past mMaxTime's month. The call also
     * clears mFirstJumpCalendar, so later offsets chain from mSelectedMills.
     */
    protected boolean isVailidToNext() {
        Calendar dayCalendar = getMonthCalendarByOffset(1);
        if (dayCalendar == null) {
            return false;
        }
        int year = dayCalendar.get(Calendar.YEAR);
        int month = dayCalendar.get(Calendar.MONTH);
        if (year > mMaxTime.year) {
            return false;
        } else if (year == mMaxTime.year) {
            if (month > mMaxTime.month) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors isVailidToNext, checked against mMinTime.
     */
    protected boolean isVailidToPrevious() {
        Calendar dayCalendar = getMonthCalendarByOffset(-1);
        if (dayCalendar == null) {
            return false;
        }
        int year = dayCalendar.get(Calendar.YEAR);
        int month = dayCalendar.get(Calendar.MONTH);
        if (year < mMinTime.year) {
            return false;
        } else if (year == mMinTime.year) {
            if (month < mMinTime.month) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ignores null days, days outside the supported range and a tap on the day already selected.
     */
    private void onDayTapped(Time day) {
        if (day != null && CalendarUtils.isWithinSupportedRange(day.toMillis(true)) && !CalendarUtils.isSameDay(day, mSelectedTime)) {
            setSelectTime(day.toMillis(true));
            mAdapter.onDayTapped(mSelectedTime);
        }
    }

    /**
     * Only clicks between mMinTime and mMaxTime reach onDayTapped; long clicks do nothing.
     */
    MonthByWeekAdapter.CellEventListener mCellEventListener = new MonthByWeekAdapter.CellEventListener() {

        @Override
        public void onCellLongClicked(Time begin) {
        }

        @Override
        public void onCellClicked(Time day) {
            if (CalendarUtils.isDayInRange(mMinTime, day, mMaxTime)) {
                onDayTapped(day);
            }
        }

    };

    
    /**
     * Opens a picker set to the selected date. A picked day in range jumps there and resets the
     * arrow count; a day outside the range shows a toast.
     */
    protected void onDateTitleClicked(){
        SmartisanDatePickerDialog dialog = new SmartisanDatePickerDialog(getContext(), new SmartisanDatePickerDialog.OnDateSetListener() {
            
            @Override
            public void onDateSet(SmartisanDatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Time t = new Time();
                t.set(dayOfMonth, monthOfYear, year);
                t.normalize(true);
                if(CalendarUtils.isDayInRange(mMinTime, t, mMaxTime)){
                    // Calendar.getInstance keeps the current time of day; only year, month and day
                    // come from the picker.
                    Calendar c = Calendar.getInstance();
                    c.set(year, monthOfYear, dayOfMonth);
                    jumpToDayForMonth(c, false);
                    mAddTimes = 0;
                }else {
                    Toast.makeText(getContext(), R.string.invalid_date, Toast.LENGTH_SHORT).show();
                }
            }
        }, mSelectedTime.year, mSelectedTime.month, mSelectedTime.monthDay){

            // Empty override, so updateDate calls on this dialog do nothing.
            @Override
            public void updateDate(int year, int monthOfYear, int dayOfMonth) {}
        };
        ((MenuDialogTitleBar)dialog.findViewById(R.id.menu_dialog_title_bar)).setTitle(R.string.chose_date);
        dialog.show();
    }

    
    /**
     * Each switcher child is a fresh month-by-week list inflated without a parent.
     */
    private ViewSwitcher.ViewFactory mViewFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            return LayoutInflater.from(getContext()).inflate(
                    R.layout.remind_month_by_week_list, null);
        }
    };

    /**
     * Drag callback for the previous month. The range check runs first and clears
     * mFirstJumpCalendar, so the calendar fetched after it is measured from mSelectedMills.
     */
    @Override
    public boolean preparePreviouseView(int viewId) {
        if(!isVailidToPrevious()){
            return false;
        }
        Calendar mNowTime = getMonthCalendarByOffset(-1);
        if (mNowTime == null) {
            return false;
        }
        return prepareFollowingView(viewId, false, mNowTime);
    }
    
    @Override
    public boolean prepareNextView(int viewId) {
        if(!isVailidToNext()){
            return false;
        }
        Calendar mNowTime = getMonthCalendarByOffset(1);
        if (mNowTime == null) {
            return false;
        }
        return prepareFollowingView(viewId, true, mNowTime);
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
            // Rebuilds the range and selection from the three saved millis through initTimes.
            if (state!=null&&state instanceof DateTimeSavedState) {
                    DateTimeSavedState ss = (DateTimeSavedState) state;
                    super.onRestoreInstanceState(ss.getSuperState());
                    initTimes(ss.getMinMills(),ss.getCurrentMills(),ss.getMaxMills());
            }
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
            Parcelable superState = super.onSaveInstanceState();
            // Saves min, selected millis and max in the order DateTimeSavedState's constructor
            // takes them.
            DateTimeSavedState ss = new DateTimeSavedState(superState, mMinTime.toMillis(true),mSelectedMills,mMaxTime.toMillis(true));
            return ss;
    }

}
