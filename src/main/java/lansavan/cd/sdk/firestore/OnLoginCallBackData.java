/*
 * Outcomes of a login attempt, including an already-logged-in state.
 */
package lansavan.cd.sdk.firestore;

public class OnLoginCallBackData {
    public enum LoginResult {
        Success,
        Cancel,
        Failed,
        Logined
    }
}
