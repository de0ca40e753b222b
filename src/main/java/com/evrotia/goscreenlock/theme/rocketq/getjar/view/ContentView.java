/*
 * Builds the lock screen's clock and status panel as one FrameLayout: large hour and minute digits
 * with an AM/PM mark, a weekday and date block beside a vertical line, a charging view, the next
 * alarm at the bottom right, and missed-call and SMS counters. The constructor creates the
 * children in a fixed order, because the date, charging and counter positions come from heights
 * reported by views made before them. A receiver for the system's once-a-minute time tick posts
 * updateDateTime onto the handler, which refreshes every clock and date text. The owner pushes
 * other changes through the public update methods and must call onDestroy exactly once, since it
 * unregisters that receiver.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.rocketq.getjar.R;
import com.evrotia.goscreenlock.theme.rocketq.getjar.utils.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContentView extends FrameLayout {

    private TimeView mAmpmView = null;
    private TimeView mHourView = null;
    private TimeView mMinuteView = null;
    private ImageView mVerticalLine = null;

    private ChargingView mChargingView = null;
    private AlphaTextView mDateView = null;
    private AlphaTextView mWeekView = null;
    private AlphaTextView mAlarmView = null;
    /**
     * Holds the next-alarm text read from system settings; updateAlarmInfo may overwrite it with a
     * reformatted version, and the posted runnables read the field later, when the handler runs
     * them.
     */
    private String mNextAlarm = null;
    /**
     * Handler() binds to the looper of the thread that builds the view, so every posted visibility
     * and text change runs there, in the order it was posted.
     */
    private final Handler mHandler = new Handler();
    // 时间日期开关
    private boolean mIsDisplayDate = true;

    private Context mContext = null;
    /**
     * Starts as 12-hour and only updateIsTime24 changes it; updateDateTime and setDisplayDate read
     * it to pick the format index and to decide whether the AM/PM mark shows.
     */
    private boolean mIsTime24 = false;

    private AlphaTextView mSmsView = null;
    private AlphaTextView mPhoneView = null;
    /**
     * The missed counts live here so that initPhoneView, which rebuilds both counters together,
     * can restore the text and visibility of the counter that did not change.
     */
    private int mMissedSms = 0;
    private int mMissedPhone = 0;
    /**
     * Shared vertical anchor for the weekday, date, charging and counter rows; it is set in init
     * before any child that reads it is built.
     */
    private int mDateTopMargin = 0;

    public ContentView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Order matters: initDateView uses the weekday view's height, and initChargingView and
     * initPhoneView use both the weekday and date heights, so calling one earlier would read a
     * null field. The receiver is registered only after every view exists.
     */
    private void init(Context context) {
        mContext = context;
        mDateTopMargin = Global.getY(243);
        initTimeView();
        initWeekView();
        initDateView();
        initChargingView();
        initAlarmView();
        initPhoneView();
        registerReceiver();
    }

    private void initTimeView() {
        mHourView = new TimeView(mContext, null, 0);
        mHourView.setTimeFormat("HH");
        // A single time string feeds all three digit views. It is formatted with the table entry
        // that the hour view's own 12/24 setting picks, and each view is given its own format (HH,
        // A or MM).
        final String time = Global.getDateTime(TimeView.sStrTimeFormat[mHourView.getTime24()],
                mContext);
        mHourView.setTime(time);
        LayoutParams fParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Offsets scale with screen height; for example, on an 800 px screen the hour sits at 800
        // / 38.1 = 20.99, cut to 20 px, and the AM/PM mark at 800 / 33.2 = 24.09, cut to 24 px.
        fParams.topMargin = (int) (Global.sScreenHeight / 38.1f);
        fParams.leftMargin = Global.getX(20);
        mHourView.setLayoutParams(fParams);
        mHourView.setFontSize(160);
        addView(mHourView);

        mAmpmView = new TimeView(mContext, null, 0);
        fParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.TOP | Gravity.LEFT;
        fParams.topMargin = (int) (Global.sScreenHeight / 33.2f);
        // The mark is placed directly right of the hour digits, so it relies on the width the hour
        // view reports after its text and 160 font size are set.
        fParams.leftMargin = Global.getX(20) + mHourView.getViewWidth();
        mAmpmView.setLayoutParams(fParams);
        mAmpmView.setTimeFormat("A");
        mAmpmView.setTime(time);
        mAmpmView.setFontSize(24);
        addView(mAmpmView);

        mMinuteView = new TimeView(mContext, null, 0);
        mMinuteView.setTimeFormat("MM");
        mMinuteView.setTime(time);
        fParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The minutes start 0.6 of the hour view's height below the AM/PM offset, so the two digit
        // rows overlap; with 800 px height and a 150 px hour view, 24.09 + 90 = 114.09, cut to 114
        // px.
        fParams.topMargin = (int) (Global.sScreenHeight / 33.2f + mHourView.getViewHeight() * 0.6f);
        fParams.leftMargin = Global.getX(19);
        mMinuteView.setLayoutParams(fParams);
        mMinuteView.setFontSize(160);
        mMinuteView.setAlpha(128);
        addView(mMinuteView);
    }

    private void initWeekView() {
        mVerticalLine = new ImageView(mContext);
        mVerticalLine.setImageResource(R.drawable.vertical_line);
        LayoutParams fParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.TOP | Gravity.LEFT;
        fParams.topMargin = mDateTopMargin;
        fParams.leftMargin = Global.getX(20);
        mVerticalLine.setLayoutParams(fParams);
        addView(mVerticalLine);

        mWeekView = new AlphaTextView(mContext);
        mWeekView.setFontSize(16);
        mWeekView.setFontColor(Color.WHITE);
        // EEEE is the full weekday-name pattern; updateDateTime reapplies it on each tick.
        mWeekView.setText(Global.getDateTime("EEEE", mContext));

        fParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The weekday text is lifted slightly above the line's top and shifted 3 dp right of it,
        // so it sits beside the line.
        fParams.topMargin = mDateTopMargin - Global.getX(3);
        fParams.leftMargin = Global.getX(20) + Global.dip2px(3);
        mWeekView.setLayoutParams(fParams);
        addView(mWeekView);
    }

    private void initDateView() {
        mDateView = new AlphaTextView(mContext);
        mDateView.setFontSize(16);
        mDateView.setFontColor(Color.WHITE);
        // The pattern comes from RootView.sDateFormat, and checkDateFormat turns null or "default"
        // into year-month-day.
        mDateView.setText(Global.getDateTime(checkDateFormat(RootView.sDateFormat), mContext));

        LayoutParams fParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.TOP | Gravity.LEFT;
        // mWeekView must already exist here: the date row starts 0.8 of the weekday height below
        // the anchor, for example 300 + 0.8 × 40 = 332 px.
        fParams.topMargin = (int) (mDateTopMargin + mWeekView.getViewHeight() * 0.8f);
        fParams.leftMargin = Global.getX(20) + Global.dip2px(3);
        mDateView.setLayoutParams(fParams);
        addView(mDateView);
    }

    private void initChargingView() {
        // The value handed to ChargingView adds 0.9 of each text row's height to the anchor; with
        // an anchor of 300 and two 40 px rows, 300 + 36 + 36 = 372.
        int height = (int) (mDateTopMargin + mWeekView.getViewHeight() * 0.9f + mDateView
                .getViewHeight() * 0.9f);
        mChargingView = new ChargingView(mContext, height);
        LayoutParams fParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // No gravity is set, so FrameLayout places the view at its top-left.
        mChargingView.setLayoutParams(fParams);
        addView(mChargingView);
    }

    private void initAlarmView() {
        mAlarmView = new AlphaTextView(mContext);
        mAlarmView.setFontSize(16);
        mAlarmView.setFontColor(Color.WHITE);
        mAlarmView.setDrawable(Global.getDrawable(mContext, "alarm"));
        LayoutParams fParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // isAlarm refreshes mNextAlarm from settings and queues the matching visibility change.
        // Text is set only when an alarm string is present; otherwise the view is hidden once the
        // post runs.
        if (isAlarm()) {
            mAlarmView.setText(mNextAlarm);
        }
        fParams.rightMargin = Global.getX(60);
        fParams.bottomMargin = Global.getY(12);
        mAlarmView.setLayoutParams(fParams);
        mAlarmView.requestLayout();
        addView(mAlarmView);

    }

    private void initPhoneView() {
        // Replaces the pair made before, so each call leaves one phone and one SMS counter.
        removeView(mPhoneView);
        removeView(mSmsView);
        mPhoneView = new AlphaTextView(mContext);
        mPhoneView.setFontSize(16);
        mPhoneView.setFontColor(Color.WHITE);
        mPhoneView.setDrawable(Global.getDrawable(mContext, "phone"));
        LayoutParams fParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.TOP | Gravity.LEFT;

        if (mMissedPhone > 0) {
            // The text is built from the count only when the count is positive; at zero the view
            // is hidden.
            mPhoneView.setText("" + mMissedPhone);
        }
        mPhoneView.setVisibility(mMissedPhone > 0 ? View.VISIBLE : View.GONE);

        fParams.leftMargin = Global.getX(23);
        // Both counters share one row placed 1.3 of each text height under the anchor, for example
        // 300 + 52 + 52 = 404 px with 40 px rows; the SMS counter sits further right, at getX(68).
        fParams.topMargin = (int) (mDateTopMargin + mWeekView.getViewHeight() * 1.3f + mDateView
                .getViewHeight() * 1.3f);
        mPhoneView.setLayoutParams(fParams);
        mPhoneView.requestLayout();
        addView(mPhoneView);

        mSmsView = new AlphaTextView(mContext);
        mSmsView.setFontSize(16);
        mSmsView.setFontColor(Color.WHITE);
        mSmsView.setDrawable(Global.getDrawable(mContext, "sms"));
        fParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.TOP | Gravity.LEFT;
        if (mMissedSms > 0) {
            mSmsView.setText("" + mMissedSms);
        }
        mSmsView.setVisibility(mMissedSms > 0 ? View.VISIBLE : View.GONE);
        fParams.leftMargin = Global.getX(68);
        fParams.topMargin = (int) (mDateTopMargin + mWeekView.getViewHeight() * 1.3f + mDateView
                .getViewHeight() * 1.3f);
        mSmsView.setLayoutParams(fParams);
        mSmsView.requestLayout();
        addView(mSmsView);
    }

    /**
     * Refreshes the value through getAlarm and counts an alarm as set only when the value is
     * non-null and longer than two characters, returning that result at once. The matching show or
     * hide is posted and happens later. Showing also needs mIsDisplayDate, so a hidden clock keeps
     * the alarm hidden.
     */
    private boolean isAlarm() {
        getAlarm();
        if (mHandler != null) {
            if (mNextAlarm != null && !mNextAlarm.equals("") && mNextAlarm.length() > 2) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAlarmView != null && mIsDisplayDate) {
                            mAlarmView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                return true;
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAlarmView != null) {
                            mAlarmView.setVisibility(View.GONE);
                        }
                    }
                });
                return false;
            }
        }
        return false;
    }

    /**
     * When mContext is null, the previous value is returned unchanged.
     */
    private String getAlarm() {
        if (mContext != null) {
            mNextAlarm = Settings.System.getString(mContext.getContentResolver(),
                    Settings.System.NEXT_ALARM_FORMATTED);
        }
        return mNextAlarm;
    }

    /**
     * Acts only when isAlarm finds an alarm. isAlarm's visibility post and this method's post are
     * queued in that order, so the visibility chosen here from mIsDisplayDate is the one that
     * stays.
     */
    public void updateAlarmInfo() {
        if (isAlarm()) {
            if (mAlarmView != null && mContext != null) {
                // A numeric value is taken as milliseconds since the epoch and rewritten as a
                // short weekday plus 24-hour time in the default locale. The field itself is
                // overwritten, so the posted runnable shows the formatted text.
                if (Global.isNumeric(mNextAlarm)) {
                    Date date = new Date(Long.parseLong(mNextAlarm));
                    SimpleDateFormat sdf = new SimpleDateFormat("EE HH:mm");
                    mNextAlarm = sdf.format(date);
                }
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAlarmView != null) {
                                mAlarmView.setText(mNextAlarm);
                                mAlarmView.requestLayout();
                                // postInvalidate asks for a redraw of the whole panel, not only
                                // the alarm row.
                                postInvalidate();
                                if (mIsDisplayDate) {
                                    mAlarmView.setVisibility(View.VISIBLE);
                                } else {
                                    mAlarmView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 设置显示日期
     * 
     * @param isDisplayDate
     */
    public void setDisplayDate(boolean isDisplayDate) {
        // Stored first because isAlarm and updateAlarmInfo read it later when deciding whether to
        // show the alarm. Only the clock, date, weekday, line and alarm views follow this switch;
        // the charging view and the counters keep their state.
        mIsDisplayDate = isDisplayDate;
        if (mIsDisplayDate) {
            if (mDateView != null) {
                mDateView.setVisibility(View.VISIBLE);
            }
            if (mAmpmView != null) {
                // In 24-hour mode the AM/PM mark stays hidden even when the clock is shown.
                if (!mIsTime24) {
                    mAmpmView.setVisibility(View.VISIBLE);
                }
            }
            if (mHourView != null) {
                mHourView.setVisibility(View.VISIBLE);
            }
            if (mMinuteView != null) {
                mMinuteView.setVisibility(View.VISIBLE);
            }
            if (mWeekView != null) {
                mWeekView.setVisibility(View.VISIBLE);
            }
            if (mAlarmView != null) {
                mAlarmView.setVisibility(View.VISIBLE);
            }
            if (mVerticalLine != null) {
                mVerticalLine.setVisibility(View.VISIBLE);
            }
        } else {
            if (mDateView != null) {
                mDateView.setVisibility(View.GONE);
            }
            if (mAmpmView != null) {
                mAmpmView.setVisibility(View.GONE);
            }
            if (mHourView != null) {
                mHourView.setVisibility(View.GONE);
            }
            if (mMinuteView != null) {
                mMinuteView.setVisibility(View.GONE);
            }
            if (mWeekView != null) {
                mWeekView.setVisibility(View.GONE);
            }
            if (mAlarmView != null) {
                mAlarmView.setVisibility(View.GONE);
            }
            if (mVerticalLine != null) {
                mVerticalLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新是否是24小时制
     * 
     * @param is24
     */
    public void updateIsTime24(boolean is24) {
        // Stored before any refresh because updateDateTime reads mIsTime24 to choose the format;
        // updateDateTime then runs once per existing digit view, up to three times with the same
        // result.
        mIsTime24 = is24;
        if (mAmpmView != null) {
            if (!is24) {
                mAmpmView.setVisibility(View.VISIBLE);
                // Only in 12-hour mode does the AM/PM view receive the new setting; in 24-hour
                // mode it is just hidden.
                mAmpmView.setTime24(is24);
                updateDateTime();
            } else {
                mAmpmView.setVisibility(View.GONE);
            }
        }
        if (mHourView != null) {
            mHourView.setTime24(is24);
            updateDateTime();
        }
        if (mMinuteView != null) {
            mMinuteView.setTime24(is24);
            updateDateTime();
        }
    }

    private void updateDateTime() {
        int time24 = 0;
        // The index into the shared format table: 0 for 12-hour, 1 for 24-hour.
        if (mIsTime24) {
            time24 = 1;
        }
        // The index follows mIsTime24, not each view's own setting. With mIsTime24 true, entry 1
        // formats the time and the AM/PM view is left untouched.
        final String time = Global.getDateTime(TimeView.sStrTimeFormat[time24], mContext);
        if (mAmpmView != null) {
            if (!mIsTime24) {
                mAmpmView.setTime(time);
            }
        }
        if (mHourView != null) {
            mHourView.setTime(time);
        }
        if (mMinuteView != null) {
            mMinuteView.setTime(time);
        }
        if (mDateView != null) {
            mDateView.setText(Global.getDateTime(checkDateFormat(RootView.sDateFormat), mContext));
        }
        if (mWeekView != null) {
            mWeekView.setText(Global.getDateTime("EEEE", mContext));
        }
    }

    /**
     * Returns the given pattern unchanged unless it is null or the literal "default", both of
     * which become yyyy-MM-dd.
     */
    private String checkDateFormat(String time) {

        if (time == null) {
            time = "yyyy-MM-dd";
        } else if (time != null) {
            if (time.equals("default")) {
                time = "yyyy-MM-dd";
            }
        }
        return time;
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The system sends TIME_TICK once a minute and delivers it only to receivers registered at
        // runtime like this one, so the clock changes on minute boundaries.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 取消注册的广播
     */
    private void unregisterReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException if the receiver is no longer
        // registered.
        mContext.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                // The refresh is posted to the handler's looper instead of running inside
                // onReceive.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDateTime();
                    }
                });
            }
        }
    };

    public void updateChargingInfo(final int battery) {
        if (mChargingView != null) {
            mChargingView.updateChargingInfo(battery);
        }
    }

    /**
     * The digit and text views get their own onDestroy before being dropped; the alarm and
     * charging views are only dropped. Once the fields are nulled, the null checks in the update
     * methods skip those views; the counter fields are not nulled.
     */
    public void onDestroy() {
        if (mAmpmView != null) {
            mAmpmView.onDestroy();
            mAmpmView = null;
        }
        if (mMinuteView != null) {
            mMinuteView.onDestroy();
            mMinuteView = null;
        }
        if (mHourView != null) {
            mHourView.onDestroy();
            mHourView = null;
        }
        if (mDateView != null) {
            mDateView.onDestroy();
            mDateView = null;
        }
        if (mWeekView != null) {
            mWeekView.onDestroy();
            mWeekView = null;
        }
        if (mChargingView != null) {
            mChargingView = null;
        }
        mAlarmView = null;
        mNextAlarm = null;

        // Runs last; a second onDestroy would throw here because the receiver is already gone.
        unregisterReceiver();
    }

    public void setBatteryState(int battery) {
        if (mChargingView != null) {
            mChargingView.setBatteryState(battery);
        }
    }

    public void threadRun() {
        if (mChargingView != null) {
            mChargingView.threadRun();
        }
    }

    public void updateMissedMessages(final int messageCount) {
        // The count is stored before the rebuild because initPhoneView reads both counts. A zero
        // or negative count only hides the current SMS view, and the stored value keeps it hidden
        // on later rebuilds.
        mMissedSms = messageCount;
        if (mMissedSms <= 0) {
            mSmsView.setVisibility(View.GONE);
        } else {
            mSmsView.setVisibility(View.VISIBLE);
            // Rebuilds the counter row so the new number is shown.
            initPhoneView();
        }
    }

    public void updateMissedCalls(int count) {
        // Same pattern for calls: the count is stored first, a positive count rebuilds both
        // counters, and zero or less hides the existing phone view.
        mMissedPhone = count;
        if (mMissedPhone <= 0) {
            mPhoneView.setVisibility(View.GONE);
        } else {
            mPhoneView.setVisibility(View.VISIBLE);
            initPhoneView();
        }
    }
}
