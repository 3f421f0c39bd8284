/*
 * Bridges Google and Facebook sign-in to Firebase Authentication and reads and writes a per-user
 * Firestore document, reporting each outcome as a JSON message through SDKManager.send2Unity. A
 * login starts with loginGoogle or loginFacebook, which either answer at once with the already
 * signed-in Firebase user or store the listener in mOnLoginListener and launch the provider's
 * sign-in. The host activity must forward its onActivityResult here so the Google result and the
 * Facebook CallbackManager can finish the flow. Both paths exchange the provider token for a
 * Firebase credential and then call the stored listener with the user, or null, plus the text in
 * mCurReason. The data methods use the current user's uid as the document id inside the given
 * collection, and setData creates a missing document before updating it.
 */
package lansavan.cd.sdk.firestore;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.analytics.AnalyticsControl;
import lansavan.cd.sdk.firestore.dao.OnGetDocSnapshotListener;
import lansavan.cd.sdk.firestore.dao.OnLoginListener;
import lansavan.cd.sdk.firestore.dao.OnUpdateDocListener;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;

public class FirestoreCenter {

    /**
     * Held weakly so this object does not keep the activity alive; UnityActivity() returns null
     * once the activity has been collected.
     */
    private WeakReference<Activity> mActivityRef;

    /**
     * Set only when a provider sign-in is actually launched, and replaced by each later launch, so
     * only the most recent caller of a pending flow is notified.
     */
    private OnLoginListener mOnLoginListener; // login listener
    private FirebaseAuth mAuth;
    /**
     * Assigned only after a credential sign-in succeeds; other paths pass along whatever value it
     * already holds, which is null if no sign-in has succeeded yet.
     */
    private FirebaseUser mFirebaseUser;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;
    /**
     * Holds the last failure text and is passed with every listener call; it starts empty and is
     * never cleared, so a later callback carries whatever text was set most recently.
     */
    private String mCurReason = "";

    private FirebaseFirestore mFirebaseFirestore;
    private String mUserId;

    private ArrayList<Object> mTargetKeyUpdateListenerList;

