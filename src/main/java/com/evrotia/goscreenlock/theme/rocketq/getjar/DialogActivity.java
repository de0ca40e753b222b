/*
 * Gates a paid theme behind a purchase. On start it unlocks at once, through RewardsReceiver, if
 * the user is a VIP, if a "purchased" preference is set, or if an encrypted paid marker on the SD
 * card matches this device and package. Otherwise it reopens a GetJar reward page that
 * PurchaseStateManager saved earlier, or it reports the click. The payment-choice dialog is shown
 * by a handler that RewardsReceiver holds, and its rows come from SD card theme info. Google Play
 * billing runs through IabHelper, while GetJar runs off the UI thread through user auth, a license
 * check and a recommended-price lookup, any of which the progress dialog's cancel can stop between
 * steps.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.LicensableProduct;
import com.getjar.sdk.License;
import com.getjar.sdk.Licensing;
import com.getjar.sdk.Localization;
import com.getjar.sdk.Pricing;
import com.getjar.sdk.Product;
import com.getjar.sdk.RecommendedPrices;
import com.getjar.sdk.User;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;
import com.getjar.sdk.listener.IsUnmanagedProductLicensedListener;
import com.getjar.sdk.listener.RecommendedPricesListener;
import com.getjar.sdk.utilities.StringUtility;
import com.evrotia.goscreenlock.theme.rocketq.getjar.billing.IabHelper;
import com.evrotia.goscreenlock.theme.rocketq.getjar.billing.IabResult;
import com.evrotia.goscreenlock.theme.rocketq.getjar.billing.Inventory;
import com.evrotia.goscreenlock.theme.rocketq.getjar.billing.Purchase;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.tapjoy.sdk.android.publisher.TapjoyConnect;
import com.tapjoy.sdk.android.publisher.TapjoyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends Activity {
	/**
	 * GETJAR and SERVER are the two values of mType: GETJAR means the price still goes through
	 * GetJar's recommended-price lookup, and SERVER means it is shown as is. chooseGetJar also
	 * passes them as the click type and the paid flag it reports.
	 */
	private static final int GETJAR = 0;
	private static final int SERVER = 1;
	/**
	 * File name for the paid marker, set in init to the package name plus ".txt" and resolved
	 * under the GoTheme SD directory by getSDcardDir.
	 */
	public static String sPAIDFILE = null;
	/**
	 * CryptTool key for both the paid marker and the half-price marker files.
	 */
	private static final String STATISTICS_DATA_ENCRYPT_KEY = "lvsiqiaoil611230";
	private static final String STATISTICS_DATA_CODE = "UTF-8";
	/**
	 * Encrypted JSON file read by getThemeInfoFromSD and decrypted with ENCRYPT_KEY, not with the
	 * statistics key.
	 */
	private static final String THEME_INFO_PATH = "themeinfo.txt";

	/**
	 * Last product built by getUpgradeProduct; it is rebuilt each time a price is chosen.
	 */
	private static LicensableProduct sUPGRADEPRODUCT = null;
	private static Localization sLOCALIZATION = null;
	private GetJarContext mGjContext = null;
	private UserAuth mUserAuth;
	private GetJarPage mRewardPage = null;
	private ProgressDialog progressDialog;
	/**
	 * Set by the progress dialog's cancel paths and reset by chooseGetJar; goToGetJarPage,
	 * launchRewardsPage and the recommended-price callback return early while it is true.
	 */
	private boolean operationCancelled = false;
	private SharedPreferences mSharedPreferences = null;
	private PurchaseStateManager mPurchaseStateManager;
	private RewardsReceiver mRewardsReceiver = null;
	/**
	 * Id used with showDialog and onCreateDialog for the payment-choice dialog.
	 */
	private static final int GETJAR_DIALOG = 1;
	/**
	 * Country to base-price map, loaded lazily by getThemePrice; it is reloaded while null or
	 * empty.
	 */
	private HashMap<String, Integer> mPriceMap = null;
	/**
	 * Country to fixed-price map; a hit is used as the final price without GetJar's recommendation
	 * and without the 60 floor.
	 */
	private HashMap<String, Integer> mDeadPriceMap = null;
	/**
	 * Stays -1 until a price is chosen, so clicks reported before that carry -1; getUpgradeProduct
	 * copies each chosen value into RewardsReceiver.
	 */
	private int mFinalPrice = -1;
	private String mAndroidId = null;
	/**
	 * Billing SKU derived from the package name in goToAppInBilling and compared against inventory
	 * and purchase results.
	 */
	private String mAibKey = null;

	private int mType = GETJAR;

	private static final String TAG = "TEST";
	private static final String END_LOG_TAG = "END_LOG_TAG";

	/**
	 * Selectors for saveToSDcard: HALFPRICE writes a dated marker and PAID writes the device and
	 * package marker.
	 */
	public static final int HALFPRICE = 0;
	public static final int PAID = 1;

	/**
	 * Key for decrypting the theme info file.
	 */
	public static final String ENCRYPT_KEY = "PAIDTHEMEINFO130122";
	public static final String DIR = "GoTheme";
	public static final String FILENAME = "halfprice.txt";

	IabHelper mHelper;
	/**
	 * Request code for launchPurchaseFlow; the result comes back through onActivityResult, which
	 * hands it to mHelper.
	 */
	static final int RC_REQUEST = 10001; // 请求码

	static final String SKU_PREMIUM = "android.test.purchased";

	/**
	 * Passed to the recommended-price lookup; goToGetJarPage appends the current UPGRADE_PRICING
	 * each time it runs.
	 */
	protected ArrayList<Pricing> prices = new ArrayList<Pricing>();
	/**
	 * Pricing built from mFinalPrice in goToGetJarPage; LaunchRewardsPageCallback uses it both as
	 * the lookup key and as the fallback base price.
	 */
	protected Pricing UPGRADE_PRICING = null;

	protected RecommendedPrices mRecommendedPrices = null;

	/**
	 * Kept so the billing and GetJar rows can dismiss the dialog that contains them.
	 */
	private CustomDialog mPayDialog = null;

	/**
	 * Built in init on the UI thread, so its handleMessage runs there no matter which thread posts
	 * the message.
	 */
	private Handler mShowDialogHandler = null;

	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	/**
	 * The order matters: RewardsReceiver must exist before getThemeInfoFromSD writes its pay
	 * types, and the GetJar context must exist before checkPayState can show a saved reward page.
	 */
	private void init() {
		setContentView(R.layout.progress_layout);
		mContext = this;

		initXmlData();
		// When logging is enabled, a background thread copies logcat to the SD card until
		// onDestroy logs END_LOG_TAG.
		if (PayId.sIsLog) {
			LogUtil.PRINT_LOG = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					printLogs();
				}
			}).start();
		}

		// Any message shows the payment dialog. The message is ignored while ensureUserAuth has
		// set suppression, which lasts until a reward page is shown.
		mShowDialogHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				try {
					// Exceptions are printed and dropped, so a failed showDialog leaves only the
					// progress layout on screen.
					if (mPurchaseStateManager.getSuppressPurchaseOptionUI()) {
						return;
					}

					showDialog(GETJAR_DIALOG);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		// 实例化变量
		sPAIDFILE = getPackageName() + ".txt";
		// The Android id keys the VIP check and both SD card markers; it is null only when there
		// is no context.
		mAndroidId = getAndroidId(getApplicationContext());
		mPurchaseStateManager = new PurchaseStateManager(getApplicationContext());

		// 广播接收器
		mRewardsReceiver = new RewardsReceiver(mShowDialogHandler, this, mAndroidId, mPurchaseStateManager);
		// Fills mRewardsReceiver.mPayTypes and mThemeInfos, which the dialog and the price choice
		// read later.
		getThemeInfoFromSD();

		// VIP用户直接进入正版用户流程
		if (mPurchaseStateManager.isVipUser(mAndroidId)) {
			mRewardsReceiver.updateKey(true);
			mRewardsReceiver.sendBroadcastResponse();
			finishSelf();
		}

		// If the thread is interrupted, the exception is printed and mGjContext stays null, and
		// that null is then passed to GetJarPage.
		try {
			mGjContext = GetJarManager.createContext(PayId.sAppid_GetJar, PayId.sToken_GetJar, this,
					mRewardsReceiver);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mRewardPage = new GetJarPage(mGjContext);
		checkPayState();
	}

	/**
	 * Streams logcat into a timestamped file in the GoTheme SD directory. It stops at end of
	 * stream or at the first line containing END_LOG_TAG, and each line is flushed so the file
	 * stays current.
	 */
	protected void printLogs() {
		try {
			Process mLogcatProc = null;
			BufferedReader reader = null;

			// The logcat process is started even when no SD card is present; in that case nothing
			// reads from it.
			mLogcatProc = Runtime.getRuntime().exec("logcat");

			reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));

			if (FileUtil.isSDCardAvaiable()) {
				String fileName = getSDcardDir(System.currentTimeMillis() + "_locker_log.txt");
				File newFile = new File(fileName);
				if (!newFile.exists()) {
					newFile.createNewFile();
				}
				FileWriter out = new FileWriter(newFile);
				String line;

				while ((line = reader.readLine()) != null) {
					out.write(line + "\n");
					out.flush();
					// The marker line itself is written before the loop breaks, so it ends the
					// file.
					if (line.contains(END_LOG_TAG)) {
						break;
					}
				}

				reader.close();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 检测是否已经付费
	 */
	private void checkPayState() {

		// 1、先检测持久化存储中有没有相关记录
		mSharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_WORLD_READABLE);
		// Either the preference or a valid SD marker counts as purchased; the marker survives a
		// reinstall, the preference does not.
		if (mSharedPreferences.getBoolean("purchased", false) || readIsPaidFromSDcard()) {
			// 有记录，直接锁屏
			mRewardsReceiver.updateKey(true);
			mRewardsReceiver.sendBroadcastResponse();
			finishSelf();
		} else {
			// 2、没有则跳转 getjar
			String productId = mPurchaseStateManager.getShowRewardsProductId();
			// No reward page was saved, so only the click is reported with the "id" extra;
			// mFinalPrice is still -1 at this point.
			if (productId == null || productId.equals("")) {
				Log.i(TAG, "checkPayState  productId  " + productId);
				mRewardsReceiver.uploadClickDialog(getIntent().getStringExtra("id"), mFinalPrice);
			} else {
				// A product and price saved by launchRewardsPage or the price callback let the
				// reward page reopen without auth or a new lookup.
				int price = mPurchaseStateManager.getShowRewardsPrice();
				showGetJarPage(productId, price);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * getUpgradeProduct also copies the price into RewardsReceiver, and suppression is lifted so
	 * later handler messages can show the payment dialog.
	 */
	private void showGetJarPage(String productId, int price) {
		mFinalPrice = price;
		mRewardPage.setProduct(getUpgradeProduct(mFinalPrice));
		mPurchaseStateManager.setSuppressPurchaseOptionUI(false);
		mRewardPage.showPage();
	}

	private void initXmlData() {
		XmlUtils.initData(DialogActivity.this);
		XmlUtils.getIsLog(DialogActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Emits the marker that ends the printLogs loop; without it the log thread keeps reading
		// logcat.
		LogUtil.e(TAG, END_LOG_TAG);
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case GETJAR_DIALOG :
				dialog = creatGetjarDailog();
				break;

			default :
				break;
		}
		return dialog;
	}

	private Dialog creatGetjarDailog() {
		mPayDialog = new CustomDialog(this, R.style.MyDialog);
		mPayDialog.setContentView(R.layout.dialog_layout);

		LinearLayout layout = (LinearLayout) mPayDialog.findViewById(R.id.dialog_content);
		initDialogView(layout);

		return mPayDialog;
	}

	/**
	 * Dialog whose back key closes both the dialog and this activity, so backing out ends the
	 * purchase flow.
	 */
	class CustomDialog extends Dialog {

		public CustomDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			boolean isKeyConsumed = false;
			// Only key-up of BACK is consumed, and every other key falls through with false.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.dismiss();
				finishSelf();
				isKeyConsumed = true;
			}
			return isKeyConsumed;
		}
	}

	/**
	 * mPayTypes is a "#"-separated list of row ids, for example "4#2#1" gives GetJar, SponsorPay
	 * and billing rows in that order; unparsable entries stay 0 and are skipped.
	 */
	private void initDialogView(LinearLayout layout) {
		// 根据mPayTypes 动态创建View
		if (mRewardsReceiver != null) {
			int[] payTypes = null;
			// Reads the field that getThemeInfoFromSD sets from the theme info file.
			String[] payStrs = mRewardsReceiver.mPayTypes.split("#");
			payTypes = new int[payStrs.length];
			for (int i = 0; i < payStrs.length; i++) {
				try {
					payTypes[i] = Integer.parseInt(payStrs[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (payTypes == null) {
				return;
			}

			for (int i = 0; i < payTypes.length; i++) {
				if (payTypes[i] == 0) {
					continue;
				}
				View itemView = createView(payTypes[i]);
				// The separator test uses the array position, so a row gets a line after it
				// whenever any entry follows, even one that is later skipped or gives no view.
				if (itemView != null) {
					layout.addView(itemView);

					// 如果不是最后一个Item就添加一条分割线
					if (i < payTypes.length - 1) {
						View separatedLineView = createSeparatedLine();
						layout.addView(separatedLineView);
					}
				}
			}
		}
	}

	private View createSeparatedLine() {
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		imageView.setLayoutParams(layoutParams);

		imageView.setBackgroundResource(R.drawable.dialog_line);

		return imageView;
	}

	// itemId: 1 应用内支付, 2 SponsorPay, 3 TapJoy, 4 GetJar
	private View createView(final int itemId) {
		LinearLayout itemLayout = null;
		// The billing row is left out for users that isCnUser classes as CN, and returning null
		// also suppresses its separator.
		if (itemId == 1 && isCnUser(getApplicationContext())) {
			return null;
		}
		// Dimensions come from resources in pixels; unknown ids still get an empty clickable row,
		// because the switch sets no icon or text for them.
		itemLayout = new LinearLayout(this);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);
		itemLayout.setClickable(true);

		ImageView icon = new ImageView(this);
		TextView text = new TextView(this);

		int picWidth = (int) getResources().getDimension(R.dimen.dialog_pic_width);
		int picHeight = (int) getResources().getDimension(R.dimen.dialog_pic_height);
		int picLeftMargin = (int) getResources().getDimension(R.dimen.dialog_pic_margin_left);

		int textHeight = (int) getResources().getDimension(R.dimen.dialog_item_text_height);
		int textLeftMargin = (int) getResources().getDimension(R.dimen.dialog_item_text_margin_left);
		int textSize = (int) getResources().getDimension(R.dimen.dialog_item_text_size);

		LinearLayout.LayoutParams itemIamgeParams = new LinearLayout.LayoutParams(picWidth, picHeight, 0);
		itemIamgeParams.setMargins(picLeftMargin, 0, 0, 0);
		icon.setLayoutParams(itemIamgeParams);

		LinearLayout.LayoutParams itemTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, textHeight, 0);
		itemTextParams.setMargins(textLeftMargin, 0, 0, 0);
		text.setLayoutParams(itemTextParams);
		text.setTextSize(textSize);
		text.setTextColor(Color.parseColor("#6e6e6e"));
		text.setGravity(Gravity.CENTER_VERTICAL);

		switch (itemId) {
			case 1 :
				icon.setBackgroundResource(R.drawable.appbilling_icon);
				text.setText(R.string.payment_list_item2);
				break;
			case 2 :
				icon.setBackgroundResource(R.drawable.sponsorpay);
				text.setText(R.string.payment_list_item3);
				break;
			case 3 :
				icon.setBackgroundResource(R.drawable.tap);
				text.setText(R.string.payment_list_item4);
				break;
			case 4 :
				icon.setBackgroundResource(R.drawable.getjar_icon);
				text.setText(R.string.payment_list_item1);
				break;
			default :
				break;
		}
		itemLayout.addView(icon);
		itemLayout.addView(text);

		// Billing and GetJar rows dismiss the dialog before starting, while the SponsorPay and
		// TapJoy rows leave it open under their offer walls.
		itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (itemId) {
					case 1 :
						// 点击app Billing 按钮的时候需要把选择对话框取消掉
						mPayDialog.dismiss();
						mRewardsReceiver.uploadClickAIB(mFinalPrice);
						goToAppInBilling();
						break;
					case 2 :
						mRewardsReceiver.uploadClickSpon(mFinalPrice);
						goToSponsorPay();
						break;
					case 3 :
						mRewardsReceiver.uploadClickTapjoy(mFinalPrice);
						goToTapJoyPage();
						break;
					case 4 :
						// 点击getjar 按钮的时候要将选择对话框取消掉
						mPayDialog.dismiss();
						chooseGetJar(SERVER, GETJAR, mFinalPrice);
						break;
					default :
						break;
				}
			}

		});

		return itemLayout;
	}

	/**
	 * The click report and the GetJar chain each run on their own worker thread, so their order is
	 * not fixed; goToGetJarPage reaches the UI only through showProgressDialog.
	 */
	private void chooseGetJar(final int clickType, final int paidSucessed, final int price) {
		// 给服务器发送点击数据
		new Thread(new Runnable() {

			@Override
			public void run() {
				mRewardsReceiver.sendDataToServer(clickType, paidSucessed, price);
			}
		}).start();
		// The cancel flag is reset first, because a cancel from an earlier attempt would otherwise
		// make goToGetJarPage return at once; the reset also hides any leftover progress dialog.
		new Thread(new Runnable() {

			@Override
			public void run() {
				setOperationCancelled(false);// 重新设置这个变量，因为上次可能是取消的，但是此次点击了getjar按钮
				goToGetJarPage();
			}
		}).start();
	}

	// 点击sponsorPay 按钮的时候
	private void goToSponsorPay() {
		// Request code 255 is not one mHelper handles, so its result falls through to the
		// superclass in onActivityResult.
		startActivityForResult(
				SponsorPayPublisher.getIntentForOfferWallActivity(getApplicationContext(),
						mRewardsReceiver.mImei, true, PayId.sAppid_Spon), 255);
	}

	// 点击goToTapJoyPage 按钮的时候
	private void goToTapJoyPage() {
		// 打开TapJoy调试LOG
		TapjoyLog.enableLogging(true);
		// 开启TapJoy SDK
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), PayId.sAppid_TapJoy,
				PayId.sToken_TapJoy);
		// 显示所有可用的wall
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

	private void finishSelf() {
		finish();
	}

	/**
	 * mHelper is created here on each billing click; onActivityResult and onDestroy use it only
	 * when it is non-null.
	 */
	private void goToAppInBilling() {
		String base64EncodedPublicKey = PayId.APP_BILLING_SECURITY_KEY; // 安全校验码
		// The SKU is the package name with dots as underscores, in lower case.
		mAibKey = getAibKey(getPackageName());
		Log.i(TAG, base64EncodedPublicKey);
		Log.i(TAG, mAibKey);

		Log.i(TAG, "Creating IAB helper.");

		mHelper = new IabHelper(this, base64EncodedPublicKey);// 创建工具对象
		mHelper.enableDebugLogging(true);// 开启调试日志

		Log.i(TAG, "Starting setup.");

		// 链接初始化
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

					@Override
					public void onIabSetupFinished(IabResult res) {

						Log.i(TAG, "Setup finished.");

						// 如果不成功则打印错误并显示提示信息
						if (!res.isSuccess()) {
							// On setup failure a toast is shown and the activity finishes, because
							// the payment dialog was already dismissed.
							Log.i(TAG, "Problem setting up in-app billing: " + res);
							Toast.makeText(mContext,
									getResources().getString(R.string.cannot_connect_title), 500).show();
							finishSelf();
							return;
						}
						// The purchase flow starts only after the inventory query, so an earlier
						// purchase of the same SKU unlocks without paying again.
						Log.i(TAG, "Setup successful. Querying inventory.");

						// 查询可用
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				});

	}

	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new QueryFinished();

	/**
	 * 查询已经购买状态的内部类，未购买，转到购买页面;已购买，直接锁屏
	 */
	private class QueryFinished implements IabHelper.QueryInventoryFinishedListener {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.i(TAG, "Query inventory finished.");

			// 如果不成功则打印错误
			if (result.isFailure()) {
				// On failure nothing else happens, and the activity stays open with the payment
				// dialog already dismissed.
				Log.i(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.i(TAG, "Query inventory was successful.");

			// 查到购买
			boolean isPremium = inventory.hasPurchase(mAibKey);

			Log.i(TAG, "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));

			// An owned SKU unlocks at once; otherwise the purchase flow starts, and its result
			// returns through onActivityResult.
			if (isPremium) {
				purchaseSuccess();// 成功购买得到
			} else {// 购买
				mHelper.launchPurchaseFlow(DialogActivity.this, mAibKey, RC_REQUEST,
						mPurchaseFinishedListener);
			}

			Log.i(TAG, "Initial inventory query finished; enabling main UI.");
		}
	}

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PurchaseFinished();

	/**
	 * 购买完成的回调类 - 锁屏;
	 */
	private class PurchaseFinished implements IabHelper.OnIabPurchaseFinishedListener {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				Log.i(TAG, "Error purchasing: " + result);
				// A failed or cancelled purchase clears the key in RewardsReceiver and leaves the
				// activity open.
				mRewardsReceiver.updateKey(false);

				LogUtil.i(TAG, "CANCELED");

				return;
			} else {
				Log.i(TAG, "Purchase successful.");
				// A successful purchase of any other SKU does nothing.
				if (purchase.getSku().equals(mAibKey)) {
					// bought the premium upgrade!
					Log.i(TAG, "Purchase is premium upgrade. Congratulating user.");
					Log.i(TAG, "Thank you for upgrading to premium!");
					purchaseSuccess();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are offered to mHelper first; it is null unless billing was started from the
		// dialog.
		Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// 如果不是为了处理IABUtil回调问题。
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// 如果是为了处理IABUtil回调问题。
		else {
			Log.i(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	// 购买成功的操作
	private void purchaseSuccess() {
		LogUtil.i(TAG, "PURCHASED");

		mSharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_WORLD_READABLE);
		// The key update, the PAID marker write and the success upload happen only when no
		// purchase record exists yet, so a repeated success is not uploaded twice.
		if (!mSharedPreferences.getBoolean("purchased", false) && !readIsPaidFromSDcard()) {
			mRewardsReceiver.updateKey(true);

			// 保存是否是正版的标志到sd卡
			saveToSDcard(PAID);
			mRewardsReceiver.uploadSuccessAIB(mFinalPrice);
		}
		// 发送广播通知关闭所有锁屏界面
		mRewardsReceiver.sendBroadcastResponse();

		// disable 锁屏包下
		ComponentUtils.disableComponent(mContext, mContext.getPackageName(),
				GOScreenLockInstallDialog.class.getName());

		// Before finishing, the unlock broadcast is always sent and the install dialog component
		// is disabled, even when the purchase was already recorded.
		finish();
	}

	private String getAibKey(String packName) {
		// For example "com.Foo.Bar" becomes "com_foo_bar".
		String key = packName.replaceAll("\\.", "_");
		return key.toLowerCase();
	}

	private void getThemeInfoFromSD() {
		// Expects JSON with a "paytypes" string and a "prices" array of objects with
		// "packagename", "price", "relaprice" and "pricetouse"; an empty or undecryptable result
		// returns with nothing set.
		if (FileUtil.isSDCardAvaiable() && FileUtil.isFileExist(getSDcardDir(THEME_INFO_PATH))) {
			String content = EncodingUtils.getString(FileUtil.getByteFromSDFile(getSDcardDir(THEME_INFO_PATH)),
					STATISTICS_DATA_CODE);
			content = CryptTool.decrypt(content, ENCRYPT_KEY);
			LogUtil.i(TAG, "content = " + content);
			// 获取json的数据
			if (content == null || content.equals("")) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(content);
				// Pay types are stored before prices are parsed, so a bad prices entry still
				// leaves the dialog rows usable.
				if (jsonObject != null && jsonObject.has("paytypes")) {
					mRewardsReceiver.mPayTypes = jsonObject.getString("paytypes");
					LogUtil.i(TAG, "mPayTypes: " + mRewardsReceiver.mPayTypes);
				}

				if (jsonObject != null && jsonObject.has("prices")) {
					JSONArray jsonArray = jsonObject.getJSONArray("prices");
					if (jsonArray == null || jsonArray.length() < 0) {
						return;
					}
					String pkgName = null;
					int price = -1;
					int relaprice = -1;
					int priceToUse = 0;
					mThemeInfos = new HashMap<String, ThemeInfo>();
					// A missing key throws JSONException, which leaves the map holding only the
					// entries before it.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						ThemeInfo themeInfo = new ThemeInfo();
						pkgName = object.getString("packagename");
						price = object.getInt("price");
						relaprice = object.getInt("relaprice");
						priceToUse = object.getInt("pricetouse");
						LogUtil.i(TAG, "pkgName= " + pkgName + ",pirce = " + price
								+ ",relaprice = " + relaprice + ",pricetouse = " + priceToUse);

						themeInfo.pkgName = pkgName;
						themeInfo.price = price;
						themeInfo.pricetouse = priceToUse;
						themeInfo.relaprice = relaprice;
						// Entries are keyed by package name, and a duplicate package keeps the
						// last entry.
						mThemeInfos.put(pkgName, themeInfo);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private long mStartTime = 0;
	private long mEndTime = 0;

	/**
	 * Runs on a worker thread started by chooseGetJar. The price is chosen in this order: the SD
	 * card entry for this package, then the country's fixed price, then the country base price
	 * raised to at least 60.
	 */
	private void goToGetJarPage() {
		if (isOperationCancelled()) {
			return;
		}
		showProgressDialog("Signing in");
		// The current package name picks this theme's entry from the SD card map.
		String pkgName = getPackageName();
		// 优先使用SD卡中的数据
		if (mThemeInfos != null && mThemeInfos.get(pkgName) != null) {
			ThemeInfo themeInfo = mThemeInfos.get(pkgName);
			LogUtil.i(TAG, "使用SD卡中的数据，pricetouse = " + themeInfo.pricetouse + ",price = "
					+ themeInfo.price + ",relaprice=" + themeInfo.relaprice);
			// pricetouse becomes mType, so 0 uses relaprice and goes through GetJar's
			// recommendation, while any other value uses price and shows it unchanged.
			mType = themeInfo.pricetouse;
			if (mType == GETJAR) {
				mFinalPrice = themeInfo.relaprice;
			} else {
				mFinalPrice = themeInfo.price;
			}

		} else {
			LogUtil.i(TAG, "SD卡没有数据");
			String country = GetJarUtils.getCountry(getApplicationContext());
			// The fixed-price map is reloaded only while it is null or empty.
			if (mDeadPriceMap == null || mDeadPriceMap.size() == 0) {
				mDeadPriceMap = GetJarUtils.getDeadPriceByCountry(DialogActivity.this);
			}

			// A fixed price skips the 60 floor, so a fixed price of 30 is shown as 30.
			if (mDeadPriceMap != null && mDeadPriceMap.get(country) != null) {
				mFinalPrice = mDeadPriceMap.get(country);
				mType = SERVER;
				LogUtil.i(TAG, "使用绝对金币 " + mFinalPrice);
			} else {
				// For example a country base price of 40 becomes 60, while 80 stays 80.
				mFinalPrice = getThemePrice(getApplication());
				mFinalPrice = getLowestPrice(mFinalPrice);
				mType = GETJAR;
				LogUtil.i(TAG, "使用GetJar金币 " + mFinalPrice);
			}
		}

		// UPGRADE_PRICING is rebuilt from the chosen price before it is appended to prices.
		UPGRADE_PRICING = new Pricing(mFinalPrice);// 传入基础价格
		prices.add(UPGRADE_PRICING);

		mStartTime = System.currentTimeMillis();
		// Auth comes next; on success the listener checks licenses, which in turn either unlocks
		// or launches the reward page.
		ensureUserAuth("Pick an account to use with theme", mAuthListener);// 验证身份
	}

	/**
	 * Floor for GetJar-derived prices: 45 gives 60 and 75 gives 75.
	 */
	private int getLowestPrice(int price) {
		if (price < 60) {
			price = 60;
		}
		return price;
	}

	private boolean readIsPaidFromSDcard() {
		// The marker counts only when its decrypted text equals this device's Android id followed
		// by this package name, so a copied file does not match on another device.
		if (FileUtil.isSDCardAvaiable() && FileUtil.isFileExist(getSDcardDir(sPAIDFILE))) {
			String content = EncodingUtils.getString(
					FileUtil.getByteFromSDFile(getSDcardDir(sPAIDFILE)), STATISTICS_DATA_CODE);
			content = CryptTool.decrypt(content, STATISTICS_DATA_ENCRYPT_KEY);
			// With a null Android id the expected text begins with "null", while saveToSDcard
			// writes nothing in that case.
			String filekey = mAndroidId + getPackageName();
			if (content.equals(filekey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes nothing without an SD card or an Android id; an unknown selector writes nothing
	 * either.
	 */
	private void saveToSDcard(int saveType) {
		if (FileUtil.isSDCardAvaiable()) {
			String filekey = null;
			String filePath = null;
			switch (saveType) {
				case HALFPRICE :
					filePath = getSDcardDir(FILENAME);
					// The half-price marker holds the Android id plus today's date string from
					// getSystemTime.
					if (mAndroidId != null) {
						filekey = mAndroidId + getSystemTime();
						filekey = CryptTool.encrypt(filekey, STATISTICS_DATA_ENCRYPT_KEY).toString();
						FileUtil.saveByteToSDFile(filekey.getBytes(), filePath);
					}
					break;
				case PAID :
					filePath = getSDcardDir(sPAIDFILE);
					// Writes the text that readIsPaidFromSDcard later compares against.
					if (mAndroidId != null) {
						filekey = mAndroidId + getPackageName();
						filekey = CryptTool.encrypt(filekey, STATISTICS_DATA_ENCRYPT_KEY).toString();
						FileUtil.saveByteToSDFile(filekey.getBytes(), filePath);
					}
					break;
			}
		}
	}

	/**
	 * Resolves a name to the GoTheme directory under the SD card root.
	 */
	private String getSDcardDir(String fileName) {
		return FileUtil.getSdDirectory() + "/" + DIR + "/" + fileName;
	}

	private String getAndroidId(Context mContext) {
		String androidId = null;
		if (mContext != null) {
			androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}

	/**
	 * Concatenates year, month and day without padding; Time.month counts from 0, so month 0 and
	 * day 5 give the year followed by "05", and month 1 day 12 gives the same "112" as month 11
	 * day 2.
	 */
	private String getSystemTime() {
		Time mTime = new Time("GMT+8");
		mTime.setToNow();
		int year = mTime.year;
		int month = mTime.month;
		int day = mTime.monthDay;

		StringBuilder mBuilder = new StringBuilder();
		mBuilder.append(year + "");
		mBuilder.append(month + "");
		mBuilder.append(day + "");

		return mBuilder.toString();
	}

	/**
	 * Looks up the user's country, then the "others" entry, and otherwise keeps the PayId default
	 * base price.
	 */
	private int getThemePrice(Context context) {
		String key = GetJarUtils.getCountry(context);
		int basePrice = PayId.sBase_Gold_GetJar;
		if (mPriceMap == null || mPriceMap.size() == 0) {
			mPriceMap = GetJarUtils.getPriceByCountry(this);
		}
		if (mPriceMap != null) {
			Integer price = mPriceMap.get(key);
			if (price == null) {
				price = mPriceMap.get("others");
			}
			if (price != null) {
				basePrice = price;
			}
		}
		return basePrice;
	}

	/**
	 * 检测是否为中国用户
	 * @return true:是  false:否
	 */
	@SuppressWarnings("deprecation")
	private boolean isCnUser(Context context) {
		// A null context counts as not CN.
		if (context != null) {
			// 判断是否有sim卡
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telephonyManager.getSimState();
			// Only a ready SIM with a non-empty operator code is trusted; otherwise the locale's
			// country decides.
			boolean isNoSIM = simState != TelephonyManager.SIM_STATE_READY;
			// 判断sim卡是否有数据，根据数据判断是否为中国用户
			String simOperator = telephonyManager.getSimOperator();
			boolean isCnUser = false;
			if (isNoSIM || TextUtils.isEmpty(simOperator)) {
				// 没有SIM卡，检测是否设置为中国区域
				String countryString = Locale.getDefault().getCountry();
				// The locale country is matched by substring, so any country code containing "CN"
				// counts.
				if (countryString == null) {
					isCnUser = false;
				} else {
					isCnUser = countryString.contains("CN");
				}
			} else {
				// A SIM operator code that begins with "460" marks the user as CN.
				isCnUser = simOperator.startsWith("460");
			}
			// 检测是否有中国SIM卡或中国区域，如果有，则为中国用户
			return isCnUser;
		}
		return false;
	}

	/**
	 * Ensure that there is a logged in user
	 * 
	 * Pre-requisite: The caller must have called createContext to create a
	 * valid GetJarContext
	 */
	private void ensureUserAuth(final String theTitle, final EnsureUserAuthListener theListener) {
		LogUtil.i(TAG, "ensureUserAuth");
		// Both arguments are required, and each missing one throws at once.
		if (StringUtility.isNullOrEmpty(theTitle)) {
			throw new IllegalArgumentException("theTitle cannot be null");
		} else if (theListener == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}
		// Suppression keeps RewardsReceiver's handler from opening the payment dialog while the
		// GetJar chain is running.
		mPurchaseStateManager.setSuppressPurchaseOptionUI(true);
		mUserAuth = new UserAuth(mGjContext);

		mUserAuth.ensureUserAsync(theTitle, theListener);
	}

	/**
	 * This class receives the response from a call to userAuth():ensureUserAsynch()
	 */
	EnsureUserAuthListener mAuthListener = new EnsureUserAuthListener() {

		// Logs the auth time measured from mStartTime, which goToGetJarPage set.
		@Override
		public void userAuthCompleted(User theUser) {
			mEndTime = System.currentTimeMillis();
			LogUtil.i(TAG, "用户身份验证所需要的时间是：" + (mEndTime - mStartTime) + "ms");
			// A null user stops the chain, and the "Signing in" progress dialog stays until it is
			// cancelled.
			if (theUser != null) {
				checkForLicenses(true);
			}
		}
	};

	/**
	 * Query the GetJar back-end to check if the user has licenses for this application
	 * 向GetJar服务器查询用户的版权信息:若有版权，不跳转
	 */
	private void checkForLicenses(final boolean launchRewards) {
		// The message replaces "Signing in" on the same progress dialog.
		showProgressDialog("Looking for past purchases");

		LogUtil.i(TAG, "checkForLicenses " + launchRewards);

		mStartTime = System.currentTimeMillis();

		// The product id is derived from the package name, so it matches the id getUpgradeProduct
		// gives the reward page.
		new Licensing(mGjContext).isUnmanagedProductLicensedAsync(getProductId(),
				new IsUnmanagedProductLicensed(launchRewards));

	}

	/**
	 * Carries the launch flag into the asynchronous license answer.
	 */
	private class IsUnmanagedProductLicensed implements IsUnmanagedProductLicensedListener {
		private boolean mLaunchRewardsPage;

		public IsUnmanagedProductLicensed(boolean launchRewardsPage) {
			mLaunchRewardsPage = launchRewardsPage;
		}

		public void isUnmanagedProductLicensedEvent(final String productId, Boolean licensed) {
			mEndTime = System.currentTimeMillis();
			LogUtil.i(TAG, "getjar验证用户是否有购买本套主题时间间隔：" + (mEndTime - mStartTime) + "ms");
			LogUtil.i(TAG, "isUnmanagedProductLicensedEvent " + licensed + " mLaunchRewardsPage: "
					+ mLaunchRewardsPage);
			// A license unlocks and finishes just as a stored purchase would.
			if (licensed) {// 若有授权，则说明购买过本套主题，不需要跳转
				hideProgressDialog();
				mRewardsReceiver.updateKey(true);
				mRewardsReceiver.sendBroadcastResponse();
				finishSelf();
			} else { // 若未授权，则说明未购买，跳转
				// With the flag false, an unlicensed result leaves the progress dialog showing.
				if (mLaunchRewardsPage) {
					LogUtil.i(TAG, "launchRewardsPage");

					try {
						// Any failure here is only logged, so the progress dialog may stay
						// showing.
						launchRewardsPage(getUpgradeProduct(mFinalPrice), mType);
					} catch (Exception e) {
						LogUtil.e(TAG, "e---" + e.toString());
					}
				}
			}
		}
	}

	/**
	 * Get the product ID for this application
	 * 
	 * @return The product ID for this application
	 */
	private String getProductId() {
		// Stays empty when "theme." is missing or begins the package name, because only an index
		// above 0 is used.
		String productId = "";

		// Get the productId from the package name

		String packageName = getPackageName();
		int indexOfTheme = packageName.indexOf("theme.");

		// For example "com.x.theme.rocketq" gives "rocketq".
		if (indexOfTheme > 0) {
			productId = packageName.substring(indexOfTheme + 6);
		}

		// If the product id exceeds 36 characters, use only the right-most 36 characters.

		int productIdLength = productId.length();

		// Keeps the right-most 36 characters, so a 40-character id loses its first 4 characters.
		if (productIdLength > 36) {
			productId = productId.substring(productIdLength - 36, productIdLength);
		}

		// Dots are replaced after trimming, so the length limit counts the dots too.
		productId = productId.replace(".", "_");
		LogUtil.i(TAG, "productId = " + productId);

		return productId;
	}

	/**
	 * Get the details of the upgrade product
	 * 
	 * @return The details of the product that upgrades this application
	 */
	protected LicensableProduct getUpgradeProduct(int finalPrice) {
		LogUtil.i(TAG, "最终价格为 ： " + finalPrice);

		// This side effect keeps RewardsReceiver's price equal to the price of the product being
		// shown.
		mRewardsReceiver.mFinalPrice = finalPrice;

		// The scope is USER, so a license check for the same product id holds for the user's
		// account.
		sUPGRADEPRODUCT = new LicensableProduct(getProductId(),
				getResources().getString(R.string.app_name),
				"A wonderful getjar theme specially designed for GO Locker!", finalPrice, R.drawable.icon,
				License.LicenseScope.USER);
		return sUPGRADEPRODUCT;
	}

	/**
	 * 跳转到getjar支付界面
	 * @param product
	 * @param type
	 * @throws Exception
	 */
	protected void launchRewardsPage(final Product product, int type) throws Exception {
		// Throws on a null product; the callers pass getUpgradeProduct's result, and the only one
		// shown catches and logs the exception.
		LogUtil.i(TAG, "launchRewardsPage() -- START");

		if (product == null) {
			throw new IllegalArgumentException("product cannot be null");
		}

		if (isOperationCancelled()) {
			return;
		}

		// GETJAR asks for a recommended price asynchronously, and LaunchRewardsPageCallback shows
		// the page when the answer arrives.
		if (type == GETJAR) {
			LogUtil.i(TAG, "getjar推荐--- " + product.getAmount());
			showProgressDialog("Checking the latest deals");
			mStartTime = System.currentTimeMillis();

			// 获取推荐价格
			new Localization(mGjContext).getRecommendedPricesAsync(prices, new LaunchRewardsPageCallback(product));
		} else {
			LogUtil.i(TAG, "非getjar推荐--- " + product.getAmount());

			// show the page to the user
			hideProgressDialog();
			// Any mType other than GETJAR shows the page at once with mFinalPrice unchanged.
			mRewardPage.setProduct(product);
			mPurchaseStateManager.setSuppressPurchaseOptionUI(false);
			mRewardPage.showPage();
			// Saved so checkPayState can reopen this page on the next launch without auth.
			mPurchaseStateManager.saveShowRewards(product.getProductId(), mFinalPrice);

		}

		LogUtil.i(TAG, "launchRewardsPage() -- DONE");
	}

	/**
	 * Get an object to query information for localization
	 * @return An object to query information for localization
	 */
	protected Localization getLocalization() throws InterruptedException {
		// Created once and cached in a static field, so it keeps the GetJarContext it was first
		// built with.
		if (sLOCALIZATION == null) {
			sLOCALIZATION = new Localization(mGjContext);
		}

		return sLOCALIZATION;
	}

	/**
	 * Receive the response from a request for recommended prices
	 */
	private class LaunchRewardsPageCallback implements RecommendedPricesListener {
		/**
		 * Stored but replaced, because the callback rebuilds the product from the final price.
		 */
		private final Product mProduct;

		LaunchRewardsPageCallback(Product product) {
			mProduct = product;
		}

		@Override
		public void recommendedPricesEvent(RecommendedPrices recommendedPrices) {
			// A cancel made during the lookup drops the answer without showing a page.
			if (isOperationCancelled()) {
				return;
			}

			try {
				mEndTime = System.currentTimeMillis();
				LogUtil.i(TAG, "获取getjar推荐价格的时间：" + (mEndTime - mStartTime) + "ms");
				Product product = mProduct;
				// The base price is the fallback when there is no answer or no entry for
				// UPGRADE_PRICING.
				int price = UPGRADE_PRICING.getBasePrice();
				if (recommendedPrices != null
						&& recommendedPrices.getRecommendedPrice(UPGRADE_PRICING) != null) {
					price = recommendedPrices.getRecommendedPrice(UPGRADE_PRICING);
					LogUtil.i(TAG, "price = " + price + "....recommend."
							+ recommendedPrices.count() + ",basePrice = "
							+ UPGRADE_PRICING.getBasePrice());
				}

				// The floor applies to the recommended price too: a recommendation of 55 is shown
				// as 60.
				mFinalPrice = getLowestPrice(price);
				product = getUpgradeProduct(mFinalPrice);

				// getjar最终支付价格
				mRewardPage.setProduct(product);

				// Lifted so that RewardsReceiver's handler can show the payment dialog again after
				// the reward page.
				mPurchaseStateManager.setSuppressPurchaseOptionUI(false);

				// show the page and allow the user to purchase
				mRewardPage.showPage();

				// 将产品ID和价格保存起来
				mPurchaseStateManager.saveShowRewards(product.getProductId(), mFinalPrice);

				LogUtil.i(TAG, "Rewards page shown");

				hideProgressDialog();
			} catch (Exception e) {
				LogUtil.e(TAG, "receiveRecommendedPrice() failed", e);
			}
		}
	}

	/**
	 * Show the progress dialog (or just update its textual message) Pre
	 * condition: The caller must access this method using the UI thread
	 * 
	 * @param theTextualMessage
	 *            Update the progress dialog with the given textual message
	 */
	private void showProgressDialogInternal(final String theTextualMessage) {
		// The dialog is built once and reused, so later calls only change its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);

			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			// The Cancel button and a back-key cancel both stop the GetJar chain and bring the
			// payment dialog back.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							setOperationCancelled(true);
							showDialog(GETJAR_DIALOG);
						}
					});
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					setOperationCancelled(true);
					showDialog(GETJAR_DIALOG);
				}
			});
		}

		// The message is updated even when the dialog is already showing.
		progressDialog.setMessage(theTextualMessage);

		// The dialog is not shown once the activity is finishing.
		if (!progressDialog.isShowing() && this != null && !isFinishing()) {
			progressDialog.show();
		}
	}

	/**
	 * Show the progress dialog (or just update its textual message)
	 * 
	 * @param theTextualMessage
	 *            Update the progress dialog with the given textual message
	 */
	private void showProgressDialog(final String theTextualMessage) {
		// GetJar steps call this from worker and SDK threads, so off-main calls are posted to the
		// UI thread.
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showProgressDialogInternal(theTextualMessage);
				}
			});
		} else {
			showProgressDialogInternal(theTextualMessage);
		}
	}

	/**
	 * Hide the progress dialog (if it's currently showing)
	 */
	private void hideProgressDialog() {
		// May run on a worker thread, so off-main calls are posted to the UI thread, as
		// showProgressDialog does.
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing() && this != null
							&& !isFinishing()) {
						progressDialog.dismiss();
					}
				}
			});
		} else {
			if (progressDialog != null && progressDialog.isShowing() && this != null && !isFinishing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Cancel an in-progress operation (if possible)
	 * 
	 * @param theCancelled
	 */
	protected void setOperationCancelled(final boolean theCancelled) {
		// Setting the flag either way also hides the progress dialog.
		this.operationCancelled = theCancelled;
		hideProgressDialog();
	}

	/**
	 * @return True, if the user has cancelled an in-progress operation. False,
	 *         otherwise.
	 */
	private boolean isOperationCancelled() {
		// Read from worker and callback threads without synchronization.
		return this.operationCancelled;
	}
	
	/**
	 * Package name to ThemeInfo map; it stays null unless the theme info file has a "prices"
	 * array.
	 */
	private HashMap<String, ThemeInfo> mThemeInfos = null;

	/**
	 * One "prices" entry: price is the fixed price, relaprice is the GetJar base price, and
	 * pricetouse selects between them.
	 */
	class ThemeInfo {
		public String pkgName;
		public int price;
		public int pricetouse;
		public int relaprice;
	}
}
