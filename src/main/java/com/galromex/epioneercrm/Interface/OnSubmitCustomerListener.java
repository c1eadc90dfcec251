/*
 * Callback that passes a submitted Customer and whether it is a selection.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.crmdomain.control.partners.Customer;

public interface OnSubmitCustomerListener {
    public void OnSubmitCustomer(Customer updatedCustomer, boolean isSelection);
}
