// Stand-in for Paytm's payment SDK (a payment gateway, not part of this project): an order's fields.
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder
{
    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params)
    {
        this.params = params;
    }
}
