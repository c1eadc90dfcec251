/*
 * Callback that passes a chosen Product together with the Order it is requested for.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.crmdomain.control.products.Product;
import com.galromex.crmdomain.warehouses.orders.Order;

public interface OnOrderItemRequestedListener {
    public void OnOrderItemRequested(Product selectedProduct, Order selectedOrder);
}
