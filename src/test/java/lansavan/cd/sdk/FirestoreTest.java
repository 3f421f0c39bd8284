/*
 * Checks Google and Facebook sign-in results and Firestore document writes and reads as the game
 * sees them. A sign-in is started by the SDK and completed by passing a result intent to
 * onActivityResult, after which the SDK sends OnLoginResultMessage. Document calls report back
 * only once a user is signed in. Several replies arrive later, so tests poll with waitFor and
 * parse the newest message of a method as JSON.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class FirestoreTest extends GameTestBase {
    private void signInWithGoogle(String idToken) throws Exception {
        // Starts the Google flow, passes a result to onActivityResult with request code 9001, and
        // waits until a login message arrives.
        sdk().loginGoogle("");
        Intent result = new Intent().putExtra("id", "g-1").putExtra("id_token", idToken)
                .putExtra("display_name", "Ann").putExtra("email", "ann@example.com")
                .putExtra("photo_url", "https://img.example/ann.png");
        sdk().onActivityResult(9001, Activity.RESULT_OK, result);
        waitFor(() -> !messages("OnLoginResultMessage").isEmpty());
    }

    /**
     * Parses the newest argument of that method as JSON; it throws if the game received none.
     */
    private static JSONObject lastJson(String method) {
        return JSON.parseObject(messages(method).get(messages(method).size() - 1));
    }

    @Test
    public void googleSignInGivesTheAccountOfTheSignInScreen() throws Exception {
        launch();
        signInWithGoogle("token-1");
        JSONObject login = lastJson("OnLoginResultMessage");
        assertEquals("Success", login.getString("LoginResult"));
        assertEquals("Ann", login.getString("UserName"));
        assertEquals("ann@example.com", login.getString("Email"));
        sdk().getLoginUserInfo();
        JSONObject info = lastJson("OnGetUserInfo");
        // User info after sign-in carries the same UserId as the login message, and the photo url
        // from the result.
        assertEquals(login.getString("UserId"), info.getString("UserId"));
        assertEquals("https://img.example/ann.png", info.getString("UserPhoto"));
        // an account without a profile photo signs in as well
        sdk().loginGoogle("");
        // A second sign-in without a photo_url extra must still succeed.
        sdk().onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("id", "g-2").putExtra("id_token", "tok-x")
                .putExtra("display_name", "No Photo").putExtra("email", "np@example.org"));
        waitFor(() -> messages("OnLoginResultMessage").size() == 2);
        assertEquals("Success", lastJson("OnLoginResultMessage").getString("LoginResult"));
        assertEquals("No Photo", lastJson("OnLoginResultMessage").getString("UserName"));
    }

    @Test
    public void aCancelledOrUnverifiedSignInFails() throws Exception {
        launch();
        sdk().loginGoogle("");
        // A cancelled result and an OK result with an empty id_token both report Failed.
        sdk().onActivityResult(9001, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Failed", lastJson("OnLoginResultMessage").getString("LoginResult"));
        sdk().loginGoogle("");
        sdk().onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("id", "x").putExtra("id_token", ""));
        idle();
        assertEquals(2, messages("OnLoginResultMessage").size());
        assertEquals("Failed", lastJson("OnLoginResultMessage").getString("LoginResult"));
        sdk().getLoginUserInfo();
        // With no signed-in user, the user info sent to the game is an empty string.
        assertEquals("", messages("OnGetUserInfo").get(0));
    }

    @Test
    public void facebookSignInAndItsCancel() throws Exception {
        launch();
        sdk().loginFacebook("");
        // A cancel reports Failed with a reason text. An OK result with a token reports Success
        // and takes UserName from name, not first_name.
        sdk().onActivityResult(64206, Activity.RESULT_CANCELED, null);
        idle();
        JSONObject cancel = lastJson("OnLoginResultMessage");
        assertEquals("Failed", cancel.getString("LoginResult"));
        assertEquals("Login facebook cancel", cancel.getString("Reason"));
        sdk().loginFacebook("");
        sdk().onActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token")
                .putExtra("user_id", "fb-7").putExtra("first_name", "Bob").putExtra("name", "Bob Ray"));
        waitFor(() -> messages("OnLoginResultMessage").size() == 2);
        JSONObject login = lastJson("OnLoginResultMessage");
        assertEquals("Success", login.getString("LoginResult"));
        assertEquals("Bob Ray", login.getString("UserName"));
        // After logoutClient with 1, 0 and 2, no user remains, so user info is empty.
        sdk().logoutClient(1);
        sdk().logoutClient(0);
        sdk().logoutClient(2);
        sdk().getLoginUserInfo();
        assertEquals("", messages("OnGetUserInfo").get(0));
    }

    @Test
    public void documentsAreCreatedUpdatedAndReadBack() throws Exception {
        launch();
        // Before sign-in, this write and the read below send nothing back to the game.
        sdk().updateOrAddDocData("users", "level", "{\"data\":\"{\\\"n\\\":1}\"}");
        sdk().getFirebaseDocData("users", "");
        idle();
        assertTrue(messages("OnUpdateOrAddData").isEmpty());
        assertTrue(messages("OnGetStoreData").isEmpty());

        signInWithGoogle("token-2");
        // The data field is itself a JSON string and is stored as an object, as the nested stars
        // read below shows. A plain value such as 250 stays a string.
        sdk().updateOrAddDocData("users", "level", "{\"data\":\"{\\\"n\\\":1,\\\"stars\\\":3}\"}");
        waitFor(() -> messages("OnUpdateOrAddData").size() == 1);
        sdk().updateOrAddDocData("users", "coins", "{\"data\":\"250\"}");
        waitFor(() -> messages("OnUpdateOrAddData").size() == 2);
        assertEquals("true", messages("OnUpdateOrAddData").get(1));

        sdk().getFirebaseDocData("users", "");
        waitFor(() -> messages("OnGetStoreData").size() == 1);
        JSONObject doc = lastJson("OnGetStoreData").getJSONObject("fireData");
        assertEquals(3, doc.getJSONObject("level").getIntValue("stars"));
        assertEquals("250", doc.getString("coins"));
        // The stored document carries a time field in seconds, which must be within a minute of
        // now.
        long seconds = Long.parseLong(doc.getString("time"));
        assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) < 60);

        // Batch entries with valueIsJsonStr true are stored parsed and those with false as plain
        // text. The reply echoes customData.
        sdk().batchUpdateOrAddDocData("users", "[{\"key\":\"a\",\"value\":\"{\\\"x\\\":1}\",\"valueIsJsonStr\":true},"
                + "{\"key\":\"b\",\"value\":\"plain\",\"valueIsJsonStr\":false}]", "custom");
        waitFor(() -> messages("OnUpdateOrAddData").size() == 3);
        assertEquals("{\"result\":\"true\",\"customData\":\"custom\"}", messages("OnUpdateOrAddData").get(2));
        // An array whose entry is not an object fails at once: the false reply is present without
        // any wait.
        sdk().batchUpdateOrAddDocData("users", "[1]", "bad");
        assertEquals("{\"result\":\"false\",\"customData\":\"bad\"}", messages("OnUpdateOrAddData").get(3));
        // Passing a key reads just that field: the parsed object for a and the plain string for
        // coins.
        sdk().getFirebaseDocData("users", "a");
        waitFor(() -> messages("OnGetStoreData").size() == 2);
        assertEquals(1, lastJson("OnGetStoreData").getJSONObject("fireData").getIntValue("x"));
        sdk().getFirebaseDocData("users", "coins");
        waitFor(() -> messages("OnGetStoreData").size() == 3);
        assertEquals("250", lastJson("OnGetStoreData").getString("fireData"));
    }
}
