/*
 * Outcome of one purchase attempt: Success or a failure reason, plus the Play Billing Purchase
 * involved.
 */
package lansavan.cd.sdk.pay.result;

import com.android.billingclient.api.Purchase;

public class SkuPurchaseResult {
    public enum PurchaseState {
        Success,
        Failed_Canceled,
        Failed_ClientNotValid,
        Failed_SkuDetailIsNull,
        Failed_SDKError,
        Failed_Others
    }

    public PurchaseState State;
    public Purchase PurchaseInfo;
}
