/*
 * Callback that passes a payment voucher search form together with an isEntry flag.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.crmdomain.warehouses.payments.PaymentSearchForm;

public interface OnVoucherSearchRequestListener {
    public void OnVoucherSearchRequest(PaymentSearchForm searchForm, boolean isEntry);
}
