/*
 * Drives Google Play's billing service in stages: startSetup binds the service and checks billing
 * support, launchPurchaseFlow opens the store's purchase screen whose result comes back through
 * handleActivityResult, and queryInventoryAsync and consumeAsync post their remote calls to the
 * main looper. Query, consume and purchase share one busy flag through flagStartAsync and
 * flagEndAsync, and every path of these operations clears it before calling the listener. The
 * remote reference mService is set once the binding connects and the other operations call it, so
 * they need a finished setup.
 */
package com.garvarex.india.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3). Only one asynchronous operation
 * (query, consume or purchase flow) runs at a time; starting another throws
 * IabAsyncInProgressException. Each operation has ended when its listener is called, so a
 * listener may start the next one. Listeners run on the main thread.
 */
public class IabHelper {

    /**
     * Codes the billing service itself returns; 0 is the only success value, which is what
     * IabResult.isSuccess checks.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Codes this helper makes up for failures on its own side; they are negative, apart from the
     * service's codes listed above.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Bundle and intent extra keys under which the service puts its answers.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final String TAG = "IabHelper";

    private Context mContext;
    /**
     * Bound to the main looper, so the work that queryInventoryAsync and consumeAsync post, and
     * the listeners it calls, run later on the main thread and never inside the calling method
     * itself.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set when the binding connects and cleared when it disconnects; every remote call goes
     * through it.
     */
    private IInAppBillingService mService;

    /**
     * The single busy flag and the name of the operation holding it; the name appears in the
     * exception thrown when a second operation is started.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    /**
     * State of the one purchase flow waiting for its result: handleActivityResult matches
     * mRequestCode, reports to mPurchaseListener and builds the Purchase with mPurchasingItemType;
     * a null listener means no flow is waiting.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx) {
        // Only the application context is kept, so the helper does not hold on to an activity.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to Play's billing service. Setup fails when no such service is installed, when it
     * cannot be bound, or when it does not support in-app billing for this package.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // These callbacks run after startSetup has returned; once the bind succeeds, the setup
        // listener hears the outcome from onServiceConnected.
        ServiceConnection serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Asks whether API version 3 supports in-app items for this package; any
                    // nonzero answer ends setup with that code, e.g. 3 gives a message ending
                    // "(response: 3:Billing Unavailable)".
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        // Addressed explicitly to the Play Store package, so only that package's service can match
        // the intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // No resolvable service and a failed bind both end setup at once with code 3; because ||
        // stops early, bindService is not tried when the query finds nothing.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Starts the service's purchase screen for result with requestCode; the activity must hand
     * that result to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String itemType)
            throws IabAsyncInProgressException {
        // Throws before any other step when another operation is running, so none of the state
        // below is touched.
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // The flag is cleared before the listener runs, here and in both catch blocks, so the
            // listener may start another operation right away.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the screen starts so handleActivityResult can recognise its result; on
            // this success path the busy flag stays set until that result arrives.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Claims only the request code of the running purchase flow, and reports its outcome to that
     * flow's listener. Returns false for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one that arrives when no flow waits, is left to
        // the caller; MainActivity then offers it to its next handler.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // Listener and flag are cleared before any callback, so a repeated delivery of the same
        // result is not claimed again and the listener may start the next operation.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        // A missing response code counts as OK, so a RESULT_OK intent without one succeeds as long
        // as it carries both purchase data and signature.
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // The activity result decides first, then the service code: RESULT_OK with code 7 reports
        // IabResult(7) whose message ends "(response: 7:Unknown)", RESULT_CANCELED reports -1005
        // whatever the code, and any other activity result reports -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Successful resultcode from purchase activity.");
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            try {
                // Parses the receipt JSON; malformed JSON reports -1002 with no purchase.
                Purchase purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Finds the owned in-app purchases; the listener gets them in an Inventory. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // queryInventoryAsync returns at once; the query itself runs later in the posted task.
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced on an error; the listener gets inv in every
                // case, possibly holding the pages read before the error.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = new Inventory();
                try {
                    int response = queryPurchases(inv);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // Cleared before the listener is called, so the listener may start the next
                // operation.
                flagEndAsync();
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    /**
     * Wraps the one purchase in a list and hands the single listener the first purchase and the
     * first result.
     */
    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        final List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        consumeAsync(purchases, new OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                listener.onConsumeFinished(purchases.get(0), results.get(0));
            }
        });
    }

    /** Consumes each purchase by its token; the results come in the order of the purchases. */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<>();
                // Every purchase is tried even after an earlier one fails, so results holds
                // exactly one entry per purchase in the same order; an empty list gives the
                // listener two empty lists.
                for (Purchase purchase : purchases) {
                    try {
                        int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            results.add(new IabResult(response, "Successful consume of sku " + purchase.getSku()));
                        } else {
                            results.add(new IabResult(response, "Error consuming sku " + purchase.getSku()));
                        }
                    } catch (RemoteException e) {
                        results.add(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase));
                    }
                }
                flagEndAsync();
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    /**
     * Reads the owned in-app purchases page by page: each answer may carry a continuation token,
     * and the loop asks again with it until the token is null or empty. It returns the first
     * non-OK service code without reading further, else 0. The i-th receipt is paired with the
     * i-th signature, and Inventory keys purchases by product id, so a later receipt for the same
     * id replaces the earlier one.
     */
    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = ownedItems.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            for (int i = 0; i < purchaseDataList.size(); i++) {
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Formats a code as "code:text" for IabResult's messages; unlisted codes keep their number,
     * e.g. 2 gives "2:Unknown".
     */
    static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            default: return code + ":Unknown";
        }
    }

    /**
     * synchronized makes the check and the set one step, so two threads cannot both pass the
     * check.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Clears the flag whether or not an operation was running.
     */
    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
