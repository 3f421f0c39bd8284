/*
 * Wraps the Google Play Billing client for one-time and subscription purchases, keeping most of
 * its state in static fields behind a lazily made singleton. initPaySDK stores the Activity,
 * starts a periodic timer and opens the billing connection. requestGoogleProducts restores owned
 * purchases, then queries in-app details and then subscription details, and reports the cached
 * details as JSON. payForProductWithId goes through startPay, payInSDK and payWithSkuDetails to
 * launch the purchase dialog; the outcome arrives in mPurchasesUpdatedListener, which enriches the
 * purchase JSON, records an order and notifies the OnPayListener. Most entry points return early
 * until initPaySDK has set mContext, so it must run first.
 */
package lansavan.cd.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.plugins.lib.base.NetWorkHelper;
import com.plugins.lib.base.NetWorkListener;
import com.plugins.lib.base.OnCallBackListener;
import com.plugins.lib.base.SharedPreferencesUtils;
import com.plugins.lib.base.TimerTools;
import com.safedk.android.utils.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lansavan.cd.sdk.analytics.AnalyticsCenter;

/**
 * Only one instance exists at a time through getInstance; static entry points reach instance
 * fields and listeners through it, and destroy discards it so the next call builds a fresh one.
 */
public class GooglePay {

    /**
     * Built lazily by getBillingClient and set back to null by destroy, so the next billing call
     * after destroy creates a new client.
     */
    private BillingClient mBillingClient;
    /**
     * Reset to false at the start of every connection attempt and set true only after the first
     * setup result of that attempt reports success and the SUBSCRIPTIONS feature check returns
     * response 0; startPay refuses subscription products while it is false.
     */
    private boolean mSupportSub = false;

    /**
     * Not synchronized; the lazy check in getInstance assumes calls come from one thread.
     */
    private static GooglePay mInstance = null;
    /**
     * Static, though initPaySDK writes it through the instance; startPay and payWithSkuDetails
     * cast it to Activity, so it must hold the Activity passed to initPaySDK.
     */
    private static Context mContext;
    private OnPayListener mPayListener = null;
    /**
     * Picks which of the two stored request addresses requestServerData posts to; destroy does not
     * reset it.
     */
    protected static boolean mUseCnServer;
    /**
     * skipGooglePlayDetail appends the product id and "&package=" plus the app package name to
     * this prefix.
     */
    private static final String GOOGLE_URL = "https://play.google.com/store/account/subscriptions?sku=";

    /**
     * A call after destroy creates a new instance whose listeners and BillingClient start empty.
     */
    private static GooglePay getInstance() {
        if (mInstance == null) {
            mInstance = new GooglePay();
        }
        return mInstance;
    }

    /**
     * Order matters: products are loaded before the connection so a pending request can find them,
     * the timer starts driving request timeouts and reconnects, and only then is the billing
     * connection opened. A null Activity leaves everything uninitialized.
     */
    public static void initPaySDK(Activity tmpCont) {
        if (tmpCont == null) {
            return;
        }
        GooglePay instance = getInstance();
        instance.mContext = tmpCont;

        ProductSystem.init(mContext);
        // Each timer tick runs mCallBackListener.onCallBack, so both the product request timeout
        // and the reconnect delay are counted in ticks.
        TimerTools.startTimer(mCallBackListener);
        instance.initServiceConnection();

        // OrderSystem is set up after the connection is started; postOrder receives the same
        // context.
        OrderSystem.init(mContext);
        OrderSystem.postOrder(mContext);
    }

    public static void setPayListener(OnPayListener listener) {
        getInstance().mPayListener = listener;
    }

    static OnPayListener getPayListener() {
        return getInstance().mPayListener;
    }

    /**
     * Clears the connection flags so a later initPaySDK can start a fresh connection. mContext
     * becomes null first, which keeps an in-flight disconnect callback from asking the timer to
     * reconnect. Errors from endConnection are swallowed so teardown always finishes.
     */
    public static void destroy() {
        GOOGLE_INITIALIZING = false;
        mContext = null;
        mNeedRequest = false;
        try {
            if (getInstance().mBillingClient != null) {
                getInstance().mBillingClient.endConnection();
            }
        } catch (Exception e) {
        }

        if (mPayInfoMap != null) {
            mPayInfoMap.clear();
        }
        // payForProductWithId recreates this map on its next call.
        mPayInfoMap = null;
        getInstance().mBillingClient = null;
        getInstance().mPayListener = null;
        mInstance = null;
        ProductSystem.destroy();
    }

    /**
     * Holds whatever requestServerData last stored on success, or the stored copy it reloaded
     * after a failure.
     */
    public static String getServerData() {
        return ProductSystem.getConfig();
    }

    public static void useCnServer() {
        mUseCnServer = true;
    }

