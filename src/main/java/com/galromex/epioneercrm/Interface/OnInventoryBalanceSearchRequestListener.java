/*
 * Callback that passes inventory balance search input to the implementer together with an isEntry
 * flag.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.crmdomain.warehouses.inventories.InventorySearchInput;

public interface OnInventoryBalanceSearchRequestListener {
    public void OnInventoryBalanceSearchRequest(InventorySearchInput searchInput, boolean isEntry);
}
