/*
 * Wraps the list of owned subscription purchases returned by a query.
 */
package lansavan.cd.sdk.pay.result;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class OwnedPurchaseResult {
    public List<Purchase> PurchasedSubsList;
}