    /**
     * Stays false until a connection attempt has finished setup and passed the subscription
     * feature check.
     */
    public static boolean supportSubs() {
        return getInstance().mSupportSub;
    }


    /**
     * Result codes for noticePayCallBack: 0 and 1 count as success, -2 as a cancel, and every
     * other value, including raw billing response codes passed from payWithSkuDetails, as a
     * failure.
     */
    private static int PAY_SUCCESS = 0;
    private static int PAY_RE_SUCCESS = 1;
    private static int PAY_FAILED = -1;
    private static int PAY_USER_CANCELED = -2;
    private static int PAY_USER_PENDING = -3;

    /**
     * The id given is looked up as a shop item id, not a store product id. A null id or a missing
     * context returns without any callback, while an unknown id reports PAY_FAILED. The scene is
     * stored on the product before purchase, so the purchase listener can later read it from
     * mPayInfoMap.
     */
    public static void payForProductWithId(String productId, String scene) throws JSONException {
        if (productId == null || mContext == null) {
            return;
        }
        sendPayEvent("step", "1");

        // Created here before any flow launches, because payWithSkuDetails stores into it and the
        // purchase listener reads from it.
        if (mPayInfoMap == null) {
            mPayInfoMap = new HashMap<>();
        }
        Product product = ProductSystem.getProductFromShopId(productId);
        if (product == null) {
            getInstance().noticePayCallBack(PAY_FAILED, "no get product");
            return;
        }
        sendPayEvent("step", "2");
        product.setScene(scene);
        Bundle bundle = product.getBaseBundle(ProductSystem.getSkuDetails(product.getProductId()));
        // The purchase count sent here is the count before this purchase; sdkPurchaseTotalEvent
        // sends the count plus one after success.
        bundle.putInt("sdk_purchase_count",OrderSystem.getPayCount(mContext));

        AnalyticsCenter.sendThinkingDataEvent("sdk_purchase_submit", bundle);
        getInstance().startPay(product);
    }

    /**
     * Returns false until initPaySDK has run; after that OrderSystem decides.
     */
    public static boolean inspect(String purchaseString) {
        if (mContext == null) {
            return false;
        }
        return OrderSystem.inspect(purchaseString);
    }

    /**
     * Subscription purchases come first, then in-app ones. Each kind keeps only PURCHASED entries,
     * and any JSON without a developerPayload is enriched from the matching product. Before init
     * both queries return empty lists.
     */
    public static ArrayList<String> getOwnedProducts() {
        ArrayList<String> result = new ArrayList<>();
        result.addAll(getInstance().changePurchaseListToString(getInstance().getOwnedProducts_(true)));
        result.addAll(getInstance().changePurchaseListToString(getInstance().getOwnedProducts_(false)));
        return result;
    }

/**********************特殊接口方法**************************************/

    //返回当前谷歌订阅商品
    @Deprecated
    public static void querySubsProducts(ArrayList<String> sinceReturnArrayList) {
        // Nothing is sent unless a listener is set; the listener gets raw Purchase objects of
        // owned subscriptions, and the list passed in by the caller is not read.
        ArrayList data = new ArrayList<>();
        if (getInstance().mPayListener != null) {
            List<Purchase> purchaseList = getInstance().getOwnedProducts_(true);
            if (purchaseList != null) {
                data.addAll(purchaseList);
            }
            getInstance().mPayListener.onQuerySubsProducts(data);
        }
    }

    //埋点
    protected static void sendPayEvent(String key, String value) {
        // Sends a one-key JSON object as a "p_event" event; for example sendPayEvent("step", "3")
        // sends {"step":"3"}. Exceptions are swallowed so analytics never interrupts the payment
        // path. The "step" values follow a purchase: 1 entry, 2 product found, 3 startPay, 4
        // connected, 5 network ready, 6 and 7 around launchBillingFlow, 8 purchased.
        try {
            JSONObject tmp = new JSONObject();
            tmp.put(key, value);
            AnalyticsCenter.sendEvent("p_event", tmp.toString());
        } catch (Exception ignore) {
        }
    }

/********************************谷歌商品请求**********************************/
private static boolean GOOGLE_REQUESTING = false;
/**
 * Counts timer ticks while GOOGLE_REQUESTING is set; with a timeout of 35 the listener is answered
 * on the 36th tick.
 */
private static int mRequestGoogleTime;
private static int REQUEST_GOOGLE_TIMEOUT = 35;
/**
 * Runs one request at a time: a call made while one is in flight is dropped, including its product
 * list. Products and group name are stored before querying. If the client is not ready,
 * mNeedRequest makes onBillingSetupFinished start the query once a connection attempt completes,
 * even one already in progress.
 */
public static void requestGoogleProducts(List<Product> data, String groupName) {
    if (GOOGLE_REQUESTING) {
        return;
    }
    GOOGLE_REQUESTING = true;
    sendPayEvent("request_google","1");
    ProductSystem.updateProducts(data);
    ProductSystem.groupName = groupName;
    if (getInstance().getBillingClient().isReady()) {
        sendPayEvent("request_google","2");
        requestProducts();
    } else {
        sendPayEvent("request_google","2.1");
        mNeedRequest = true;
        getInstance().initServiceConnection();
    }
}

