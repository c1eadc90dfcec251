/*
 * Callback that receives a chosen OrderItem to add to an order.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.crmdomain.warehouses.orders.OrderItem;

public interface OnAddOrderItemListener {
    public void OnAddOrderItem(OrderItem selectedItem);
}
