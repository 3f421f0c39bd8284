/*
 * Wraps the Google Play Billing client to connect, load product details for the in-app and
 * subscription id lists, launch purchases, turn purchase results into reward callbacks and restore
 * owned purchases. initClient must run first: it builds the handler, task queue, reward record and
 * product store, then starts the connection. Requests made while the client is not ready are
 * queued as task types and replayed in onBillingSetupFinished. Failed connections and queries are
 * retried on the handler with exponentially growing delays. Results flow back through the
 * IBillingClientListener given at init, with RewardRecord keys keeping a purchase from being
 * rewarded again once consumeRewarded records it.
 */
package lansavan.cd.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.pay.listener.IBillingClientListener;
import lansavan.cd.sdk.pay.result.OwnedPurchaseResult;
import lansavan.cd.sdk.pay.result.SkuPurchaseResult;
import lansavan.cd.sdk.pay.result.SkuQueryResult;
import lansavan.cd.sdk.tools.Tools;

public class GooglePayClient implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Built once in initClient; stays null until then, so the readiness checks below all return
     * false or do nothing before init.
     */
    private BillingClient mBillingClient;
    /**
     * Set true only by setSubSupportState after a successful setup and never set back to false; it
     * gates subscription detail queries and the expected response count in
     * getSupportedSkuTypeCount.
     */
    private boolean mIsSubSupport;
    private IBillingClientListener mListener;
    /**
     * Last non-null id lists given to querySkuDetail; kept so the queued replay
     * querySkuDetail(null, null) and the delayed retries can reuse them.
     */
    private List<String> mInAppSkuList;
    private List<String> mSubsSkuList;
    /**
     * Each subscription purchase that handlePurchase sees in the PURCHASED state is appended here.
     */
    private List<Purchase> mPurchasedSubsList;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * called initClient; every retry runs there.
     */
    private Handler mHandler;
    /**
     * Pending work recorded while the client is not ready; addTask and queryPurchase keep each
     * task type in it at most once.
     */
    private Queue<PayClientTaskType> mTaskQueue;
    private GameSku mGameSku;
    /**
     * Holds the latest purchase result while SDKManager.UnityInitFlag is false, so
     * triggerRewardLogic(null) can deliver it later.
     */
    private SkuPurchaseResult mRewardBuffer;
    /**
     * Once true, onOwnedProductCallBack delivers nothing more; it is never reset, so the
     * owned-purchase callback fires at most once per instance.
     */
    private boolean mIsQuerySubsCall;
    private RewardRecord mRewardRecord;

    private boolean mIsQueryingSubs;
    private boolean mIsQueryingInaApp;

    //首次查询订阅结果为空时是否已重试过
    private boolean mIsTryQuerySubs;

    /**
     * Exponent caps for retry delays of 2^min(cap, count) seconds; with cap 8 a delay never
     * exceeds 256 seconds.
     */
    private final int kBillingClientConnectCampValue = 8;
    private final int kBillingClientQuerySkuTaskCampValue = 8;
    private final int kBillingClientQueryOwnedTaskCampValue = 8;
    /**
     * Query retries stop after this many attempts, giving delays of 2, 4, 8, 16 and 32 seconds;
     * connection retries are not limited by it.
     */
    private final int kBillingMaxRetryCount = 5;

    /**
     * Retry counters only grow; they are never reset, so each retry budget lasts for the life of
     * this instance.
     */
    private int mReConnectedCount = 0;
    private int mReQuerySkuInAppCount = 0;
    private int mReQuerySkuSubCount = 0;
    private int mReQueryOwnedCount = 0;
    private int mReQueryOwnedHistoryCount = 0;
    /**
     * Counts finished product-detail responses; onQuerySkuDetail fires only when it equals
     * getSupportedSkuTypeCount. With subscriptions supported, the in-app response makes it 1 and
     * the subs response 2, which fires; a second querySkuDetail round moves it to 3 and 4 and
     * fires nothing.
     */
    private int mQueryTypeCount = 0;

    /**
     * Deferred request kinds replayed after the billing setup succeeds.
     */
    private enum PayClientTaskType {
        Query_Sku,
        Query_Owned
    }

    /**
     * Each helper is created only when still null, so repeated calls are harmless; the listener is
     * stored only when the billing client is first built, so later calls cannot replace it.
     */
    public void initClient(Context context, IBillingClientListener listener) {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (mTaskQueue == null) {
            mTaskQueue = new LinkedList<>();
        }

        if (mRewardRecord == null) {
            mRewardRecord = new RewardRecord();
            mRewardRecord.initRewardRecord(context);
        }

        if (mGameSku == null) {
            mGameSku = new GameSku();
        }

        if (mPurchasedSubsList == null) {
            mPurchasedSubsList = new ArrayList<>();
        }

        try {
            if (mBillingClient == null) {
                mListener = listener;
                // This instance receives purchase updates; setup and disconnect events reach it
                // through startConnection(this) in connectBillingClient. Any exception while
                // building is swallowed and leaves the client null.
                mBillingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
                connectBillingClient();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null before initClient or when the id was not among the loaded details.
     */
    public ProductDetails getSkuDetail(String productId) {
        if (mGameSku != null) {
            return mGameSku.getTargetSkuDetail(productId);
        }
        return null;
    }

    /**
     * Parses the purchase JSON and stores the key productId_purchaseTime, the same key
     * handlePurchase checks, so that purchase is not delivered as a reward again. getString turns
     * a numeric purchaseTime into its text, so product "coins" at time 1234 yields "coins_1234"
     * either way; missing fields skip the record.
     */
    public void consumeRewarded(String purchaseData) {
        try {
            final JSONObject jsonObject = new JSONObject(purchaseData);
            final String purchaseTime = jsonObject.has("purchaseTime") ? jsonObject.getString("purchaseTime") : "";
            final String productId = jsonObject.has("productId") ? jsonObject.getString("productId") : "";
            if (mRewardRecord != null) {
                if (!TextUtils.isEmpty(purchaseTime) && !TextUtils.isEmpty(productId)) {
                    mRewardRecord.addRecord(getRewardRecordKey(productId, purchaseTime));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //billingClient是否可用
    public boolean isBillingClientValid() {
        // False both before initClient and while the connection is not established.
        return mBillingClient != null ? mBillingClient.isReady() : false;
    }

    public boolean isSupportSub() {
        return mIsSubSupport;
    }


    /**
     * Null arguments keep the previously stored lists, which is how the queued replay reruns the
     * last request. When the client is not ready the request is queued and nothing is queried now;
     * subscription ids are queried only once support has been confirmed.
     */
    public void querySkuDetail(@NonNull List<String> inAppList, @NonNull List<String> subsList) {
        if (inAppList != null) {
            mInAppSkuList = inAppList;
        }
        if (subsList != null) {
            mSubsSkuList = subsList;
        }

        if (!isBillingClientValid()) {
            LogCenter.e("UnityPay-->", "cant querySkuDetail, billingClient is not valid..");
            addTask(PayClientTaskType.Query_Sku);
            return;
        }

        if (mInAppSkuList != null && mInAppSkuList.size() > 0) {
            queryInAppSku();
        }

        if (mSubsSkuList != null && mSubsSkuList.size() > 0 && mIsSubSupport) {
            querySubsSku();
        }
    }


    /**
     * When the client is ready this queries now; when it exists but is not ready the work is
     * queued. Before initClient nothing happens at all.
     */
    public void getOwnedSubs() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            queryPurchase();
        } else {
            if (mBillingClient != null && !mBillingClient.isReady()) {
                addTask(PayClientTaskType.Query_Owned);
            }
        }
    }

    /**
     * A null result replays the buffered one if any; the buffer is not cleared here, so each null
     * call delivers it again.
     */
    public void triggerRewardLogic(SkuPurchaseResult result) {
        if (mListener != null) {
            if (result == null) {
                if (mRewardBuffer != null) {
                    mListener.onPurchaseSku(mRewardBuffer, "");
                }
            } else {
                mListener.onPurchaseSku(result, "");
            }
        }
    }


    //支付
    public void purchase(String skuId, Activity activity) {
        // Each early failure reports a fresh result whose State names the reason, and the same
        // text as message.
        SkuPurchaseResult result = new SkuPurchaseResult();
        if (!isBillingClientValid()) {
            LogCenter.e("UnityPay-->", "cant purchase, billingClient is not valid..");
            result.State = SkuPurchaseResult.PurchaseState.Failed_ClientNotValid;
            if (mListener != null) {
                mListener.onPurchaseSku(result, result.State.toString());
            }
            return;
        }

        ProductDetails skuDetail = mGameSku.getTargetSkuDetail(skuId);
        if (skuDetail == null) {
            LogCenter.e("UnityPay-->", "cant purchase, skuDetail is null..");
            result.State = SkuPurchaseResult.PurchaseState.Failed_SkuDetailIsNull;
            if (mListener != null) {
                mListener.onPurchaseSku(result, result.State.toString());
            }
            return;
        }

        ImmutableList productDetailsParamsList;
        // Subscriptions need an offer token, taken from the first offer listed; in-app products
        // are bought without one.
        if (skuDetail.getProductType().equals(BillingClient.SkuType.SUBS)) {
            String offerToken = skuDetail.getSubscriptionOfferDetails().get(0).getOfferToken();
            productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetail)
                            .setOfferToken(offerToken)
                            .build()
            );
        } else {
            productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetail)
                            .build()
            );
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // The response only says whether the purchase screen could start; the purchase outcome
        // arrives later in onPurchasesUpdated.
        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogCenter.e("UnityPay-->", String.format("cant purchase, errorCode = %d, errorMessage = %s", responseCode
                    , billingResult.getDebugMessage()));
            if (mListener != null) {
                result.State = SkuPurchaseResult.PurchaseState.Failed_SDKError;
                mListener.onPurchaseSku(result, billingResult.getDebugMessage());
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
        try {
            SkuPurchaseResult result = new SkuPurchaseResult();
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchaseList != null) {
                for (Purchase purchase : purchaseList) {
                    handlePurchase(purchase, result);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (mListener != null) {
                    result.State = SkuPurchaseResult.PurchaseState.Failed_Canceled;
                    mListener.onPurchaseSku(result, "");
                }
                LogCenter.eTest("UnityPay-->", "purchase canceled");
            } else {
                if (mListener != null) {
                    result.State = SkuPurchaseResult.PurchaseState.Failed_Others;
                    mListener.onPurchaseSku(result, billingResult.getDebugMessage());
                }
                LogCenter.e("UnityPay-->", String.format("purchase failed, errorCode = %d, errorMessage = %s"
                        , billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // reTryConnect increments the counter before scheduling, so the logged count is the
        // attempt just scheduled.
        reTryConnect();
        LogCenter.e("UnityPay-->", String.format("Reconnected billingClient, count = %d", mReConnectedCount));
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        try {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                setSubSupportState();

                if (mTaskQueue.size() > 0) {
                    while (true) {
                        // Each task is run while still at the head of the queue and removed
                        // afterwards, so addTask's duplicate check still sees it during the run;
                        // the loop ends once the queue is empty.
                        PayClientTaskType pollItem = mTaskQueue.peek();
                        if (pollItem != null) {
                            if (pollItem == PayClientTaskType.Query_Sku) {
                                querySkuDetail(null, null);
                            } else if (pollItem == PayClientTaskType.Query_Owned) {
                                queryPurchase();
                            }
                            mTaskQueue.poll();
                        }
                        if (mTaskQueue.size() <= 0) {
                            break;
                        }
                    }
                }
            } else {
                if (Tools.isApkInDebug()) {
                    String msg = String.format("BillingClient connected failed, errorCode = %d, message = %s", result.getResponseCode()
                            , result.getDebugMessage());
                    LogCenter.eTest("UnityPay-->", msg);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Empty or null detail lists leave the store untouched but still count as a finished response,
     * so the callback is not held back by a product type with no results.
     */
    private void checkQuerySkuResultNew(boolean isSub, List<ProductDetails> details) {
        if (details != null && details.size() != 0) {
            if (isSub) {
                mGameSku.setSubSku(details);
            } else {
                mGameSku.setInAppSku(details);
            }
        }
        mQueryTypeCount = mQueryTypeCount + 1;
        if (mQueryTypeCount == getSupportedSkuTypeCount()) {
            if (mListener != null) {
                mListener.onQuerySkuDetail(new SkuQueryResult(mGameSku.getAllSkuList()));
            }
        }
    }

    private void connectBillingClient() {
        // Skips a new connection attempt when the client is already ready, so a delayed retry that
        // fires after a reconnect does nothing.
        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(this);
        }
    }

    //检查订阅能力
    private void setSubSupportState() {
        // Asks the client whether the subscriptions feature is available; only an OK response
        // enables it.
        int responseCode = mBillingClient.isFeatureSupported("subscriptions").getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            mIsSubSupport = true;
        }
    }

    /**
     * One expected detail response for in-app only, two when subscriptions are queried too.
     */
    private int getSupportedSkuTypeCount() {
        return isSupportSub() ? 2 : 1;
    }


    /**
     * Only the first product id of a purchase is used. A purchase counts as a subscription only if
     * its details are already loaded as SUBS; otherwise it is treated as in-app.
     */
    private void handlePurchase(Purchase purchase, SkuPurchaseResult result) {
        if (purchase != null) {
            boolean isSubs = false;

            List<String> skuList = purchase.getProducts();
            String productId;
            productId = skuList.get(0);
            ProductDetails skuDetail = mGameSku.getTargetSkuDetail(productId);
            if (skuDetail != null) {
                if (skuDetail.getProductType().equals(BillingClient.SkuType.SUBS)) {
                    isSubs = true;
                }
            }

            // A purchased subscription is reported at once as a one-item owned list, subject to
            // the one-shot guard in onOwnedProductCallBack.
            if (isSubs && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                mPurchasedSubsList.add(purchase);
                OwnedPurchaseResult subsResult = new OwnedPurchaseResult();
                subsResult.PurchasedSubsList = new ArrayList<>();
                subsResult.PurchasedSubsList.add(purchase);
                onOwnedProductCallBack(subsResult);
            }

            // handlePurchase does not add this key itself; only consumeRewarded or the history
            // restore records it, so until then a later query can deliver the same purchase again.
            String rewardRecordKey = getRewardRecordKey(productId, purchase.getPurchaseTime());
            if (mRewardRecord != null) {
                if (!mRewardRecord.isRewarded(rewardRecordKey)) {
                    // Only PURCHASED purchases are marked Success; a pending purchase is still
                    // delivered, with the result's state left as it was.
                    if (isSubs && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        result.PurchaseInfo = purchase;
                        result.State = SkuPurchaseResult.PurchaseState.Success;
                    } else if (!isSubs && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        result.PurchaseInfo = purchase;
                        result.State = SkuPurchaseResult.PurchaseState.Success;
                    }

                    // Before the engine side reports ready, the result is buffered instead of
                    // delivered; only the latest buffered result is kept.
                    if (SDKManager.UnityInitFlag) {
                        triggerRewardLogic(result);
                    } else {
                        mRewardBuffer = result;
                    }
                }
            }

            // Pending purchases are neither acknowledged nor consumed, so a later query can handle
            // them again once they complete.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                consumePurchase(isSubs, purchase);
            }
        }
    }


    /**
     * Subscriptions are acknowledged and in-app purchases consumed; each flag allows one request
     * of its kind in flight, and a call arriving while it is set is dropped, not queued.
     */
    private void consumePurchase(boolean isSubs, Purchase purchase) {
        if (!isBillingClientValid()) {
            return;
        }

        if (isSubs && !mIsQueryingSubs) {
            mIsQueryingSubs = true;
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogCenter.eTest("UnityPay-->", "subs consume over");
                    }
                    // Cleared whatever the response code, so a failed acknowledgement does not
                    // block the next one.
                    mIsQueryingSubs = false;
                }
            });
        } else if (!mIsQueryingInaApp) {
            mIsQueryingInaApp = true;
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogCenter.eTest("UnityPay-->", "inApp consume over");
                    }

                    mIsQueryingInaApp = false;
                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Builds one INAPP product entry per stored id and asks for all of them in a single request.
     */
    private void queryInAppSku() {
        if (mInAppSkuList == null || mInAppSkuList.size() == 0) {
            return;
        }
        List<QueryProductDetailsParams.Product> items = new ArrayList<QueryProductDetailsParams.Product>();
        for (String itemSkuID : mInAppSkuList) {
            QueryProductDetailsParams.Product item = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(itemSkuID)
                    .setProductType(BillingClient.SkuType.INAPP)
                    .build();
            items.add(item);
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(items)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> details) {
                        // A successful response counts toward completion even when the detail list
                        // is empty; other codes schedule a limited retry.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            checkQuerySkuResultNew(false, details);
                        } else {
                            LogCenter.e("UnityPay-->", String.format("query inApp skuDetail failed, errorCode = %d, retry"
                                    , billingResult.getResponseCode()));
                            reTryQueryInAppSku();
                        }
                    }
                }
        );
    }

    /**
     * Same as queryInAppSku but for the stored subscription ids with type SUBS.
     */
    private void querySubsSku() {
        if (mSubsSkuList == null || mSubsSkuList.size() == 0) {
            return;
        }
        List<QueryProductDetailsParams.Product> items = new ArrayList<QueryProductDetailsParams.Product>();
        for (String itemSkuID : mSubsSkuList) {
            QueryProductDetailsParams.Product item = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(itemSkuID)
                    .setProductType(BillingClient.SkuType.SUBS)
                    .build();
            items.add(item);
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(items)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> details) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            checkQuerySkuResultNew(true, details);
                        } else {
                            LogCenter.e("UnityPay-->", "query subs skuDetail failed, retry");
                            reTryQuerySubsSku();
                        }
                    }
                }
        );
    }


    /**
     * Runs both owned-purchase queries when ready, otherwise queues a single Query_Owned task.
     */
    private void queryPurchase() {
        if (isBillingClientValid()) {
            queryInAppPurchase();
            querySubsPurchase();
        } else {
            if (mTaskQueue != null) {
                if (!mTaskQueue.contains(PayClientTaskType.Query_Owned)) {
                    mTaskQueue.add(PayClientTaskType.Query_Owned);
                }
            }
        }
    }

    /**
     * Scans the in-app purchase history for one fixed product id, rebuilds a Purchase from the
     * record's JSON and token and passes it through handlePurchase. It then records the bare
     * product id as a key, which differs from the productId_time keys checked in handlePurchase,
     * and stops at the first match. A non-OK response schedules a limited retry.
     */
    private void queryInAppPurchase() {
        if (mBillingClient == null)
            return;

        if (mBillingClient == null)
            return;

        QueryPurchaseHistoryParams params =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP).build();

        mBillingClient.queryPurchaseHistoryAsync(params, (result, purchasesList) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                reTryQueryOwnedHistoryInApp();
                return;
            }

            for (PurchaseHistoryRecord rc : purchasesList) {
                String productId = rc.getProducts().get(0);
                try {
                    if(productId.equals("tap_color_vip_package4") && new Purchase(rc.getOriginalJson(), rc.getPurchaseToken()).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        handlePurchase(new Purchase(rc.getOriginalJson(),rc.getPurchaseToken()),new SkuPurchaseResult());
                        mRewardRecord.addRecord("tap_color_vip_package4");
                        LogCenter.eTest("PayInfo",  "recover vip from history");
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries current subscriptions; on OK with results only the first purchase goes through
     * handlePurchase, which also fires the owned callback when it is a purchased subscription with
     * loaded details. Errors schedule a limited retry.
     */
    private void querySubsPurchase() {
        if (mBillingClient == null)
            return;

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            OwnedPurchaseResult ownedPurchaseResult = new OwnedPurchaseResult();
                            if (purchases != null && purchases.size() > 0) {
                                Purchase target = purchases.get(0);
                                ownedPurchaseResult.PurchasedSubsList = purchases;
                                handlePurchase(target, new SkuPurchaseResult());
                            } else {
                                //首次结果为空时先重试一次，之后直接回调
                                if (mIsTryQuerySubs) {
                                    ownedPurchaseResult.PurchasedSubsList = purchases;
                                    onOwnedProductCallBack(ownedPurchaseResult);
                                } else {
                                    mIsTryQuerySubs = true;
                                    reTryQueryOwnedSubs();
                                    LogCenter.eTest("UnityPay-->", "retry querySubs when first query result is empty");
                                }
                            }
                        } else {
                            reTryQueryOwnedSubs();
                        }
                    }
                }
        );
    }

    /**
     * Both overloads build productId_time keys; the String form takes the time read from purchase
     * JSON, the long form the time from a Purchase, and both produce the same text for the same
     * value.
     */
    private String getRewardRecordKey(String productId, String orderId) {
        return productId + "_" + orderId;
    }

    private String getRewardRecordKey(String productId, long orderId) {
        return productId + "_" + orderId;
    }

    /**
     * Tasks are deduplicated, so several requests before setup collapse into one replay per type.
     */
    private void addTask(PayClientTaskType taskType) {
        if ((mTaskQueue != null) && !mTaskQueue.contains(taskType)) {
            mTaskQueue.add(taskType);
            LogCenter.e("UnityPay-->", String.format("add %s task into Queue", taskType.toString()));
        }
    }

    /**
     * Guarded by mIsQuerySubsCall, so only the first owned-purchase result reaches the listener.
     */
    private void onOwnedProductCallBack(OwnedPurchaseResult result) {
        if ((mListener != null) && (!mIsQuerySubsCall)) {
            mIsQuerySubsCall = true;
            mListener.onQueryOwnedPurchase(result);
        }
    }

    /**
     * Connection retries have no attempt limit; delays run 2, 4, 8 seconds and so on, staying at
     * 256 seconds from the eighth attempt.
     */
    private void reTryConnect() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectBillingClient();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(kBillingClientConnectCampValue, ++mReConnectedCount))));
    }

    /**
     * The counter is incremented before the list check, so a return on an empty list still uses up
     * one attempt of the five.
     */
    private void reTryQueryInAppSku() {
        if (++mReQuerySkuInAppCount <= kBillingMaxRetryCount) {
            if (mInAppSkuList == null || mInAppSkuList.size() == 0) {
                return;
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryInAppSku();
                }
            }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(kBillingClientQuerySkuTaskCampValue, mReQuerySkuInAppCount))));
        }

    }

    private void reTryQuerySubsSku() {
        if (++mReQuerySkuSubCount <= kBillingMaxRetryCount) {
            if (mSubsSkuList == null || mSubsSkuList.size() == 0) {
                return;
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    querySubsSku();
                }
            }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(kBillingClientQuerySkuTaskCampValue, mReQuerySkuSubCount))));
        }
    }

    /**
     * Shared by the error path and the first empty result, so both draw on the same budget of five
     * retries.
     */
    private void reTryQueryOwnedSubs() {
        if (++mReQueryOwnedCount <= kBillingMaxRetryCount) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogCenter.eTest("UnityPay-->", "retry query subs");
                    querySubsPurchase();
                }
            }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(kBillingClientQueryOwnedTaskCampValue, mReQueryOwnedCount))));
        }
    }

    /**
     * Retries the history scan with the same growing delay, up to five times.
     */
    private void reTryQueryOwnedHistoryInApp() {
        if(++mReQueryOwnedHistoryCount <= kBillingMaxRetryCount) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryInAppPurchase();
                }
            }, TimeUnit.SECONDS.toMillis((long) Math.pow(2,Math.min(kBillingClientQueryOwnedTaskCampValue,mReQueryOwnedHistoryCount))));
        }
    }
}
