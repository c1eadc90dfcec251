/*
 * Callback that passes a sales order search form together with an isEntry flag.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.crmdomain.warehouses.orders.OrderSearchForm;

public interface OnSalesOrderSearchRequestListener {
    public void OnSalesOrderSearchRequest(OrderSearchForm searchForm, boolean isEntry);
}
