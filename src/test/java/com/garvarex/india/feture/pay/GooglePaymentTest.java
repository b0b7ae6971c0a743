/*
 * Robolectric tests of GooglePayment's Play billing set-up and purchase flow, run against an
 * in-process BillingService that keeps owned purchases in a static map. Each test clears
 * GooglePayment's static PAYMENT field, starts the game through Game.start and binds its own
 * billing client, so it can read what the app bought and consumed. initWithStore must run before
 * any pay that is expected to reach the store. Results are read from the activity's intent-sender
 * requests, Game.firefly messages and the GooglePayment log tag.
 */
package com.garvarex.india.feture.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.garvarex.india.Game;
import com.garvarex.india.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** Google Play billing set-up and purchase. */
@RunWith(RobolectricTestRunner.class)
public class GooglePaymentTest
{
    private MainActivity game;
    private IInAppBillingService store;

    @Before
    public void start() throws Exception
    {
        // GooglePayment keeps its helper in a static field, which outlives a test: each test starts without one.
        Field helper = GooglePayment.class.getDeclaredField("PAYMENT");
        // Reflection cannot write a field that its access rules forbid unless access is opened
        // first; the null target in set is allowed because the field is static.
        helper.setAccessible(true);
        helper.set(null, null);
        game = Game.start();
        // asInterface finds the Binder itself by its descriptor, so calls go straight to the
        // service object with no Play connection.
        store = IInAppBillingService.Stub.asInterface(Robolectric.setupService(BillingService.class).onBind(null));
    }

    private void initWithStore()
    {
        Game.installPlayStore(game.getApplication());
        GooglePayment.init();
        // Runs what is queued on the main looper, so set-up work finished there is done before the
        // caller pays or checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> owned() throws Exception
    {
        return store.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    @Test
    public void setupWithoutStoreFailsSoPayDoesNothingAndInitCanRetry()
    {
        // No Play Store is installed yet, so set-up fails and the pay below starts no purchase
        // screen.
        GooglePayment.init();
        GooglePayment.pay("gems_100", "inapp");
        assertNull(shadowOf(game).getLastIntentSenderRequest());

        // A second init must succeed once a store exists, so a failed set-up cannot leave
        // GooglePayment stuck; 10059 is the purchase request code, the same one the cancel test
        // passes to onActivityResult.
        initWithStore();
        GooglePayment.pay("gems_100", "inapp");
        assertEquals(10059, shadowOf(game).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void setupConsumesAnItemStillOwned() throws Exception
    {
        BillingService.payNextPurchase();
        Robolectric.buildActivity(PurchaseActivity.class, new Intent().putExtra("packageName", game.getPackageName())
                .putExtra("sku", "gems_100").putExtra("type", "inapp")).create();
        assertEquals(1, owned().size());

        initWithStore();
        assertEquals(Collections.emptyList(), owned());
    }

    @Test
    public void unpaidPurchaseSendsPaymentError()
    {
        initWithStore();
        GooglePayment.pay("gems_100", "inapp");
        Game.answerPurchaseScreen(game);
        assertEquals(Collections.singletonList("Firefly.PaymentError: User canceled. (response: -1005:User cancelled)"), Game.firefly());
        // Once the cancel has been handled, no purchase is open, and onActivityResult answers
        // false for a further 10059 result.
        assertFalse(GooglePayment.onActivityResult(10059, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void paidPurchaseSendsReceiptAndSignatureThenIsConsumed() throws Exception
    {
        initWithStore();
        BillingService.payNextPurchase();
        GooglePayment.pay("gems_100", "inapp");
        Game.answerPurchaseScreen(game);

        // The message reads "Firefly.PaymentSuccess: <receipt JSON>|<signature>". Splitting only
        // at the first ": " keeps the colons inside the JSON, and the pipe is escaped because
        // split takes a regular expression.
        String[] receipt = Game.firefly().get(0).split(": ", 2)[1].split("\\|");
        assertEquals("Firefly.PaymentSuccess", Game.firefly().get(0).split(": ")[0]);
        assertEquals("gems_100", new JSONObject(receipt[0]).getString("productId"));
        assertTrue(receipt[1].length() > 0);
        assertEquals(Collections.emptyList(), owned());
    }

    @Test
    public void payWhileAPurchaseRunsIsOnlyLogged()
    {
        initWithStore();
        GooglePayment.pay("gems_100", "inapp");
        // The first purchase screen is still unanswered, so this second launch fails and is only
        // logged.
        GooglePayment.pay("gems_500", "inapp");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GooglePayment"))
        {
            logged |= item.msg.startsWith("launchPurchaseFlow fail: ");
        }
        assertTrue(logged);
        assertTrue(Game.firefly().isEmpty());
    }
}
