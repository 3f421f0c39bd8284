// Stand-in for the Play Billing Library (a billing service, not served here): only the members this
// app calls. It answers unpaid: no owned purchases, no history, and a purchase flow ends cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects at once and answers product-details queries for the ids asked. Unpaid: no owned
 * purchases, no history, and each purchase flow ends cancelled. Only test code sets answerPaid,
 * which makes a purchase flow end purchased and the bought product owned.
 */
public class BillingClient {
    public static boolean answerPaid;

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
    }

    private final PurchasesUpdatedListener mListener;
    private final List<Purchase> mOwned = new ArrayList<>();
    private boolean mReady;
    public final List<String> consumedTokens = new ArrayList<>();
    public final List<String> acknowledgedTokens = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Marks the client ready and calls the listener before returning, unlike the library, which
     * binds to the Play service and reports setup later.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(ok());
    }

    public BillingResult isFeatureSupported(String feature) {
        return "subscriptions".equals(feature) ? ok() : new BillingResult(-2, "feature not supported");
    }

    /**
     * Answers details for every id asked, even ids no store knows, where the library leaves
     * unknown ids out of the list.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        listener.onProductDetailsResponse(ok(), details);
    }

    /** Shows no screen: the flow ends at once, cancelled (purchased with answerPaid). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productDetailsParamsList == null || params.productDetailsParamsList.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "no product");
        }
        if (!answerPaid) {
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null);
            return ok();
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        long time = System.currentTimeMillis();
        String json = "{\"orderId\":\"GPA." + time + "\",\"productId\":\"" + details.getProductId()
                + "\",\"purchaseTime\":" + time + ",\"purchaseState\":0,\"purchaseToken\":\"token-" + time + "\"}";
        try {
            Purchase purchase = new Purchase(json, "signature-" + time);
            mOwned.add(purchase);
            mListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        } catch (Exception e) {
            return new BillingResult(BillingResponseCode.ERROR, e.getMessage());
        }
        return ok();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : mOwned) {
            if (!consumedTokens.contains(purchase.getPurchaseToken())) {
                owned.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(ok(), owned);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : mOwned) {
            records.add(new PurchaseHistoryRecord(purchase));
        }
        listener.onPurchaseHistoryResponse(ok(), records);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledgedTokens.add(params.purchaseToken);
        listener.onAcknowledgePurchaseResponse(ok());
    }

    /**
     * Records the token and answers OK for any token, owned or not, where the library answers an
     * error for a purchase it does not own.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        consumedTokens.add(params.purchaseToken);
        listener.onConsumeResponse(ok(), params.purchaseToken);
    }
}