    /**
     * The activity must provide a string resource named default_web_client_id, looked up by name
     * through ResourcesHelper; asking for an ID token for that client is what lets
     * firebaseAuthWithGoogle obtain account.getIdToken() later. The Facebook callback is
     * registered on the LoginManager singleton and only fires after onActivityResult hands the
     * result to mCallbackManager.
     */
    public FirestoreCenter(Activity activity) {
        if (mFirebaseFirestore == null)
            mFirebaseFirestore = FirebaseFirestore.getInstance();
        this.mAuth = FirebaseAuth.getInstance();
        mActivityRef = new WeakReference<>(activity);
        mTargetKeyUpdateListenerList = new ArrayList<>();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(ResourcesHelper.getStringId(activity,"default_web_client_id")))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            private ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {
                LogCenter.i("UnityFirestore", "Login fb suc");
                Profile profile = Profile.getCurrentProfile();
                // Right after a Facebook login the profile may not be loaded yet, so a
                // ProfileTracker, which begins tracking when constructed, waits for the change;
                // checkResult is called on every change, and if the profile is still null it
                // reports the "profile is null" failure.
                if (profile == null) {
                    mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            if (currentProfile != null) {
                                mProfileTracker.stopTracking();
                            }
                            checkResult(OnLoginCallBackData.LoginResult.Success);
                        }
                    };
                } else {
                    LogCenter.i("facebook - profile", profile.getFirstName());
                    checkResult(OnLoginCallBackData.LoginResult.Success);
                }
            }

            @Override
            public void onCancel() {
                // mCurReason is set before checkResult so the non-success branch there hands this
                // text to the listener.
                mCurReason = "Login facebook cancel";
                LogCenter.i("UnityFirestore", mCurReason);
                checkResult(OnLoginCallBackData.LoginResult.Cancel);
            }

            @Override
            public void onError(FacebookException error) {
                // The error message is appended, so the listener sees the Facebook SDK's own
                // description of the failure.
                mCurReason = "Login facebook error： " + error.getMessage();
                LogCenter.e("UnityFirestore", mCurReason);
                checkResult(OnLoginCallBackData.LoginResult.Failed);
            }
        });
    }

    /**
     * Returns null when no reference is held or the activity has been collected.
     */
    private Activity UnityActivity() {
        if (mActivityRef != null) {
            return mActivityRef.get();
        }
        return null;
    }

    public FirebaseUser getFirebaseUser() {
        if (mAuth != null) {
            return mAuth.getCurrentUser();
        }
        return null;
    }


    /**
     * When Firebase already has a signed-in user, the listener is called at once without any
     * Google UI and is not stored. Otherwise the sign-in intent is started with request code 9001,
     * the same code onActivityResult checks. If mAuth is null nothing happens and the listener is
     * never called.
     */
    public void loginGoogle(OnLoginListener onLoginListener) {
        if (mAuth != null) {
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser != null) {
                mUserId = currentUser.getUid();
                onLoginListener.onLogin(currentUser, mCurReason);
            } else {
                mOnLoginListener = onLoginListener;
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                UnityActivity().startActivityForResult(signInIntent, 9001);
            }
        }
    }

    /**
     * Same shape as loginGoogle, but the Facebook login asks only for public_profile and its
     * result returns through mCallbackManager in onActivityResult.
     */
    public void loginFacebook(OnLoginListener onLoginListener) {
        if (mAuth != null) {
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser != null) {
                mUserId = currentUser.getUid();
                onLoginListener.onLogin(currentUser, mCurReason);
            } else {
                mOnLoginListener = onLoginListener;
                LoginManager.getInstance().logInWithReadPermissions(UnityActivity(), Arrays.asList("public_profile"));
            }
        }
    }

    /**
     * Firestore's update fails on a missing document, so the document is read first. If it is
     * absent, an empty map is written with merge to create it, and then the update runs. The
     * listener receives exactly one boolean: false for a failed read, a failed create or a failed
     * update, and true otherwise. The map's keys are treated as field paths by update, and only
     * the listed fields are touched.
     */
    public void setData(@NonNull String tableName, @NonNull String document, @NonNull Map<String, Object> storeConfigMap, @NonNull OnUpdateDocListener onUpdateDocListener) {
        final DocumentReference docRef = mFirebaseFirestore.collection(tableName).document(document);
        docRef.get().addOnCompleteListener(task -> { // 判断要读取的document是否存在
            if (task.isSuccessful()) {
                DocumentSnapshot snapshot = task.getResult();
                if (snapshot.exists()) { // 存在该document，更新document下面的field
                    docRef.update(storeConfigMap).addOnCompleteListener(taskUpdate -> {
                        if (taskUpdate.isSuccessful()) {
                            onUpdateDocListener.onUpdateDoc(true);
                        } else {
                            onUpdateDocListener.onUpdateDoc(false);
                        }
                    });
                } else { // 不存在该document，先添加document，再更新document下面的field
                    // Merging an empty map creates the document without overwriting anything that
                    // may have appeared since the read.
                    docRef.set(new HashMap<String, Object>(), SetOptions.merge()).addOnCompleteListener(taskAdd -> {
                        if (taskAdd.isSuccessful()) {
                            docRef.update(storeConfigMap).addOnCompleteListener(taskUpdate -> {
                                if (taskUpdate.isSuccessful()) {
                                    onUpdateDocListener.onUpdateDoc(true);
                                } else {
                                    onUpdateDocListener.onUpdateDoc(false);
                                }
                            });
                        } else {
                            onUpdateDocListener.onUpdateDoc(false);
                        }
                    });
                }
            } else {
                onUpdateDocListener.onUpdateDoc(false);
            }
        });
    }

    /**
     * On success the listener gets the snapshot, which may describe a missing document, so callers
     * check exists(); on failure it gets null. If mFirebaseFirestore is null the listener is never
     * called.
     */
    public void getDocumentInfo(@NonNull String tableName, @NonNull String document, @NonNull OnGetDocSnapshotListener onGetDocSnapshotListener) {
        if (mFirebaseFirestore != null) {
            mFirebaseFirestore.collection(tableName).document(document).get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    onGetDocSnapshotListener.getDocSnapshotListener(task.getResult());
                } else {
                    onGetDocSnapshotListener.getDocSnapshotListener(null);
                }
            });
        }
    }

    /**
     * Must be called from the host activity's onActivityResult. A failed or cancelled Google
     * sign-in makes getResult throw ApiException, which is turned into
     * firebaseAuthWithGoogle(null) so the listener still receives a failure.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                firebaseAuthWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
                // Google Sign In failed
                firebaseAuthWithGoogle(null);
                Log.e("UnityFirestore", "Google sign in failed: " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            }
        }
        // Every result, including request code 9001, is also passed to the Facebook
        // CallbackManager, which only acts on its own request codes.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * There are three outcomes. With no account the listener gets null and "GoogleSignInAccount is
     * null". With an empty ID token it gets the stored mFirebaseUser and mCurReason unchanged.
     * Otherwise the token is exchanged for a Firebase credential and the listener gets the
     * signed-in user or null with the failure text.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        if (account != null) {
            String idToken = account.getIdToken();
            if (idToken == null || idToken.isEmpty()) {
                if (mOnLoginListener != null) {
                    mOnLoginListener.onLogin(mFirebaseUser, mCurReason);
                }
                return;
            }
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(UnityActivity(), task -> {
                        if (task.isSuccessful()) {
                            // Sign in success, pass the signed-in user to the listener
                            mFirebaseUser = mAuth.getCurrentUser();
                            if (mOnLoginListener != null) {
                                LogCenter.i("UnityFirestore",mFirebaseUser.getUid());
                                mOnLoginListener.onLogin(mFirebaseUser, mCurReason);
                            }
                        } else {
                            // If sign in fails, pass the failure reason to the listener
                            if (mOnLoginListener != null) {
                                mCurReason = "signInWithCredential: failure, " + task.getException();
                                mOnLoginListener.onLogin(null, mCurReason);
                                LogCenter.eTest(mCurReason);
                            }
                        }
                    });
        } else {
            if (mOnLoginListener != null) {
                mCurReason = "GoogleSignInAccount is null";
                mOnLoginListener.onLogin(null, "GoogleSignInAccount is null");
            }
        }
    }

    /**
     * Returns null for an absent or expired token, so checkResult treats an expired Facebook
     * session as a failure.
     */
    private AccessToken getFacebookAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            return accessToken;
        }
        return null;
    }

    /**
     * Logined and Success both collapse to Success; Cancel and Failed go straight to the listener
     * with mCurReason. A success needs both a valid access token and a loaded profile before the
     * token is exchanged for a Firebase credential. After that sign-in completes, the listener
     * gets mFirebaseUser, which on failure is the previously stored user or null.
     */
    private void checkResult(OnLoginCallBackData.LoginResult result) {
        OnLoginCallBackData.LoginResult loginResult = result.equals(OnLoginCallBackData.LoginResult.Logined) || result.equals(OnLoginCallBackData.LoginResult.Success) ? OnLoginCallBackData.LoginResult.Success : result;
        if (loginResult.equals(OnLoginCallBackData.LoginResult.Success)) {
            AccessToken accessToken = getFacebookAccessToken();
            Profile profile = Profile.getCurrentProfile();
            if (accessToken != null && profile != null) { // 登录成功，并且profile获取正确
                Log.d("UnityFirestore", "firebaseAuthWithFacebook:" + profile.getId());
                AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
                mAuth.signInWithCredential(credential).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, keep the signed-in user
                        mFirebaseUser = mAuth.getCurrentUser();
                    } else {
                        // If sign in fails, record the failure reason
                        mCurReason = "login firebase from facebook failed: " + task.getException().getMessage();
                        LogCenter.eTest(mCurReason);
                    }
                    callListener(mFirebaseUser, mCurReason);
                });
            } else {
                String errStr = "login firebase from facebook failed: token is null or profile is null";
                mCurReason = errStr;
                callListener(null, errStr);
            }
        } else {
            callListener(null, mCurReason);
        }
    }

    /**
     * A null reason becomes an empty string, so listeners always receive a non-null reason.
     */
    private void callListener(final FirebaseUser firebaseUser, final String reason) {
        final String r = reason == null ? "" : reason;
        if (mOnLoginListener != null) {
            mOnLoginListener.onLogin(firebaseUser, r);
        }
    }

    /**
     * Returns null when there is no signed-in user or the uid is empty; the data methods use this
     * value as the document id.
     */
    private String getFirebaseUserUid() {
        FirebaseUser firebaseUser = getFirebaseUser();
        if (firebaseUser != null) {
            String uid = firebaseUser.getUid();
            if (uid != null && !uid.isEmpty()) {
                return uid;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Wraps loginFacebook and turns the callback into a JSON message named OnLoginResultMessage
     * with Reason, LoginPlatform and LoginResult. On success it also includes the user fields and
     * sets the analytics user id. String.valueOf on a null photo URL yields the text "null" rather
     * than omitting UserPhoto.
     */
    public void loginFacebook(final Activity activity, String userIdIgnore) {
        loginFacebook( (firebaseUser,reason)-> {
            JSONObject object = new JSONObject();
            object.put("Reason", reason);
            object.put("LoginPlatform", "Facebook");
            try {
                if (firebaseUser != null) {
                    object.put("UserName", firebaseUser.getDisplayName());
                    object.put("UserId", firebaseUser.getUid());
                    object.put("UserPhoto", String.valueOf(firebaseUser.getPhotoUrl()));
                    object.put("LoginResult", "Success");
                    AnalyticsControl.setUserId(activity, firebaseUser.getUid());
                } else {
                    object.put("LoginResult", "Failed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The message is sent for failures too, so the receiver always gets one reply per
            // callback.
            String strMsg = object.toString();
            SDKManager.getInstance().send2Unity("OnLoginResultMessage", strMsg);
            if (firebaseUser != null) {
                LogCenter.eTest("UserId: " + firebaseUser.getUid());
                LogCenter.eTest("ProviderId: " + firebaseUser.getProviderId());
            }
        });
    }


    /**
     * Same as the Facebook wrapper but tagged Google, and it also includes the account's Email.
     */
    public void loginGoogle(final Activity activity, final String userIdIgnore) {
        loginGoogle((firebaseUser,reason) -> {
            JSONObject object = new JSONObject();
            object.put("Reason", reason);
            object.put("LoginPlatform", "Google");
            try {
                if (firebaseUser != null) {
                    object.put("UserName", firebaseUser.getDisplayName());
                    object.put("UserId", firebaseUser.getUid());
                    object.put("Email", firebaseUser.getEmail());
                    object.put("UserPhoto", String.valueOf(firebaseUser.getPhotoUrl()));
                    object.put("LoginResult", "Success");
                    AnalyticsControl.setUserId(activity, firebaseUser.getUid());
                } else {
                    object.put("LoginResult", "Failed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String strMsg = object.toString();
            SDKManager.getInstance().send2Unity("OnLoginResultMessage", strMsg);
            if (firebaseUser != null) {
                LogCenter.eTest("UserId: " + firebaseUser.getUid());
                LogCenter.eTest("ProviderId: " + firebaseUser.getProviderId());
            }
        });
    }

    /**
     * Type 0 signs out of Firebase, 1 logs out of Facebook and 2 signs out the Google client; each
     * case touches only that one session. Any other type does nothing and still returns true, and
     * false is returned only when a sign-out call throws.
     */
    public boolean logout(int type) {
        try {
            switch (type) {
                case 0: {
                    if (mAuth != null) {
                        mAuth.signOut();
                    }
                    return true;
                }
                case 1: {
                    LoginManager.getInstance().logOut();
                    return true;
                }
                case 2: {
                    if (mGoogleSignInClient != null) {
                        mGoogleSignInClient.signOut();
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Static, so it is shared by all instances; once getLoginUserInfo has set the analytics user
     * id it stays true and later calls skip setting it again.
     */
    public static boolean IsGetLogin = false;

    /**
     * Sends OnGetUserInfo with a JSON description of the current Firebase user, or an empty string
     * when nobody is signed in. LoginPlatform is "Unknown" because the provider is not inspected
     * here.
     */
    public void getLoginUserInfo(Activity activity) {
        FirebaseUser user = getFirebaseUser();
        String result = "";
        if (user != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("UserName", user.getDisplayName());
                object.put("UserId", user.getUid());
                object.put("UserPhoto", String.valueOf(user.getPhotoUrl()));
                object.put("LoginResult", "Success");
                object.put("LoginPlatform", "Unknown");
                object.put("Email", user.getEmail());
                if (!IsGetLogin && getFirebaseUser() != null) {
                    IsGetLogin = true;
                    AnalyticsControl.setUserId(activity, user.getUid());
                }
            } catch (Exception e) {
                // If building the object fails part-way, LoginResult is overwritten with Failed
                // and the partly filled object is still sent.
                try {
                    object.put("LoginResult", "Failed");
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                e.printStackTrace();
            }
            result = object.toString();
            LogCenter.eTest("login user info: " + JSON.toJSONString(object));
        }
        SDKManager.getInstance().send2Unity("OnGetUserInfo", result);
    }

    /**
     * Reads the document named by the current uid in tableName and sends OnGetStoreData with
     * fireKey, fireFlag and fireData. A failed read gives Failed with no data. A missing document
     * gives Success with an empty fireData map. An empty key returns the whole document, and any
     * other key returns just that field, with fireData omitted if the field is absent. For key
     * "coins" on a document {coins: 5}, fireData is 5. With no signed-in user nothing is sent.
     */
    public void getFirebaseDocData(String tableName, String key) {
        LogCenter.eTest("get FireBase Doc Data key: " + key);

        if (getFirebaseUserUid() == null) {
            LogCenter.e("getFirebaseDocData failed: UserId is empty");
            return;
        }
        getDocumentInfo(tableName, getFirebaseUserUid(), documentSnapshot -> {
            Map<String, Object> map = new HashMap<>();
            map.put("fireKey", key);
            if (documentSnapshot != null) {
                map.put("fireFlag", "Success");
                if (documentSnapshot.exists()) {
                    if (key == null || key.isEmpty()) {
                        Map<String, Object> dataMap = documentSnapshot.getData();
                        if (dataMap != null) {
                            // replace the server timestamp with its seconds as a string
                            Timestamp timestamp = (Timestamp) dataMap.get("time");
                            if (timestamp != null) {
                                String time = String.format("%s", timestamp.getSeconds());
                                if (dataMap.containsKey("time")) {
                                    dataMap.put("time", time);
                                }
                            }
                            map.put("fireData", dataMap);
                        }
                    } else {
                        // get takes a field path, so a dotted key such as "a.b" reads a nested
                        // value.
                        Object obj = documentSnapshot.get(key);
                        if (obj != null) {
                            map.put("fireData", obj);
                            map.put("fireFlag", "Success");
                        }
                    }
                } else {
                    map.put("fireData", new HashMap<>());
                }
            } else {
                map.put("fireFlag", "Failed");
            }
            String strMsg = JSON.toJSONString(map);
            SDKManager.getInstance().send2Unity("OnGetStoreData", strMsg);
            LogCenter.eTest("receive firebase data: " + strMsg);
        });
    }

    /**
     * strJson must be a JSON object with a "data" entry. If data is a string holding a JSON object
     * with at least one entry, that object is stored as a map under key. If parsing throws,
     * including the cast failing for non-string data such as {"data":5}, the value is stored as it
     * is. An empty object yields nothing written and no message. When a write happens,
     * OnUpdateOrAddData receives "true" or "false".
     */
    public void updateOrAddDocData(Activity activity, String tableName, String key, String strJson) {
        FirebaseUser firebaseUser = getFirebaseUser();
        if (firebaseUser != null) { // 登录成功
            String firebaseUserUid = getFirebaseUserUid();
            if (firebaseUserUid == null) {
                LogCenter.e("updateOrAddData failed: firebaseUserId is empty");
                return;
            }
            JSONObject jsonObject = JSON.parseObject(strJson);
            if (jsonObject == null) return;
            Object obj = jsonObject.get("data");
            if (obj != null) {
                final Map<String, Object> updates = new HashMap<>();
                // The server fills in this timestamp when the write is applied, and every write
                // from this method refreshes it.
                updates.put("time", FieldValue.serverTimestamp());
                boolean putInThrow = false;
                boolean hasData = false;
                try {
                    Map<String, Object> map = JSON.parseObject((String) obj);
                    if (map != null && map.size() > 0) {
                        updates.put(key, map);
                        hasData = true;
                    }
                } catch (Exception e) {
                    putInThrow = true;
                }
                // data that isn't a JSON object string is stored as it is
                if (putInThrow) {
                    updates.put(key, obj);
                    hasData = true;
                }
                if (hasData) {
                    setData(tableName, getFirebaseUserUid(), updates, res -> {
                        String result = res ? "true" : "false";
                        SDKManager.getInstance().send2Unity("OnUpdateOrAddData", result);
                        LogCenter.eTest("update " + key + ", result = " + result);
                    });
                }
            } else {
                LogCenter.eTest("update data maybe is empty.");
            }
        }
    }

    /**
     * sourceJson is an array of objects with key, value and valueIsJsonStr. For example, gold with
     * "10" and false stores the text "10", while bag with "{\"a\":1}" and true stores a nested
     * map; a repeated key keeps the later value. Every reply echoes customData so the receiver can
     * match it to its request. result stays "false" when the array is null or anything throws,
     * such as a non-object element or a missing valueIsJsonStr.
     */
    public void batchUpdateOrAddDocData(String tableName, String sourceJson, String customData) {
        FirebaseUser firebaseUser = getFirebaseUser();
        if (firebaseUser != null) { // 登录成功
            final Map<String, String> initMap = new HashMap<>();
            initMap.put("customData", customData);
            initMap.put("result", "false");
            try {
                JSONArray jsonArraySource = JSON.parseArray(sourceJson);
                if (jsonArraySource == null) {
                    String backStr = JSON.toJSONString(initMap);
                    SDKManager.getInstance().send2Unity("OnUpdateOrAddData", backStr);
                    return;
                }
                Map<String, Object> updates = new HashMap<>();
                updates.put("time", FieldValue.serverTimestamp());
                for (Object obj : jsonArraySource) {
                    JSONObject item = (JSONObject) obj;
                    if (item != null) {
                        boolean isJsonStr = item.getBoolean("valueIsJsonStr");
                        String key = item.getString("key");
                        String value = item.getString("value");
                        LogCenter.eTest("isJson: " + isJsonStr);
                        if (isJsonStr) {
                            // JSON.parse keeps the parsed structure, so objects and arrays are
                            // stored as nested Firestore values rather than as text.
                            updates.put(key, JSON.parse(value));
                        } else {
                            updates.put(key, value);
                        }
                    }
                }
                if (updates.size() <= 0) {
                    String backStr = JSON.toJSONString(initMap);
                    SDKManager.getInstance().send2Unity("OnUpdateOrAddData", backStr);
                    LogCenter.eTest("update size = 0: " + backStr);
                    return;
                }
                // The reply is sent only after setData finishes, with result set to the outcome of
                // the write.
                setData(tableName, getFirebaseUserUid(), updates, res -> {
                    String result = res ? "true" : "false";
                    initMap.remove("result");
                    initMap.put("result", result);
                    String unityStr = JSON.toJSONString(initMap);
                    SDKManager.getInstance().send2Unity("OnUpdateOrAddData", unityStr);
                    LogCenter.eTest("update " + JSON.toJSONString(updates) + ", result = " + unityStr);
                });
            } catch (Exception e) {
                // Any parsing or casting failure above lands here and sends the initial map, whose
                // result is still "false".
                String backStr = JSON.toJSONString(initMap);
                SDKManager.getInstance().send2Unity("OnUpdateOrAddData", backStr);
            }
        }
    }

    public void uploadFile(String path, String param) {

    }

    public void addFireDataListener(String key) {

    }

    public void removeFireDataListener(String key) {

    }

    public void addTargetKeyListener(String tableName, String id) {

    }

    public void removeTargetKeyListener(String category, String id) {

    }
}
