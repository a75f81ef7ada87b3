/*
 * Holds the process-wide app ID and app key, and exposes five authentication entry points. Callers
 * first configure it through getInstance with the ID, the key and a build flag. The build flag is
 * forwarded to DYRZManager, where the request code later reads it to choose debug or release
 * settings. Each entry point stores the transaction ID and the result listener in DYRZManager,
 * then starts a DYRZSDKInit request tagged with an auth type from 0 to 4.
 */
package com.garlator.dyrz;

import android.app.Activity;
import android.content.Context;

import com.garlator.dyrz.model.DYRZManager;

public class DYRZSDK {

    /**
     * Build flags passed to getInstance. DYRZSDKInit compares the stored build only with
     * BUILD_DEBUG, so any other value selects release settings.
     */
    public static final Integer BUILD_DEBUG = 1;
    public static final Integer BUILD_RELEASE = 2;

    /**
     * These fields are static, so the credentials are shared by every DYRZSDK object. They stay
     * null until a getInstance call supplies them.
     */
    private static String mAppID, mAppKey;
    private static DYRZResult mResult;

    public DYRZSDK() {

    }

    private static volatile DYRZSDK dyrzSDK = null;


    public static DYRZSDK getInstance() {
        return getInstance(null, null, null);
    }

    /**
     * Creates the singleton under double-checked locking, then overwrites only the settings given
     * as non-null, so the no-argument overload keeps the values set earlier.
     */
    public static DYRZSDK getInstance(String appID, String appKey, Integer build) {
        if (dyrzSDK == null) {
            synchronized (DYRZSDK.class) {
                if (dyrzSDK == null) {
                    dyrzSDK = new DYRZSDK();
                }
            }
        }
        if (appID != null) {
            mAppID = appID;
        }
        if (appKey != null) {
            mAppKey = appKey;
        }
        if (build != null) {
            DYRZManager.getInstance().setBuild(build);
        }
        return dyrzSDK;
    }


    public void dyrzAuth(Context activity, String transactionId, DYRZResult result) {
        // With a null listener the transaction ID is not stored either, and the request runs with
        // whatever listener and ID were registered before. The same holds for every entry point
        // below.
        if (result != null) {
            DYRZManager.getInstance().setTransactionId(transactionId);
            DYRZManager.getInstance().setDyrzResult(result);
        }
        new DYRZSDKInit().dyrzSDKAppInit(null, activity, 0, null, null, null, null);
    }

    public void mobileAuth(Context activity, String userName, String userId, String mobile, String transactionId, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setTransactionId(transactionId);
            DYRZManager.getInstance().setDyrzResult(result);
        }
        new DYRZSDKInit().dyrzSDKAppInit(null, activity, 1, userName, userId, mobile, null);
    }

    public void bankAuth(Context activity, String userName, String userId, String mobile, String bankNo, String transactionId, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setTransactionId(transactionId);
            DYRZManager.getInstance().setDyrzResult(result);
        }
        new DYRZSDKInit().dyrzSDKAppInit(null, activity, 2, userName, userId, mobile, bankNo);
    }

    /**
     * The face and alipay flows pass the Activity in the first slot and leave the Context null;
     * the other three flows do the reverse.
     */
    public void faceAuth(Activity activity, String userName, String userId, String transactionId, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setTransactionId(transactionId);
            DYRZManager.getInstance().setDyrzResult(result);
        }
        new DYRZSDKInit().dyrzSDKAppInit(activity, null, 3, userName, userId, null, null);
    }

    public void alipayAuth(Activity activity, String transactionId, DYRZResult result) {
        if (result != null) {
            DYRZManager.getInstance().setTransactionId(transactionId);
            DYRZManager.getInstance().setDyrzResult(result);
        }
        new DYRZSDKInit().dyrzSDKAppInit(activity, null, 4, null, null, null, null);
    }


    public String getAppID() {
        return mAppID;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
