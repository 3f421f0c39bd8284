/*
 * Tests the SDK's billing against the billing stub: loading prices, cancelled and failed
 * purchases, paid purchases held back until the game reports its init is finished, orders the game
 * already handled, and the subscriptions page. By default the stub cancels every purchase flow;
 * setting BillingClient.answerPaid before launch makes flows complete and the products owned.
 * Results are read as the messages the SDK sends to the game.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper;
import com.caltanix.sdk.payment.googleiab.GooglePlayIAPData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

public class PayTest extends GameTestBase {
    /**
     * Five entries; the last has no productId and is dropped, so four come back. Entries with
     * consumable "2" come back as subs (index 3), the first as inapp.
     */
    private static final String kProducts = "[{\"productId\":\"tap_color_hint_1\",\"consumable\":\"1\"},"
            + "{\"productId\":\"tap_color_bucket_2\",\"consumable\":\"0\"},"
            + "{\"productId\":\"tap_color_weekly_premium\",\"consumable\":\"2\"},"
            + "{\"productId\":\"tap_color_monthly_premium\",\"consumable\":\"2\"},{\"consumable\":\"1\"}]";

    /**
     * Loading is done once the first OnIapPrice message arrives; the tests that buy call this
     * first so the product ids are known.
     */
    private void loadPrices() throws Exception {
        sdk().GetIapPrice(kProducts, "");
        waitFor(() -> !messages("OnIapPrice").isEmpty());
    }

    @Test
    public void pricesOfBothKindsReachTheGameAndStayForGetProductsInfo() throws Exception {
        launch();
        loadPrices();
        JSONArray products = new JSONArray(messages("OnIapPrice").get(0));
        assertEquals(4, products.length());
        assertEquals("inapp", products.getJSONObject(0).getString("productType"));
        assertEquals("subs", products.getJSONObject(3).getString("productType"));
        // GetProductsInfo answers the very string sent with OnIapPrice.
        assertEquals(messages("OnIapPrice").get(0), sdk().GetProductsInfo());
    }

    @Test
    public void theUnpaidStandInCancelsAndAnUnknownProductFails() throws Exception {
        launch();
        loadPrices();
        sdk().BuySomething("tap_color_hint_1");
        assertEquals(1, messages("PayCanceled").size());
        // An id not among the loaded prices fails with "error" and does not start a flow.
        sdk().BuySomething("no_such_product");
        assertEquals("error", messages("PayFailed").get(0));
        sdk().GetOwnedProducts();
        waitFor(() -> !messages("OnQuerySubsProductsFinish").isEmpty());
        // With nothing owned, the answer is the word "empty".
        assertEquals("empty", messages("OnQuerySubsProductsFinish").get(0));
    }

    @Test
    public void aPaidPurchaseIsReportedAndBufferedUntilTheGameIsReady() throws Exception {
        BillingClient.answerPaid = true;
        launch();
        loadPrices();
        // The helper is a single shared instance whose reports persist across tests, so the new
        // report is read from this starting count.
        int reports = CGGoogleiabHelper.getInstance().reports.size();
        sdk().BuySomething("tap_color_hint_1");
        // A paid purchase is held back until GameInitFinish, and then delivered.
        assertTrue(messages("PaySuc").isEmpty());
        sdk().GameInitFinish("");
        String purchase = messages("PaySuc").get(0);
        assertEquals("tap_color_hint_1", new JSONObject(purchase).getString("productId"));
        GooglePlayIAPData report = CGGoogleiabHelper.getInstance().reports.get(reports);
        // The amount and currency come from the product details the stub answered for this id.
        assertEquals("0.99", report.amount);
        assertEquals("USD", report.currencyCode);
        // Once the game is ready, a purchase is delivered at once.
        sdk().BuySomething("tap_color_bucket_2");
        assertEquals(2, messages("PaySuc").size());
    }

    @Test
    public void anOrderDoneByTheGameIsNotRewardedAgain() throws Exception {
        BillingClient.answerPaid = true;
        launch();
        sdk().GameInitFinish("");
        loadPrices();
        sdk().BuySomething("tap_color_weekly_premium");
        String purchase = messages("PaySuc").get(0);
        // After DoOrder the subscription is still listed as owned, yet PaySuc stays at 1, so it is
        // not rewarded again.
        sdk().DoOrder(purchase);
        sdk().GetOwnedProducts();
        waitFor(() -> messages("OnQuerySubsProductsFinish").size() > 0);
        assertEquals("tap_color_weekly_premium", messages("OnQuerySubsProductsFinish").get(0));
        assertEquals(1, messages("PaySuc").size());
    }

    @Test
    public void theSubscriptionsPageOpensInTheStore() {
        launch();
        sdk().OpenPlayStoreSubscriptions();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/account/subscriptions", intent.getDataString());
    }
}
