/*
 * Turns a full-screen frame into a drag-to-launch unlock control. init fills a ViewFlipper with
 * three rocket images and keeps the flipper's own layout params in mRocketParams, so a drag moves
 * every skin at once. onTouch handles down, move and release itself, sending STOPANIMATION, LAUNCH
 * or STARTANIMATION to the owner's handler, and then forwards the event to the GestureDetector,
 * whose onFling switches skins. mStartY, mMovesAtThreshold and mRocketParams carry the drag state
 * between events. onDestroy clears the handler and the params, so later touches neither send
 * messages nor move the rocket.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.evrotia.goscreenlock.theme.rocketq.getjar.R;
import com.evrotia.goscreenlock.theme.rocketq.getjar.utils.AppUtil;
import com.evrotia.goscreenlock.theme.rocketq.getjar.utils.Global;

/**
 * Rocket unlock area: a horizontal fling cycles through three rocket skins in a flipper, and
 * dragging down past a threshold reports an unlock through handler messages.
 */
public class RocketView extends FrameLayout implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private Context mContext = null;
    private int mHeight = 0;
    private int mWidth = 0;
    private ImageView mRocketView = null;
    private ImageView mDefUnlock = null;
    private FrameLayout.LayoutParams mDefUnlockParams = null;
    private Handler mHandler = null;
    private FrameLayout.LayoutParams mRocketParams = null;
    private FrameLayout.LayoutParams mFireParams = null;
    /**
     * Each skin init reuses this field, so after init it holds only the last decoded image,
     * rocket_perp, which is the one onDestroy recycles.
     */
    private Bitmap mRocketBitmap = null;

    /**
     * Y of the ACTION_DOWN; every move is measured from here rather than from the previous move.
     */
    private int mStartY = 0;
    private int mDefUnlockOriginalTopMargin = 0;
    private int mUnlockType = 0;
    private int mMovesAtThreshold = 0;
    private ViewFlipper mViewFlipper = null;
    /**
     * The unlock threshold is 50 dp. bottomMargin goes negative as the drag moves down, so it is
     * limited to the range [this value, 0].
     */
    private int mUnlockBottomMargin = -Global.dip2px(50);
    private GestureDetector mDetector;

    public RocketView(Context context, Handler handler) {
        super(context);
        mContext = context;
        mHandler = handler;
        // Created before init and before the touch listener is set, since onTouch forwards events
        // to it.
        mDetector = new GestureDetector(this);
        init();
        setOnTouchListener(this);
        // On ACTION_DOWN, onTouch returns the detector's result, which is false because onDown
        // returns false, so the view's own touch handling must claim the gesture. Being
        // long-clickable makes it do so and keeps MOVE and UP events coming.
        setLongClickable(true);
    }

    /**
     * The flipper is built first because each skin init adds its image to it. The add order
     * (rocket, red, perp) is the order showNext cycles through, wrapping after the third.
     */
    private void init() {
        initViewFlipper();
        initRocket();
        initRocketRed();
        initRocketBlue();
    }

    private void initRocket() {
        mRocketBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rocket);
        mRocketView = new ImageView(mContext);
        LayoutParams fParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mRocketView.setLayoutParams(fParams);
        mRocketView.setImageBitmap(mRocketBitmap);
        mViewFlipper.addView(mRocketView);
    }

    private void initRocketRed() {
        mRocketBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.rocket_red);
        mRocketView = new ImageView(mContext);
        LayoutParams fParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mRocketView.setLayoutParams(fParams);
        mRocketView.setImageBitmap(mRocketBitmap);
        mViewFlipper.addView(mRocketView);
    }

    private void initRocketBlue() {
        mRocketBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.rocket_perp);
        mRocketView = new ImageView(mContext);
        LayoutParams fParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        fParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mRocketView.setLayoutParams(fParams);
        mRocketView.setImageBitmap(mRocketBitmap);
        mViewFlipper.addView(mRocketView);
    }

    private void initViewFlipper() {
        mViewFlipper = new ViewFlipper(mContext);
        // Screen-wide and as tall as the parent. This same object is edited in place during a drag
        // and in reSet, so a requestLayout is enough to move the flipper.
        mRocketParams = new FrameLayout.LayoutParams(Global.sScreenWidth, FrameLayout.LayoutParams.FILL_PARENT);
        mViewFlipper.setLayoutParams(mRocketParams);
        addView(mViewFlipper);
    }

    /**
     * Slides the view up by distance over 200 ms, then commits topMargin to the params and clears
     * the translation, so the view rests at the new margin instead of snapping back.
     */
    private void springbackAnimation(View view, FrameLayout.LayoutParams params, int topMargin,
            int distance) {
        if (view != null) {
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
                    if (view != null && params != null) {
                        params.topMargin = topMargin;
                        requestLayout();
                        view.clearAnimation();
                    }
                }
            });
            // Any running animation is cleared first, so a new spring-back starts from the
            // laid-out position.
            view.clearAnimation();
            view.startAnimation(animation);
        }
    }
    
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first non-zero size is kept; a zero height leaves mHeight at 0, so the next
        // call tries again. The default unlock top margin is a tenth of the height, for example
        // 1200 px gives 120.
        if(0 == mHeight) {
            mHeight = h;
            mDefUnlockOriginalTopMargin = mHeight/10;
            if(null != mDefUnlockParams) {
                mDefUnlockParams.topMargin = mDefUnlockOriginalTopMargin;
            }
        }
        if(0 == mWidth) {
            mWidth = w;
        }
        
    }

    protected void unLock() {
        AppUtil.sendUnlockWithIntent(mContext, null, null, null);
    }

    /**
     * Puts the flipper and fire params back at zero margins and requests layout, since the params
     * were changed in place. onTouch calls this when a drag ends short of the threshold.
     */
    public void reSet() {
        if (mDefUnlock != null) {
            mDefUnlock.setVisibility(View.VISIBLE);
        }
        if (mRocketParams != null) {
            mRocketParams.bottomMargin = 0;
            mRocketParams.topMargin = 0;
        }
        if (mFireParams != null) {
            mFireParams.bottomMargin = 0;
            mFireParams.topMargin = 0;
        }
        requestLayout();
    }

    public void onDestroy() {
        mRocketView = null;
        if (mDefUnlock != null) {
            mDefUnlock = null;
        }
        mDefUnlockParams = null;
        // With the handler cleared, the null checks in onTouch stop any further messages to the
        // owner.
        mHandler = null;

        mRocketParams = null;
        mFireParams = null;
        if (mRocketBitmap != null) {
            if (!mRocketBitmap.isRecycled()) {
                mRocketBitmap.recycle();
            }
            mRocketBitmap = null;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Direction comes from the horizontal distance between the down and up events, not from
        // velocity. More than Global.sFling to the left shows the next skin, more than that to the
        // right shows the previous one, and anything shorter changes nothing.
        if ((e1.getX() - e2.getX()) > Global.sFling) {
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in));
            mViewFlipper.setOutAnimation(AnimationUtils
                    .loadAnimation(mContext, R.anim.push_left_out));
            mViewFlipper.showNext();
        } else if ((e1.getX() - e2.getX()) < -Global.sFling) {
            mViewFlipper.setInAnimation(AnimationUtils
                    .loadAnimation(mContext, R.anim.push_right_in));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_right_out));
            mViewFlipper.showPrevious();
        }
        // The fling is always reported as consumed, even when no skin changes.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean res = false;
        if (event != null) {
            int action = event.getAction();
            int y = (int) event.getY();
            if (action == MotionEvent.ACTION_DOWN) {
                mStartY = y;
                if (null != mHandler) {
                    // STOPANIMATION, STARTANIMATION and LAUNCH tell the owning handler that a touch
                    // started, was released before unlocking, or reached the unlock point.
                    mHandler.sendEmptyMessage(UnlockView.STOPANIMATION);
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Because dety is measured from mStartY, the margin falls by a growing step on
                // each move. With down at y 100 and moves at 120 then 140, the steps are 20 / 5 =
                // 4 and 40 / 5 = 8, 12 px in total; differences under 5 px give 0 by integer
                // division.
                int dety = y - mStartY;
                if(null == mRocketParams) {
                    return mDetector.onTouchEvent(event);
                }
                mRocketParams.bottomMargin -= dety / 5;
                // The margin is clamped to [mUnlockBottomMargin, 0]: dragging upward raises it but
                // never above 0, and a long drag stops at the threshold, so the later <= checks
                // hold exactly when it is reached.
                if (mRocketParams.bottomMargin < mUnlockBottomMargin) {
                    mRocketParams.bottomMargin = mUnlockBottomMargin;
                } else if (mRocketParams.bottomMargin > 0) {
                    mRocketParams.bottomMargin = 0;
                }
                if (mRocketParams.bottomMargin <= mUnlockBottomMargin) {
                    // mMovesAtThreshold counts the move events spent at the threshold, so the device
                    // vibrates only on the first one. It is reset once the rocket leaves the
                    // threshold.
                    mMovesAtThreshold++;
                    if (mMovesAtThreshold == 1) {
                        if(RootView.sIsquake) {
                            AppUtil.vibrate(mContext);
                        }
                    }
                } else if (mMovesAtThreshold > 0) {
                    mMovesAtThreshold = 0;
                }
                // The params object is the flipper's own, so the rocket moves on the next layout
                // pass.
                requestLayout();
            } else if ((action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) && null != mRocketParams) {
                // Same test as during the move: a rocket resting at the clamp floor on release
                // means unlock.
                if (mRocketParams.bottomMargin <= mUnlockBottomMargin) {
                    if (null != mHandler) {
                        mHandler.sendEmptyMessage(UnlockView.LAUNCH);
                    }
                    // When unlocking, it returns without passing the event to the detector and
                    // without resetting, so the rocket stays up while the handler handles LAUNCH.
                    return true;
                } else {
                    // Released short of the threshold: the margins return to zero, the owner
                    // resumes its animation, and the event still reaches the detector below, so a
                    // horizontal fling can switch skins.
                    reSet();
                    if (null != mHandler) {
                        mHandler.sendEmptyMessage(UnlockView.STARTANIMATION);
                    }
                }
            }
            // Down, move and short-release events all reach the detector, which needs the full
            // sequence to recognise a fling; its result is what onTouch returns.
            res = mDetector.onTouchEvent(event);
        }
        return res;
    }    
}
