/*
 * Keeps one lazily created shared instance that holds the binding to the Play Store in-app billing
 * service, the host activity, a `d` helper and a pay listener, and routes purchase outcomes to
 * that listener. `initPaySDK` must store the context before `setPayLisenter` builds a `d` from it.
 * `bindBillingService` stores the activity and helper and requests the bind once. Purchase
 * requests are parsed into a key/value table and handed to the helper on the UI thread. Results
 * from `onActivityResult` and `queryPurchases` both pass through `onNoticeCallBack`.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.vending.a;
import com.google.vending.b;
import com.google.vending.d;
import com.google.vending.e;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWrapper {

	private Context mContext = null;

	/**
	 * Null until the service connection fills in `mService`; calling it also creates the shared
	 * instance if needed.
	 */
	public static IInAppBillingService getBillingService() {
		return getInstance().mService;
	}

	/**
	 * Every static method reaches state through here, so all fields live on this one object.
	 */
	public static GoogleWrapper getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleWrapper();
		}
		return sInstance;
	}

	public static Activity getActivity(GoogleWrapper mWrapper) {
		return mWrapper.mActivity;
	}

	private static GoogleWrapper sInstance = null;
	public IInAppBillingService mService;
	private ServiceConnection mServiceConnection;

	private onPayListener mPayListener;

	public boolean mIsBound;

	public String mProductId = null;

	private d mHelper = null;

	private Activity mActivity = null;

	/**
	 * Only the first call while unbound stores the activity and helper; later calls keep them.
	 * Returns true after any call that requested a bind, without waiting for the connection.
	 */
	public final boolean bindBillingService(Activity activity, d mHelper) {
		if (mIsBound == false) {
			this.mHelper = mHelper;
			mActivity = activity;

			mServiceConnection = new b(this);
			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			// Limits the bind intent to the Play Store package, as Android requires an explicit
			// package for binding a service.
			serviceIntent.setPackage("com.android.vending");
			mActivity.bindService(serviceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
			mIsBound = true;
		}
		return mIsBound;
	}

	public static void consumePurchase(final String purchaseData,
			final String packageName) {
		// Does nothing when no service is bound; otherwise the work runs on a new thread, not the
		// caller's.
		if (getInstance().mService != null) {
			new Thread(new a(packageName, purchaseData)).start();
		}
	}

	public static void initPaySDK(Context context) {
		getInstance().mContext = context;
	}

	/**
	 * Only request code 14386 is handled. For example, RESULT_OK with RESPONSE_CODE 7 reports
	 * "pay_code:7", and RESULT_CANCELED reports "code:0". RESULT_OK without a RESPONSE_CODE extra
	 * defaults to 0 and counts as success.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 14386:

			if (resultCode == Activity.RESULT_OK) {
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

				if (responseCode == 0) {
					com.plugin.analytics.a.a("pe_7", (String) null);
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					GoogleWrapper.onNoticeCallBack(0, purchaseData);
				} else {
					onNoticeCallBack(-1, "pay_code:" + responseCode);
				}
			} else
				onNoticeCallBack(-1, "code:" + resultCode);
			break;
		}
	}

	/**
	 * A code of 0 means success and any other value means failure, with a null message replaced by
	 * "unknown error". Results are dropped while no listener is set.
	 */
	public static void onNoticeCallBack(int code, String proData) {
		if (getInstance().mPayListener != null) {
			if (code == 0)
				getInstance().mPayListener.onPaySuccess(proData);
			else {
				if (proData == null) {
					getInstance().mPayListener.onPayFailed("unknown error");
				} else {
					getInstance().mPayListener.onPayFailed(proData);
				}
			}
		}
	}

	/**
	 * A null message returns before any analytics event. Invalid JSON throws before `mProductId`
	 * changes. Each top-level key is copied with its value as a string.
	 */
	public static void purchaseProductWithIndentifier(String payMsg)
			throws JSONException {

		if (payMsg == null) {
			return;
		}
		com.plugin.analytics.a.a("pe_1", (String) null); 
		JSONObject json = new JSONObject(payMsg);
		Hashtable<String, String> ht = new Hashtable<String, String>();
		Iterator iter = json.keys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String val = json.getString(key);
			ht.put(key, val);
		}

		// Stores the whole raw JSON message, not a single id.
		getInstance().mProductId = payMsg;
		com.plugin.analytics.a.a("pe_2", (String) null);
		// Relies on `bindBillingService` having stored the helper.
		d helper = getInstance().mHelper;
		helper.a.runOnUiThread(new e(helper, ht));
	}

	public static void queryPurchases(GoogleWrapper mWrapper) {
		if (mWrapper.mService != null) {
			try {
				// Queries owned "inapp" items with API version 3 and a null continuation token.
				// Each non-null purchase string is reported as a success. Any exception is
				// swallowed.
				Bundle ownedItems = mWrapper.mService.getPurchases(3,
						mWrapper.mActivity.getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> purchaseDataList = ownedItems
							.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

					if ((purchaseDataList != null)
							&& (purchaseDataList.size() > 0)) {
						for (int i = 0; i < purchaseDataList.size(); ++i) {
							String signedData = purchaseDataList.get(i);

							if (signedData != null) {
								GoogleWrapper.onNoticeCallBack(0, signedData);
							}
						}
					}
				}
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Needs `initPaySDK` first, because the new `d` is built from `mContext` and is not kept here.
	 */
	public static void setPayLisenter(onPayListener plistener) {
		getInstance().mPayListener = plistener;
		new d(getInstance().mContext);
	}

	public static boolean setIsBound(GoogleWrapper mWrapper, boolean mIsBound) {
		mWrapper.mIsBound = mIsBound;
		return mIsBound;
	}
}
