// Stand-in for Paytm's payment SDK (a payment gateway, not part of this project). It takes no money:
// a transaction ends unpaid, with a failed status for the order that was set. Only a test's own
// call to setNextOutcome makes the next one paid, or has the user back out or cancel.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

public class PaytmPGService
{
    public enum Outcome { UNPAID, PAID, BACK, CANCEL }

    private static Outcome nextOutcome = Outcome.UNPAID;

    private PaytmOrder order;

    public static PaytmPGService getProductionService()
    {
        return new PaytmPGService();
    }

    public static PaytmPGService getStagingService()
    {
        return new PaytmPGService();
    }

    public static void setNextOutcome(Outcome outcome)
    {
        nextOutcome = outcome;
    }

    public void initialize(PaytmOrder order, Object certificate)
    {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        PaytmPaymentTransactionCallback callback)
    {
        Outcome outcome = nextOutcome;
        nextOutcome = Outcome.UNPAID;

        boolean paid = outcome == Outcome.PAID;
        Bundle response = new Bundle();
        response.putString("ORDERID", order.params.get("ORDER_ID"));
        response.putString("MID", order.params.get("MID"));
        response.putString("TXNAMOUNT", order.params.get("TXN_AMOUNT"));
        response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        response.putString("RESPCODE", paid ? "01" : "227");
        response.putString("RESPMSG", paid ? "Txn Success" : "Payment failed: no money was taken");

        if (outcome == Outcome.BACK)
        {
            callback.onBackPressedCancelTransaction();
        }
        else if (outcome == Outcome.CANCEL)
        {
            callback.onTransactionCancel("Transaction cancelled by the user", response);
        }
        else
        {
            callback.onTransactionResponse(response);
        }
    }
}
