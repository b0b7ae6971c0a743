/*
 * Robolectric tests of IndiaPayment.pay against PaytmPGService, checking which Firefly message
 * Game.firefly records for each outcome and channel. PaytmPGService ends a transaction unpaid
 * unless setNextOutcome picked another outcome, and that choice lasts for one transaction only.
 */
package com.garvarex.india.feture.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvarex.india.Game;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Paytm payment. */
@RunWith(RobolectricTestRunner.class)
public class IndiaPaymentTest
{
    @Before
    public void start()
    {
        Game.start();
    }

    /**
     * MID01, ORDER7 and 10.00 come back in the response as MID, ORDERID and TXNAMOUNT.
     */
    private static void pay(int channel)
    {
        IndiaPayment.pay(channel, false, "MID01", "ORDER7", "CUST9", "9000000000", "a@b.in", "10.00",
                "sum=a&b", "https://game.example/cb?x=1&y=2", "WAP", "Retail", "WEBSTAGING");
    }

    @Test
    public void responseGoesToPayCashFinishAsJson()
    {
        pay(1);
        String message = Game.firefly().get(0);
        assertTrue(message.startsWith("Firefly.PayCashFinish: "));
        // Drops the prefix and parses the rest as a JSON object of the response fields.
        JsonObject response = JsonParser.parseString(message.substring("Firefly.PayCashFinish: ".length())).getAsJsonObject();
        assertEquals("ORDER7", response.get("ORDERID").getAsString());
        assertEquals("MID01", response.get("MID").getAsString());
        assertEquals("10.00", response.get("TXNAMOUNT").getAsString());
        assertEquals("TXN_FAILURE", response.get("STATUS").getAsString());
    }

    @Test
    public void paidResponseKeepsEqualsAndAmpersandOnChannelTwo()
    {
        PaytmPGService.setNextOutcome(PaytmPGService.Outcome.PAID);
        // Most fields are null here, and the order id carries "=" and "&", which must reach the
        // message unchanged.
        IndiaPayment.pay(2, true, "MID01", "A=1&B=2", null, null, null, "5", null, null, null, null, null);
        assertTrue(Game.firefly().get(0).startsWith("Firefly.PayCoinFinish: {"));
        assertTrue(Game.firefly().get(0).contains("\"ORDERID\":\"A=1&B=2\""));
        assertTrue(Game.firefly().get(0).contains("\"STATUS\":\"TXN_SUCCESS\""));
    }

    @Test
    public void cancelAndBackReportByChannel()
    {
        PaytmPGService.setNextOutcome(PaytmPGService.Outcome.CANCEL);
        pay(1);
        PaytmPGService.setNextOutcome(PaytmPGService.Outcome.CANCEL);
        pay(2);
        PaytmPGService.setNextOutcome(PaytmPGService.Outcome.CANCEL);
        pay(3);
        // The outcome has gone back to UNPAID, so this payment ends with a plain failed response.
        // Neither it nor the back press below adds a message, because the expected list holds only
        // the three cancels.
        pay(3);
        PaytmPGService.setNextOutcome(PaytmPGService.Outcome.BACK);
        pay(3);
        assertEquals(Arrays.asList("Firefly.PayCashCancel: ", "Firefly.PayCoinCancel: ", "Firefly.PayCancel: "), Game.firefly());
    }
}
