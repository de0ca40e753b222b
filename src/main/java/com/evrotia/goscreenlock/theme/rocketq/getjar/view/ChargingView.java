/*
 * Draws a battery only while its state is 1: an outline, an inner image cut by a sliding mask, and
 * the level as percent text. init decodes three resource bitmaps and precomputes matrices and
 * positions from mTopMargin; mScaleX and mScaleY stay 1 in this class. setBatteryState selects the
 * mode, updateChargingInfo stores the level only in state 1, and threadRun is meant to be called
 * repeatedly to move the mask and request a redraw.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.evrotia.goscreenlock.theme.rocketq.getjar.R;
import com.evrotia.goscreenlock.theme.rocketq.getjar.utils.Global;

public class ChargingView extends View {

	private Context mContext = null;

	private Matrix mBatteryMatrix = new Matrix(); // 电池Matrix
	private Matrix mBatteryInMatrix = new Matrix(); // 闪电Matrix
	private Matrix mBatteryMaskMatrix = new Matrix(); // 遮罩图片
	private Matrix mBatteryTextMatrix = new Matrix(); // 电池文字图片Matrix
	private float mBatteryCors[] = new float[2]; // 电池的坐标
	private float mBatteryInCors[] = new float[2]; // 闪电图片坐标
	private float mBatteryTextCors[] = new float[2]; // 电池文字坐标
	private Bitmap mBatteryOutBitmap; // 电池图片
	private Bitmap mBatteryInBitmap; // 闪电图片
	private Bitmap mBatterMaskBitmap; // 遮罩图片
	private float mScaleX = 1.0f;
	private float mScaleY = 1.0f;
	private int mBatterySate = 0; // 电池状态,充电
	private int mBatteryLevel = 0; // 电池电量
	private float mBatteryMove = 0.0f;
	private Paint mLevelTextPaint; // 电量文字画笔
	private Paint mMaskPaint = null;
	private int mTopMargin = 0;
	private int mFontSize = 14;

	public ChargingView(Context context, int topMargin) {
		super(context);
		this.mContext = context;
		mTopMargin = topMargin;
		float scale = Math.min(Global.sScreenWidth / 480f,
				Global.sScreenHeight / 800f);
		// For example, a 480x854 screen gives min(1.0, 1.07) = 1, so the size stays 14.
		mFontSize = Math.round(mFontSize * scale);
		init();
	}

	private void init() {
		Resources res = getResources();
		mBatteryOutBitmap = BitmapFactory.decodeResource(res,
				R.drawable.battery_out);
		mBatteryInBitmap = BitmapFactory
				.decodeResource(res, R.drawable.battery_in);
		mBatterMaskBitmap = BitmapFactory.decodeResource(res,
				R.drawable.battery_mask);

		mBatteryCors[0] = Global.getX(20f) + Global.dip2px(3);
		// The vertical position is derived from the outline's width, not its height.
		mBatteryCors[1] = mTopMargin + mBatteryOutBitmap.getWidth() * 0.46f;
		mBatteryMatrix.setScale(mScaleX, mScaleY);
		mBatteryMatrix.postTranslate(mBatteryCors[0], mBatteryCors[1]);

		mBatteryInCors[0] = Global.getX(20f) + Global.dip2px(3)
				- Global.dip2px(1);
		// The inner image sits one dip left of the outline and lower, at 0.56 rather than 0.46 of
		// the outline width.
		mBatteryInCors[1] = mTopMargin + mBatteryOutBitmap.getWidth() * 0.56f;

		mBatteryInMatrix.setScale(mScaleX, mScaleY);
		mBatteryInMatrix.postTranslate(mBatteryInCors[0], mBatteryInCors[1]);

		mBatteryMaskMatrix.setScale(mScaleX, mScaleY);
		// The mask starts exactly over the inner image; threadRun then shifts it horizontally.
		mBatteryMaskMatrix.postTranslate(mBatteryInCors[0], mBatteryInCors[1]);

		// The paint is centre-aligned, so this x is the centre of the percent text. It lies 2.4
		// outline widths to the right, and y lies 0.8 outline heights below the inner image.
		mBatteryTextCors[0] = mBatteryCors[0] + mBatteryOutBitmap.getWidth()
				* mScaleX * 2.4f;
		mBatteryTextCors[1] = mBatteryInCors[1] + mBatteryOutBitmap.getHeight()
				* mScaleY * 0.8f;
		mBatteryTextMatrix.setScale(mScaleX, mScaleY);
		mBatteryTextMatrix.postTranslate(mBatteryTextCors[0],
				mBatteryTextCors[1]);
		mLevelTextPaint = new Paint();
		mLevelTextPaint.setAntiAlias(true);
		mLevelTextPaint.setColor(Color.WHITE);
		mLevelTextPaint.setTextSize(mFontSize);
		mLevelTextPaint.setTextAlign(Paint.Align.CENTER);
		mMaskPaint = new Paint();
		// With SRC_OUT, the inner image survives only where the layer holds no mask pixels, and
		// mask pixels under it are cleared. The mask therefore works as a cutout.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// In any state other than 1, nothing of the battery is drawn.
		if (mBatterySate == 1) {
			drawBattery(canvas);
		}

		super.onDraw(canvas);
	}

	private void drawBattery(Canvas canvas) {
		canvas.drawBitmap(mBatteryOutBitmap, mBatteryMatrix, null);

		// An isolated layer bounded by the inner image makes SRC_OUT blend only against the mask,
		// not against the outline or the background. restoreToCount then composites the result
		// back.
		int id = canvas.saveLayer(mBatteryInCors[0], mBatteryInCors[1],
				mBatteryInCors[0] + mBatteryInBitmap.getWidth() * mScaleX,
				mBatteryInCors[1] + mBatteryInBitmap.getHeight() * mScaleY,
				null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_SAVE_FLAG);

		canvas.drawBitmap(mBatterMaskBitmap, mBatteryMaskMatrix, null);
		canvas.drawBitmap(mBatteryInBitmap, mBatteryInMatrix, mMaskPaint);
		canvas.restoreToCount(id);

		// The canvas is scaled, and the text coordinates are divided by the same scale, so the
		// text lands at mBatteryTextCors. restore ends both the layer and the scale.
		canvas.saveLayer(mBatteryCors[0], mBatteryCors[1]
				- Global.dip2px(5), mBatteryCors[0] + mBatteryOutBitmap.getWidth()
				* mScaleX * 2f * 2f, mBatteryCors[1]
				+ mBatteryOutBitmap.getHeight() * mScaleY * 2f * 2f, null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_SAVE_FLAG);

		canvas.scale(mScaleX, mScaleY);
		canvas.drawText(mBatteryLevel + "%", mBatteryTextCors[0] / mScaleX,
				mBatteryTextCors[1] / mScaleY, mLevelTextPaint);
		canvas.restore();
	}

	/**
	 * 更新电池的电量信息
	 * 
	 * @param level
	 */
	public void updateChargingInfo(int level) {
		// Levels passed outside state 1 are dropped, so after switching to 1 the last stored level
		// is shown until the next update.
		if (mBatterySate == 1) {
			mBatteryLevel = level;
			postInvalidate();
		}
	}

	/**
	 * 设置电池的状态
	 * 
	 * @param status
	 */
	public void setBatteryState(int status) {
		mBatterySate = status;
	}

	public void threadRun() {
		if (mBatterySate == 1) {
			// While charging, the mask slides right one pixel per call. For a 40-pixel mask, it
			// takes positions 1 to 41 and then resets to 0.
			mBatteryMove += 1f;
			mBatteryMaskMatrix.setScale(mScaleX, mScaleY);
			mBatteryMaskMatrix.postTranslate(mBatteryInCors[0] + mBatteryMove,
					mBatteryInCors[1]);
			if (mBatteryMove > mBatterMaskBitmap.getWidth() * mScaleX) {
				mBatteryMove = 0.0f;
			}
		} else {
			// Otherwise the mask sits at the level percentage of its width. For example, a width
			// of 40 at level 75 shifts it 30 pixels.
			mBatteryMaskMatrix.setScale(mScaleX, mScaleY);
			mBatteryMaskMatrix.postTranslate(mBatteryInCors[0]
					+ mBatterMaskBitmap.getWidth() * mScaleX * mBatteryLevel
					/ 100, mBatteryInCors[1]);
		}
		// A redraw is requested on every call, even when the state draws nothing.
		postInvalidate();
	}

}
