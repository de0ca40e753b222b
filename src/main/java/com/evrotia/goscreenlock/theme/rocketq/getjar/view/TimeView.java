/*
 * Renders a clock string such as "09:45 PM" inside an ImageView, either as text drawn with a Paint
 * or as a row of bitmaps fetched by name through Global.getDrawable. In image mode, setTimeFormat
 * loads the bitmap groups the chosen format needs. Each changed setTime then builds mDrawImgIDList
 * of encoded indexes and sums their widths into mViewWidth, and onDraw lays those bitmaps out left
 * to right. A named group falls back to a shared generic set of digits 0–9 when any of its images
 * is missing; if that set is also incomplete, mIsImgEnough goes false and nothing is drawn again.
 * onMeasure reports the mViewWidth and mViewHeight computed by the loaders and by setTime.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.rocketq.getjar.utils.Global;

import java.util.ArrayList;

public class TimeView extends ImageView {
	/**
	 * The four format constants are indexes into sTimeFormat, so setTimeFormat turns a matched
	 * string into its type by position; their values must stay 0–3 in this order.
	 */
	private static final int TIME_FORMAT_HOUR = 0;
	private static final int TIME_FORMAT_MINUTE = 1;
	private static final int TIME_FORMAT_APM = 2;
	private static final int TIME_FORMAT_ALL = 3;

	/**
	 * Date patterns, one for 12-hour time with a marker and one for 24-hour time. The 12-hour one
	 * yields text like "09:45 PM", the fixed character layout that setTime and setDrawImgIDList
	 * read by position; neither array entry is read within this class.
	 */
	public static String[] sStrTimeFormat = { "hh:mm a", "kk:mm" };

	private static String[] sTimeFormat = { "HH", "MM", "A", "HH:MM A" };
	private int mTimeFormatType = TIME_FORMAT_ALL;

	/**
	 * Each digit group holds either all ten bitmaps for 0–9 in order or none, because
	 * initBitmapTool clears it on the first failure; the width list is filled in step, so the same
	 * slot gives the same image's width.
	 */
	private ArrayList<Bitmap> mBitmapHoursOneList;
	private ArrayList<Bitmap> mBitmapHoursTwoList;
	private ArrayList<Bitmap> mBitmapMinuteOneList;
	private ArrayList<Bitmap> mBitmapMinuteTwoList;
	private ArrayList<Bitmap> mBitmapSymbolList;

	/**
	 * Loaded only in the full format; while it is null the separator is left out of the image row.
	 */
	private Bitmap mTimeDotBitmap = null;
	private int mTimeDotWidth = 0;

	private ArrayList<Integer> mBitmapHoursOneWidthList;
	private ArrayList<Integer> mBitmapHoursTwoWidthList;
	private ArrayList<Integer> mBitmapMinuteOneWidthList;
	private ArrayList<Integer> mBitmapMinuteTwoWidthList;
	private ArrayList<Integer> mBitmapSymbolWidthList;

	/**
	 * The last string given to setTime; starting at "00:00" means a first setTime("00:00") returns
	 * without any layout, and onDraw needs at least five characters here.
	 */
	private String mTime = "00:00";
	private int mTime24 = 0; //0 =12小时制 1= 24小时制
	private int mViewHeight = 0;
	private int mViewWidth = 0;

	private String mImageFileName = null;
	// 显示类型 true 以图片方式显示 false 文字方式显示
	private boolean mPicDraw = true;
	/**
	 * Base size for a 480x800 screen, scaled by mTextScale in the constructor and in setFontSize.
	 */
	private int mFontSize = 160;
	private int mFontColor = 0xFFFFFFFF;
	private int mFontAlpha = 255;
	private Paint mPaint;
	/**
	 * Text-mode marker position: x is the width of mRealTime so the marker follows the digits, and
	 * y is a fixed fraction of screen height set in setTime.
	 */
	private int mAmpmPosX = 0;
	private int mAmpmPosY = 0;

	/**
	 * Text-mode strings cut from mTime by setTime: the digits for the current format, and the
	 * marker taken from position 6 on.
	 */
	private String mRealTime = null;
	private String mAmpmTime = null;
	/**
	 * When true, setTime swaps the marker text for the Chinese words for morning and afternoon.
	 */
	private boolean mChFlag = true;

	/**
	 * Only ever set to false. Once the generic digits are incomplete or an index falls outside
	 * them, onDraw draws nothing for the rest of the view's life.
	 */
	private boolean mIsImgEnough = true;

	private Context mContext = null;
	// 缩放比例,取宽高缩放比例中较小值
	private float mTextScale = 1.0f;

	/**
	 * Generic digits named fileName_0 to fileName_9, loaded at most once and shared as the
	 * fallback for every group; null means no group has needed it yet.
	 */
	private ArrayList<Bitmap> mBitmapList;
	private ArrayList<Integer> mBitmapWidthList;
	/**
	 * Rebuilt on each changed setTime in image mode; it stays null in text mode, so image-only
	 * paths must not run when mPicDraw is false.
	 */
	private ArrayList<Integer> mDrawImgIDList;

	// image index
	// 0-9:通用数字图片
	// 10-19:h1
	// 20-29:h2
	// 30:时间分隔点
	// 40-49:m1
	// 50-59:m2
	// 60:am 61:pm
	public TimeView(Context context, String fileName, int time24) {
		super(context);
		mContext = context;
		if (Global.isChinese(context)) {
			mChFlag = true;
		} else {
			mChFlag = false;
		}
		// Worked example: on a 720x1280 screen min(1.5, 1.6) = 1.5 turns the default 160 into 240;
		// on 360x640, min(0.75, 0.8) = 0.75 gives 120.
		mTextScale = Math
				.min(Global.sScreenWidth / 480.f, Global.sScreenHeight / 800.f);
		mFontSize = Math.round(mFontSize * mTextScale);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		// A non-empty name selects image mode, but no bitmaps load here. setTimeFormat loads them
		// and must run before the first setTime, because setTime's layout reads the lists it
		// fills.
		if (null != fileName && fileName.length() >= 1) {
			mImageFileName = fileName;
			mTime24 = time24;
			mDrawImgIDList = new ArrayList<Integer>();
		} else {
			// 无图片,以文字方式显示
			mPicDraw = false;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(mFontSize);
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setAlpha(mFontAlpha);
			mTime24 = time24;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A time shorter than five characters, or an incomplete image set, leaves the view blank.
		if (mTime.length() < 5 || !mIsImgEnough) {
			return;
		}

		if (!mPicDraw) {
			// 以文字方式显示
			if (mTime != null) {
				mPaint.setColor(mFontColor);
				mPaint.setAlpha(mFontAlpha);
				if (mTime24 == 0) {
					// The main text's baseline sits at mViewHeight, the height setTime derived
					// from the font metrics.
					canvas.drawText(mRealTime, 0, mViewHeight, mPaint);
					if (mAmpmTime != null) {
						if (mTimeFormatType == TIME_FORMAT_ALL) {
							// The marker shrinks only in the full format, matching the size
							// setTime used to measure it; the full size is put back afterwards so
							// the next frame starts at mFontSize.
							mPaint.setTextSize(mFontSize / 4);
						}
						canvas.drawText(mAmpmTime, mAmpmPosX, mAmpmPosY, mPaint);
					}
					mPaint.setTextSize(mFontSize);
				} else {
					canvas.drawText(mRealTime, 0, mViewHeight, mPaint);
				}
			}

		} else {
			int positionSum = 0;
			Bitmap bitmap;

			// Bitmaps go edge to edge from x = 0, y = 0, each advancing by its stored width; a
			// null or recycled one is skipped without advancing. For example, IDs 10, 29, 30, 44
			// and 55 draw h1 digit 0, h2 digit 9, the dot, m1 digit 4 and m2 digit 5.
			for (int i = 0; i < mDrawImgIDList.size(); i++) {
				bitmap = getBitmapByIndex(mDrawImgIDList.get(i));
				if (null != bitmap && !bitmap.isRecycled()) {
					canvas.drawBitmap(bitmap, positionSum, 0, mPaint);
					positionSum += getBitmapWidthByIndex(mDrawImgIDList
							.get(i));
				}
			}

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored and the size always comes from mViewWidth and mViewHeight,
		// which is why setTime can call measure with raw sizes.
		setMeasuredDimension(mViewWidth, mViewHeight);
	}

	/**
	 * 读取图片
	 */
	private void initTimeElementBitmap(Context context, String fileName) {
		// Each format loads only the groups its characters use, and the marker-only format loads
		// just the AM/PM pair; an unmatched type loads nothing.
		switch (mTimeFormatType) {
		case TIME_FORMAT_HOUR:
			initHoursElementBitmap(context, fileName);
			break;
		case TIME_FORMAT_MINUTE:
			initMinuteElementBitmap(context, fileName);
			break;
		case TIME_FORMAT_ALL:
			initHoursElementBitmap(context, fileName);
			initMinuteElementBitmap(context, fileName);
			initTimeDotElementBitmap(context, fileName);
			initSymbolElementBitmap(context, fileName);
			break;
		case TIME_FORMAT_APM:
			initSymbolElementBitmap(context, fileName);
			break;
		}

	}

	/**
	 * Loads ten images named by the rule; for example, "%s_h1_%d" with fileName "clock" and i = 3
	 * gives "clock_h1_3". A null drawable, a null bitmap or a NotFoundException on any digit
	 * empties both lists and stops, so i ends below 10 and the generic set is loaded instead. Each
	 * loaded bitmap raises mViewHeight to the tallest seen.
	 */
	private void initBitmapTool(Context context, String fileName, String rule,
			ArrayList<Bitmap> list, ArrayList<Integer> widthlist) {
		int i = 0;
		for (; i < 10; ++i) {
			String strName = String.format(rule, fileName, i);
			try {
				Drawable dra = Global.getDrawable(mContext, strName);
				if (null != dra) {
					Bitmap bitmap = ((BitmapDrawable) dra).getBitmap();
					if (null == bitmap) {
						list.clear();
						widthlist.clear();
						break;
					} else {
						list.add(bitmap);
						mViewHeight = bitmap.getHeight() > mViewHeight ? bitmap
								.getHeight() : mViewHeight;
						widthlist.add(bitmap.getWidth());
					}
				} else {
					list.clear();
					widthlist.clear();
					break;
				}
			} catch (Resources.NotFoundException e) {
				list.clear();
				widthlist.clear();
				break;
			}

		}
		if (i != 10) {
			// 有一个未加载成功,均未成功
			initNormalBitmap(context, fileName);
		}
	}

	// 小时数字图片,共有2组0~9
	private void initHoursElementBitmap(Context context, String fileName) {
		// h1 serves the first hour character (indexes 10–19) and h2 the second (20–29); each group
		// falls back to the generic digits on its own.
		mBitmapHoursOneList = new ArrayList<Bitmap>();
		mBitmapHoursOneWidthList = new ArrayList<Integer>();

		String strRule = "%s_h1_%d";
		initBitmapTool(context, fileName, strRule, mBitmapHoursOneList,
				mBitmapHoursOneWidthList);

		mBitmapHoursTwoList = new ArrayList<Bitmap>();
		mBitmapHoursTwoWidthList = new ArrayList<Integer>();

		strRule = "%s_h2_%d";
		initBitmapTool(context, fileName, strRule, mBitmapHoursTwoList,
				mBitmapHoursTwoWidthList);

	}

	// 分钟数字图片,共有2组0~9
	private void initMinuteElementBitmap(Context context, String fileName) {
		// m1 serves the first minute character (indexes 40–49) and m2 the second (50–59), each
		// falling back on its own.
		mBitmapMinuteOneList = new ArrayList<Bitmap>();
		mBitmapMinuteOneWidthList = new ArrayList<Integer>();

		String strRule = "%s_m1_%d";
		initBitmapTool(context, fileName, strRule, mBitmapMinuteOneList,
				mBitmapMinuteOneWidthList);

		mBitmapMinuteTwoList = new ArrayList<Bitmap>();
		mBitmapMinuteTwoWidthList = new ArrayList<Integer>();

		strRule = "%s_m2_%d";
		initBitmapTool(context, fileName, strRule, mBitmapMinuteTwoList,
				mBitmapMinuteTwoWidthList);
	}

	// 时间之间＇＇:＇＇图片命名规则＇file_name_dot加载
	private void initTimeDotElementBitmap(Context context, String fileName) {
		// A missing dot image does not stop the row: mTimeDotBitmap stays null, confirImageIndex
		// then rejects index 30, and the generic digits load as for any other failure.
		String strName = String.format("%s_dot", fileName);
		try {
			Drawable dra = Global.getDrawable(mContext, strName);
			if (null != dra) {
				Bitmap bitmap = ((BitmapDrawable) dra).getBitmap();
				if (null == bitmap) {
					mTimeDotBitmap = null;
					initNormalBitmap(context, fileName);
				} else {
					mTimeDotBitmap = bitmap;
					mViewHeight = bitmap.getHeight() > mViewHeight ? bitmap
							.getHeight() : mViewHeight;
					mTimeDotWidth = bitmap.getWidth();
				}
			} else {
				mTimeDotBitmap = null;
				initNormalBitmap(context, fileName);
			}
		} catch (Resources.NotFoundException e) {
			mTimeDotBitmap = null;
			initNormalBitmap(context, fileName);

		}
	}

	// 加载上下午标示 0 am 1 pm命名规则file_name_am file_name_pm
	private void initSymbolElementBitmap(Context context, String fileName) {
		mBitmapSymbolList = new ArrayList<Bitmap>();
		mBitmapSymbolWidthList = new ArrayList<Integer>();
		String plainName = "";
		String chineseName = "";
		String name = null;
		// Slot 0 is AM and slot 1 is PM, matching indexes 60 and 61. In a Chinese locale the "_cn"
		// name is tried first, and the plain name is tried only when getDrawable returns null; a
		// NotFoundException goes straight to the catch.
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				plainName = String.format("%s_am", fileName);
				chineseName = String.format("%s_am_cn", fileName);

				if (Global.isChinese(context)) {
					name = chineseName;
				} else {
					name = plainName;
				}
			} else if (i == 1) {
				plainName = String.format("%s_pm", fileName);
				chineseName = String.format("%s_pm_cn", fileName);

				if (Global.isChinese(context)) {
					name = chineseName;
				} else {
					name = plainName;
				}
			}
			try {
				Drawable dra = Global.getDrawable(mContext, name);
				if (dra == null && name != null && name.equals(chineseName)) {
					dra = Global.getDrawable(mContext, plainName);
					name = plainName;
				}
				// Any failure nulls both symbol lists rather than keeping one image, so
				// setDrawImgIDList's null check drops the marker entirely, and the generic digits
				// are loaded as well.
				if (null != dra) {
					Bitmap bitmap = ((BitmapDrawable) dra).getBitmap();
					if (null == bitmap) {
						mBitmapSymbolList.clear();
						mBitmapSymbolWidthList.clear();
						mBitmapSymbolList = null;
						mBitmapSymbolWidthList = null;
						initNormalBitmap(context, fileName);
						return;
					} else {
						mBitmapSymbolList.add(bitmap);
						mViewHeight = bitmap.getHeight() > mViewHeight ? bitmap
								.getHeight() : mViewHeight;
						mBitmapSymbolWidthList.add(bitmap.getWidth());
					}
				} else {
					mBitmapSymbolList.clear();
					mBitmapSymbolWidthList.clear();
					mBitmapSymbolList = null;
					mBitmapSymbolWidthList = null;
					initNormalBitmap(context, fileName);
					return;
				}
			} catch (Resources.NotFoundException e) {
				mBitmapSymbolList.clear();
				mBitmapSymbolWidthList.clear();
				mBitmapSymbolList = null;
				mBitmapSymbolWidthList = null;
				initNormalBitmap(context, fileName);
				return;
			}
		}
	}

	// 最低限度命名规则file_name_index 图片加载
	private void initNormalBitmap(Context context, String fileName) {
		// The null check makes this run at most once per view, even when several groups fail. A
		// missing generic digit sets mIsImgEnough false and returns with the list partly filled,
		// so a later call does not retry.
		if (null == mBitmapList) {
			mBitmapList = new ArrayList<Bitmap>();
			mBitmapWidthList = new ArrayList<Integer>();
			for (int i = 0; i < 10; i++) {
				// 从外部取图片资源不用transImageIndex
				String strName = String.format("%s_%d", fileName, i);
				try {
					Drawable dra = Global.getDrawable(mContext, strName);
					if (null != dra) {
						Bitmap bitmap = ((BitmapDrawable) dra).getBitmap();
						if (null == bitmap) {
							mIsImgEnough = false;
							return;
						}
						mBitmapList.add(bitmap);
						mViewHeight = bitmap.getHeight() > mViewHeight ? bitmap
								.getHeight() : mViewHeight;
						mBitmapWidthList.add(bitmap.getWidth());
					} else {
						mIsImgEnough = false;
						return;
					}
				} catch (Resources.NotFoundException e) {
					mIsImgEnough = false;
					return;
				}

			}
		}
	}

	/**
	 * Keeps a group index when that group holds the digit, and keeps the separator 30 as it is.
	 * Otherwise the index maps to the generic slot position % 10; for example, 29 with no h2 group
	 * becomes 9. If the generic list is too short for that slot, mIsImgEnough goes false and the
	 * whole view blanks.
	 */
	private int transImageIndex(int position) {
		int index = position / 10;
		switch (index) {
		case 1:
			if (null != mBitmapHoursOneList
					&& mBitmapHoursOneList.size() > position % 10) {
				return position;
			}
			break;

		case 2:
			if (null != mBitmapHoursTwoList
					&& mBitmapHoursTwoList.size() > position % 10) {
				return position;
			}
			break;

		case 3:
			// The separator has no generic digit to stand in for it; without its image
			// confirImageIndex leaves it out.
			return position;

		case 4:
			if (null != mBitmapMinuteOneList
					&& mBitmapMinuteOneList.size() > position % 10) {
				return position;
			}
			break;

		case 5:
			if (null != mBitmapMinuteTwoList
					&& mBitmapMinuteTwoList.size() > position % 10) {
				return position;
			}
			break;

		default:
			break;
		}
		// 没有对应分组图片时改用通用数字图片
		position %= 10;
		if (mBitmapList.size() <= position) {
			mIsImgEnough = false;
		}
		return position;
	}

	/**
	 * Reports whether getBitmapByIndex would find an image for the index, so only drawable entries
	 * enter mDrawImgIDList and mViewWidth; indexes 0–9 are checked against the generic list, and
	 * 60 and 61 against the AM/PM pair.
	 */
	private boolean confirImageIndex(int position) {
		int index = position / 10;
		switch (index) {
		case 0:
			position %= 10;
			if (null != mBitmapList && mBitmapList.size() > position % 10) {
				return true;
			}
			break;

		case 1:
			if (null != mBitmapHoursOneList
					&& mBitmapHoursOneList.size() > position % 10) {
				return true;
			}
			break;

		case 2:
			if (null != mBitmapHoursTwoList
					&& mBitmapHoursTwoList.size() > position % 10) {
				return true;
			}
			break;

		case 3:
			if (null != mTimeDotBitmap) {
				return true;
			}
			break;

		case 4: {
			if (null != mBitmapMinuteOneList
					&& mBitmapMinuteOneList.size() > position % 10) {
				return true;
			}

		}
			break;

		case 5: {
			if (null != mBitmapMinuteTwoList
					&& mBitmapMinuteTwoList.size() > position % 10) {
				return true;
			}

		}
			break;

		case 6: {
			if (null != mBitmapSymbolList
					&& mBitmapSymbolList.size() > position % 10) {
				return true;
			}

		}
			break;

		default:
			break;
		}
		return false;
	}

	private void setDrawImgIDList(String strTime) {

		int intTimeStart;
		int intTimeEnd;

		int i;

		// Character positions to walk: 0–4 for the full format, 0–1 for hours and 3–4 for minutes;
		// the marker-only format walks none and only adds the AM/PM image.
		if (mTimeFormatType == TIME_FORMAT_ALL) {
			intTimeStart = 0;
			intTimeEnd = 5;

		} else if (mTimeFormatType == TIME_FORMAT_HOUR) {
			intTimeStart = 0;
			intTimeEnd = 2;
		} else if (mTimeFormatType == TIME_FORMAT_MINUTE) {
			intTimeStart = 3;
			intTimeEnd = 5;
		} else {
			intTimeStart = 0;
			intTimeEnd = 0;
		}

		// 按时间中具体数字顺序添加加载的图片
		mDrawImgIDList.clear();
		// The width is rebuilt from zero on each call, while mViewHeight keeps the tallest image
		// seen while loading.
		mViewWidth = 0;
		for (i = intTimeStart; i < intTimeEnd; i++) {

			// -#: 符号
			int intItem = i * 10 + 10;
			int intItemNum = i;
			if (intItemNum != 2) {
				// 时间字符串长度不够时停止
				if (strTime.length() < intItemNum + 1) {
					break;
				}

				intItem += Integer.parseInt(strTime.substring(intItemNum,
						intItemNum + 1));
			}

			// This must run before confirImageIndex, so that a fallback generic index is the one
			// checked and added.
			intItem = transImageIndex(intItem); // 此函数修改了mIsImgEnough
			if (confirImageIndex(intItem)) {
				// 确认有这个图片再加入
				mViewWidth += getBitmapWidthByIndex(intItem);
				mDrawImgIDList.add(intItem);

			}

		}

		if (mTimeFormatType == TIME_FORMAT_APM
				|| mTimeFormatType == TIME_FORMAT_ALL) {
			// 有apm的显示在加入apm
			// 0 = 12小时制
			// 1 = 24小时制
			if (mTime24 == 1) {
				return;
			}

			if (null == mBitmapSymbolList || mBitmapSymbolList.size() < 2)
				return;

			if (null == mBitmapSymbolList.get(0)
					|| null == mBitmapSymbolList.get(1))
				return;

			// The test is case-sensitive: any string without an uppercase "AM" gets the PM image,
			// 61.
			if (strTime.contains("AM")) {
				if (confirImageIndex(60)) {
					// 确认有这个图片再加入
					mViewWidth += getBitmapWidthByIndex(60);
					mDrawImgIDList.add(60);
				}

			} else {
				if (confirImageIndex(61)) {
					// 确认有这个图片再加入
					mViewWidth += getBitmapWidthByIndex(61);
					mDrawImgIDList.add(61);
				}

			}
		}
	}

	public void setNowTime() {
	}

	/**
	 * 设置显示时间
	 * 
	 * @param strTime
	 *            显示指定时间
	 */
	public void setTime(String strTime) {
		// An unchanged string returns at once, so format or font changes made since the last call
		// show up only when the time text changes.
		if (mTime.compareTo(strTime) != 0) {
			mTime = strTime;
		} else {
			return;
		}

		if (!mPicDraw) {
			// 以文字方式显示
			Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
			// With top = -150 and descent = 40, this gives ceil(110) + 2 = 112, which onDraw uses
			// as the text baseline.
			mViewHeight = (int) (Math.ceil(-fontMetrics.top
					- fontMetrics.descent) + 2);
			if (mTime != null) {
				int timeStart = 0;
				int timeEnd = 5;
				if (mTimeFormatType == TIME_FORMAT_HOUR) {
					timeEnd = 2;
				} else if (mTimeFormatType == TIME_FORMAT_MINUTE) {
					timeStart = 3;
				} else if (mTimeFormatType == TIME_FORMAT_ALL) {
					timeEnd = 5;
				} else {
					timeEnd = 0;
				}

				// The marker-only format has equal start and end, so mRealTime is empty and only
				// the marker shows.
				if (timeStart != timeEnd) {
					mRealTime = mTime.substring(timeStart, timeEnd);
				} else {
					mRealTime = "";
				}
				if (mTimeFormatType != TIME_FORMAT_ALL
						&& mTimeFormatType != TIME_FORMAT_APM) {
					mViewWidth = (int) mPaint.measureText(mRealTime);
				} else {
					// In 12-hour mode the marker is everything from position 6, e.g. "PM" from
					// "09:45 PM", and a shorter string throws here. Any value other than am, in
					// any case, counts as afternoon. In 24-hour mode mViewWidth keeps its previous
					// value for these formats.
					if (mTime24 == 0) {
						mAmpmTime = mTime.substring(6);
						mAmpmPosX = (int) mPaint.measureText(mRealTime);

						if (mAmpmTime.equalsIgnoreCase("am")) {
							if (mChFlag)
								mAmpmTime = "上午";
						} else {
							if (mChFlag)
								mAmpmTime = "下午";
						}

						// The marker is measured at the same quarter size onDraw uses, then the
						// full size is restored; mAmpmPosY is screen height / 24, e.g. 800 / 24
						// gives 33.
						if (mTimeFormatType == TIME_FORMAT_ALL) {
							mPaint.setTextSize(mFontSize / 4);
						}

						mPaint.getFontMetrics();
						mAmpmPosY = (int) (Global.sScreenHeight / 24.0f);
						mViewWidth = mAmpmPosX
								+ (int) (mPaint.measureText(mAmpmTime));
						mPaint.setTextSize(mFontSize);
					}
				}
			}
			invalidate();
		} else {
			// 以图片方式显示
			setDrawImgIDList(mTime);
			// Since onMeasure ignores the specs, passing raw sizes just refreshes the measured
			// size from mViewWidth and mViewHeight before the redraw.
			measure(mViewWidth, mViewHeight);
			invalidate();
		}
	}

	/**
	 * Decodes index / 10 as the group and index % 10 as the slot, so 44 gives minute-one slot 4;
	 * unloaded or out-of-range entries yield null.
	 */
	private Bitmap getBitmapByIndex(int index) {
		Bitmap bitmap = null;
		switch (index / 10) {
		case 0:
			if (null != mBitmapList && mBitmapList.size() > index % 10) {
				bitmap = mBitmapList.get(index % 10);
			}
			break;

		case 1:
			if (null != mBitmapHoursOneList
					&& mBitmapHoursOneList.size() > index % 10) {
				bitmap = mBitmapHoursOneList.get(index % 10);
			}
			break;

		case 2:
			if (null != mBitmapHoursTwoList
					&& mBitmapHoursTwoList.size() > index % 10) {
				bitmap = mBitmapHoursTwoList.get(index % 10);
			}
			break;

		case 3:
			if (null != mTimeDotBitmap) {
				bitmap = mTimeDotBitmap;
			}
			break;

		case 4:
			if (null != mBitmapMinuteOneList
					&& mBitmapMinuteOneList.size() > index % 10) {
				bitmap = mBitmapMinuteOneList.get(index % 10);
			}
			break;

		case 5:
			if (null != mBitmapMinuteTwoList
					&& mBitmapMinuteTwoList.size() > index % 10) {
				bitmap = mBitmapMinuteTwoList.get(index % 10);
			}
			break;

		case 6:
			if (null != mBitmapSymbolList
					&& mBitmapSymbolList.size() > index % 10) {
				bitmap = mBitmapSymbolList.get(index % 10);
			}
			break;

		default:
			bitmap = null;
			break;
		}

		return bitmap;
	}

	/**
	 * Mirrors getBitmapByIndex on the width lists; the bitmap list's size guards the width lookup
	 * because both lists are filled together. Unknown entries count as 0 wide.
	 */
	private int getBitmapWidthByIndex(int index) {
		int width = 0;
		switch (index / 10) {
		case 0:
			if (null != mBitmapList && mBitmapList.size() > index % 10) {
				width = mBitmapWidthList.get(index % 10);
			}
			break;

		case 1:
			if (null != mBitmapHoursOneList
					&& mBitmapHoursOneList.size() > index % 10) {
				width = mBitmapHoursOneWidthList.get(index % 10);
			}
			break;

		case 2:
			if (null != mBitmapHoursTwoList
					&& mBitmapHoursTwoList.size() > index % 10) {
				width = mBitmapHoursTwoWidthList.get(index % 10);
			}
			break;

		case 3:
			if (null != mTimeDotBitmap) {
				width = mTimeDotWidth;
			}
			break;

		case 4:
			if (null != mBitmapMinuteOneList
					&& mBitmapMinuteOneList.size() > index % 10) {
				width = mBitmapMinuteOneWidthList.get(index % 10);
			}
			break;

		case 5:
			if (null != mBitmapMinuteTwoList
					&& mBitmapMinuteTwoList.size() > index % 10) {
				width = mBitmapMinuteTwoWidthList.get(index % 10);
			}
			break;

		case 6:
			if (null != mBitmapSymbolList
					&& mBitmapSymbolList.size() > index % 10) {
				width = mBitmapSymbolWidthList.get(index % 10);
			}
			break;

		default:
			width = 0;
			break;
		}

		return width;
	}

	/**
	 * 获取显示时间
	 * 
	 * @return 显示时间
	 */
	public String getTime() {
		return mTime;
	}

	public int getViewWidth() {
		return mViewWidth;
	}

	public int getTime24() {
		return mTime24;
	}

	/**
	 * Takes a size meant for a 480x800 screen and scales it as the constructor does, e.g. 100 at
	 * scale 0.75 gives 75; text width and height change only on the next changed setTime.
	 */
	public void setFontSize(int iFontSize) {
		mFontSize = iFontSize;
		mFontSize = Math.round(mFontSize * mTextScale);
		mPaint.setTextSize(mFontSize);
	}

	@Override
	public void setAlpha(int iAlpha) {
		mFontAlpha = iAlpha;
	}

	public void setFontColor(int iFontColor) {
		// onDraw replaces this colour's alpha with mFontAlpha.
		mFontColor = iFontColor;
	}

	/**
	 * 设置显示时间格式
	 * 
	 * @param strFormat
	 *            时间格式 [HH],[MM],[A],[HH:MM A]
	 */

	public void setTimeFormat(String strFormat) {
		// Matching is exact, so "hh" does not match "HH", and an unmatched string keeps the
		// current type.
		for (int i = 0; i < sTimeFormat.length; i++) {
			if (sTimeFormat[i].equals(strFormat)) {
				mTimeFormatType = i;
				break;
			}
		}

		// Each call reloads the groups for the current type into fresh lists, while the generic
		// set stays as first loaded.
		if (null != mImageFileName && mImageFileName.length() >= 1) {
			// 以图片方式显示
			initTimeElementBitmap(getContext(), mImageFileName);
		}
	}

	/**
	 * 设置时间制式
	 * 
	 * @param isTime24
	 *            时间制式[1:24小时制],【0:12小时制】
	 */
	public void setTime24(boolean isTime24) {
		// Only stored; the layout follows on the next changed setTime.
		if (isTime24) {
			mTime24 = 1;
		} else {
			mTime24 = 0;
		}
	}

	/**
	 * 设置时间透明值
	 * 
	 * @param iAlpha
	 *            透明值[0~255]
	 */
	public void setTimeAlpha(int iAlpha) {
		// Sets the paint's alpha directly, which affects bitmap drawing; in text mode onDraw
		// overwrites it with mFontAlpha on every frame.
		if (null != mPaint) {
			mPaint.setAlpha(iAlpha);
		}
	}

	/**
	 * 销毁类
	 */
	public void onDestroy() {

		// Recycles the generic digit bitmaps, which onDraw then skips.
		if (null != mBitmapList) {
			for (Bitmap bitmap : mBitmapList) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			mBitmapList.clear();
			mBitmapList = null;
		}
		if (null != mBitmapWidthList) {
			mBitmapWidthList.clear();
			mBitmapWidthList = null;
		}

		if (null != mDrawImgIDList) {
			mDrawImgIDList.clear();
			mBitmapWidthList = null;
		}

		// With mPaint null, text drawing and setFontSize can no longer run, so this call must come
		// last in the view's life.
		mPaint = null;
	}

	public int getViewHeight() {
		return mViewHeight;
	}

}
