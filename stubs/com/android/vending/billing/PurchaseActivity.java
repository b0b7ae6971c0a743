// Stand-in for Google Play's purchase screen (the store is not part of this project): it answers at
// once, as BillingService decides.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent answer = BillingService.answerPurchase(request.getStringExtra("packageName"),
                request.getStringExtra("sku"), request.getStringExtra("type"));
        setResult(answer.getIntExtra("RESPONSE_CODE", 1) == 0 ? RESULT_OK : RESULT_CANCELED, answer);
        finish();
    }
}
