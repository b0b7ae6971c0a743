/*
 * Starts a payment transaction through the payment gateway SDK and reports the outcome to the
 * Unity object "Firefly". pay copies its eleven string arguments into an order parameter map,
 * chooses the production or staging service, and launches the gateway UI on Global.ACTIVITY. The
 * SDK then calls back on the anonymous listener. channel selects which Unity method names receive
 * the finish and cancel messages, while production only chooses the service.
 */
package com.garvarex.india.feture.pay;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garvarex.india.Global;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class IndiaPayment {

    public static String TAG = "IndiaPayment";

    public static void pay(final int channel, boolean production,
                           String MID,
                           String ORDER_ID,
                           String CUST_ID,
                           String MOBILE_NO,
                           String EMAIL,
                           String TXN_AMOUNT,
                           String CHECKSUMHASH,
                           String CALLBACK_URL,
                           String CHANNEL_ID,
                           String INDUSTRY_TYPE_ID,
                           String WEBSITE) {
        Log.d(TAG, "Channel: " + channel);

        // Keys are the parameter names placed in the order. Values, including CHECKSUMHASH, are
        // passed through as given; none is computed or checked here.
        final HashMap<String, String> params = new HashMap<>();
        params.put("MID", MID);
        params.put("ORDER_ID", ORDER_ID);
        params.put("CUST_ID", CUST_ID);
        params.put("MOBILE_NO", MOBILE_NO);
        params.put("EMAIL", EMAIL);
        params.put("TXN_AMOUNT", TXN_AMOUNT);
        params.put("CHECKSUMHASH", CHECKSUMHASH);
        params.put("CALLBACK_URL", CALLBACK_URL);
        params.put("CHANNEL_ID", CHANNEL_ID);
        params.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
        params.put("WEBSITE", WEBSITE);

        PaytmPGService service;
        if (production) {
            service = PaytmPGService.getProductionService();
        } else {
            service = PaytmPGService.getStagingService();
        }
        PaytmOrder order = new PaytmOrder(params);
        service.initialize(order, null);

        service.startPaymentTransaction(Global.ACTIVITY, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                Map<String, Object> data = new HashMap<>();
                for (String key : bundle.keySet()) {
                    data.put(key, bundle.get(key));
                }
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String status = gson.toJson(data);
                Log.d(TAG, "onTransactionResponse:" + status);
                // Channel 1 reports to PayCashFinish and channel 2 to PayCoinFinish. For any other
                // channel the response is only logged and Unity gets no message.
                if (channel == 1) {
                    UnityPlayer.UnitySendMessage("Firefly", "PayCashFinish", status);
                } else if (channel == 2) {
                    UnityPlayer.UnitySendMessage("Firefly", "PayCoinFinish", status);
                }
            }

            @Override
            public void networkNotAvailable() {
                // Network, authentication, UI and page-load errors are only logged, so Unity
                // receives no message for any of them.
                Log.d(TAG, "networkNotAvailable");
            }

            @Override
            public void clientAuthenticationFailed(String s) {
                Log.d(TAG, "clientAuthenticationFailed:" + s);
            }

            @Override
            public void someUIErrorOccurred(String s) {
                Log.d(TAG, "someUIErrorOccurred:" + s);
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                Log.d(TAG, "onErrorLoadingWebPage:" + i + "," + s + "," + s1);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                Log.d(TAG, "onBackPressedCancelTransaction");
                // A back press sends PayCancel with an empty argument whatever the channel.
                // onTransactionCancel below uses channel-specific names instead.
                UnityPlayer.UnitySendMessage("Firefly", "PayCancel", "");
            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {
                Log.d(TAG, "onTransactionCancel:" + s + "," + bundle.toString());
                if (channel == 1) {
                    UnityPlayer.UnitySendMessage("Firefly", "PayCashCancel", "");
                } else if (channel == 2) {
                    UnityPlayer.UnitySendMessage("Firefly", "PayCoinCancel", "");
                }
            }
        });
    }
}
