/*
 * Receives three billing outcomes: product detail queries, owned purchase queries, and purchase
 * attempts together with their order id.
 */
package lansavan.cd.sdk.pay.listener;

import lansavan.cd.sdk.pay.result.OwnedPurchaseResult;
import lansavan.cd.sdk.pay.result.SkuPurchaseResult;
import lansavan.cd.sdk.pay.result.SkuQueryResult;

public interface IBillingClientListener {
    void onQuerySkuDetail(SkuQueryResult skuQueryResult);

    void onQueryOwnedPurchase(OwnedPurchaseResult ownedPurchaseResult);

    void onPurchaseSku(SkuPurchaseResult skuPurchaseResult, String orderId);
}
