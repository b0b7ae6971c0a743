// Stand-in for Google Play's in-app billing service (the store is not part of this project). It
// takes no money: its purchase screen comes back cancelled and nothing is owned. Only a test's own
// call to payNextPurchase makes the next purchase paid; that item is then owned until consumed.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingService extends Service
{
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The owned purchases by token: item type, receipt JSON, signature. */
    private static final Map<String, String[]> OWNED = new LinkedHashMap<>();
    private static boolean nextPurchasePaid;

    public static void payNextPurchase()
    {
        nextPurchasePaid = true;
    }

    /** What the purchase screen answers: cancelled, or a paid purchase that is now owned. */
    static Intent answerPurchase(String packageName, String sku, String type)
    {
        Intent answer = new Intent();
        if (!nextPurchasePaid)
        {
            return answer.putExtra("RESPONSE_CODE", 1);
        }
        nextPurchasePaid = false;

        try
        {
            String token = UUID.randomUUID().toString();
            String json = new JSONObject().put("orderId", "GPA." + token).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("purchaseToken", token).toString();
            // This stub's signature is a Base64 SHA-256 digest of the receipt JSON, whereas Google
            // Play signs the receipt with the app's RSA key, so this signature does not pass a
            // check against that public key.
            String signature = Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
            OWNED.put(token, new String[]{type, json, signature});
            return answer.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", json)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        }
        catch (JSONException | NoSuchAlgorithmException | java.io.UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new IInAppBillingService.Stub()
        {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type)
            {
                return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            {
                Intent screen = new Intent(BillingService.this, PurchaseActivity.class)
                        .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("type", type);
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, screen,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return answer;
            }

            // This stub ignores apiVersion, packageName and continuationToken and returns every
            // owned item of the type in one answer, with no INAPP_PURCHASE_ITEM_LIST; Google Play
            // also returns that list and can page results through INAPP_CONTINUATION_TOKEN.
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            {
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                for (String[] purchase : OWNED.values())
                {
                    if (purchase[0].equals(type))
                    {
                        data.add(purchase[1]);
                        signatures.add(purchase[2]);
                    }
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            {
                return OWNED.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
            }
        };
    }
}
