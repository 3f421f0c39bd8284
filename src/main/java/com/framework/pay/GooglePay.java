/*
 * Wraps the Google Play Billing client behind static entry points. initPaySDK connects the client
 * and starts a timer, requestGoogleProducts loads in-app and then subscription details in
 * sequence, and payForProductWithId checks readiness and network before launching the billing
 * flow. purchasesListener then turns each completed purchase into a success, pending, cancel or
 * failure callback on the registered OnPayListener. State lives in static flags shared by the
 * connection listener, the timer callback and the request methods, plus one lazily built singleton
 * holding the BillingClient. initPaySDK must run with an Activity first, because mContext is cast
 * to Activity for the UI thread and the billing flow, and destroy resets the singleton so a later
 * init rebuilds everything.
 */
package com.framework.pay;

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
import com.android.billingclient.api.BillingClient.BillingResponseCode;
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
import com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper;
import com.google.vending.b;
import com.google.vending.c;
import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.NetWorkHelper;
import com.plugins.lib.base.NetWorkListener;
import com.plugins.lib.base.OnCallBackListener;
import com.plugins.lib.base.SharedPreferencesUtils;
import com.plugins.lib.base.TimerTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {

    /**
     * Set only by initPaySDK and cleared by destroy; many methods return early while it is null,
     * and launchPurchase and launchBillingFlow2 cast it back to Activity.
     */
    private static Context mContext = null;
    /**
     * Built lazily by getBillingClient with purchasesListener attached; destroy ends the
     * connection and nulls it, so the next access builds a fresh client.
     */
    private BillingClient billingClient;
    private static GooglePay instance;
    /**
     * Launched purchases not yet reported, keyed by shop item id. An entry is added when
     * launchBillingFlow returns OK and removed in purchasesListener once the matching store
     * product id comes back, so it links store ids back to app products. Created lazily in
     * payForProductWithId.
     */
    private static Map<String, Product> productMap;

    /**
     * True only after a successful setup followed by an OK isFeatureSupported(SUBSCRIPTIONS)
     * check; reset to false on each new connection attempt, so launchPurchase rejects subscription
     * products until setup finishes.
     */
    private boolean subsSupported = false;
    private OnPayListener payListener = null;
    /**
     * True from connectBilling until the service disconnects; only the first disconnect after a
     * start can set reconnecting.
     */
    private static boolean initInProgress;
    /**
     * Makes onBillingSetupFinished log the result and probe subscription support once per
     * connection attempt.
     */
    private static boolean initPending;
    /**
     * While true, the timer counts ticks and calls connectBilling after more than 10 of them;
     * connectBilling and any setup result clear it.
     */
    private static boolean reconnecting;
    /**
     * Set when products were requested before the client was ready, so that setup completion runs
     * requestPendingProducts.
     */
    private static boolean needRequestAfterConnect;
    /**
     * Blocks overlapping product requests; cleared by the subscription detail callback, or by the
     * timer after MAX_REQUEST_WAIT ticks.
     */
    private static boolean requestingProducts;
    private static int unusedCode = 3;
    private static int reconnectCount;
    private static int requestRetryCount;

    /**
     * Codes passed to notifyPayResult. 0 and RESTORE_CODE go to onPaySuccess and CANCEL_CODE to
     * onPayCancel. Everything else goes to onPayFailed, including PENDING_CODE and raw billing
     * response codes.
     */
    private static int ERROR_CODE = -1;
    private static int RESTORE_CODE = 1;
    private static int CANCEL_CODE = -2;
    private static int PENDING_CODE = -3;
    private static int PAY_SUCCESS_CODE = 0;
    /**
     * Timer ticks a product request may stay open; because the timer tests greater-than, the
     * fallback fires on the 36th tick.
     */
    private static int MAX_REQUEST_WAIT = 35;
    /**
     * Blocks a second requestServerData call until the first succeeds or fails.
     */
    private static boolean serverRequesting;
    public static boolean cnServer;

    /**
     * Reacts to the end of each startConnection attempt; clearing billingConnecting lets
     * connectBilling try again later.
     */
    private BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            billingConnecting = false;
            // Only the first callback per attempt logs the result. Clearing reconnecting here
            // stops the timer from retrying after any setup result, failed ones included.
            if (initPending){
                initPending = false;
                reconnecting = false;
                if (billingResult.getResponseCode() == BillingResponseCode.OK){
                    sendPayEvent("init_google","success");
                    subsSupported = false;
                    // isFeatureSupported can throw; any exception leaves subsSupported false.
                    try {
                        BillingResult result = getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                        if (result.getResponseCode() == BillingResponseCode.OK){
                            subsSupported = true;
                        }
                    } catch (Exception ignored){
                    }
                }else {
                    sendPayEvent("init_google","failed:"+billingResult.getResponseCode());
                }
            }
            // Runs whether setup succeeded or not, so a deferred product request still proceeds
            // and its detail callbacks log the failure code.
            if (needRequestAfterConnect) {
                needRequestAfterConnect = false;
                sendPayEvent("request_google","2.2");
                requestPendingProducts();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            billingConnecting = false;
            if (initInProgress){
                initInProgress = false;
                if(!reconnecting && GooglePay.mContext!=null) {
                    reconnecting = true;
                }
                sendPayEvent("init_google","disconnected");
            }
        }
    };

    /**
     * Entry used after a deferred connection completes; it does the same as requestGoogleSkus.
     */
    static void requestPendingProducts() {
        requestGoogleSkus();
    }

    /**
     * Lazy singleton without synchronization, so callers are expected on one thread. destroy nulls
     * instance, and the next call creates one with default fields.
     */
    private static GooglePay getInstance() {
        if (instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    /**
     * A null Activity leaves everything untouched. Order matters: mContext must be set before
     * c.init and before connectBilling builds the BillingClient with it. The timer is started so
     * that reconnects and request timeouts have a clock.
     */
    public static void initPaySDK(Activity context) {
        if (context==null) return;
        GooglePay.getInstance();
        GooglePay.mContext = context;
        c.init(mContext);
        TimerTools.startTimer(GooglePay.timerListener);
        GooglePay.getInstance().connectBilling();
        b.init(mContext);
        b.a(mContext);
    }

    public static void setPayListener(OnPayListener listener) {
        GooglePay.getInstance().payListener = listener;
    }

    public static OnPayListener getPayListener() {
        return GooglePay.getInstance().payListener;
    }

    /**
     * Clears flags and the listener, ends the billing connection and drops pending products and
     * the singleton. Exceptions from endConnection are swallowed so the remaining teardown still
     * runs.
     */
    public static void destroy() {
        billingConnecting = false;
        GooglePay.mContext = null;
        needRequestAfterConnect = false;
        try {
            if (GooglePay.getInstance().billingClient != null) {
                GooglePay.getInstance().billingClient.endConnection();
            }
        }catch (Exception ignored){ }
        if(GooglePay.productMap!=null) {
            GooglePay.productMap.clear();
        }
        GooglePay.productMap = null;
        GooglePay.getInstance().billingClient = null;
        GooglePay.getInstance().payListener = null;
        GooglePay.instance = null;
        c.destroy();
    }

    public static String getServerData() {
        return c.a_6();
    }

    public static void useCnServer(){
        cnServer = true;
    }

    public static boolean supportSubs() {
        return GooglePay.getInstance().subsSupported;
    }

    /**
     * If c.a finds no product for the shop item id, the listener gets onPayFailed("no get
     * product") and nothing is launched. Otherwise the scene is stored on the product and a submit
     * analytics event carrying the stored purchase count is sent. launchPurchase then continues on
     * the UI thread.
     */
    public static void payForProductWithId(String shopItemId, String scene) throws JSONException {
        if (shopItemId == null || GooglePay.mContext == null)
            return;
        sendPayEvent("step","1");
        // launchBillingFlow2 writes into productMap, so the map must exist before the flow starts.
        if (productMap == null) {
            productMap = new HashMap<>();
        }
        Product product = c.a(shopItemId);
        if (product == null){
            GooglePay.getInstance().notifyPayResult(ERROR_CODE,"no get product");
            return;
        }
        sendPayEvent("step","2");
        product.setScene(scene);
        Bundle bud = product.getBaseBundle(c.a_7(product.getProductId()));
        bud.putInt("sdk_purchase_count",b.a_8(mContext));
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_submit", bud);
        GooglePay.getInstance().launchPurchase(product);
    }

    /**
     * Returns false before initPaySDK or after destroy; otherwise the answer comes from b.inspect.
     */
    public static boolean inspect(String data) {
        if (GooglePay.mContext == null)
            return false;
        return b.inspect(data);
    }

    /**
     * Subscriptions come first, then in-app items, each as original JSON possibly rewritten by
     * toOriginalJsonList. Only PURCHASED entries appear, and the list is empty while mContext is
     * null.
     */
    public static ArrayList<String> getOwnedProducts() {
        ArrayList<String> strLits = new ArrayList<>();
        strLits.addAll(GooglePay.getInstance().toOriginalJsonList(GooglePay.getInstance().queryPurchases2(true)));
        strLits.addAll(GooglePay.getInstance().toOriginalJsonList(GooglePay.getInstance().queryPurchases2(false)));
        return strLits;
    }


    /**
     * Do not use
     */
    @Deprecated
    public static void querySubsProducts(ArrayList<String> purchaseData) {
        // The raw Purchase list is passed straight to the listener; nothing happens if no listener
        // is set.
        ArrayList purchases = new ArrayList<>();
        if (GooglePay.getInstance().payListener != null) {
            List<Purchase> purchases1 = GooglePay.getInstance().queryPurchases2(true);
            if (purchases1 != null) {
                purchases.addAll(purchases1);
            }
            GooglePay.getInstance().payListener.onQuerySubsProducts(purchases);
        }
    }

    /**
     * Each event is a one-key JSON object sent under "p_event". Any exception is swallowed so
     * analytics cannot interrupt the calling payment path.
     */
    public static void sendPayEvent(String key, String v){
        try {
            JSONObject jb = new JSONObject();
            jb.put(key,v);
            AnalyticsControl.sendEvent("p_event",jb.toString());
        }catch (Exception ignored){}
    }

    /**
     * True between startConnection and either state callback; stops connectBilling from starting a
     * second connection while one is pending.
     */
    private static boolean billingConnecting;

    /**
     * A call made while requestingProducts is set is dropped without any callback. The products go
     * to c.b and isLocalize is stored in c.d before querying. Example: a first call while the
     * client is not ready logs 1 then 2.1 and connects; setup then logs 2.2 and runs
     * requestGoogleSkus.
     */
    public static void requestGoogleProducts(List<Product> products, String isLocalize) {
        if(requestingProducts) return;
        requestingProducts = true;
        sendPayEvent("request_google","1");
        c.b(products);
        c.d = isLocalize;
        if (GooglePay.getInstance().getBillingClient().isReady()) {
            sendPayEvent("request_google","2");
            requestGoogleSkus();
        }else {
            sendPayEvent("request_google","2.1");
            needRequestAfterConnect = true;
            GooglePay.getInstance().connectBilling();
        }
    }

    /**
     * Restores owned purchases first. It then queries in-app details and, inside that callback,
     * subscription details, so the two queries never overlap. Both results go to c.a. The list
     * handed to onRequestProducts is built from c.c_3 after both queries, and the flags are reset
     * so a new request can start. Non-zero codes are only logged; the listener still fires.
     */
    private static void requestGoogleSkus() {
        GooglePay.getInstance().restorePurchases();
        sendPayEvent("request_google","3");
        GooglePay.getInstance().querySkuDetails(c.a(), BillingClient.SkuType.INAPP, new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsResult(List<SkuDetails> iL, int code, String err) {
                c.a(iL);
                sendPayEvent("request_google","4");
                if(code!=0){
                    sendPayEvent("request_google","4.1:"+code);
                }
                GooglePay.getInstance().querySkuDetails(c.b(), BillingClient.SkuType.SUBS, new SkuDetailsCallback() {
                    @Override
                    public void onSkuDetailsResult(List<SkuDetails> iL, int code, String err) {
                        sendPayEvent("request_google","5");
                        if(code!=0){
                            sendPayEvent("request_google","5.1:"+code);
                        }
                        c.a(iL);
                        ArrayList<String> data = new ArrayList<>();
                        for (SkuDetails skuDetails : c.c_3.values()) {
                            data.add(skuDetails.getOriginalJson());
                        }
                        sendPayEvent("request_google","6");
                        requestingProducts = false;
                        requestRetryCount = 0;
                        if (GooglePay.getInstance().payListener != null) {
                            GooglePay.getInstance().payListener.onRequestProducts(data);
                        }
                    }
                });
            }
        });
    }

    public static String getGoogleLocalData(){
        return c.getGoogleLocalData();
    }


    /**
     * Does nothing if the client is ready or a connection is already pending. Otherwise it resets
     * subscription support and arms initPending and initInProgress, so the state listener handles
     * this attempt exactly once.
     */
    private void connectBilling() {
        if (!getBillingClient().isReady() && !billingConnecting) {
            subsSupported = false;
            billingConnecting = true;
            sendPayEvent("init_google","start");
            initPending = true;
            initInProgress = true;
            reconnecting = false;
            getBillingClient().startConnection(billingStateListener);
        }
    }

    /**
     * A null detail list becomes an empty list so callbacks can iterate without checks; the
     * response code and debug message are forwarded unchanged.
     */
    private void querySkuDetails(final List<String> skuIdList, final String skuType, final SkuDetailsCallback callback) {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuIdList).setType(skuType);
        getBillingClient().querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                List<SkuDetails> skuDetails = skuDetailsList==null?new ArrayList<SkuDetails>():skuDetailsList;
                callback.onSkuDetailsResult(skuDetails,billingResult.getResponseCode(),billingResult.getDebugMessage());
            }
        });
    }

    /**
     * The checks run on the UI thread because launchBillingFlow needs the Activity. Failures are
     * reported in this order: not connected (which also starts a reconnect, so a later retry may
     * succeed), subscription unsupported, then no ConnectivityManager or no available active
     * network.
     */
    private void launchPurchase(final Product product) {
        sendPayEvent("step","3");
        ((Activity)GooglePay.mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingClient billingClient = getBillingClient();
                if (!billingClient.isReady()) {
                    GooglePay.this.connectBilling();
                    GooglePay.this.notifyPayResult(ERROR_CODE,"not connect pay");
                    return;
                }
                sendPayEvent("step","4");
                if (product.isSubProduct() && !subsSupported) {
                    GooglePay.this.notifyPayResult(ERROR_CODE,"not support Sub");
                    return;
                }
                ConnectivityManager connectivityManager = ((ConnectivityManager) GooglePay.mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
                if (connectivityManager == null){
                    GooglePay.this.notifyPayResult(ERROR_CODE,"no network");
                    return;
                }
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if(networkInfo == null || !networkInfo.isAvailable()){
                    GooglePay.this.notifyPayResult(ERROR_CODE,"no network");
                    return;
                }
                sendPayEvent("step","5");
                queryDetailsAndPurchase(product);
            }
        });
    }

    /**
     * Uses SkuDetails from c.a_7 when present. Otherwise it fetches just this one id with the type
     * matching the product, caches the result through c.a and uses only the first returned entry.
     * An exception during the lookup reports "pay failed".
     */
    private void queryDetailsAndPurchase(final Product product){
        try{
            SkuDetails d = c.a_7(product.getProductId());
            if(d==null){
                List<String> purchaseIDs = new ArrayList<>();
                purchaseIDs.add(product.getProductId());
                querySkuDetails(purchaseIDs, product.isSubProduct() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP, new SkuDetailsCallback() {
                    @Override
                    public void onSkuDetailsResult(List<SkuDetails> iL, int code, String err) {
                        if (code == BillingResponseCode.OK) {
                            if (iL != null && iL.size() > 0) {
                                c.a(iL);
                                GooglePay.this.launchBillingFlow2(product, iL.get(0));
                            } else {
                                GooglePay.this.notifyPayResult(ERROR_CODE,"no get googleSkuDetails");
                            }
                        } else {
                            GooglePay.this.notifyPayResult(ERROR_CODE,code+":no get googleSkuDetails");
                        }
                    }
                });
            }else{
                launchBillingFlow2(product, d);
            }
        }catch (Exception e){
            notifyPayResult(ERROR_CODE,"pay failed");
        }
    }

    /**
     * An OK launch only means the purchase screen opened; the final result arrives in
     * purchasesListener, which finds the product through productMap. For other codes,
     * USER_CANCELED becomes CANCEL_CODE and the rest pass the raw billing code, which
     * notifyPayResult treats as a failure. Codes missing from the switch get an empty message.
     */
    private void launchBillingFlow2(Product product, SkuDetails skuDetails) {
        sendPayEvent("step","6");
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        int responseCode = getBillingClient().launchBillingFlow((Activity) mContext, purchaseParams).getResponseCode();
        sendPayEvent("step","7");
        if(responseCode == BillingResponseCode.OK){
            productMap.put(product.getShopItemId(), product);
        }else {
            String error = "";
            switch (responseCode) {
                case BillingResponseCode.USER_CANCELED:
                    error = "User pressed back or canceled a dialog";
                    break;
                case BillingResponseCode.SERVICE_UNAVAILABLE:
                    error = "Network connection is down";
                    break;
                case BillingResponseCode.BILLING_UNAVAILABLE:
                    error = "Billing API version is not supported for the type requested";
                    break;
                case BillingResponseCode.ITEM_UNAVAILABLE:
                    error = "Requested product is not available for purchase";
                    break;
                case BillingResponseCode.DEVELOPER_ERROR:
                    error = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                    break;
                case BillingResponseCode.ERROR:
                    error = "Fatal error during the API action";
                    break;
                case BillingResponseCode.ITEM_ALREADY_OWNED:
                    error = "Failure to purchase since item is already owned";
                    break;
            }
            if (responseCode == BillingResponseCode.USER_CANCELED) {
                notifyPayResult(CANCEL_CODE,error);
            } else {
                notifyPayResult(responseCode,error);
            }
        }
    }

    /**
     * Parses stored or store purchase JSON. The product comes from the shopItemId inside
     * developerPayload when present, otherwise from c.b_4 by store product id. A parse failure or
     * a missing product returns silently.
     */
    public static void consumePurchase(String purchaseData) {
        String token;
        String orderTime;
        boolean isSubs;
        int state;
        try {
            JSONObject jb = new JSONObject(purchaseData);
            token = jb.getString("purchaseToken");
            orderTime = jb.getString("purchaseTime");
            state = jb.getInt("purchaseState");
            String adjustId = jb.getString("productId");
            Product product;
            if (jb.has("developerPayload")) {
                String jbStr = jb.getString("developerPayload");
                JSONObject object = new JSONObject(jbStr);
                product = c.a(object.getString("shopItemId"));
            }else {
                product = c.b_4(adjustId);
            }
            // Non-consumable products are acknowledged and the rest consumed. purchaseState 4 maps
            // to state 2, which consumeOrAcknowledge ignores; any other value maps to 1. Example:
            // purchaseState 0 gives 1, so the token is processed.
            isSubs = !(product.isConsumable());
            state = state==4? 2 : 1;
        }catch (Exception e){
            return;
        }
        GooglePay.getInstance().consumeOrAcknowledge(token,state,isSubs);
        // Runs right after the asynchronous call is dispatched, not after it completes.
        b.a(mContext,orderTime,isSubs);
    }

    /**
     * Acts only when state is 1. On an OK response the token is passed to b.a_7; for consumption
     * the token comes from the callback argument. Non-OK responses are dropped without a callback.
     */
    void consumeOrAcknowledge(final String token,int state,boolean isSubs){
        if(1 == state) {
            if(isSubs) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();
                getBillingClient().acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode()==BillingResponseCode.OK) {
                                    b.a_7(token);
                                }
                            }
                        });
            }else {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
                getBillingClient().consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String s) {
                        if (result.getResponseCode()==BillingResponseCode.OK) {
                            b.a_7(s);
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing without a listener, not even analytics. Success and restore both call
     * onPaySuccess with the purchase data and differ only in the logged event value.
     */
    private void notifyPayResult(int payCode,String msg){
        if (payListener != null) {
            if (payCode == PAY_SUCCESS_CODE || payCode==RESTORE_CODE) {
                payListener.onPaySuccess(msg);
                if(payCode == PAY_SUCCESS_CODE){
                    sendPayEvent("success","success");
                }else {
                    sendPayEvent("success","success_re");
                }
            }else {
                // Only a null message is replaced; an empty one from launchBillingFlow2 is logged
                // and passed on as is.
                if (msg == null){
                    msg = "unknown error";
                }
                sendPayEvent("error",msg);
                if (payCode == CANCEL_CODE) {
                    payListener.onPayCancel();
                }else {
                    payListener.onPayFailed(msg);
                }
            }
        }
    }

    /**
     * Reads the client's synchronous queryPurchases result for one type and keeps only PURCHASED
     * entries, so pending purchases are never restored. Returns an empty list before init or after
     * destroy.
     */
    private List<Purchase> queryPurchases2(boolean isSubs) {
        List<Purchase> purchasesList = new ArrayList<>();
        GooglePay.getInstance();
        if (GooglePay.mContext == null)
            return purchasesList;
        Purchase.PurchasesResult purchasesResult = getBillingClient().queryPurchases(isSubs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
        List<Purchase> list = purchasesResult.getPurchasesList();
        if (list != null){
            for (int i = 0; i < list.size(); i++) {
                Purchase purchase = list.get(i);
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchasesList.add(purchase);
                }
            }
        }
        return purchasesList;
    }

    /**
     * Combines subscription and in-app purchases. JSON containing "acknowledged" is replaced by a
     * stored order looked up by purchase time through b.a, or is rebuilt from the matching app
     * product. When b.a_6 returns false it is reported as a restore; otherwise an unacknowledged
     * purchase goes to consumePurchase. JSON without that key may be consumed, and a stored order
     * with status 0 is reported.
     */
    private void restorePurchases() {
        List<Purchase> purchases = queryPurchases2(true);
        if (purchases == null) {
            purchases = new ArrayList<>();
        }
        List<Purchase> purchases2 = queryPurchases2(false);
        if (purchases2 != null) {
            purchases.addAll(purchases2);
        }
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            String data = purchase.getOriginalJson();
            if (data.contains("acknowledged")){
                com.google.vending.a_2 orderEntity = b.a(purchase.getPurchaseTime());
                if (orderEntity == null) {
                    String sku = purchase.getSku();
                    // Linear scan of c.b for the app product whose store id equals the sku; the
                    // first match wins.
                    for (String appProductId : c.b.keySet()) {
                        Product product = c.b.get(appProductId);
                        if (sku.equals(product.getProductId())) {
                            data = b.a(product,data,c.a_7(sku));
                            break;
                        }
                    }
                } else {
                    data = orderEntity.a.toString();
                }
                if (!b.a_6(data)) {
                    notifyPayResult(RESTORE_CODE,data);
                } else if (!purchase.isAcknowledged()) {
                    consumePurchase(data);
                }
            }else {
                // Here the raw store JSON is checked and consumed, unlike the branch above, which
                // works on rebuilt data.
                if (b.a_6(purchase.getOriginalJson())) {
                    try {
                        consumePurchase(purchase.getOriginalJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                com.google.vending.a_2 orderEntity = b.a(purchase.getPurchaseTime());
                if (orderEntity.status == 0) {
                    notifyPayResult(RESTORE_CODE,orderEntity.a.toString());
                }
            }
        }
    }

    /**
     * Runs on each TimerTools tick and does two independent jobs. It ends a product request open
     * longer than MAX_REQUEST_WAIT ticks by delivering whatever details c.c_3 holds. While
     * reconnecting, it calls connectBilling every 11th tick. Example: reconnecting set before tick
     * 1 gives a count of 11 at tick 11, which resets to 0 and reconnects.
     */
    private static OnCallBackListener timerListener = new OnCallBackListener() {
        @Override
        public void onCallBack(String timeStamp) {
            if(requestingProducts){
                requestRetryCount++;
                if(requestRetryCount>MAX_REQUEST_WAIT){
                    GooglePay.sendPayEvent("request_google","6.1");
                    requestingProducts = false;
                    requestRetryCount = 0;
                    if (GooglePay.getInstance().payListener != null) {
                        ArrayList<String> data = new ArrayList<>();
                        for (SkuDetails skuDetails : c.c_3.values()) {
                            data.add(skuDetails.getOriginalJson());
                        }
                        GooglePay.getInstance().payListener.onRequestProducts(data);
                    }
                }
            }
            if(reconnecting){
                GooglePay.reconnectCount++;
                if(GooglePay.reconnectCount>10){
                    GooglePay.reconnectCount = 0;
                    GooglePay.getInstance().connectBilling();
                }
            }else {
                // Resetting whenever not reconnecting makes each reconnect phase count from zero.
                GooglePay.reconnectCount = 0;
            }
        }
    };

    /**
     * Allows one request at a time. The endpoint is chosen by cnServer and passed through
     * NetWorkHelper.log1 before the POST with _cloudApiVersion 4. On success the body goes to c.b
     * and the listener. On failure c.g runs and the listener gets getServerData() plus the error
     * body. The flag is cleared in both callbacks.
     */
    public static void requestServerData(){
        if (serverRequesting) return;
        serverRequesting = true;
        GooglePay.sendPayEvent("request_server","start");
        JSONObject params = new JSONObject();
        try {
            params.put("_cloudApiVersion",4);
        }catch (Exception e){
        }
        String serverUrl = cnServer?"9UkETo2qSln1cUDjdCDbKhUQPRp9Cew0qEJBVYpdWucqC6cblhzMXJ+vHnt2Cud0":"GnIK+FLFNHVeoxQGdUoHx0vtVMqTos8qaOijQ1zHp8XUDXM1Or0i1CNodfI=";
        String name = NetWorkHelper.log1(serverUrl);
        NetWorkHelper.makeHttpPostRequest(mContext, name, params, new NetWorkListener() {
            @Override
            public void onRequestSuccess(String data) {
                serverRequesting = false;
                GooglePay.sendPayEvent("request_server","success");
                c.b(data);
                if (GooglePay.getInstance().payListener != null) {
                    GooglePay.getInstance().payListener.onSeverConfigDataSuccess(data);
                }
            }

            @Override
            public void onRequestFailed(int code, String data) {
                serverRequesting = false;
                GooglePay.sendPayEvent("request_server","failed");
                c.g();
                String serverData = GooglePay.getServerData();
                if (GooglePay.getInstance().payListener != null) {
                    GooglePay.getInstance().payListener.onSeverConfigDataFailed(serverData,data);
                }
            }
        });
    }


    /**
     * Needs mContext already set. The builder requires enablePendingPurchases, and pending
     * purchases then reach purchasesListener with the PENDING state.
     */
    private BillingClient getBillingClient() {
        if (this.billingClient == null) {
            this.billingClient = BillingClient.newBuilder(mContext).setListener(purchasesListener).enablePendingPurchases().build();
        }
        return this.billingClient;
    }

    /**
     * Receives the final results of launched flows. For each PURCHASED entry the app product is
     * looked up first in productMap and then through c.b_4; its pending entry is removed and the
     * JSON rewritten by b.a with its SkuDetails. Success is reported, analytics recorded and the
     * payment server notified only when b.a(data) returns an order. Collected orders are passed to
     * b.a together after the loop.
     */
    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                ArrayList<com.google.vending.a_2> pushData = new ArrayList<>(1);
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        GooglePay.sendPayEvent("step","8");
                        String data = purchase.getOriginalJson();
                        Product product = null;
                        try {
                            JSONObject jb = new JSONObject(data);
                            String adjustId = jb.getString("productId");
                            // productMap is created in payForProductWithId. A parse or lookup
                            // exception leaves data as the original store JSON.
                            for (String appProductId : GooglePay.productMap.keySet()) {
                                Product product_1 = GooglePay.productMap.get(appProductId);
                                if (adjustId.equals(product_1.getProductId())) {
                                    product = product_1;
                                    break;
                                }
                            }
                            if (product == null) {
                                product = c.b_4(adjustId);
                            }
                            if (product != null) {
                                if (GooglePay.productMap.containsKey(product.getShopItemId())) {
                                    GooglePay.productMap.remove(product.getShopItemId());
                                }
                                SkuDetails skuDetails = c.a_7(product.getProductId());
                                data = b.a(product,data,skuDetails);
                            }
                        }catch (Exception ignored){
                        }
                        com.google.vending.a_2 a = b.a(data);
                        if (a != null) {
                            pushData.add(a);
                            GooglePay.getInstance().notifyPayResult(PAY_SUCCESS_CODE,data);
                            recordPurchaseSuccess(product);
                            boolean isProduct = !product.isSubProduct(); // 1 in-app product, 0 subscription
                            CGGoogleiabHelper.getInstance().paymentServerApi(isProduct?1:0, data);
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        // Pending and unknown states are reported per purchase, so one batch can
                        // produce several listener calls.
                        GooglePay.getInstance().notifyPayResult(PENDING_CODE,"PendingOrderId:"+purchase.getOrderId());
                    } else {
                        GooglePay.getInstance().notifyPayResult(ERROR_CODE,"code:UNSPECIFIED_STATE");
                    }
                }
                if (pushData.size() > 0) {
                    b.a(mContext,pushData);
                }
            }else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                // Cancels go to onPayCancel. Any other non-OK code, and an OK result with a null
                // list, go to onPayFailed with the response code.
                GooglePay.getInstance().notifyPayResult(CANCEL_CODE,"code:"+billingResult.getDebugMessage());
            } else {
                GooglePay.getInstance().notifyPayResult(ERROR_CODE,"pay_code:"+billingResult.getResponseCode());
            }
        }
    };

    /**
     * Rewrites only purchases whose JSON lacks "developerPayload", using the first app product in
     * c.b with the same store id; an exception keeps the original JSON. The output order matches
     * the input.
     */
    public ArrayList<String> toOriginalJsonList(List<Purchase> purchaseList){
        ArrayList<String> list = new ArrayList<>();
        if (purchaseList!=null) {
            for (int i = 0; i < purchaseList.size(); i++) {
                Purchase purchase = purchaseList.get(i);
                String data = purchase.getOriginalJson();
                if(!data.contains("developerPayload")){
                    try {
                        for (String appProductId : c.b.keySet()) {
                            Product product = c.b.get(appProductId);
                            if (purchase.getSku().equals(product.getProductId())) {
                                SkuDetails skuDetail = c.a_7(product.getProductId());
                                data = b.a(product,data,skuDetail);
                                break;
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Increments the purchase count from b.a_8 and adds the USD price to a running total in the
     * "user" preferences. It then sends a success event and user properties carrying both. Any
     * exception skips the whole update. Example: a stored total of 4.99 and a price of 0.99 give
     * about 5.98 as a float, with the count one higher.
     */
    private void recordPurchaseSuccess(Product product){
        if (product != null) {
            try{
                int count = b.a_8(mContext)+1;
                SharedPreferencesUtils prefs = new SharedPreferencesUtils(mContext, "user");
                BigDecimal bigDecimal = new BigDecimal(product.getPriceUsd());
                float total = prefs.get("sdk_purchase_total", 0.0f)+bigDecimal.floatValue();
                prefs.put("sdk_purchase_total",total);
                prefs.put("sdk_purchase_count",count);
                prefs.apply();
                Bundle bud = product.getBaseBundle(c.a_7(product.getProductId()));
                bud.putInt("sdk_purchase_count",count);
                AnalyticsControl.sendThinkingDataEvent("sdk_purchase_success",bud);
                JSONObject object = new JSONObject();
                object.put("sdk_purchase_sum",Float.valueOf(total));
                object.put("sdk_purchase_count",count);
                AnalyticsControl.setUserProperties(mContext,object);
            }catch (Exception e){ }
        }
    }

    /**
     * Looks the id up in productMap, so it must be a shop item id still awaiting its result. It
     * opens the Play subscription page for that product's store id and this package; nothing
     * happens when no entry matches.
     */
    public static void skipGooglePlayDetail(String productId) {
        Product product = GooglePay.productMap.get(productId);
        if(product!=null){
            String detailUrl = "https://play.google.com/store/account/subscriptions?sku=" + product.getProductId() + "&package=" + GooglePay.mContext.getPackageName();
            Uri uri = Uri.parse(detailUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            GooglePay.mContext.startActivity(intent);
        }
    }

    /**
     * Passes the Activity and ids straight to b.requestOwnOrder.
     */
    public static void requestOwnOrder(Activity activity, String[] strArr) {
        b.requestOwnOrder(activity,strArr);
    }

    /**
     * Callers of querySkuDetails get a non-null list plus the raw response code and debug message.
     */
    interface SkuDetailsCallback {
        void onSkuDetailsResult(List<SkuDetails> iL,int code,String err);
    }
}
