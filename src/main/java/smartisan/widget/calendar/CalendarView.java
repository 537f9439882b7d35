/*
 * Shows a month grid of weeks inside a drag-driven view switcher, lets the user pick a day within
 * a minimum and maximum range, and moves between months with arrow buttons, swipes or a date
 * picker. MonthByWeekAdapter draws weeks into whichever switcher child setupWeeksLayout hands it,
 * while this view keeps the selected day, the range and the title. A jump to a distant month
 * becomes up to three animated steps: the first starts at once and the rest wait in needToRunCals,
 * each one started by the previous step's animation-end listener. Arrow clicks move mSelectedMills
 * ahead of the shown month and are settled by one delayed handler message. The range and selection
 * are set through initTimes, which state restore also calls.
 */
package smartisan.widget.calendar;

import mitara.widget.calendar.SequenceAnimUtils;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import smartisan.widget.MenuDialogTitleBar;
import smartisan.widget.R;
import smartisan.widget.SmartisanDatePickerEx;
import smartisan.widget.SmartisanDatePickerExDialog;

import unnamed.CalendarUtils;

public class CalendarView extends FrameLayout implements View.OnClickListener,
		DragViewSwitcher.DragViewSwitcherListener {

	protected MonthByWeekAdapter mAdapter;
	TextView mDayTitle;
	ImageView mAllPreviousIv;
	ImageView mAllNextIv;
	DragViewSwitcher mViewSwitcher;
	RelativeLayout mWeeksLayout;
	private boolean mNeedToHandleTitleClicked = false;// Whether a click on the
														// date title opens the
														// date picker.
	private StringBuilder mStringBuilder;
	private Formatter mFormatter;
	ViewGroup mDayNamesHeader;
	/**
	 * Month of the Time last passed to setMonthDisplayed, 0 for January; goTo also pushes it to
	 * the adapter as the focus month.
	 */
	protected int mCurrentMonthDisplayed;
	protected String[] mDayLabels;

	protected int mFirstDayOfWeek;

	/**
	 * Selected instant in millis. Arrow clicks move it one month per click while mSelectedTime
	 * stays on the displayed month, so the two can differ until the delayed jump runs.
	 */
	private long mSelectedMills;

	private static final int MESID_JMP = 1;

	/**
	 * Runs the debounced arrow jump. selCalendar keeps the month the clicks reached,
	 * changeCurrentTime then moves mSelectedMills back by the mAddTimes clicks, and
	 * jumpToDayForMonth animates to the captured month. For example, three next clicks from March
	 * leave mAddTimes at 3 and mSelectedMills in June; June becomes the target, mSelectedMills
	 * returns to March, and mAddTimes goes back to 0.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (MESID_JMP == msg.what) {
				Calendar selCalendar = Calendar.getInstance();
				selCalendar.setTimeInMillis(mSelectedMills);
				changeCurrentTime(0 - mAddTimes);
				selCalendar.set(Calendar.DAY_OF_MONTH, getAndCorrectDay(selCalendar));
				jumpToDayForMonth(selCalendar, false);
				mAddTimes = 0;
			}
		};
	};

	/**
	 * Range bounds set by initTimes; taps, picker dates and month steps outside them are refused.
	 */
	private Time mSelectedTime = new Time();
	private Time mMaxTime = new Time();
	private Time mMinTime = new Time();
	// Calendars queued to be shown once the running animation ends.
	protected LinkedList<Calendar> needToRunCals = new LinkedList<Calendar>();

	// Scratch time used by goTo.
	protected Time mTempTime = new Time();
	protected Time mFirstDayOfMonth = new Time();

	/**
	 * True from the start of a switch animation until the last queued step ends; while set,
	 * prepareJumpNextView queues calendars instead of starting another switch.
	 */
	private boolean mIsWeeksLayoutInAnimation;

	/**
	 * Taps outside the min/max range are dropped, and long clicks do nothing.
	 */
	MonthByWeekAdapter.CellEventListener mCellEventListener = new MonthByWeekAdapter.CellEventListener() {

		@Override
		public void onCellClicked(Time clickedTime) {
			if (CalendarUtils.isDayBetween(mMinTime, clickedTime,
					mMaxTime)) {
				onDayTapped(clickedTime);
			}
		}

		@Override
		public void onCellLongClicked(Time clickedTime) {

		}
	};

	public CalendarView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	/**
	 * The layout must be inflated before initViews looks up its children, and setupAdapter must
	 * run before updateDayNamesHeader because it sets mFirstDayOfWeek.
	 */
	public CalendarView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.calendar_view, this, true);
		initViews();
		intDatas();
		setupAdapter();
		updateDayNamesHeader();
	}

	/**
	 * Moves mSelectedMills by offset months from the base getMonthCalendarByOffset picks; returns
	 * false and leaves it unchanged when the result falls outside the years 1970 to 2037.
	 */
	private boolean changeCurrentTime(int offset) {
		final Calendar expectedCalendar = getMonthCalendarByOffset(offset);
		if (expectedCalendar == null) {
			return false;
		}
		mSelectedMills = expectedCalendar.getTimeInMillis();
		return true;
	}

	/**
	 * Example with a minimum of 10 March 2024: a calendar in February or March 2024 gets day 10,
	 * while April 2024 or any month of 2023 gets day 1.
	 */
	private int getAndCorrectDay(Calendar calendar) {
		// in or before the minimum month, use the minimum day, otherwise the
		// first day of the month
		return calendar.get(Calendar.YEAR) == mMinTime.year
				&& calendar.get(Calendar.MONTH) <= mMinTime.month ? mMinTime.monthDay
				: 1;
	}

	/**
	 * With acyclic false and the adapter's focus month differing from mSelectedTime, the base is
	 * day 15 of the focus month; otherwise acyclic selects mSelectedMills and non-acyclic selects
	 * mSelectedTime.
	 */
	private Calendar getCalendarBeforeJump(boolean acyclic) {
		Calendar baseCalendar = Calendar.getInstance();
		int focusMonth = mAdapter.getFocusMonth();
		if (!acyclic && focusMonth != mSelectedTime.month) {
			baseCalendar.setTimeInMillis(getTimeByFocusMonth(focusMonth).normalize(true));
		} else {
			if (acyclic) {
				baseCalendar.setTimeInMillis(mSelectedMills);
			} else {
				baseCalendar.setTimeInMillis(mSelectedTime.toMillis(true));
			}
		}
		return baseCalendar;
	}

	/**
	 * Works on a copy, so the passed calendar keeps its value.
	 */
	private Calendar getCalendarByOffsetInField(final Calendar calendar,
			int field, int offset) {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(calendar.getTimeInMillis());
		result.add(field, offset);
		return result;
	}

	/**
	 * Day labels are stored Sunday first, index 0 through 6, in medium length and upper case, for
	 * updateDayNamesHeader to rotate.
	 */
	private void initViews() {
		mDayNamesHeader = (ViewGroup) findViewById(R.id.day_names);
		mDayTitle = (TextView) findViewById(R.id.date_title);
		mDayTitle.setOnClickListener(this);
		mAllPreviousIv = (ImageView) findViewById(R.id.allinone_image_previous);
		mAllPreviousIv.setOnClickListener(this);
		mAllNextIv = (ImageView) findViewById(R.id.allinone_image_next);
		mAllNextIv.setOnClickListener(this);
		mViewSwitcher = ((DragViewSwitcher) findViewById(R.id.main_switcher));
		mViewSwitcher.setFactory(mViewFactory);
		mViewSwitcher.addDragViewSwitcherActor(this);
		mDayLabels = new String[7];
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			mDayLabels[i - Calendar.SUNDAY] = DateUtils.getDayOfWeekString(i,
					DateUtils.LENGTH_MEDIUM).toUpperCase();
		}
	}

	private ViewSwitcher.ViewFactory mViewFactory = new ViewSwitcher.ViewFactory() {
		public View makeView() {
			return LayoutInflater.from(getContext()).inflate(
					R.layout.remind_month_by_week_list, null);
		}
	};

	/**
	 * Ignores null days, days outside the supported range and a tap on the day already selected.
	 */
	private void onDayTapped(Time day) {
		if (null != day && CalendarUtils.isInSupportedRange(day.toMillis(true))) {
			if (!CalendarUtils.isSameDay(day, mSelectedTime)) {
				setSelectTime(day.toMillis(true));
				mAdapter.onDayTapped(mSelectedTime);
			}
		}
	}

	/**
	 * Keeps mSelectedMills, mSelectedTime and the adapter's selected day in step; normalizing
	 * makes the Time fields valid after set.
	 */
	private void setSelectTime(long time) {
		mSelectedMills = time;
		mSelectedTime.set(mSelectedMills);
		mSelectedTime.normalize(true);
		mAdapter.setSelectedDay(mSelectedTime);
	}

	/**
	 * Called once a jump settles: mSelectedTime is replaced by a new Time built from the calendar,
	 * so the title and arrows reflect the month finally shown.
	 */
	protected void animationEnd(Calendar calendar) {
		Time firstDayOfFocusMonth = new Time();
		firstDayOfFocusMonth.set(calendar.getTimeInMillis());
		mSelectedTime = firstDayOfFocusMonth;
		updateDateInTitle();
	}

	/**
	 * Formats month and year only. While mFirstJumpCalendar is set and the focus month differs
	 * from the month of mSelectedMills, day 15 of the focus month is shown instead. The builder is
	 * cleared first because mFormatter appends to it.
	 */
	protected String buildMonthYearDate() {
		mStringBuilder.setLength(0);
		long time = mSelectedMills;
		if (mFirstJumpCalendar) {
			Time temp = new Time();
			temp.set(mSelectedMills);
			if (temp.month != mAdapter.getFocusMonth()) {
				time = getTimeByFocusMonth(mAdapter.getFocusMonth()).toMillis(true);
			}
		}
		return DateUtils.formatDateRange(getContext(), mFormatter, time, time,
				DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_NO_MONTH_DAY,
				mAdapter.getHomeTimeZone()).toString();
	}
	
	/**
	 * Set by each jump and by prepareFollowingView, cleared by the next getMonthCalendarByOffset
	 * call; while set, month offsets start from the focus month or mSelectedTime rather than
	 * mSelectedMills.
	 */
	protected boolean mFirstJumpCalendar = true;

	/**
	 * allCount is the number of steps from this one to the end of the sequence; SequenceAnimUtils
	 * gets it together with the remaining count to choose interpolator and duration.
	 */
	protected Animation.AnimationListener getAniminationListener(final boolean next,
			final Calendar cal, final int allCount) {
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mIsWeeksLayoutInAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Starts the next queued step: bind the next switcher child, select the queued day
				// (animated only for the last one), then give that step its own listener and show
				// it.
				if (!needToRunCals.isEmpty()) {
					updateDateInTitle();
					Calendar toRunCalendar = needToRunCals.getFirst();
					setupWeeksLayout(false);
					mAdapter.setSelectedDay(getTime(toRunCalendar),
							needToRunCals.size() == 1 ? true : false);
					needToRunCals.removeFirst();
					Interpolator interpolator = SequenceAnimUtils
							.getInterpolator(allCount, needToRunCals.size());
					int duration = SequenceAnimUtils.getDuration(allCount,
							needToRunCals.size());
					mSelectedMills = toRunCalendar.getTimeInMillis();
					goTo(mSelectedMills, true);
					setupScrollAnim(next,
							getAniminationListener(next, toRunCalendar,
									needToRunCals.size() + 1), interpolator,
							duration);
					mViewSwitcher.showNext();
				} else {
					// Queue empty, so this step's calendar becomes the final selection and new
					// jumps may start directly.
					animationEnd(cal);
					mIsWeeksLayoutInAnimation = false;
				}
			}
		};
	}
	public Time getCurrentTime(){
		return mSelectedTime;
	}

	/**
	 * Adds offset months to the base, then keeps mSelectedTime's day if the result is
	 * mSelectedTime's month, else the corrected day. Returns null outside 1970 to 2037. Even a
	 * validity check calls this, so it also clears mFirstJumpCalendar.
	 */
	protected Calendar getMonthCalendarByOffset(int offset) {
		Calendar result = getCalendarBeforeJump(!mFirstJumpCalendar);
		mFirstJumpCalendar = false;
		result.add(Calendar.MONTH, offset);
		// keep the selected day in the selected month, otherwise use the
		// corrected day
		if (mSelectedTime.month == result.get(Calendar.MONTH)
				&& mSelectedTime.year == result.get(Calendar.YEAR)) {
			result.set(Calendar.DAY_OF_MONTH, mSelectedTime.monthDay);
		} else {
			result.set(Calendar.DAY_OF_MONTH, getAndCorrectDay(result));
		}
		if (result.get(Calendar.YEAR) > 2037
				|| result.get(Calendar.YEAR) < 1970) {
			return null;
		}
		return result;
	}

	/**
	 * Returns one to three entries, each the target, one per animated step. With YEAR and MONTH as
	 * fields: March to April gives one, March to May two, and March to June or further three.
	 */
	protected Calendar[] getNeedToJumpCalendar(Calendar baseCalendar,
			Calendar targetCalendar, int preField, int offset,
			int... statCheckFields) {
		List<Calendar> result = new ArrayList<Calendar>();
		// order the two calendars so that the earlier one comes first
		boolean needSwap = baseCalendar.after(targetCalendar);
		Calendar cyclic = needSwap ? targetCalendar : baseCalendar;
		Calendar acyclic = needSwap ? baseCalendar : targetCalendar;
		result.add(targetCalendar);
		Calendar acyclicCheckCalendar = getCalendarByOffsetInField(cyclic,
				preField, offset);
		// A second step is needed when the month after the earlier date is still before the later
		// date; a third when the month before the later date differs from that one.
		if (!isSameCalendarByFields(acyclicCheckCalendar, acyclic,
				statCheckFields) && acyclic.after(acyclicCheckCalendar)) {
			result.add(targetCalendar);
			Calendar checkCalendarBack = getCalendarByOffsetInField(acyclic,
					preField, 0 - offset);
			if (!isSameCalendarByFields(checkCalendarBack,
					acyclicCheckCalendar, statCheckFields)) {
				result.add(targetCalendar);
			}
		}
		return result.toArray(new Calendar[] {});
	}
	protected Time getTime(Calendar calendar){
		Time time = new Time();
		time.set(calendar.getTime().getTime());
		return time;
	}

	/**
	 * Day 15 of the focus month in the year next to mSelectedTime. Example: selected January 2020
	 * with December focused gives 15 December 2019.
	 */
	protected Time getTimeByFocusMonth(int focusMonth) {
		Time timeVariable = new Time(mSelectedTime);
		if (focusMonth == Calendar.DECEMBER
				&& mSelectedTime.month == Calendar.JANUARY) {
			timeVariable.year = mSelectedTime.year - 1;
		} else if (focusMonth == Calendar.JANUARY
				&& mSelectedTime.month == Calendar.DECEMBER) {
			timeVariable.year = mSelectedTime.year + 1;
		}
		timeVariable.month = mAdapter.getFocusMonth();
		timeVariable.monthDay = 15;
		return timeVariable;

	}

	/**
	 * Selects the instant, marks its month as displayed, and scrolls the adapter to the week that
	 * holds the first day of that month. Always returns false.
	 */
	public boolean goTo(long millis, boolean animate) {
		mSelectedTime.set(millis);
		mSelectedTime.normalize(true);

		mTempTime.set(millis);
		mTempTime.normalize(true);

		mFirstDayOfMonth.set(mTempTime);
		mFirstDayOfMonth.monthDay = 1;
		long millisToJump = mFirstDayOfMonth.normalize(true);

		setMonthDisplayed(mFirstDayOfMonth, true);

		// Week index of the month's first day, counted with the configured first day of week, used
		// as the adapter position.
		int numOffsetWeeks = CalendarUtils.getWeekNumber(
				Time.getJulianDay(millisToJump, mFirstDayOfMonth.gmtoff),
				mFirstDayOfWeek);

		mAdapter.setPosition(numOffsetWeeks);

		mAdapter.setSelectedDay(mSelectedTime, animate);
		updateDateInTitle();
		return false;
	}

	public void initTimes(long nowMills) {
		initTimes(nowMills, nowMills, CalendarUtils.getMaxTime());
	}

	/**
	 * The selection is set before the bounds, then goTo shows it, the current switcher child is
	 * bound, and the adapter receives the range as Julian days.
	 */
	public void initTimes(long minMills, long nowMills, long maxMills) {
		setSelectTime(nowMills);
		mMinTime.set(minMills);
		mMinTime.normalize(true);
		mMaxTime.set(maxMills);
		mMaxTime.normalize(true);
		goTo(mSelectedMills, true);
		setupWeeksLayout(true);
		mAdapter.updateRange(CalendarUtils.toJulianDay(mMinTime),
				CalendarUtils.toJulianDay(mMaxTime));
	}

	protected void intDatas() {
		mStringBuilder = new StringBuilder(50);
		mFormatter = new Formatter(mStringBuilder, Locale.getDefault());
	}

	/**
	 * Returns true when every listed field matches, including when none are given. For
	 * WEEK_OF_YEAR both calendars first get the week start applied.
	 */
	protected boolean isSameCalendarByFields(Calendar baseCalendar,
			Calendar targetCalendar, int... checkfields) {
		for (int i = 0; i < checkfields.length; i++) {
			if (checkfields[i] == Calendar.WEEK_OF_YEAR) {
				CalendarUtils.applyWeekStart(getContext(), baseCalendar,
						targetCalendar);
			}
			if (baseCalendar.get(checkfields[i]) != targetCalendar
					.get(checkfields[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Example with a maximum in June 2030: a next month of July 2030 or any month of 2031 is
	 * refused, June 2030 is allowed.
	 */
	protected boolean isVailidToNext() {
		Calendar nextCalendar = getMonthCalendarByOffset(1);
		if (nextCalendar == null) {
			return false;
		}
		int yearNext = nextCalendar.get(Calendar.YEAR);
		int monthNext = nextCalendar.get(Calendar.MONTH);
		if (yearNext > mMaxTime.year) {
			return false;
		}
		if (yearNext == mMaxTime.year && monthNext > mMaxTime.month) {
			return false;
		}
		return true;
	}

	protected boolean isVailidToPrevious() {
		Calendar nextCalendar = getMonthCalendarByOffset(-1);
		if (nextCalendar == null) {
			return false;
		}
		int yearNext = nextCalendar.get(Calendar.YEAR);
		int monthNext = nextCalendar.get(Calendar.MONTH);
		if (yearNext < mMinTime.year) {
			return false;
		}
		if (yearNext == mMinTime.year && monthNext < mMinTime.month) {
			return false;
		}
		return true;
	}

	/**
	 * Jumps from the displayed month to the target; the same month is selected without animation,
	 * otherwise the steps from getNeedToJumpCalendar run left or right depending on direction.
	 */
	protected int jumpToDayForMonth(Calendar target, boolean isAcyclic) {
		int animCount = 0;
		mFirstJumpCalendar = true;
		Calendar baseCalendar = getCalendarBeforeJump(false);
		//the day maybe set to wrong value last time when jumping fast, so we need to set it when jumping equally for last time
		if (mSelectedTime.month == target.get(Calendar.MONTH)
				&& mSelectedTime.year == target.get(Calendar.YEAR) && Math.abs(mAddTimes)==1) {
			target.set(Calendar.DAY_OF_MONTH, mSelectedTime.monthDay);
		}
		if (isSameCalendarByFields(baseCalendar, target, Calendar.YEAR,
				Calendar.MONTH)) {
			mSelectedMills = target.getTimeInMillis();
			goTo(mSelectedMills, true);
			animationEnd(target);
		} else if (prepareJumpNextView(baseCalendar.before(target),
				getNeedToJumpCalendar(baseCalendar, target, Calendar.MONTH, 1,
						Calendar.YEAR, Calendar.MONTH))) {
			// Shown only when prepareJumpNextView actually set up a switch, not when the calendar
			// was queued or out of range.
			mViewSwitcher.showNext();
		}
		return animCount;
	}

	/**
	 * Arrow clicks are ignored while queued steps remain or when the next month is out of range.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.date_title) {// open the date picker
			if (mNeedToHandleTitleClicked) {
				onDateTitleClicked();
			}
		} else if (id == R.id.allinone_image_previous) {
			if (!needToRunCals.isEmpty()) {
				return;
			}
			if (!isVailidToPrevious()) {
				return;
			}
			if (changeCurrentTime(-1)) {
				mAddTimes--;
				updateDateInTitle();
			}
			// Each click cancels the pending message, so the jump runs 200 ms after the last of a
			// run of clicks.
			mHandler.removeMessages(MESID_JMP);
			Message msg = mHandler.obtainMessage();
			msg.what = MESID_JMP;
			mHandler.sendMessageDelayed(msg, 200);
		} else if (id == R.id.allinone_image_next) {
			// jump to next month
			if (!needToRunCals.isEmpty()) {
				return;
			}
			if (!isVailidToNext()) {
				return;
			}
			if (changeCurrentTime(1)) {
				mAddTimes++;
				updateDateInTitle();
			}
			mHandler.removeMessages(MESID_JMP);
			Message msg = mHandler.obtainMessage();
			msg.what = MESID_JMP;
			mHandler.sendMessageDelayed(msg, 200);
		}
	}
	protected int mAddTimes;

	/**
	 * Opens a date picker on the selected date; a picked date inside the range starts a jump and
	 * clears the click count, otherwise a short toast reports an invalid date.
	 */
	protected void onDateTitleClicked() {
		SmartisanDatePickerExDialog dialog = new SmartisanDatePickerExDialog(
				getContext(), new SmartisanDatePickerExDialog.OnDateSetListener() {
					@Override
					public void onDateSet(SmartisanDatePickerEx view,
							int year, int monthOfYear, int dayOfMonth) {
						Time temp = new Time();
						temp.set(dayOfMonth, monthOfYear, year);
						temp.normalize(true);
						if (CalendarUtils.isDayBetween(mMinTime, temp, mMaxTime)) {
							Calendar calendar = Calendar.getInstance();
							calendar.set(year, monthOfYear, dayOfMonth);
							jumpToDayForMonth(calendar, false);
							mAddTimes = 0;
						} else {
							Toast.makeText(getContext(), R.string.invalid_date,
									Toast.LENGTH_SHORT).show();
						}
					}
				}, mSelectedTime.year, mSelectedTime.month,
				mSelectedTime.monthDay) {
			@Override
			public void updateDate(int year, int month, int day) {

			}
		};
		((MenuDialogTitleBar) dialog.findViewById(R.id.menu_dialog_title_bar))
				.setTitle(R.string.chose_date);
		dialog.show();
	}

	/**
	 * Only state saved as DateTimeSavedState is handled; it rebuilds the range and selection
	 * through initTimes.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state != null && state instanceof DateTimeSavedState) {
			DateTimeSavedState savedState = (DateTimeSavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());
			initTimes(savedState.getMinMills(), savedState.getCurrentMills(),
					savedState.getMaxMills());
		}
	}

	/**
	 * Saves mSelectedMills, not mSelectedTime, so a month reached by arrow clicks but not yet
	 * jumped to is what gets restored.
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		DateTimeSavedState myState = new DateTimeSavedState(superState,
				mMinTime.toMillis(true), mSelectedMills,
				mMaxTime.toMillis(true));
		return myState;
	}

	/**
	 * Only the first step of a drag (animCount 1) sets up a view; the flag makes the next offset
	 * lookup and title use the focus month.
	 */
	protected boolean prepareFollowingView(int animCount, boolean nextOrPre,
			Calendar tarCalendar) {
		boolean needToRun = false;
		mFirstJumpCalendar = true;
		if (animCount == 1) {
			needToRun = prepareJumpNextView(nextOrPre, tarCalendar);
		}
		return needToRun;
	}

	/**
	 * Only calendars[0] is checked against the supported range. When idle it becomes the shown
	 * month at once, the rest are queued, and the animation listener drives them.
	 */
	protected boolean prepareJumpNextView(boolean nextOrPre,
			Calendar... calendars) {
		boolean needToRun = false;
		// Calendars outside the supported range are skipped; while an
		// animation is running the calendar is queued instead.
		if (CalendarUtils.isInSupportedRange(calendars[0].getTimeInMillis())) {
			if (mIsWeeksLayoutInAnimation) {
				needToRunCals.add(calendars[0]);
			} else {
				needToRun = true;
				setupWeeksLayout(false);
				mSelectedMills = calendars[0].getTimeInMillis();
				goTo(mSelectedMills, calendars.length == 1 ? true : false);
				for (int i = 1; i < calendars.length; i++) {
					needToRunCals.add(calendars[i]);
				}
				int animCount = needToRunCals.size();
				setupScrollAnim(nextOrPre,
						getAniminationListener(nextOrPre, calendars[0],
								animCount),
						SequenceAnimUtils
								.getInterpolator(animCount, animCount),
						SequenceAnimUtils.getDuration(animCount, animCount));
			}
		}
		return needToRun;
	}

	/**
	 * Switcher callback for a drag toward the next month; returns false when that month is outside
	 * the range or the year limits.
	 */
	@Override
	public boolean prepareNextView(int animCount) {
		if (!isVailidToNext()) {
			return false;
		}
		Calendar nextCal = getMonthCalendarByOffset(1);
		if (nextCal == null) {
			return false;
		}
		return prepareFollowingView(animCount, true, nextCal);
	}

	@Override
	public boolean preparePreviouseView(int animCount) {
		if (!isVailidToPrevious()) {
			return false;
		}
		Calendar preCal = getMonthCalendarByOffset(-1);
		if (preCal == null) {
			return false;
		}
		return prepareFollowingView(animCount, false, preCal);
	}

	/**
	 * Also rounds the selected minute down to the half hour; 14:47 becomes 14:30 and 14:29 becomes
	 * 14:00.
	 */
	protected void setMonthDisplayed(Time time, boolean updateFocusMonth) {
		mCurrentMonthDisplayed = time.month;
		if (updateFocusMonth) {
			mAdapter.updateFocusMonth(mCurrentMonthDisplayed);
		}
		// Round the selected minute down to the half hour.
		if (mSelectedTime.minute >= 30) {
			mSelectedTime.minute = 30;
		} else {
			mSelectedTime.minute = 0;
		}
	}

	public void setNeedToHandleTitleClicked(boolean needToHandleTitleClicked) {
		this.mNeedToHandleTitleClicked = needToHandleTitleClicked;
	}

	/**
	 * Six-week, seven-day grid parameters from the current selection; the adapter is created once
	 * and later only updated.
	 */
	protected void setupAdapter() {
		mFirstDayOfWeek = CalendarUtils.getAltWeekStartDay(getContext());
		HashMap<String, Integer> drawingParams = new HashMap<String, Integer>();
		drawingParams.put("num_weeks", 6);
		drawingParams.put("single_week", 0);
		drawingParams.put("week_start",
				mFirstDayOfWeek);
		drawingParams.put(
				"selected_day", Time
						.getJulianDay(mSelectedTime.toMillis(true),
								mSelectedTime.gmtoff));
		drawingParams.put("days_per_week", 7);
		drawingParams.put("focus_month",
				mSelectedTime.month);
		if (mAdapter == null) {
			mAdapter = new MonthByWeekAdapter(getContext(), drawingParams,
					mCellEventListener);
		} else {
			mAdapter.updateParams(drawingParams);
		}
	}

	protected void setupScrollAnim(boolean nextOrPre,
			Animation.AnimationListener animationListener, Interpolator interpolator,
			int duration) {

		Animation enterAnim;
		Animation exitAnim;

		if (nextOrPre) {
			enterAnim = AnimationUtils.loadAnimation(getContext(),
					R.anim.remind_week_left_in);
			exitAnim = AnimationUtils.loadAnimation(getContext(),
					R.anim.remind_week_left_out);
		} else {
			enterAnim = AnimationUtils.loadAnimation(getContext(),
					R.anim.remind_week_right_in);
			exitAnim = AnimationUtils.loadAnimation(getContext(),
					R.anim.remind_week_right_out);
		}

		enterAnim.setDuration(duration);
		mViewSwitcher.setInAnimation(enterAnim);

		exitAnim.setDuration(duration);
		mViewSwitcher.setOutAnimation(exitAnim);

		// The listener sits only on the entering animation, so each switch reports its end once.
		enterAnim.setAnimationListener(animationListener);

		if (interpolator != null) {
			enterAnim.setInterpolator(interpolator);
			exitAnim.setInterpolator(interpolator);
		}

	}

	/**
	 * Hands the adapter the week container of the visible child (true) or of the child about to be
	 * shown (false).
	 */
	protected void setupWeeksLayout(boolean current) {
		View view = current ? mViewSwitcher.getCurrentView() : mViewSwitcher
				.getNextView();
		mWeeksLayout = (RelativeLayout) view.findViewById(R.id.linearlayout_list);
		mAdapter.setWeeksLayout(mWeeksLayout);
	}

	/**
	 * Each arrow is hidden, not removed, when the month cannot shift that way, which keeps the
	 * title in place.
	 */
	protected void updateDateInTitle() {
		String dateTitle = buildMonthYearDate();
		mDayTitle.setText(dateTitle);
		mAllNextIv
				.setVisibility(CalendarUtils.canShiftMonth(mSelectedTime, true) ? View.VISIBLE
						: View.INVISIBLE);
		mAllPreviousIv
				.setVisibility(CalendarUtils.canShiftMonth(mSelectedTime, false) ? View.VISIBLE
						: View.INVISIBLE);
	}

	/**
	 * Rotates the Sunday-first labels by the first day of week; with an offset of 1 the header
	 * reads Monday through Sunday.
	 */
	protected void updateDayNamesHeader() {
		TextView label;
		int offset = mFirstDayOfWeek;
		for (int i = 0; i < 7; i++) {
			label = (TextView) mDayNamesHeader.getChildAt(i);
			if (i < 8) {
				int dayPosition = (offset + i) % 7;
				label.setText(mDayLabels[dayPosition]);
				label.setVisibility(View.VISIBLE);
			} else {
				label.setVisibility(View.GONE);
			}
		}
	}

}
