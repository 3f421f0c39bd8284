/*
 * Bridges a Unity game to Google Play billing through a single GooglePayClient. payInit creates
 * that client once and registers this object as its listener. Unity-facing calls (GetIapPrice,
 * BuySomething, DoOrder, GetOwnedProducts) forward to the client, and the two queries run on new
 * background threads. Results come back through the IBillingClientListener callbacks, which
 * serialise them with fastjson and send them to Unity by message name. Most forwarding methods use
 * the client directly, so payInit must run before them.
 */
package lansavan.cd.sdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.caltanix.sdk.payment.googleiab.GooglePlayIAPData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.pay.listener.IBillingClientListener;
import lansavan.cd.sdk.pay.result.OwnedPurchaseResult;
import lansavan.cd.sdk.pay.result.SkuPurchaseResult;
import lansavan.cd.sdk.pay.result.SkuQueryResult;
import lansavan.cd.sdk.tools.Tools;

public class PayCenter implements IBillingClientListener {

    private GooglePayClient mGooglePayClient;

    /**
     * init pay.
     */
    public void payInit(Activity activity) {
        // Only the first call builds the client; later calls keep the existing client and its
        // listener, and the application context is passed rather than the activity.
        if (mGooglePayClient == null) {
            mGooglePayClient = new GooglePayClient();
            mGooglePayClient.initClient(activity.getApplicationContext(), this);
        }
    }

