/*
 * Draws one line of text in an ImageView, optionally after a bitmap, with an optional one-pixel
 * shadow and a moving gradient highlight. setText measures the text into mViewWidth and
 * mViewHeight; onMeasure reports these values and onDraw uses them for placement. A bitmap passed
 * to setDrawable counts toward the width only if it is set before setText. Font sizes are scaled
 * against a 480x800 screen.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.rocketq.getjar.utils.Global;

public class AlphaTextView extends ImageView {

	private static final int WHITE_COLOR = 0xffffffff;
	private static final int GRAY_COLOR = 0xff444444;
	/**
	 * The gradient has four gray stops and white at the end, spaced evenly because no positions
	 * are passed. MIRROR tiling reflects it, so a bright band appears where tiles meet.
	 */
	private static final int GRADIENT_COLOR[] = { GRAY_COLOR, GRAY_COLOR,
			GRAY_COLOR, GRAY_COLOR, WHITE_COLOR };

	private String mStrText = null; // 要绘制的文字段落
	private int mFontSize = 16;
	private Paint mPaintText = null;
	private int mFontColor = 0xffffffff;
	private int mShadowFontColor = 0x4C000000; // 阴影色
	private int mAlpha = 0xff;
	private boolean mShadow = true; // 是否有阴影
	private int mViewHeight = 0;
	private int mViewWidth = 0;
	private Bitmap mBitmap = null;
	private int mImgWidth = 0;
	private int mImgHeight = 0;
	private int mSpace = 5; // 每个図片和文字的间隔
	private boolean mLightMarqee = false;
	private int mLightOffset = 0;
	private float mTextScale = 1.0f;

	public AlphaTextView(Context context) {
		super(context);
		mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setTypeface(Typeface.DEFAULT);
		mPaintText.setTextAlign(Paint.Align.LEFT);
		// 字体大小根据分辨率改变
		mTextScale = Math.min(Global.sScreenWidth / 480f,
				Global.sScreenHeight / 800f);
		// The smaller of the two screen ratios is used. For example, 720x1280 gives min(1.5, 1.6)
		// = 1.5, so the default 16 becomes 24.
		mFontSize = Math.round(mFontSize * mTextScale);
		mPaintText.setTextSize(mFontSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mStrText != null && mPaintText != null) {
			int left = 0;
			if (mBitmap != null && !mBitmap.isRecycled()) {
				// Centres the image against the text height plus the 10 extra pixels that
				// onMeasure adds. For example, a height of 30 and an image of 20 give (30-20+10)/2
				// = 10. An image taller than the text is drawn at the top.
				int h = mViewHeight > mImgHeight ? ((mViewHeight - mImgHeight + 10) / 2)
						: 0;
				canvas.drawBitmap(mBitmap, 0, h, mPaintText);
				left += (mImgWidth + mSpace);
			}

			if (mShadow && mAlpha > 0) {
				mPaintText.setColor(mShadowFontColor);
				// The shadow is drawn first and one pixel lower, so the main text covers all of it
				// except a one-pixel edge.
				canvas.drawText(mStrText, left, mViewHeight + 1, mPaintText);
			}

			mPaintText.setColor(mFontColor);
			if (mLightMarqee && mAlpha > 0) {
				// The gradient spans one view width, starting at mLightOffset. That offset moves
				// from -width to +width in steps of 5.
				LinearGradient lg = new LinearGradient(mLightOffset, 0,
						mLightOffset + mViewWidth, 0, GRADIENT_COLOR, null,
						Shader.TileMode.MIRROR);
				mPaintText.setShader(lg);
				canvas.drawText(mStrText, left, mViewHeight, mPaintText);
				mPaintText.setShader(null);
				mLightOffset = getLightOffset();
				// Invalidating from onDraw schedules another frame. The sweep therefore keeps
				// running until the marquee is turned off or the alpha reaches 0.
				invalidate();
			} else {
				canvas.drawText(mStrText, left, mViewHeight, mPaintText);
			}
		}
	}

	public void setText(final String text) {
		mStrText = text;
		mPaintText.setTextSize(mFontSize);
		Paint.FontMetrics fm = mPaintText.getFontMetrics();
		// The height runs from the font's top to its descent, rounded up. onDraw uses this value
		// as the text baseline.
		mViewHeight = (int) Math.ceil(fm.descent - fm.top);
		if (mStrText != null) {
			mViewWidth = (int) mPaintText.measureText(mStrText); // 测量文字宽度
			// Starting one full width to the left makes the highlight enter from the left edge.
			mLightOffset = -mViewWidth;
		}
		if (mBitmap != null) {
			mImgWidth = mBitmap.getWidth();
			mImgHeight = mBitmap.getHeight();
			// The width grows by the image width plus mSpace. The image height is kept so onDraw
			// can centre the image.
			mViewWidth += mImgWidth + mSpace;
		}
	}

	public String getText() {
		return mStrText;
	}

	public void setFontSize(int size) {
		// The same screen scale is applied here. The stored size is reapplied and measured on the
		// next setText call.
		mFontSize = Math.round(size * mTextScale);
		mPaintText.setTextSize(mFontSize);
	}

	public int getFontColor() {
		return mFontColor;
	}

	public void setFontColor(int color) {
		mFontColor = color;
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the alpha of mFontColor is rewritten, and its RGB is kept. Negative values clamp to
		// 0, and at 0 the shadow and the marquee are skipped. The shadow colour itself is not
		// changed.
		if (mAlpha != alpha) {
			mAlpha = alpha;
			if (mAlpha <= 0) {
				mAlpha = 0;
			}
			mFontColor = Color.argb(mAlpha, Color.red(mFontColor),
					Color.green(mFontColor), Color.blue(mFontColor));
			invalidate();
		}
	}

	public void setShadow(boolean shadow) {
		mShadow = shadow;
	}

	public void setLightMarquee(boolean marquee) {
		mLightMarqee = marquee;
	}

	public boolean getShadow() {
		return mShadow;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Reports the size taken from the text and ignores the measure specs. The extra 10 pixels
		// leave room below the baseline.
		setMeasuredDimension(mViewWidth, mViewHeight + 10);
	}

	public int getViewWidth() {
		return mViewWidth;
	}

	public int getViewHeight() {
		return mViewHeight;
	}

	public void setDrawable(Drawable drawable) {
		// A drawable that is not a BitmapDrawable is ignored, and any earlier bitmap is kept.
		if (drawable != null && (drawable instanceof BitmapDrawable)) {
			mBitmap = ((BitmapDrawable) drawable).getBitmap();
		}
	}

	private int getLightOffset() {
		mLightOffset += 5;
		// Wraps the offset back to -width once it passes the width, so the sweep repeats.
		if (mLightOffset > mViewWidth)
			mLightOffset = -mViewWidth;
		return mLightOffset;
	}

	public void onDestroy() {
		// After this call onDraw draws no text, because the paint is null. setText and setFontSize
		// use the paint directly, so they should not be called afterwards.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mPaintText = null;
	}
}
