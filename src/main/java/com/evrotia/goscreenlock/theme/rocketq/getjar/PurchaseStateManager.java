/*
 * Persists purchase state in SharedPreferences files: a pending rewards offer, the latest
 * transaction id, a coin count, a paying status, and a purchased flag in a file named after the
 * package. It checks VIP status by opening the package named by PACKAGE_LAUNCHER and looking up
 * keys built with CryptTool in that package's preferences. Because the state lives in preferences,
 * separate instances on the same app share it; only the suppress flag belongs to one instance.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;

public class PurchaseStateManager {
	public static final String KEY_PAID_STATUS = "key_paid_status";
	public static final String KEY_SHOW_REWARDS = "key_show_rewards";
	public static final String KEY_SHOW_REWARDS_PROD_ID = "key_show_rewards_prod_id";
	public static final String KEY_SHOW_REWARDS_PRICE = "key_show_rewards_price";

	/**
	 * GET_JAR names the file holding the KEY_SHOW_REWARDS entries. TRANSACTION, GOLD_SAVE and
	 * PAYING_STATUS each name a separate file holding the key declared after it.
	 */
	public static final String GET_JAR = "getjar";
	public static final String TRANSACTION="transaction";
	public static final String LASTETRANSACTIONID="latesttransactionid";
	public static final String GOLD_SAVE="gold_save";
	public static final String GOLD_NUM="gold_num";
	public static final String PAYING_STATUS="paying_status";
	public static final String PAYING_STATUS_NUM="paying_status_num";

	
	public static final String PACKAGE_LAUNCHER = "com.gau.go.launcherex";

	/**
	 * These are not looked up directly: isVipUser passes each one, with the author, through
	 * CryptTool.encrypt to form the key it reads.
	 */
	public static final String THEME_CUSTOMER_LEVEL_1 = "theme_customer_level_1";
	public static final String THEME_CUSTOMER_LEVEL_2 = "theme_customer_level_2";

	public static final String ALL_PAID = "all_paid";

	/**
	 * The accessors guard it with the lock object below. It is also volatile, so any read sees the
	 * latest write.
	 */
	private volatile boolean _suppressPurchaseOptionUI = false;
	private Object _suppressPurchaseOptionUILock = new Object();
	/**
	 * May be null if the constructor got null. The save and get wrappers then return false, null
	 * or 0, and isVipUser returns false, but the rewards methods and updateKey use it directly.
	 */
	private Context mContext;
	
	public PurchaseStateManager(Context context){
		mContext = context ;
	}
	
	/**
	 * Writes the flag, product id and price in one synchronous commit, so getShowRewardsProductId
	 * sees all three together.
	 */
	public void saveShowRewards(String productId, int price){
		SharedPreferences shared = mContext.getSharedPreferences(GET_JAR, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putBoolean(KEY_SHOW_REWARDS, true);
		editor.putString(KEY_SHOW_REWARDS_PROD_ID, productId);
		editor.putInt(KEY_SHOW_REWARDS_PRICE, price);
		editor.commit();
	}
	
	/**
	 * After this, getShowRewardsProductId returns null and getShowRewardsPrice returns 0.
	 */
	public void removeShowRewards(){
		SharedPreferences shared = mContext.getSharedPreferences(GET_JAR, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.remove(KEY_SHOW_REWARDS);
		editor.remove(KEY_SHOW_REWARDS_PROD_ID);
		editor.remove(KEY_SHOW_REWARDS_PRICE);
		editor.commit();
	}
	
	/**
	 * Ignores the flag, so 0 means either no offer or a saved price of 0.
	 */
	public int getShowRewardsPrice(){
		SharedPreferences shared = mContext.getSharedPreferences(GET_JAR, Context.MODE_PRIVATE);
		int price = shared.getInt(KEY_SHOW_REWARDS_PRICE, 0);
		return price;
	}
	
	/**
	 * Returns null when no offer is flagged. Otherwise it returns the saved id, or "" if the id
	 * entry is missing.
	 */
	public String getShowRewardsProductId(){
		SharedPreferences shared = mContext.getSharedPreferences(GET_JAR, Context.MODE_PRIVATE);
		boolean showRewards = shared.getBoolean(KEY_SHOW_REWARDS, false);
		if(showRewards){
			return shared.getString(KEY_SHOW_REWARDS_PROD_ID, "");
		}
		return null;
	}
	
	/**
	 * Writes to the file named after this app's package, not to the GET_JAR file.
	 */
	public void updateKey(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
				Context.MODE_WORLD_READABLE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("purchased", true);
		editor.commit();
	}
	
	private void saveLatestTransactionIdToSharedPreferences(String transaction){
		SharedPreferences shared = mContext.getSharedPreferences(TRANSACTION, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(LASTETRANSACTIONID, transaction);
		editor.commit();
	}
	
	private String getLatestTransactionIdFromSharedPreferences(){
		SharedPreferences shared = mContext.getSharedPreferences(TRANSACTION, Context.MODE_PRIVATE);
		return shared.getString(LASTETRANSACTIONID, "");
	}
	
	/**
	 * Overwrites any earlier id and returns true. It returns false without saving when there is no
	 * context.
	 */
	public boolean saveLatestTransactionId(String transaction){
		if(mContext != null){
			saveLatestTransactionIdToSharedPreferences(transaction);
			return true;
		}
		return false;
	}
	
	/**
	 * Distinguishes no context (null) from nothing saved yet ("").
	 */
	public String getLatestTransactionId(){
		if(mContext != null){
			return getLatestTransactionIdFromSharedPreferences();
		}
		return null;
	}
	
	private void saveGoldToSharedPreferences(int num){
		SharedPreferences shared = mContext.getSharedPreferences(GOLD_SAVE, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putInt(GOLD_NUM, num);
		editor.commit();
	}
	
	private int getGoldFromSharedPreferences(){
		SharedPreferences shared = mContext.getSharedPreferences(GOLD_SAVE, Context.MODE_PRIVATE);
		return shared.getInt(GOLD_NUM, 0);
	}
	
	/**
	 * Replaces the stored count rather than adding to it. It returns false only when there is no
	 * context.
	 */
	public boolean saveConis(int num){
		if(mContext != null){
			saveGoldToSharedPreferences(num);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns 0 both when there is no context and when nothing has been saved.
	 */
	public int getConis(){
		if(mContext != null){
			return getGoldFromSharedPreferences();
		}
		return 0;
	}
	
	private void saveStatusToSharedPreferences(int status){
		SharedPreferences shared = mContext.getSharedPreferences(PAYING_STATUS, Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putInt(PAYING_STATUS_NUM, status);
		editor.commit();
	}
	
	private int getStatusFromSharedPreferences(){
		SharedPreferences shared = mContext.getSharedPreferences(PAYING_STATUS, Context.MODE_PRIVATE);
		return shared.getInt(PAYING_STATUS_NUM, 0);
	}
	
	/**
	 * Same pattern as saveConis, in its own file. The status is an opaque int that defaults to 0
	 * when unread.
	 */
	public boolean saveStatus(int num){
		if(mContext != null){
			saveStatusToSharedPreferences(num);
			return true;
		}
		return false;
	}
	
	public int getStatus(){
		if(mContext != null){
			return getStatusFromSharedPreferences();
		}
		return 0;
	}

	protected boolean getSuppressPurchaseOptionUI() {
		synchronized (_suppressPurchaseOptionUILock) {
			return _suppressPurchaseOptionUI;
		}
	}

	protected void setSuppressPurchaseOptionUI(boolean value) {
		synchronized (_suppressPurchaseOptionUILock) {
			_suppressPurchaseOptionUI = value;
		}
	}

	/**
	 * Tries the level-1 key first and builds the level-2 key only when level 1 is absent; any
	 * non-null stored string makes the user VIP. It returns false when the launcher package cannot
	 * be opened.
	 */
	public boolean isVipUser(String author) {
		boolean vip = false;
		String themeCustomer1 = CryptTool.encrypt(THEME_CUSTOMER_LEVEL_1, author);
		Context other = createRemoteContext(mContext, PACKAGE_LAUNCHER);
		if (other != null) {
			SharedPreferences shared = other.getSharedPreferences("theme_paid_status",
					Context.MODE_WORLD_READABLE);
			String author1 = shared.getString(themeCustomer1, null);
			if (author1 != null) {
				vip = true;
			} else {
				String themeCustomer2 = CryptTool.encrypt(THEME_CUSTOMER_LEVEL_2, author);
				String author2 = shared.getString(themeCustomer2, null);
				if (author2 != null) {
					vip = true;
				}
			}
		}
		return vip;
	}

	/**
	 * Returns null for a null context, a null or empty name, or a package that is not installed
	 * (NameNotFoundException). The flags ask for the package's code as well as its resources.
	 */
	public static Context createRemoteContext(Context srcContext, String pkgName) {
		if (srcContext != null && pkgName != null && !"".equals(pkgName)) {
			try {
				return srcContext.createPackageContext(pkgName, Context.CONTEXT_INCLUDE_CODE
						| Context.CONTEXT_IGNORE_SECURITY);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
