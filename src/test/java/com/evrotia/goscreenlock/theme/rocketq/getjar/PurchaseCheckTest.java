/*
 * Starts DialogActivity as the host does, with an "id" extra, then checks what it broadcasts,
 * which pay options its dialog lists, and what choosing each option leaves behind: a saved reward
 * product and price, a shared preference, a paid file on external storage, a disabled launcher
 * component, offer-wall intents or a statistics upload. The helpers find dialog rows by their
 * text, click them and run the main looper's queued work. Billing and GetJar licensing are kept in
 * static sets that tests switch on and tearDown switches off, so every test begins unpaid.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.rocketq.getjar.billing.IabHelper;
import com.getjar.sdk.Licensing;
import com.sun.net.httpserver.HttpServer;
import com.tapjoy.sdk.android.publisher.TapjoyConnect;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 2: the purchase check, started as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckTest {
	/**
	 * These option texts must equal the texts of the dialog rows, because payOptions and choose
	 * match rows by this text alone.
	 */
	private static final String PRODUCT = "rocketq_getjar";
	private static final String AIB_SKU = "com_evrotia_goscreenlock_theme_rocketq_getjar";
	private static final String GETJAR = "GetJar Gold";
	private static final String AIB = "In-app purchase";
	private static final String SPONSORPAY = "SponsorPay offers";
	private static final String TAPJOY = "Tapjoy offers";

	/**
	 * JUnit builds a new instance for each test, so every test gets its own PurchaseStateManager
	 * over the Robolectric application.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final PurchaseStateManager mState = new PurchaseStateManager(mApp);

	@Before
	public void setUp() {
		// The test that changes the ANDROID_ID relies on this value being set fresh before each
		// test, since a paid file only counts on the device it was written for.
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Both sets are static, so a purchase or licence left here would make later tests answer
		// paid.
		Licensing.setLicensed(PRODUCT, false);
		IabHelper.setPurchased(AIB_SKU, false);
	}

	@Test
	public void boughtAnswersPaidAndCloses() {
		// The flag is committed before start, so the activity finds it while starting and finishes
		// without opening the dialog.
		mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE).edit()
				.putBoolean("purchased", true).commit();
		Activity activity = start();
		assertTrue(activity.isFinishing());
		assertPaidAnswer(true);
		assertTrue(payOptions().isEmpty());
	}

	@Test
	public void notBoughtListsThePayOptionsByPayTypeAndTheBackKeyCloses() {
		Activity activity = start();
		assertEquals(Arrays.asList(GETJAR, AIB, SPONSORPAY, TAPJOY), payOptions());
		assertNull(purchaseState());

		Dialog dialog = ShadowDialog.getLatestDialog();
		// A down and an up event are both sent, which lets the dialog's key handling see a
		// complete back press.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());

		// A Chinese SIM hides in-app billing.
		TelephonyManager telephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSimOperator("46000");
		start();
		assertEquals(Arrays.asList(GETJAR, SPONSORPAY, TAPJOY), payOptions());
	}

	@Test
	public void getJarSavesTheProductAtTheCountryPriceAndTheNextStartShowsItsRewardPage() throws Exception {
		TelephonyManager telephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
		// cn has a fixed price; fr is served by the "others" row; in's 40 is raised to 60.
		String[] countries = { "cn", "fr", "in" };
		int[] prices = { 100, 120, 60 };
		for (int i = 0; i < countries.length; i++) {
			// Clearing the saved product first makes the next waitFor see this round's save rather
			// than the previous country's.
			mState.removeShowRewards();
			shadowOf(telephony).setSimCountryIso(countries[i]);
			Activity activity = start();
			choose(GETJAR);
			waitFor(() -> mState.getShowRewardsProductId() != null);
			assertEquals(PRODUCT, mState.getShowRewardsProductId());
			// The country is passed as the assertion message, so a failure names the country whose
			// price is wrong; for "cn", 100 is expected.
			assertEquals(countries[i], prices[i], mState.getShowRewardsPrice());
			// The stand-in's reward page answers unpaid: the pay options open again.
			waitFor(() -> !payOptions().isEmpty());
			assertFalse(activity.isFinishing());
		}

		// Next time the saved product's reward page comes straight away; once licensed, it pays.
		Licensing.setLicensed(PRODUCT, true);
		Activity activity = start();
		assertTrue(activity.isFinishing());
		assertPaidAnswer(true);
		// Once the reward page has answered paid, the saved product is cleared, so later starts go
		// straight to the pay options.
		assertNull(mState.getShowRewardsProductId());
	}

	@Test
	public void getJarLicensedAnswersPaid() throws Exception {
		Licensing.setLicensed(PRODUCT, true);
		Activity activity = start();
		choose(GETJAR);
		waitFor(() -> activity.isFinishing());
		assertPaidAnswer(true);
	}

	@Test
	public void inAppBillingUnpaidStaysUnpaid() {
		Activity activity = start();
		choose(AIB);
		assertFalse(activity.isFinishing());
		assertNull(purchaseState());
		assertFalse(purchasedPreference());
	}

	@Test
	public void inAppBillingBoughtSavesThePurchaseAndDisablesTheLauncherEntry() {
		IabHelper.setPurchased(AIB_SKU, true);
		Activity activity = start();
		choose(AIB);
		assertTrue(activity.isFinishing());
		assertPaidAnswer(true);
		assertTrue(purchasedPreference());
		assertTrue(paidFile().exists());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mApp.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(mApp, GOScreenLockInstallDialog.class)));

		// The paid file alone counts on this device ...
		IabHelper.setPurchased(AIB_SKU, false);
		// Clearing the preference leaves only the paid file on external storage to show that the
		// purchase was made.
		clearPurchasedPreference();
		assertTrue(start().isFinishing());
		assertPaidAnswer(true);

		// ... and not on another one.
		clearPurchasedPreference();
		// After the ID changes, the file written for "device-a" no longer counts, and the pay
		// options open again.
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "device-b");
		assertFalse(start().isFinishing());
		assertFalse(payOptions().isEmpty());
	}

	@Test
	public void themeInfoOnExternalStorageOverridesPayTypesAndPrice() throws Exception {
		// The JSON is encrypted with DialogActivity's key and written to the path the activity
		// reads; its pay types narrow the list to two options, and its price sets what GetJar
		// saves.
		String info = "{\"paytypes\":\"4#2\",\"prices\":[{\"packagename\":\"" + mApp.getPackageName()
				+ "\",\"price\":120,\"relaprice\":90,\"pricetouse\":1}]}";
		FileUtil.saveByteToSDFile(CryptTool.encrypt(info, DialogActivity.ENCRYPT_KEY).getBytes(),
				Environment.getExternalStorageDirectory() + "/GoTheme/themeinfo.txt");
		start();
		assertEquals(Arrays.asList(GETJAR, SPONSORPAY), payOptions());
		choose(GETJAR);
		waitFor(() -> mState.getShowRewardsProductId() != null);
		assertEquals(120, mState.getShowRewardsPrice());
	}

	@Test
	public void offerWallsOpenWithTheSettings() {
		Activity activity = start();
		choose(SPONSORPAY);
		// SponsorPay is opened for a result from the activity, while Tapjoy's intent is read from
		// the application's queue of started activities.
		Intent offerWall = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("sponsorpay-app-id", offerWall.getStringExtra("appId"));
		assertEquals("device-a", offerWall.getStringExtra("userId"));

		choose(TAPJOY);
		Intent offers = shadowOf(mApp).getNextStartedActivity();
		assertEquals(TapjoyConnect.ACTION_OFFERS, offers.getAction());
		assertEquals("tapjoy-app-id", offers.getStringExtra("appId"));
		assertEquals("tapjoy-secret-key", offers.getStringExtra("secretKey"));
	}

	@Test
	public void openingThePayOptionsReachesTheStatisticsServer() throws Exception {
		// This runs before PayId.sStatisticsUrl is read below.
		XmlUtils.initData(mApp);
		URI address = URI.create(PayId.sStatisticsUrl);
		// The server below binds to this host, so the test can only receive the upload if the URL
		// resolves to this machine.
		assertTrue(InetAddress.getByName(address.getHost()).isLoopbackAddress());
		final BlockingQueue<String> uploads = new LinkedBlockingQueue<String>();
		// A backlog of 0 asks for the system's default.
		HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
		server.createContext(address.getPath(), exchange -> {
			uploads.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			// A length of -1 sends the 200 response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			start();
			// This waits up to ten seconds for the upload made while the pay options open.
			String upload = uploads.poll(10, TimeUnit.SECONDS);
			assertTrue(upload, upload.contains("package=" + mApp.getPackageName()));
			assertTrue(upload, upload.contains("clicktype=0"));
			assertTrue(upload, upload.contains("id=host"));
		} finally {
			server.stop(0);
		}
	}

	private static Activity start() {
		Activity activity = Robolectric.buildActivity(DialogActivity.class,
				new Intent().putExtra("id", "host")).setup().get();
		// Work that the activity posts while starting runs here, so the dialog and any broadcast
		// exist before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The texts of the pay options that the showing dialog lists. */
	private static List<String> payOptions() {
		// Posted work is run first, so a dialog that is reopened or dismissed is seen in its
		// newest state.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> options = new ArrayList<String>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no dialog, or one already dismissed, the list is empty; tests use this as "nothing
		// is showing".
		if (dialog != null && dialog.isShowing()) {
			LinearLayout list = (LinearLayout) dialog.findViewById(R.id.dialog_content);
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (row instanceof LinearLayout) {
					// Rows with a text are LinearLayouts whose second child is the label; other
					// children of the content view are skipped.
					options.add(((TextView) ((LinearLayout) row).getChildAt(1)).getText().toString());
				}
			}
		}
		return options;
	}

	private static void choose(String option) {
		LinearLayout list = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof LinearLayout
					&& option.equals(((TextView) ((LinearLayout) row).getChildAt(1)).getText().toString())) {
				// Every row whose label matches is clicked, not just the first one.
				row.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** GetJar's choice runs on background threads that post to the main looper. */
	private static void waitFor(Condition condition) throws Exception {
		// This polls at most 250 times with a 20 ms sleep each time, giving up after about five
		// seconds; idling each time lets results posted to the main looper run.
		for (int i = 0; i < 250 && !condition.holds(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more, so a timeout fails here.
		assertTrue(condition.holds());
	}

	private Intent purchaseState() {
		Intent last = null;
		for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
			if (RewardsReceiver.ACTION_PURCHASE_STATE.equals(intent.getAction())) {
				// Later broadcasts replace earlier ones, so the newest purchase-state answer is
				// returned, or null if none was sent.
				last = intent;
			}
		}
		return last;
	}

	private void assertPaidAnswer(boolean paid) {
		Intent answer = purchaseState();
		assertEquals(mApp.getPackageName(), answer.getStringExtra("theme"));
		// The default is the opposite of the expected value, so an answer without a "paid" extra
		// fails.
		assertEquals(paid, answer.getBooleanExtra("paid", !paid));
	}

	private boolean purchasedPreference() {
		return mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE)
				.getBoolean("purchased", false);
	}

	private void clearPurchasedPreference() {
		// This clears every key in the app's preference file, not only "purchased".
		mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
	}

	private File paidFile() {
		// This is the file the in-app billing test expects after a purchase, under GoTheme on
		// external storage and named after the package.
		return new File(Environment.getExternalStorageDirectory(), "GoTheme/" + mApp.getPackageName() + ".txt");
	}
}