    /**
     * reStoreGoods runs first and synchronously. The subscription query is nested in the in-app
     * callback, so it starts only after the first answer. Non-zero response codes are logged but
     * do not stop the chain, and GOOGLE_REQUESTING is cleared only at the end.
     */
    private static void requestProducts(){
        getInstance().reStoreGoods();

        sendPayEvent("request_google", "3");
        getInstance().requestDetail(ProductSystem.getInAppProductId(), BillingClient.SkuType.INAPP, new DetailCallBack() {
            @Override
            public void shoppingDetail(List<SkuDetails> skuDetails, int responseCode, String debugMessage) {
                ProductSystem.updateSkuDetails(skuDetails);
                sendPayEvent("request_google", "4");
                if (responseCode != 0) {
                    sendPayEvent("request_google", "4.1:" + responseCode);
                }

                getInstance().requestDetail(ProductSystem.getSubProductId(), BillingClient.SkuType.SUBS, new DetailCallBack() {
                    @Override
                    public void shoppingDetail(List<SkuDetails> skuDetails, int responseCode, String debugMessage) {
                        sendPayEvent("request_google", "5");
                        if (responseCode != 0) {
                            sendPayEvent("request_google", "5.1:" + responseCode);
                        }
                        ProductSystem.updateSkuDetails(skuDetails);

                        ArrayList<String> skuList = new ArrayList<>();
                        // The list comes from the whole cache, so it also holds details fetched by
                        // earlier requests or by payInSDK, not only this answer.
                        for (SkuDetails tmp : ProductSystem.mSkuDetailsMap.values()) {
                            skuList.add(tmp.getOriginalJson());
                        }
                        sendPayEvent("request_google", "6");

                        GOOGLE_REQUESTING = false;
                        mRequestGoogleTime = 0;
                        if (getInstance().mPayListener != null) {
                            getInstance().mPayListener.onRequestProducts(skuList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on every timer tick and does two jobs: ending a product request that takes too long,
     * and reopening the billing connection after a disconnect.
     */
    private static OnCallBackListener mCallBackListener = new OnCallBackListener() {

        @Override
        public void onCallBack(String time) {
            //google请求监听
            if (GOOGLE_REQUESTING) {
                mRequestGoogleTime++;
                // On timeout the listener gets whatever details are cached, possibly none. If the
                // query answers later, its callback still runs and calls onRequestProducts again.
                if (mRequestGoogleTime > REQUEST_GOOGLE_TIMEOUT) {
                    sendPayEvent("request_google", "6.1");
                    GOOGLE_REQUESTING = false;
                    mRequestGoogleTime = 0;
                    if (getInstance().mPayListener != null) {
                        ArrayList<String> skuList = new ArrayList<>();
                        for (SkuDetails tmp : ProductSystem.mSkuDetailsMap.values()) {
                            skuList.add(tmp.getOriginalJson());
                        }
                        getInstance().mPayListener.onRequestProducts(skuList);
                    }
                }
            }
            //链接断开监听
            if (mNeedReconnect) {
                mDisconnectTime++;
                // The reconnect fires on the 11th tick after a disconnect; initServiceConnection
                // clears mNeedReconnect, which stops this count unless that call returned early.
                if (mDisconnectTime > 10) {
                    mDisconnectTime = 0;
                    getInstance().initServiceConnection();
                }
            } else {
                mDisconnectTime = 0;
            }
        }
    };

    public static String getGoogleLocalData() {
        return ProductSystem.getGoogleLocalData();
    }

/******************************谷歌支付********************************************/
    //初始化谷歌支付service
    private static boolean GOOGLE_INITIALIZING;
    /**
     * Does nothing while the client is ready or an attempt is already running, so repeated calls
     * from startPay, the timer and requestGoogleProducts start at most one connection. The
     * first-connect and first-disconnect flags are reset so each attempt logs its setup result and
     * disconnect once.
     */
    private void initServiceConnection() {
        if (getBillingClient().isReady() || GOOGLE_INITIALIZING) {
            return;
        }

        mSupportSub = false;
        GOOGLE_INITIALIZING = true;
        sendPayEvent("init_google", "start");
        mFirstConnect = true;
        mFirstDisConnect = true;
        mNeedReconnect = false;
        getBillingClient().startConnection(mBillingClientStateListener);
    }

    private static boolean mFirstConnect;
    private static int mDisconnectTime;
    private static boolean mNeedReconnect;
    private static boolean mFirstDisConnect;
    private static boolean mNeedRequest;
    /**
     * Shared by every connection attempt on this instance; it changes only the static flags and
     * mSupportSub.
     */
    private BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult result) {
            GOOGLE_INITIALIZING = false;
            // Only the first setup result of an attempt is logged and checked for subscription
            // support; any later result for the same attempt skips to the pending-request check.
            if (mFirstConnect) {
                mFirstConnect = false;
                mNeedReconnect = false;
                if (result.getResponseCode() == 0) {
                    sendPayEvent("init_google", "success");
                    mSupportSub = false;
                    try {
                        // Any exception from the feature check leaves mSupportSub false.
                        if (getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == 0) {
                            mSupportSub = true;
                        }
                    } catch (Exception e){
                    }

                } else {
                    sendPayEvent("init_google", "failed:" + result.getResponseCode());
                }
            }
            // A pending product request runs whatever the setup result was; after a failed setup
            // the detail queries still call back with error codes, so the chain still ends and
            // reports cached details.
            if (mNeedRequest) {
                mNeedRequest = false;
                sendPayEvent("request_google", "2.2");
                requestProducts();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Only the first disconnect of an attempt asks for a reconnect, and only while
            // mContext is set, so nothing reconnects after destroy; the timer then calls
            // initServiceConnection after 11 ticks.
            GOOGLE_INITIALIZING = false;
            if (mFirstDisConnect) {
                mFirstDisConnect = false;
                if (!mNeedReconnect) {
                    if (mContext != null) {
                        mNeedReconnect = true;
                    }

                }
                sendPayEvent("init_google", "disconnected");
            }
        }
    };

    //请求商品详细信息
    private void requestDetail(List<String> tmpList, String type, DetailCallBack callBack) {
        // The callback always runs with a non-null list, since a null result becomes an empty
        // list, together with the response code and debug message.
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(tmpList).setType(type);
        getBillingClient().querySkuDetailsAsync(paramsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                callBack.shoppingDetail(list, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    /**
     * The checks run on the Activity's UI thread, where the billing flow is launched, in this
     * order: connection, subscription support, network. If the client is not ready, a reconnect is
     * started but this purchase still fails at once, and the caller has to try again.
     */
    private void startPay(final Product product) {
        sendPayEvent("step", "3");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getBillingClient().isReady()) {
                    initServiceConnection();
                    noticePayCallBack(PAY_FAILED, "not connect pay");
                    return;
                }
                sendPayEvent("step", "4");
                if (product.isSubProduct() && !mSupportSub) {
                    noticePayCallBack(PAY_FAILED, "not support Sub");
                    return;
                }
                // A missing ConnectivityManager or an absent or unavailable active network both
                // fail with "no network" before Google Play is contacted.
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    //无网络状态
                    noticePayCallBack(PAY_FAILED, "no network");
                    return;
                }

                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                    noticePayCallBack(PAY_FAILED, "no network");
                    return;
                }
                sendPayEvent("step", "5");
                payInSDK(product);
            }
        });
    }


    //内购
    private void payInSDK(final Product product) {
        // Cached details are used directly; otherwise only this product is queried, with SUBS or
        // INAPP chosen by isSubProduct. An error code fails with a message like "3:no get
        // googleSkuDetails". The try block catches only exceptions thrown before the query
        // returns, not those raised later inside the callback.
        try {
            SkuDetails skuDetails = ProductSystem.getSkuDetails(product.getProductId());
            if (skuDetails == null) {
                final ArrayList<String> inAppIds = new ArrayList<>();
                inAppIds.add(product.getProductId());
                requestDetail(inAppIds, product.isSubProduct() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP, new DetailCallBack() {
                    @Override
                    public void shoppingDetail(List<SkuDetails> skuDetails, int responseCode, String debugMessage) {
                        if (responseCode == 0) {
                            if (skuDetails != null && skuDetails.size() > 0) {
                                ProductSystem.updateSkuDetails(skuDetails);
                                payWithSkuDetails(product, skuDetails.get(0));
                            } else {
                                noticePayCallBack(PAY_FAILED, "no get googleSkuDetails");
                            }
                        } else {
                            noticePayCallBack(PAY_FAILED, responseCode + ":no get googleSkuDetails");
                        }
                    }
                });
            } else {
                payWithSkuDetails(product, skuDetails);
            }
        } catch (Exception tmpE) {
            noticePayCallBack(PAY_FAILED, "pay failed");
        }
    }

    /**
     * launchBillingFlow returns at once: response 0 only means the purchase dialog opened, and the
     * real result comes later through mPurchasesUpdatedListener.
     */
    private void payWithSkuDetails(Product product, SkuDetails skuDetails) {
        sendPayEvent("step","6");
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult result = getBillingClient().launchBillingFlow((Activity) mContext, purchaseParams);
        int responseCode = result.getResponseCode();
        sendPayEvent("step","7");
        if (responseCode == 0) {
            // Keyed by shop item id, so the purchase listener can map the returned productId back
            // to this Product together with its scene.
            mPayInfoMap.put(product.getShopItemId(), product);
        } else {
            // For example, response 7 ends up as onPayFailed("Failure to purchase since item is
            // already owned"). Codes with no case keep an empty message, which noticePayCallBack
            // passes on as is because it replaces only null.
            String msg = "";
            switch (responseCode) {
                case 3:
                    msg = "Billing API version is not supported for the type requested";
                    break;
                case 5:
                    msg = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                    break;
                case 2:
                    msg = "Network connection is down";
                    break;
                case 4:
                    msg = "Requested product is not available for purchase";
                    break;
                case 7:
                    msg = "Failure to purchase since item is already owned";
                    break;
                case 6:
                    msg = "Fatal error during the API action";
                    break;
                case 1:
                    msg = "User pressed back or canceled a dialog";
                    break;
            }
            if (responseCode == 1) {
                noticePayCallBack(PAY_USER_CANCELED, msg);
            } else {
                // The raw response code is passed on; since only 0, 1 and -2 have their own
                // branches in noticePayCallBack, every code except 1 ends as a failure.
                noticePayCallBack(responseCode, msg);
            }
        }
    }

    /**
     * The raw purchase JSON must hold purchaseToken, purchaseTime, purchaseState and productId. A
     * developerPayload with shopItemId selects the product by shop id; otherwise the productId is
     * used. Any parse error, or a product that cannot be found, makes the method return before
     * anything is consumed or recorded.
     */
    public static void consumePurchase(String rawData){
        String tmpToken;
        String tmpState;
        String shopItemId;
        boolean isAcknowledge;
        int tmpWhatState;
        try{
            JSONObject json = new JSONObject(rawData);
            tmpToken = json.getString("purchaseToken");
            // purchaseTime is the key OrderSystem uses for this order.
            tmpState = json.getString("purchaseTime");
            tmpWhatState = json.getInt("purchaseState");
            String productId = json.getString("productId");
            Product product;
            if (json.has("developerPayload")){
                String payload = json.getString("developerPayload");
                JSONObject payloadJ = new JSONObject(payload);
                shopItemId = payloadJ.getString("shopItemId");
                product = ProductSystem.getProductFromShopId(shopItemId);
            } else {
                product = ProductSystem.getProductFromProductId(productId);
            }
            // Non-consumable products are acknowledged; consumable ones are consumed.
            isAcknowledge = !product.isConsumable();
            // purchaseState 4 maps to 2 and every other value to 1; consumeProduct acts only on 1,
            // so for example state 0 proceeds and state 4 is skipped.
            tmpWhatState = tmpWhatState == 4 ? 2 : 1;
        }catch (Exception ignore){
            return;
        }
        getInstance().consumeProduct(tmpToken,tmpWhatState,isAcknowledge);
        // Runs even when consumeProduct skipped the purchase, and before the asynchronous consume
        // or acknowledge has answered.
        OrderSystem.consumedOrder(mContext,tmpState,isAcknowledge);
    }

    /**
     * 消耗商品
     * @param purchaseToken 购买唯一标记Token
     * @param payCode       商品当前的支付状态
     * @param acknowledge   商品是否是HM_ACKNOWLEDGE类型(非消耗型商品)
     */
    void consumeProduct(final String purchaseToken, int payCode, boolean acknowledge) {
        // Both branches below are asynchronous. Only a response of 0 (OK) clears the stored token
        // through restAcknowledged; a failure leaves it stored and is not reported.
        if (1 != payCode) {
            //当前商品支付状态是非购买状态、不能消耗该商品
            return;
        }
        if (acknowledge){
            //消耗掉订阅商品会不能恢复，这里只进行确认
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
            getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == 0) {
                        //删除已经消耗的商品
                        OrderSystem.restAcknowledged(purchaseToken);
                    }
                }
            });
        }else {
            //消耗掉当前Token
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
            getBillingClient().consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //删除已经消耗的商品
                        OrderSystem.restAcknowledged(outToken);
                    }
                }
            });
        }
    }

    /**
     * Does nothing, not even analytics, when no listener is set. On success the message argument
     * carries the purchase JSON. Failures log the message and go to onPayCancel only for -2; every
     * other code, including -3 for pending purchases, goes to onPayFailed.
     */
    private void noticePayCallBack(int code, String errorMsg) {
        if (mPayListener != null) {
            if (code == PAY_SUCCESS || code == PAY_RE_SUCCESS) {
                mPayListener.onPaySuccess(errorMsg);
                if (code == PAY_SUCCESS) {
                    sendPayEvent("success", "success");
                } else {
                    sendPayEvent("success", "success_re");
                }
            } else {
                if (errorMsg == null) {
                    errorMsg = "unknown error";
                }
                sendPayEvent("error", errorMsg);
                if (code == PAY_USER_CANCELED) {
                    mPayListener.onPayCancel();
                } else {
                    mPayListener.onPayFailed(errorMsg);
                }
            }
        }
    }

    /**
     * Same branching as noticePayCallBack, but success goes through onPaySuccessNew with the
     * purchase JSON and its signature; only fresh purchases in mPurchasesUpdatedListener use it.
     */
    private void noticePayCallBackNew(int code, String errorMsg,String message) {
        if (mPayListener != null) {
            if (code == PAY_SUCCESS || code == PAY_RE_SUCCESS) {
                mPayListener.onPaySuccessNew(errorMsg,message);
                if (code == PAY_SUCCESS) {
                    sendPayEvent("success", "success");
                } else {
                    sendPayEvent("success", "success_re");
                }
            } else {
                if (errorMsg == null) {
                    errorMsg = "unknown error";
                }
                sendPayEvent("error", errorMsg);
                if (code == PAY_USER_CANCELED) {
                    mPayListener.onPayCancel();
                } else {
                    mPayListener.onPayFailed(errorMsg);
                }
            }
        }
    }


    /**
     * Uses the synchronous queryPurchases call and keeps only entries in purchase state 1, so
     * pending purchases are left out. Before init it returns an empty list without touching the
     * client.
     */
    private List<Purchase> getOwnedProducts_(boolean subProduct) {
        List<Purchase> purchaseList = new ArrayList<>();
        if (mContext == null) {
            return purchaseList;
        }
        Purchase.PurchasesResult purchasesResult = getBillingClient().queryPurchases(subProduct ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
        List<Purchase> result = purchasesResult.getPurchasesList();
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                Purchase tmpPurchase = result.get(i);
                if (tmpPurchase.getPurchaseState() == 1) {
                    purchaseList.add(tmpPurchase);
                }
            }
        }
        return purchaseList;
    }

    /**
     * Replays owned purchases: depending on OrderSystem.shouldConsume and the cached order, each
     * one is reported to the listener as PAY_RE_SUCCESS, consumed or acknowledged, or both.
     */
    private void reStoreGoods(){
        List<Purchase> datas = getOwnedProducts_(true);
        if (datas == null){
            datas = new ArrayList<>();
        }
        List<Purchase> tmpPurchases = getOwnedProducts_(false);
        if (tmpPurchases != null){
            datas.addAll(tmpPurchases);
        }
        for (int i = 0; i < datas.size(); i++){
            Purchase tmpPurchase = datas.get(i);
            String tmpJson = tmpPurchase.getOriginalJson();
            // A plain text search over the whole purchase JSON, not a check of a field's value.
            if (tmpJson.contains("acknowledged")){
                Order tmpCacheOrder = OrderSystem.getOrder(tmpPurchase.getPurchaseTime());
                if (tmpCacheOrder == null){
                    //当前缓存没有订单缓存数据
                    //重新寻找商品
                    String sku = tmpPurchase.getSku();
                    // If no product matches the sku, tmpJson stays the raw purchase JSON.
                    for (String tmpProductId : ProductSystem.mProductMap.keySet()){
                        Product tmpProduct = ProductSystem.mProductMap.get(tmpProductId);
                        if (sku.equals(tmpProduct.getProductId())){
                            //找到商品
                            SkuDetails skuDetails = ProductSystem.getSkuDetails(sku);
                            tmpJson = OrderSystem.addDevelopPayloadMessage(tmpProduct,tmpJson,skuDetails);
                            break;
                        }
                    }
                } else {
                    //当前缓存已经存在订单数据
                    tmpJson = tmpCacheOrder.purchaseData.toString();
                }
                // Purchases that need no consuming are reported again as PAY_RE_SUCCESS; ones that
                // need it are passed to consumePurchase only while the purchase is not yet
                // acknowledged.
                if (!OrderSystem.shouldConsume(tmpJson)){
                    noticePayCallBack(PAY_RE_SUCCESS,tmpJson);
                } else if (!tmpPurchase.isAcknowledged()){
                    consumePurchase(tmpJson);
                }
            } else {
                if (OrderSystem.shouldConsume(tmpPurchase.getOriginalJson())) {
                    try {
                        consumePurchase(tmpPurchase.getOriginalJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only cached orders with status 0 are reported again; the cached JSON is sent
                // instead of the store JSON.
                Order tmpCacheOrder = OrderSystem.getOrder(tmpPurchase.getPurchaseTime());
                if (tmpCacheOrder.status == 0) {
                    noticePayCallBack(PAY_RE_SUCCESS, tmpCacheOrder.purchaseData.toString());
                }
            }
        }
    }

    /**
     * Runs one request at a time through SERVER_REQUESTING, which both callbacks clear. It posts
     * {"_cloudApiVersion":4} to the address NetWorkHelper.log1 gives for one of two stored
     * strings, chosen by mUseCnServer. Success stores the reply as config; failure reloads the
     * stored config and passes it to the listener with the error text.
     */
    public static void requestServerData() {
        if (SERVER_REQUESTING) {
            return;
        }
        SERVER_REQUESTING = true;
        sendPayEvent("request_server", "start");
        JSONObject config = new JSONObject();
        try {
            config.put("_cloudApiVersion", 4);
        } catch (Exception e) {
        }
        String tmpRequestUrl;
        if (mUseCnServer){
            tmpRequestUrl = "9UkETo2qSln1cUDjdCDbKhUQPRp9Cew0qEJBVYpdWucqC6cblhzMXJ+vHnt2Cud0";
        } else {
            tmpRequestUrl = "GnIK+FLFNHVeoxQGdUoHx0vtVMqTos8qaOijQ1zHp8XUDXM1Or0i1CNodfI=";
        }
        NetWorkHelper.makeHttpPostRequest(mContext, NetWorkHelper.log1(tmpRequestUrl), config, new NetWorkListener() {
            @Override
            public void onRequestSuccess(String result) {
                SERVER_REQUESTING = false;
                sendPayEvent("request_server", "success");
                ProductSystem.setConfig(result);
                if (getInstance().mPayListener != null) {
                    getInstance().mPayListener.onSeverConfigDataSuccess(result);
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String result) {
                SERVER_REQUESTING = false;
                sendPayEvent("request_server", "failed");
                ProductSystem.readConfig();
                String config = ProductSystem.getConfig();
                if (getInstance().mPayListener != null) {
                    getInstance().mPayListener.onSeverConfigDataFailed(config, result);
                }
            }
        });
    }

/**********************数据存储，不需理会**************************************/


    private static int mTryConnect = 3;
    /**
     * Holds products whose billing flow has launched, keyed by shop item id; the purchase listener
     * removes each entry when its purchase arrives. It is null before the first
     * payForProductWithId and after destroy.
     */
    private static Map<String, Product> mPayInfoMap;
    private static boolean SERVER_REQUESTING = false;

    /**
     * Every billing call goes through here, so one client tied to mPurchasesUpdatedListener, with
     * pending purchases enabled, is reused until destroy clears it.
     */
    private BillingClient getBillingClient() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mContext).setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();
        }
        return mBillingClient;
    }

    /**
     * Handles every purchase result. Each PURCHASED entry is matched first against mPayInfoMap,
     * which keeps the scene set at payment time, then against ProductSystem by productId; its JSON
     * gets payload data and becomes an order. PENDING entries report -3, which lands in
     * onPayFailed with the order id. Other states and codes fail, apart from USER_CANCELED.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                ArrayList<Order> tmpList = new ArrayList<>(1);
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase tmpPurchase = purchases.get(i);
                    if (tmpPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        sendPayEvent("step", "8");
                        String originalJson = tmpPurchase.getOriginalJson();
                        String signature = tmpPurchase.getSignature();
                        Product tmpProduct = null;
                        try {
                            JSONObject object = new JSONObject(originalJson);
                            String productId = object.getString("productId");
                            for (String tmpShopId : mPayInfoMap.keySet()) {
                                Product product = mPayInfoMap.get(tmpShopId);
                                if (productId.equals(product.getProductId())) {
                                    tmpProduct = product;
                                    break;
                                }
                            }
                            if (tmpProduct == null) {
                                //无缓存项目
                                tmpProduct = ProductSystem.getProductFromProductId(productId);
                            }
                            if (tmpProduct != null) {
                                // Removing the entry keeps a later purchase of the same product
                                // from matching this stale Product.
                                if (mPayInfoMap.containsKey(tmpProduct.getShopItemId())) {
                                    mPayInfoMap.remove(tmpProduct.getShopItemId());
                                }
                                SkuDetails tmpSkuDetails = ProductSystem.getSkuDetails(tmpProduct.getProductId());
                                originalJson = OrderSystem.addDevelopPayloadMessage(tmpProduct,originalJson,tmpSkuDetails);
                            }

                        } catch (Exception ignore) {

                        }

                        // When addNewOrder returns null, no success callback, analytics or order
                        // post happens for that purchase.
                        Order order = OrderSystem.addNewOrder(originalJson);
                        if (order != null) {
                            tmpList.add(order);
                            getInstance().noticePayCallBackNew(PAY_SUCCESS, originalJson,signature);
                            sdkPurchaseTotalEvent(tmpProduct);
                        }
                    } else if (tmpPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        getInstance().noticePayCallBack(PAY_USER_PENDING, "PendingOrderId:" + tmpPurchase.getOrderId());
                    } else {
                        getInstance().noticePayCallBack(PAY_FAILED, "code:UNSPECIFIED_STATE");
                    }
                }
                // All new orders from one update are posted together in a single call.
                if (tmpList.size() > 0) {
                    OrderSystem.postOrders(mContext, tmpList);
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                getInstance().noticePayCallBack(PAY_USER_CANCELED, "code:" + billingResult.getDebugMessage());
            } else {
                getInstance().noticePayCallBack(PAY_FAILED, "pay_code:" + responseCode);
            }
        }
    };

    /**
     * Purchases whose JSON lacks the text "developerPayload" are enriched from the first product
     * whose product id equals the sku; the others are returned unchanged. Errors during the lookup
     * are printed and the raw JSON is kept.
     */
    public ArrayList<String> changePurchaseListToString(List<Purchase> result) {
        ArrayList<String> returnArray = new ArrayList<>();
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                Purchase txt = result.get(i);
                String tmpJson = txt.getOriginalJson();
                if (!tmpJson.contains("developerPayload")){
                    //检测无缓存数据 重新查询
                    try {
                        for (String tmpProductId : ProductSystem.mProductMap.keySet()){
                            Product tmpProduct = ProductSystem.mProductMap.get(tmpProductId);
                            if (txt.getSku().equals(tmpProduct.getProductId())){
                                //找到商品
                                SkuDetails tmpSkuDetails = ProductSystem.getSkuDetails(tmpProduct.getProductId());
                                tmpJson = OrderSystem.addDevelopPayloadMessage(tmpProduct,tmpJson,tmpSkuDetails);
                                break;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                returnArray.add(tmpJson);
            }
        }
        return returnArray;
    }

    /**
     * The new count is the stored pay count plus one. The running total in the "user" preferences
     * adds the product's USD price, parsed with BigDecimal and narrowed to float: for example 4.99
     * stored plus a price of "1.99" gives about 6.98. A price that fails to parse throws before
     * anything is saved, and the whole update is skipped.
     */
    private void sdkPurchaseTotalEvent(Product tmpProduct) {
        if (tmpProduct != null) {
            try {
                int tmpPayCount = OrderSystem.getPayCount(mContext);
                tmpPayCount += 1;
                SharedPreferencesUtils tmpSp = new SharedPreferencesUtils(mContext,"user");
                float totalMoney = tmpSp.get("sdk_purchase_total",0f);
                float tmpf = new BigDecimal(tmpProduct.getPriceUsd()).floatValue();

                totalMoney = totalMoney + tmpf;
                tmpSp.put("sdk_purchase_total",totalMoney);
                tmpSp.put("sdk_purchase_count",tmpPayCount);
                tmpSp.apply();
                Bundle bundle = tmpProduct.getBaseBundle(ProductSystem.getSkuDetails(tmpProduct.getProductId()));
                bundle.putInt("sdk_purchase_count",tmpPayCount);

                AnalyticsCenter.sendThinkingDataEvent("sdk_purchase_success",bundle);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sdk_purchase_sum",Float.valueOf(totalMoney));
                jsonObject.put("sdk_purchase_count",tmpPayCount);
                AnalyticsCenter.setUserProperties(mContext,jsonObject);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Implementations always get a non-null list, because requestDetail replaces a null result.
     */
    interface DetailCallBack{
        void shoppingDetail(List<SkuDetails> skuDetails, int responseCode, String debugMessage);
    }

    /**
     * The argument is looked up in mPayInfoMap by shop item id, so it only works for products
     * whose flow was launched and whose purchase has not arrived yet. It opens the subscription
     * page for that product with query parameters sku=<product id> and package=<app package>.
     */
    public static void skipGooglePlayDetail(String productId){
        Product tmpProduct = mPayInfoMap.get(productId);
        if (tmpProduct != null){
            String urlPath = GOOGLE_URL + tmpProduct.getProductId() + "&package=" + mContext.getPackageName();
            Uri tmpUr =Uri.parse(urlPath);
            Intent tmpIn = new Intent(Intent.ACTION_VIEW,tmpUr);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(mContext,tmpIn);
        }
    }

    /**
     * Logs a fixed line, ignores a null intent and starts the activity from the given context;
     * here that context is the stored Activity.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Passes the Activity and names straight to OrderSystem.requestOwnOrder.
     */
    public static void requestOwnOrder(Activity activity,String[] names){
        OrderSystem.requestOwnOrder(activity,names);
    }
}
