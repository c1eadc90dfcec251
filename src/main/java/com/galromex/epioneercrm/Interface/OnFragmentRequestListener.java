/*
 * Callback for fragment requests keyed by a caller string. The overloads add a page title and
 * request code, a Payment, or a tracking log number.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.crmdomain.warehouses.payments.Payment;

public interface OnFragmentRequestListener {
    public void OnFragmentRequest(String fragmentCaller);
    public void OnFragmentRequest(String fragmentCaller, String pageTitle, int RequestCode);
    public void OnFragmentRequest(String fragmentCaller, Payment uiPayment);
    public void OnFragmentRequest(String fragmentCaller, int trackingLog);
}