    /**
     * Query the details of the given products on a background thread.
     * Products with consumable "2" are subscriptions.
     */
    public void GetIapPrice(String jsonStr) {
        // Splits product IDs by the consumable flag: "2" goes to subscriptions, any other value to
        // the one-time list, and entries missing productId or consumable are dropped. Example:
        // [{productId:a,consumable:1},{productId:b,consumable:2},{productId:c}] gives consumeList
        // [a] and subscriptionList [b].
        List<String> consumeList = new ArrayList<>();
        List<String> subscriptionList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("productId")) {
                    String productId = jsonObject.getString("productId");
                    if (jsonObject.has("consumable")) {
                        String consumable = jsonObject.getString("consumable");
                        if (consumable.equals("2")) {
                            subscriptionList.add(productId);
                        } else {
                            consumeList.add(productId);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, with whatever IDs were collected before the error,
        // possibly none. The answer arrives later through onQuerySkuDetail, not as a return value
        // here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mGooglePayClient.querySkuDetail(consumeList, subscriptionList);
            }
        }).start();
    }

    /**
     * DoOrder(string orderId)
     */
    public void DoOrder(String orderId) {
        LogCenter.eTest("UnityPay-->", "do order");
        mGooglePayClient.consumeRewarded(orderId);
    }

    /**
     * BuySomething(string itemId)
     */
    public void BuySomething(String itemId, Activity activity) {
        mGooglePayClient.purchase(itemId, activity);
    }

    public void triggerReward(){
        if(mGooglePayClient != null){
            // Null-guarded, so calling this before payInit does nothing; triggerRewardLogic
            // receives null.
            mGooglePayClient.triggerRewardLogic(null);
        }
    }

    /**
     * subscription
     */
    public void GetOwnedProducts(Activity activity) {
        if (mGooglePayClient != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mGooglePayClient.getOwnedSubs();
                }
            }).start();
        }
    }

    /**
     * Returns the JSON from the most recent onQuerySkuDetail, or an empty string before any query
     * has answered.
     */
    public String getBuffer() {
        return SkuInfoBuffer;
    }

    private String SkuInfoBuffer = "";

    public void onDestroy() {
    }

    @Override
    public void onQuerySkuDetail(SkuQueryResult skuQueryResult) {
        // Caches the serialised list before sending, so getBuffer returns the same JSON that Unity
        // received in OnIapPrice.
        SkuInfoBuffer = JSON.toJSONString(skuQueryResult.SkuDetailList);
        SDKManager.getInstance().send2Unity("OnIapPrice", SkuInfoBuffer);
        if (Tools.isApkInDebug()){
            LogCenter.eTest("UnityPay-->", "skuInfo = " + SkuInfoBuffer);
        }
    }

    @Override
    public void onQueryOwnedPurchase(OwnedPurchaseResult ownedPurchaseResult) {
        try {
            List<Purchase> vipPurchaseList = ownedPurchaseResult.PurchasedSubsList;
            // Sends the literal "empty" when there are no subscriptions. Otherwise it sends the
            // first product ID of the first owned purchase; further purchases or products are not
            // reported.
            if ((vipPurchaseList == null) || (vipPurchaseList.size() == 0)) {
                SDKManager.getInstance().send2Unity("OnQuerySubsProductsFinish", "empty");
                LogCenter.eTest("UnityPay-->", "no subs info");
            } else {
                LogCenter.eTest("UnityPay-->", "welcome, vip");
                String productId = ownedPurchaseResult.PurchasedSubsList.get(0).getProducts().get(0);
                SDKManager.getInstance().send2Unity("OnQuerySubsProductsFinish", productId);
            }
        } catch (Exception e) {
            // An exception before the send, such as a purchase with an empty product list, is only
            // printed and Unity gets no message for that query.
            e.printStackTrace();
        }

        // Debug builds log every owned subscription; the null check is needed because this runs
        // outside the try block.
        if (Tools.isApkInDebug() && ownedPurchaseResult.PurchasedSubsList != null){
            for (Purchase p : ownedPurchaseResult.PurchasedSubsList) {
                LogCenter.eTest("UnityPay-->", "owned = " + JSON.toJSONString(p));
            }
        }
    }

    @Override
    public void onPurchaseSku(SkuPurchaseResult skuPurchaseResult,String orderId) {
        if (skuPurchaseResult.State == SkuPurchaseResult.PurchaseState.Success) {
            LogCenter.eTest("UnityPay-->", "get purchase = " + JSON.toJSONString(skuPurchaseResult.PurchaseInfo));

            // Pay info is reported only when both the original JSON and the signature are
            // non-empty. PaySuc is still sent to Unity in either case, and also when reporting
            // throws.
            String info = skuPurchaseResult.PurchaseInfo.getOriginalJson();
            String sign = skuPurchaseResult.PurchaseInfo.getSignature();
            if (!TextUtils.isEmpty(info) && !TextUtils.isEmpty(sign)) {
                try {
                    String productId = skuPurchaseResult.PurchaseInfo.getProducts().get(0);
                    // If getSkuDetail returns null, the toString on the next line throws and the
                    // catch below skips the report.
                    ProductDetails skuDetails = mGooglePayClient.getSkuDetail(productId);
                    LogCenter.eTest(String.format("=== %s", skuDetails.toString()));

                    GooglePlayIAPData iapData = new GooglePlayIAPData();
                    iapData.purchaseInfo = info;
                    iapData.signature = sign;
                    if (skuDetails.getOneTimePurchaseOfferDetails() != null) {
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetails.getOneTimePurchaseOfferDetails();
                        // Play prices are in micros, so 1990000 micros becomes 1.99 and is stored
                        // as the string "1.99" along with the offer's currency code.
                        double price = oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000D;
                        iapData.amount = String.valueOf(price);
                        iapData.currencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                    } else if (skuDetails.getSubscriptionOfferDetails() != null) {
                        ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails().get(0);
                        ProductDetails.PricingPhase phase = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0);
                        double price = phase.getPriceAmountMicros() / 1000000D;
                        iapData.amount = String.valueOf(price);
                        iapData.currencyCode = phase.getPriceCurrencyCode();
                    }

                    SDKManager.getInstance().getCaltaNixCenter().sendPayInfo(iapData);
                } catch (Exception e) {
                    LogCenter.e(e.getMessage());
                }
            }

            SDKManager.getInstance().send2Unity("PaySuc", skuPurchaseResult.PurchaseInfo.getOriginalJson());
        } else if (skuPurchaseResult.State == SkuPurchaseResult.PurchaseState.Failed_Canceled) {
            SDKManager.getInstance().send2Unity("PayCanceled");
        } else {
            SDKManager.getInstance().send2Unity("PayFailed", "error");
        }
    }
}
