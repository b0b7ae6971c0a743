/*
 * Wraps an in-app billing helper as one static instance that the Unity side drives. init creates
 * and sets it up, then queries purchases the user already owns and consumes them. pay launches a
 * purchase flow whose result is sent to Unity and then consumed. The host activity must forward
 * onActivityResult here so the helper can finish that flow. The shared PAYMENT field acts as the
 * switch for all of this: it stays null until init runs with an activity and is reset to null when
 * setup fails, and while it is null every entry point and listener returns early.
 */
package com.garvarex.india.feture.pay;

import android.content.Intent;
import android.util.Log;

import com.garvarex.india.Global;
import com.garvarex.india.util.IabHelper;
import com.garvarex.india.util.IabResult;
import com.garvarex.india.util.Inventory;
import com.garvarex.india.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class GooglePayment {

    private static String TAG = "GooglePayment";
    private static IabHelper PAYMENT;

    /**
     * Returns at once if the helper already exists, so repeated calls reuse the first one. With no
     * activity it does nothing, and it can be called again later.
     */
    public static void init() {
        if (PAYMENT != null) {
            return;
        }

        if (Global.ACTIVITY == null) {
            return;
        }

        PAYMENT = new IabHelper(Global.ACTIVITY);
        PAYMENT.enableDebugLogging(true);
        PAYMENT.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    // Clearing the field lets a later init call try again and makes the listeners
                    // below ignore any late callbacks.
                    PAYMENT = null;
                    Log.d(TAG, "Google play init fail." + result.getMessage() + "," + result.getResponse());
                } else {
                    Log.d(TAG, "Google play init success.");
                    try {
                        // On success it looks up owned purchases so QUERY and then CONSUMES can
                        // consume them. The exception means another async operation is still
                        // running; the query is then skipped.
                        PAYMENT.queryInventoryAsync(QUERY);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.d(TAG, "queryInventoryAsync fail: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the helper recognises and handles the result. It returns false when
     * the helper is not initialised, so the caller can pass the result on to other handlers.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PAYMENT != null) {
            return PAYMENT.handleActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    /**
     * The outcome arrives later in PURCHASE, not as a return value. Calls made before the helper
     * exists, or without an activity, are dropped silently.
     */
    public static void pay(String productId, String productType) {
        if (PAYMENT == null) {
            return;
        }

        if (Global.ACTIVITY == null) {
            return;
        }

        try {
            Log.d(TAG, "payment: " + productId + "," + productType);
            // 10059 is the request code that handleActivityResult compares against to recognise
            // this flow's result.
            PAYMENT.launchPurchaseFlow(Global.ACTIVITY, productId, 10059, PURCHASE, productType);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "launchPurchaseFlow fail: " + e.getMessage());
        }
    }

    /**
     * Only logs the outcome of consuming one purchase. Unity was already told about the purchase
     * before the consume started.
     */
    private static IabHelper.OnConsumeFinishedListener CONSUME = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (PAYMENT == null) {
                return;
            }

            if (result.isSuccess()) {
                Log.d(TAG, "onConsumeFinished success: " + purchase.getOriginalJson());
            } else {
                Log.d(TAG, "onConsumeFinished fail: " + result.getResponse() + "," + result.getMessage() + "," + purchase.getOriginalJson());
            }
        }
    };

    private static IabHelper.OnConsumeMultiFinishedListener CONSUMES = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            if (PAYMENT == null) {
                return;
            }

            try {
                // Walks both lists by the same index, pairing each result with the purchase at
                // that position. Any exception, such as a shorter purchase list, ends the loop and
                // is only logged.
                for (int i = 0; i < results.size(); i++) {
                    IabResult result = results.get(i);
                    Purchase purchase = purchases.get(i);

                    if (result.isSuccess()) {
                        Log.d(TAG, "onConsumeMultiFinished success: " + purchase.getOriginalJson());
                    } else {
                        Log.d(TAG, "onConsumeMultiFinished fail: " + result.getResponse() + "," + result.getMessage() + "," + purchase.getOriginalJson());
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "onConsumeMultiFinished fail: " + e.getMessage());
            }
        }
    };

    private static IabHelper.OnIabPurchaseFinishedListener PURCHASE = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (PAYMENT == null) {
                return;
            }

            if (result.isFailure()) {
                Log.d(TAG, "onIabPurchaseFinished fail." + result);
                // Unity's "Firefly" object receives the helper's error message on its PaymentError
                // method.
                UnityPlayer.UnitySendMessage("Firefly", "PaymentError", result.getMessage());
                return;
            }

            // The message is the purchase JSON and its signature joined by a bar: JSON
            // {"orderId":"A1"} with signature S gives {"orderId":"A1"}|S. The purchase is consumed
            // right after. If the consume cannot start, the purchase stays owned until the
            // inventory query in a later init consumes it.
            UnityPlayer.UnitySendMessage("Firefly", "PaymentSuccess", purchase.getOriginalJson() + "|" + purchase.getSignature());
            try {
                PAYMENT.consumeAsync(purchase, CONSUME);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d(TAG, "onIabPurchaseFinished consumeAsync fail: " + e.getMessage());
            }
        }
    };

    private static IabHelper.QueryInventoryFinishedListener QUERY = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (PAYMENT == null) {
                return;
            }

            if (result.isFailure()) {
                Log.d(TAG, "query fail: " + result.getResponse() + "," + result.getMessage());
            } else {
                // Consumes every owned purchase, with no product filter and no message to Unity.
                List<Purchase> purchases = inventory.getAllPurchases();
                if (purchases != null) {
                    try {
                        PAYMENT.consumeAsync(purchases, CONSUMES);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.d(TAG, "onQueryInventoryFinished consumeAsync fail: " + e.getMessage());
                    }
                }
            }
        }
    };
}
