/*
 * Fetches the install attribution from the Adjust SDK, keeps it as a JSON string in persistent
 * storage and hands it to a listener. getAdjustInfo answers from storage when a value is saved and
 * otherwise starts a background thread that polls Adjust. On the first non-null attribution that
 * thread saves the JSON, sends each attribution field as a user property through SDKManager, then
 * calls the listener. getAdjustInfoStr only reads storage and never polls. The static fields are
 * shared by every call: the poll counter is never reset, so at most five polls happen in the whole
 * process.
 */
package lansavan.cd.sdk.caltanix;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.alibaba.fastjson.JSON;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.persistence.PersistenceCenter;

public class AdjustCenter {
    /**
     * Shared by every polling thread; once set, it stays non-null for the life of the process.
     */
    private static AdjustAttribution mAdjustAttribution;
    private static String mAdjustAttrStr;
    /**
     * Counts polls across all calls, not per call, because nothing resets it.
     */
    private static int mCurTryCount;
    private static final int TryMax = 5;
    private static final int TryInterval = 3000;
    private static final String AdjustInfoKey = "TC_AdjustInfo";

    public static void getAdjustInfo(Context context, @NonNull OnCallBackListener callBackListener) {
        mAdjustAttrStr = getDataFromDisk(context, AdjustInfoKey);
        // A stored "empty" counts the same as no value, so either one starts polling.
        if (TextUtils.isEmpty(mAdjustAttrStr) || mAdjustAttrStr.equals("empty")) {
            taskForGetAdJustAttr(context, callBackListener);
        } else {
            // A cached hit calls the listener on the caller's thread, with no new poll and no
            // property sends.
            callBackListener.onCallBack(mAdjustAttrStr);
        }
    }

    public static String getAdjustInfoStr(Context context) {
        mAdjustAttrStr = getDataFromDisk(context, AdjustInfoKey);
        // Returns "" rather than null or "empty", so callers can test for a value with one empty
        // check.
        if (TextUtils.isEmpty(mAdjustAttrStr) || mAdjustAttrStr.equals("empty")) {
            return "";
        } else {
            return mAdjustAttrStr;
        }
    }

    private static AdjustAttribution getAdjustAttr() {
        return Adjust.getAttribution();
    }

    /**
     * If all polls fail, the listener is never called.
     */
    private static void taskForGetAdJustAttr(Context context, OnCallBackListener callBackListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The null test comes first, so the counter only grows while no attribution is
                // known. With the counter at 0 to 4 the test passes, giving five polls. Each
                // failed poll sleeps 3000 ms, so the worst case is about 15 seconds.
                while (mAdjustAttribution == null && mCurTryCount++ < TryMax) {
                    LogCenter.eTest("Try get adjustInfo, count = " + mCurTryCount);
                    mAdjustAttribution = getAdjustAttr();

                    if (mAdjustAttribution == null) {
                        try {
                            Thread.sleep(TryInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mAdjustAttrStr = JSON.toJSONString(mAdjustAttribution);
                        setData2Disk(context, AdjustInfoKey, mAdjustAttrStr);
                        SDKManager.getInstance().SendProperty("u_install_trackerToken", mAdjustAttribution.trackerToken, 0);
                        SDKManager.getInstance().SendProperty("u_install_trackerName", mAdjustAttribution.trackerName, 0);
                        SDKManager.getInstance().SendProperty("u_install_network", mAdjustAttribution.network, 0);
                        SDKManager.getInstance().SendProperty("u_install_campaign", mAdjustAttribution.campaign, 0);
                        SDKManager.getInstance().SendProperty("u_install_adgroup", mAdjustAttribution.adgroup, 0);
                        SDKManager.getInstance().SendProperty("u_install_creative", mAdjustAttribution.creative, 0);
                        SDKManager.getInstance().SendProperty("u_install_clickLabel", mAdjustAttribution.clickLabel, 0);
                        SDKManager.getInstance().SendProperty("u_install_adid", mAdjustAttribution.adid, 0);
                        SDKManager.getInstance().SendProperty("u_install_costType", mAdjustAttribution.costType, 0);
                        // costAmount is turned into a string only when present; a missing amount
                        // is sent as null.
                        SDKManager.getInstance().SendProperty("u_install_costAmount",
                                mAdjustAttribution.costAmount == null ? null : mAdjustAttribution.costAmount.toString(), 0);
                        SDKManager.getInstance().SendProperty("u_install_costCurrency", mAdjustAttribution.costCurrency, 0);
                        SDKManager.getInstance().SendProperty("u_install_fb_install_referrer", mAdjustAttribution.fbInstallReferrer, 0);

                        // The listener gets the same JSON string that was just saved to storage.
                        callBackListener.onCallBack(mAdjustAttrStr);
                        return;
                    }
                }
                // Another call's thread may have found the attribution first: this listener
                // gets it too.
                if (mAdjustAttribution != null) {
                    callBackListener.onCallBack(JSON.toJSONString(mAdjustAttribution));
                }
            }
        }).start();
    }

    private static String getDataFromDisk(Context context, String key) {
        // Reads the value saved by setData2Disk.
        return PersistenceCenter.getString(context, AdjustInfoKey);
    }

    private static void setData2Disk(Context context, String key, String value) {
        PersistenceCenter.setString(context, key, value);
    }
}
