/*
 * Builds a lock screen as a full-screen frame with two children: a flipper holding the unlock
 * view, and a content view that shows time, date, missed calls, messages, battery and alarm. The
 * host drives it through onStart (a settings bundle), onMonitor (one change at a time, keyed by
 * "type"), onResume and onPause (which start and stop a background redraw loop) and onDestroy. The
 * unlock view posts DISAPPEAR to the shared handler to fade the whole root out. onStart also
 * writes the date format and quake flag into public statics.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.evrotia.goscreenlock.theme.rocketq.getjar.R;
import com.evrotia.goscreenlock.theme.rocketq.getjar.utils.Global;

public class RootView extends FrameLayout
{
	
	/**
	 * Message code that makes the view visible and lays it out again when mHandler receives it.
	 */
	private static final int APPEAR = 201;

	// 帧率60ms
	public static final long DRAW_UPFATE_INTERVAL = 60l;

	/**
	 * Public statics written by onStart, so they hold the last started values for every instance.
	 */
	public static boolean sIsquake = true;
	public static String sDateFormat = "default";

	/**
	 * DrawThread reads this flag on each pass; clearing it ends the loop after the current sleep.
	 */
	public boolean mIsRunning;

	private boolean mIsFullScreen = false;

	private boolean mIsDisplayDate = true;

	private DisplayMetrics mDm = null;

	private Context mContext = null;

	private int mWidth = 480;
	private int mHeight = 800;

	private int mIsTime24 = 0;
	private int mCall = 0;
	private int mSMS = 0;
	private int mBatteryState = 0;
	private int mBatteryLevel = 0;
	private int mLockBG = 0;

	private ContentView mContentView = null;
	private UnlockView mUnlockView = null;

	private ViewFlipper mViewFlipper = null;

	private DrawThread mDrawThread;

	/**
	 * A Handler created with no looper argument binds to the constructing thread's looper,
	 * normally the UI thread for a view, so disappear runs there.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UnlockView.DISAPPEAR:
					// DISAPPEAR comes from UnlockView, which receives this handler in
					// addUnLockView. It starts the 1300 ms fade-out.
					disappear();
					break;
				case APPEAR:
					setVisibility(FrameLayout.VISIBLE);
					requestLayout();
					break;
				default:
					break;
			}
		}
	};

	public RootView(Context context)
	{
		super(context);
		init(context);
	}

	public RootView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void disappear()
	{
		// Fades from opaque to fully transparent; fill-after keeps the view transparent until the
		// end callback hides it with GONE, so it no longer takes layout space.
		Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(1300);
		alphaAnim.setFillAfter(true);

		alphaAnim.setAnimationListener(new AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{

			}

			public void onAnimationRepeat(Animation animation)
			{

			}

			public void onAnimationEnd(Animation animation)
			{
				clearAnimation();
				setVisibility(FrameLayout.GONE);
			}
		});
		startAnimation(alphaAnim);
	}

	private void init(Context context)
	{
		mContext = context;

		mDm = context.getResources().getDisplayMetrics();

		mWidth = mDm.widthPixels;
		mHeight = mDm.heightPixels;
		Global.sScreenWidth = mWidth;
		Global.sScreenHeight = mHeight;
		// Global is given the screen size before any child view is built, because the children
		// read these sizes while they are being created.
		Global.setScale(context);

		setBackgroundResource(R.drawable.bg);
		addViewFlipper();
		// The content view is added to the frame after the flipper, so it is drawn above the
		// unlock view.
		addUnLockView();
		addContentView();
	}

	private void addViewFlipper()
	{
		mViewFlipper = new ViewFlipper(mContext);
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mViewFlipper.setLayoutParams(param);
		addView(mViewFlipper);
	}

	private void addContentView()
	{
		mContentView = new ContentView(mContext);
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.gravity = Gravity.RIGHT;
		mContentView.setLayoutParams(params);
		addView(mContentView);
	}

	private void addUnLockView()
	{
		mUnlockView = new UnlockView(mContext, mHandler);
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		mUnlockView.setLayoutParams(params);
		mViewFlipper.addView(mUnlockView);
	}

	/**
	 * Makes the view visible; with null data the previous settings stay. Missing int keys read as
	 * 0, so a bundle without "lockbg" shows the default background.
	 */
	public void onStart(Bundle data)
	{
		setVisibility(FrameLayout.VISIBLE);
		if (data != null)
		{
			mIsDisplayDate = data.getBoolean("isdisplaydate");
			sDateFormat = data.getString("dateformat");

			data.getBoolean("islocksound");
			data.getBoolean("isunlocksound");
			sIsquake = data.getBoolean("isquake");
			data.getString("name");

			// Only the value 1 selects 24-hour time; 0 or 2 both give 12-hour.
			mIsTime24 = data.getInt("istime24");
			mCall = data.getInt("call");
			mSMS = data.getInt("sms");
			mBatteryState = data.getInt("batterystate");
			mBatteryLevel = data.getInt("batterylevel");
			mLockBG = data.getInt("lockbg");
			mIsFullScreen = data.getBoolean("isfullscreen");
			Global.getStatusBarHeight(mContext);

			updateBG(mLockBG);
			if (mContentView != null)
			{
				mContentView.updateIsTime24(mIsTime24 == 1);
				mContentView.setDisplayDate(mIsDisplayDate);
				updateBatteryState(mBatteryState);
				updateBatteryLevel(mBatteryLevel);
			}
		}
	}

	/**
	 * Applies one change per call: "type" names the field and "param" the new value. For example,
	 * type "sms" with param 3 stores 3 and shows three missed messages. Other types are ignored.
	 */
	public void onMonitor(Bundle data)
	{
		if (data != null)
		{
			String type = data.getString("type");
			int param = data.getInt("param");
			if (type.equals("call"))
			{
				mCall = param;
				updateCall(mCall);
			}
			else if (type.equals("sms"))
			{
				mSMS = param;
				updateSMS(mSMS);
			}
			else if (type.equals("batterystate"))
			{
				mBatteryState = param;
				updateBatteryState(mBatteryState);
			}
			else if (type.equals("batterylevel"))
			{
				mBatteryLevel = param;
				updateBatteryLevel(mBatteryLevel);
			}
		}
	}

	/**
	 * The update helpers do nothing once onDestroy has cleared the content view.
	 */
	private void updateSMS(int sms)
	{
		if (mContentView != null)
		{
			mContentView.updateMissedMessages(sms);
		}
	}

	private void updateCall(int call)
	{
		if (mContentView != null)
		{
			mContentView.updateMissedCalls(call);
		}
	}

	private void updateBatteryState(int state)
	{
		if (mContentView != null)
		{
			mContentView.setBatteryState(state);
		}
	}

	private void updateBatteryLevel(int level)
	{
		if (mContentView != null)
		{
			mContentView.updateChargingInfo(level);
		}
	}

	private void onUpdateAlarm()
	{
		if (mContentView != null)
		{
			mContentView.updateAlarmInfo();
		}
	}

	public void onStop()
	{

	}

	/**
	 * Re-pushes the stored counts and runs the redraw loop only while the battery state is 1.
	 */
	public void onResume()
	{
		if (mUnlockView != null)
		{
			mUnlockView.onResume();
		}

		updateCall(mCall);
		updateSMS(mSMS);

		// 子线程延迟2秒后刷新闹钟信息
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					Thread.sleep(2000L);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// onUpdateAlarm is called here on the background thread, not on the UI thread.
				onUpdateAlarm();
			}
		}).start();

		if (mBatteryState == 1)
		{
			mIsRunning = true;
			startThread();
		}
		else
		{
			mIsRunning = false;
			stopThread();
		}
	}

	public void onPause()
	{
		if (mUnlockView != null)
		{
			mUnlockView.onPause();
		}
		// Cancels any fade-out started by disappear.
		clearAnimation();
		mIsRunning = false;
		stopThread();
	}

	/**
	 * Consumes every touch that reaches this view, so it is not passed on to views behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}

	/**
	 * Releases the children and the context; after this call the update helpers have no view to
	 * update.
	 */
	public void onDestroy()
	{
		mDm = null;

		if (mContentView != null)
		{
			mContentView.onDestroy();
			mContentView = null;
		}

		if (mUnlockView != null)
		{
			mUnlockView.onDestroy();
			mUnlockView = null;
		}
		mContext = null;
		removeAllViews();
	}

	/**
	 * Value 0 restores the bundled background; any other value removes it, so the view has no
	 * background of its own.
	 */
	private void updateBG(int value)
	{
		if (value == 0)
		{
			setBackgroundResource(R.drawable.bg);
		}
		else
		{
			setBackgroundDrawable(null);
		}
	}

	private void startThread()
	{
		try
		{
			mDrawThread = new DrawThread("draw_thread");
			mDrawThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The interrupt wakes the thread from its sleep, and the resulting InterruptedException ends
	 * the loop. Clearing the field lets the next startThread create a new thread.
	 */
	private void stopThread()
	{
		try
		{
			if (mDrawThread != null)
			{
				mDrawThread.interrupt();
				mDrawThread = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public class DrawThread extends Thread
	{

		public DrawThread(String name)
		{
			super(name);
		}

		/**
		 * Each pass advances content state off the UI thread with threadRun, then asks for a
		 * redraw on the UI thread with postInvalidate, then waits 60 ms. That gives about 1000 /
		 * 60 ≈ 16.7 redraws per second.
		 */
		public void run()
		{
			try
			{
				while (!Thread.interrupted() && mIsRunning)
				{
					if (mContentView != null)
					{
						mContentView.threadRun();
					}
					postInvalidate();
					sleep(DRAW_UPFATE_INTERVAL);
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// A Thread built without a Runnable does nothing in run, so this call has no effect.
			super.run();
		}

	}
}
