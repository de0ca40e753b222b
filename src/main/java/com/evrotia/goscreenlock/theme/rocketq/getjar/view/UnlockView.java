/*
 * Lock-screen view that shows a rocket resting at the bottom with eight cloud images around it,
 * and flies the rocket off screen to unlock. Messages arrive on the private mHandler, which is
 * also passed to RocketView. A LAUNCH message starts a background thread that changes the rocket
 * and cloud layout margins step by step. After each step the thread posts REFRESH, so
 * requestLayout runs on the handler's thread. When the loop ends, the thread sends DISAPPEAR to
 * the root handler given to the constructor and calls RocketView.unLock(). The owner drives the
 * lifecycle through onResume, onPause and onDestroy.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.rocketq.getjar.R;
import com.evrotia.goscreenlock.theme.rocketq.getjar.utils.Global;

public class UnlockView extends FrameLayout {
	// handler消息编号常量
	/**
	 * 界面刷新
	 */
	private static final int REFRESH = 100;

	/**
	 * 开始火箭启动动画
	 */
	public static final int STARTANIMATION = 102;

	/**
	 * 停止动画
	 */
	public static final int STOPANIMATION = 101;

	/**
	 * 火箭到位启动
	 */
	public static final int LAUNCH = 103;

	/**
	 * 让对象消失
	 */
	public static final int DISAPPEAR = 104;

	/**
	 * 火箭爆炸光环效果
	 */
	public static final int BLOWUPHALO = 105;

	private Context mContext = null;
	private RocketView mRocketView = null;

	/**
	 * Shared with the launch thread, which edits its margins in place; onDestroy sets it to null,
	 * and a launch pass then returns early.
	 */
	private FrameLayout.LayoutParams mRocketParams = null;

	// 火箭上下抖动动画
	private TranslateAnimation mRocketAnimation = null;

	private TranslateAnimation mLeftCloudAnimation = null;
	private TranslateAnimation mRightCloudAnimation = null;

	/**
	 * Receives DISAPPEAR when the launch loop ends; onDestroy sets it to null so nothing is sent
	 * after that.
	 */
	private Handler mRootHandler = null;

	// 上升到屏幕高度四分之一后加速
	private boolean mIsSpeedUp = false;
	// 暂停标记,为true时发射线程结束
	private boolean mIsPause = false;

	/**
	 * 火箭运动轨迹标记
	 */
	private int mFlag = 0;
	/**
	 * Counts launch passes: passes 0 to 3 shake the rocket at 100 ms each, and later passes climb.
	 */
	private int mLaunchStep = 0;

	// 几个背景上云彩动画控制参数
	private ImageView mCloud1 = null;
	private ImageView mCloud2 = null;
	private ImageView mCloud3 = null;
	private ImageView mCloud4 = null;
	private ImageView mCloud5 = null;
	private ImageView mCloud6 = null;
	private ImageView mCloud7 = null;
	private ImageView mCloud8 = null;

	private FrameLayout.LayoutParams mCloudParams1 = null;
	private FrameLayout.LayoutParams mCloudParams2 = null;

	private FrameLayout.LayoutParams mCloudParams3 = null;
	private FrameLayout.LayoutParams mCloudParams4 = null;

	private FrameLayout.LayoutParams mCloudParams5 = null;
	private FrameLayout.LayoutParams mCloudParams6 = null;

	private FrameLayout.LayoutParams mCloudParams7 = null;

	private FrameLayout.LayoutParams mCloudParams8 = null;

	private boolean mIsPauseOfCloud = false;

	private int mStartY = 0;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this view. The launch thread posts REFRESH here instead of calling requestLayout itself.
	 * LAUNCH stops the bobbing tween so its offset is not added to the margin movement.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH:
					requestLayout();
					break;
				case STOPANIMATION:
					stopRocketAnimation();
					break;
				case STARTANIMATION:
					startRocketAnimation();
					break;
				case LAUNCH:
					launch();
					stopRocketAnimation();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * All child views and animations are built here, so the view is ready to draw as soon as it is
	 * constructed.
	 */
	public UnlockView(Context context, Handler handler) {
		super(context);
		mRootHandler = handler;
		init(context);
	}

	/**
	 * 控件初始化
	 * 
	 * @param context
	 *            Context
	 */
	private void init(Context context) {
		mContext = context;
		// The rocket is added before the clouds; FrameLayout draws later children on top, so the
		// clouds cover the rocket where they overlap.
		initRocket();
		initLeftCloud();
		initRightClout();
		initRocketAnimation();
		initCloudAnimation();
	}

	/**
	 * 火箭初始化
	 */
	private void initRocket() {
		mRocketView = new RocketView(mContext, mHandler);
		// 停留在底部
		mRocketParams = new FrameLayout.LayoutParams(Global.sScreenWidth,
				LayoutParams.WRAP_CONTENT);
		mRocketParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
		// With bottom gravity, a -3 margin sinks the rocket 3 px below the bottom edge; reSet
		// restores this same value.
		mRocketParams.bottomMargin = -3;
		mRocketView.setLayoutParams(mRocketParams);
		addView(mRocketView);
	}

	/**
	 * 初始化左边云层
	 */
	private void initLeftCloud() {
		// Clouds use top-left gravity, so only leftMargin and topMargin place them; Global.getX
		// and getY scale the design coordinates to the screen.
		mCloud1 = new ImageView(mContext);
		mCloud1.setImageResource(R.drawable.cloud1);
		mCloudParams1 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCloudParams1.gravity = Gravity.LEFT | Gravity.TOP;
		mCloudParams1.topMargin = Global.getY(371);
		mCloud1.setLayoutParams(mCloudParams1);
		addView(mCloud1);

		mCloud2 = new ImageView(mContext);
		mCloud2.setImageResource(R.drawable.cloud2);
		mCloudParams2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCloudParams2.gravity = Gravity.LEFT | Gravity.TOP;
		mCloudParams2.topMargin = Global.getY(444);
		mCloudParams2.leftMargin = Global.getX(-58);

		mCloud2.setLayoutParams(mCloudParams2);
		addView(mCloud2);

		mCloud3 = new ImageView(mContext);
		mCloud3.setImageResource(R.drawable.cloud3);
		mCloudParams3 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCloudParams3.gravity = Gravity.LEFT | Gravity.TOP;
		mCloudParams3.topMargin = Global.getY(357);
		mCloudParams3.leftMargin = Global.getX(9);
		mCloud3.setLayoutParams(mCloudParams3);
		addView(mCloud3);

		mCloud4 = new ImageView(mContext);
		mCloud4.setImageResource(R.drawable.cloud4);
		mCloudParams4 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCloudParams4.gravity = Gravity.LEFT | Gravity.TOP;
		mCloudParams4.topMargin = Global.getY(457);
		mCloudParams4.leftMargin = Global.getX(37);
		mCloud4.setLayoutParams(mCloudParams4);
		addView(mCloud4);

	}

	/**
	 * 重置云层
	 */
	private void resetCloud() {
		// Each leftMargin here must match the value set in initLeftCloud or initRightClout, or a
		// reset leaves clouds shifted. The null checks let this run before those methods have run.
		if (mCloudParams1 != null) {
			mCloudParams1.leftMargin = 0;
			mCloudParams1.rightMargin = 0;
		}
		if (mCloudParams2 != null) {
			mCloudParams2.leftMargin = Global.getX(-58);
			mCloudParams2.rightMargin = 0;
		}
		if (mCloudParams3 != null) {
			mCloudParams3.leftMargin = Global.getX(9);
			mCloudParams3.rightMargin = 0;
		}
		if (mCloudParams4 != null) {
			mCloudParams4.leftMargin = Global.getX(37);
			mCloudParams4.rightMargin = 0;
		}
		if (mCloudParams5 != null) {
			mCloudParams5.leftMargin = Global.getX(241);
			mCloudParams5.rightMargin = 0;
		}
		if (mCloudParams6 != null) {
			mCloudParams6.leftMargin = Global.getX(312);
			mCloudParams6.rightMargin = 0;
		}
		if (mCloudParams7 != null) {
			mCloudParams7.leftMargin = Global.getX(401);
			mCloudParams7.rightMargin = 0;
		}
		if (mCloudParams8 != null) {
			mCloudParams8.leftMargin = Global.getX(417);
			mCloudParams8.rightMargin = 0;
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(REFRESH);
		}
	}

	/**
	 * 初始化右边云层
	 */
	private void initRightClout() {
		mCloud5 = new ImageView(mContext);
		mCloud5.setImageResource(R.drawable.cloud5);
		mCloudParams5 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCloudParams5.gravity = Gravity.LEFT | Gravity.TOP;
		mCloudParams5.topMargin = Global.getY(454);
		mCloudParams5.leftMargin = Global.getX(241);
		mCloud5.setLayoutParams(mCloudParams5);
		addView(mCloud5);

		mCloud6 = new ImageView(mContext);
		mCloud6.setImageResource(R.drawable.cloud6);
		mCloudParams6 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCloudParams6.gravity = Gravity.LEFT | Gravity.TOP;
		mCloudParams6.topMargin = Global.getY(374);
		mCloudParams6.leftMargin = Global.getX(312);
		mCloud6.setLayoutParams(mCloudParams6);
		addView(mCloud6);

		mCloud7 = new ImageView(mContext);
		mCloud7.setImageResource(R.drawable.cloud7);
		mCloudParams7 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCloudParams7.gravity = Gravity.LEFT | Gravity.TOP;
		mCloudParams7.topMargin = Global.getY(446);
		mCloudParams7.leftMargin = Global.getX(401);
		mCloud7.setLayoutParams(mCloudParams7);
		addView(mCloud7);

		mCloud8 = new ImageView(mContext);
		mCloud8.setImageResource(R.drawable.cloud8);
		mCloudParams8 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCloudParams8.gravity = Gravity.LEFT | Gravity.TOP;
		mCloudParams8.topMargin = Global.getY(346);
		mCloudParams8.leftMargin = Global.getX(417);
		mCloud8.setLayoutParams(mCloudParams8);
		addView(mCloud8);
	}

	/**
	 * 初始化火箭抖动动画
	 */
	private void initRocketAnimation() {
		// Absolute pixel offsets: y moves from +3 to -3 over 300 ms, and INFINITE plus REVERSE
		// makes the rocket bob 6 px up and down until it is cleared.
		mRocketAnimation = new TranslateAnimation(0, 0, 3, -3);
		mRocketAnimation.setDuration(300);
		mRocketAnimation.setRepeatCount(Animation.INFINITE);
		mRocketAnimation.setRepeatMode(Animation.REVERSE);
		startRocketAnimation();
	}

	/**
	 * 开始动画
	 */
	private void startRocketAnimation() {
		if (mRocketView != null) {
			// Clearing first makes a repeated start replace the running tween instead of stacking
			// a second one on it.
			mRocketView.clearAnimation();
			mRocketView.startAnimation(mRocketAnimation);
		}
	}

	/**
	 * 初始化云层抖动动画
	 */
	private void initCloudAnimation() {
		// The two cloud tweens sway 4 px each way horizontally, in opposite directions.
		mLeftCloudAnimation = new TranslateAnimation(4, -4, 0, 0);
		mLeftCloudAnimation.setDuration(300);
		mLeftCloudAnimation.setRepeatCount(Animation.INFINITE);
		mLeftCloudAnimation.setRepeatMode(Animation.REVERSE);

		mRightCloudAnimation = new TranslateAnimation(-4, 4, 0, 0);
		mRightCloudAnimation.setDuration(300);
		mRightCloudAnimation.setRepeatCount(Animation.INFINITE);
		mRightCloudAnimation.setRepeatMode(Animation.REVERSE);

	}

	/**
	 * 停止火箭抖动动画
	 */
	private void stopRocketAnimation() {
		if (mRocketView != null) {
			mRocketView.clearAnimation();
		}
	}

	/**
	 * 发射火箭
	 */
	private void launch() {
		// Each launch starts a new thread, which runs until mIsPause is set. The loop also sets
		// mIsPause itself once the rocket has climbed a full screen height.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mIsPause) {

					// onDestroy nulls mRocketParams while this thread may still be running;
					// returning here skips DISAPPEAR and unlock(). The pass works on its own
					// reference, so a null set during its sleep can't reach it.
					final FrameLayout.LayoutParams params = mRocketParams;
					if (params == null) {
						return;
					}
					// 上升到屏幕高度四分之一后加速
					if (params.bottomMargin >= Global.sScreenHeight / 4) {

						// Example: with sScreenHeight 800 the threshold is 200. A climb that
						// starts from -3 reaches 202 after 41 passes of +5. From then on each pass
						// sleeps 2 ms instead of 5.
						mIsSpeedUp = true;
					}
					try {
						// Four shake passes take about 400 ms. From -3 the bottom margin goes to
						// -11, -3, -11, -3, and the climb then adds 5 per pass.
						if (mLaunchStep >= 4) {
							Thread.sleep(mIsSpeedUp ? 2 : 5);
						} else {
							Thread.sleep(100);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 前四步上下抖动,之后持续上升
					if (mLaunchStep == 0) {
						params.bottomMargin -= 8;
						params.topMargin += 8;
					} else if (mLaunchStep == 1) {
						params.bottomMargin += 8;
						params.topMargin -= 8;
					} else if (mLaunchStep == 2) {
						params.bottomMargin -= 8;
						params.topMargin += 8;
					} else if (mLaunchStep == 3) {
						params.bottomMargin += 8;
						params.topMargin -= 8;
					} else {
						// With centred horizontal gravity, FrameLayout offsets the child by
						// leftMargin minus rightMargin, so each climbing pass also moves the
						// rocket 4 px to the right. Raising bottomMargin by 5 lifts it 5 px.
						params.bottomMargin += 5;
						params.topMargin -= 5;
						params.leftMargin += 2;
						params.rightMargin -= 2;
					}

					// reSet() puts mLaunchStep back to 0, so every launch starts with the four
					// shake steps.
					++mLaunchStep;
					// The clouds part by 2 px per side on every pass, shake passes included.
					cloudAnimation();
					if (mHandler != null) {
						mHandler.sendEmptyMessage(REFRESH);
					}
					// Example: at height 800, the climb from -3 needs 161 passes (-3 + 5 × 161 =
					// 802) to reach this point.
					if (params.bottomMargin >= Global.sScreenHeight) {
						mIsPause = true;
					}

				}
				// This runs whenever the loop exits, whether the rocket reached the top or onPause
				// or onDestroy set mIsPause. Only the early return on null params skips it.
				if (mRootHandler != null) {
					mRootHandler.sendEmptyMessage(DISAPPEAR);
				}
				unlock();
			}
		}).start();
	}

	private void startCloudAnimation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mIsPauseOfCloud) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					cloudAnimation();
					if (mHandler != null) {
						mHandler.sendEmptyMessage(REFRESH);
					}
					if (mCloudParams4.leftMargin <= -Global.getX(158)) {
						mIsPauseOfCloud = true;
					}
				}
			}
		}).start();
	}

	/**
	 * Called on the launch thread; the null check covers onDestroy having cleared mRocketView.
	 */
	private void unlock() {
		if (mRocketView != null) {
			mRocketView.unLock();
		}
	}

	/**
	 * 云层控制参数
	 */
	private void cloudAnimation() {
		// Clouds 1 to 4 move left and clouds 5 to 8 move right. With left gravity only leftMargin
		// changes their position. Changes show only after the next REFRESH.
		if (mCloud1 != null && mCloudParams1 != null) {
			mCloudParams1.leftMargin -= 2;
			mCloudParams1.rightMargin += 2;
		}
		if (mCloud2 != null && mCloudParams2 != null) {
			mCloudParams2.leftMargin -= 2;
			mCloudParams2.rightMargin += 2;
		}
		if (mCloud3 != null && mCloudParams3 != null) {
			mCloudParams3.leftMargin -= 2;
			mCloudParams3.rightMargin += 2;
		}
		if (mCloud4 != null && mCloudParams4 != null) {
			mCloudParams4.leftMargin -= 2;
			mCloudParams4.rightMargin += 2;
		}
		if (mCloud5 != null && mCloudParams5 != null) {
			mCloudParams5.leftMargin += 2;
			mCloudParams5.rightMargin -= 2;
		}
		if (mCloud6 != null && mCloudParams6 != null) {
			mCloudParams6.leftMargin += 2;
			mCloudParams6.rightMargin -= 2;
		}
		if (mCloud7 != null && mCloudParams7 != null) {
			mCloudParams7.leftMargin += 2;
			mCloudParams7.rightMargin -= 2;
		}
		if (mCloud8 != null && mCloudParams8 != null) {
			mCloudParams8.leftMargin += 2;
			mCloudParams8.rightMargin -= 2;
		}
	}

	/**
	 * 重置 火箭回到初始状态
	 */
	public void reSet() {
		// mIsPause is left as it is: onPause sets it so that a running launch loop stops, and
		// onResume clears it for the next launch.
		mLaunchStep = 0;
		mIsSpeedUp = false;
		if (mRocketParams != null) {
			// Every margin that launch() changes goes back to where initRocket() left it.
			mRocketParams.bottomMargin = -3;
			mRocketParams.topMargin = 0;
			mRocketParams.leftMargin = 0;
			mRocketParams.rightMargin = 0;
		}
		if (mRocketView != null) {
			mRocketView.reSet();
		}
		// resetCloud() sends the one REFRESH that lays out both the rocket and the clouds.
		resetCloud();
	}

	public void onResume() {
		// onPause stopped launching; clearing the flag lets the next launch run.
		mIsPause = false;
		// Restarts the bobbing that onPause cleared.
		startRocketAnimation();
	}

	public void onPause() {
		// A running launch loop stops at its next check, and reSet() puts the rocket back.
		mIsPause = true;
		reSet();
		// reSet runs first and queues a REFRESH. Clearing the tween afterwards leaves the rocket
		// still at its start margins.
		stopRocketAnimation();
	}

	public void onDestroy() {
		// Makes any running launch loop exit at its next check.
		mIsPause = true;
		if (mRocketView != null) {
			mRocketView.onDestroy();
			mRocketView = null;
		}
		mRocketParams = null;
		mRocketAnimation = null;
		mRootHandler = null;
	}

	private int mHeight = 0;
	private int mWidth = 0;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first non-zero width and height are kept; later size changes do not replace
		// them.
		if (mHeight == 0) {
			mHeight = h;
		}
		if (mWidth == 0) {
			mWidth = w;
		}
	}

	/**
	 * 回弹效果
	 * 
	 * @param v
	 *            View
	 * @param params
	 *            FrameLayout.LayoutParams
	 * @param originalPoint
	 *            int
	 * @param distance
	 *            int
	 */
	private void springbackAnimation(final View v,
			final FrameLayout.LayoutParams params, final int originalPoint, final int distance) {
		if (v == null) {
			return;
		}
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -distance);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (v == null || params == null) {
					return;
				}
				params.topMargin = originalPoint;
				requestLayout();
				v.clearAnimation();
			}
		});
		v.clearAnimation();
		v.startAnimation(animation);
	}
}
