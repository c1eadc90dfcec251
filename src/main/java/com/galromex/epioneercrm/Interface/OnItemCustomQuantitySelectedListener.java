/*
 * Callback that reports a custom quantity form and whether it was selected or deselected.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.crmdomain.control.products.CustomQuantityForm;

public interface OnItemCustomQuantitySelectedListener {
    public void OnItemCustomQuantitySelected(CustomQuantityForm selectedForm, boolean isSelected);
}
