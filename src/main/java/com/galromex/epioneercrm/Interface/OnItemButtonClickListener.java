/*
 * Callback that reports a button click on a list item by the item's ID.
 */
package com.galromex.epioneercrm.Interface;

public interface OnItemButtonClickListener {
    public void OnItemButtonClick(int ItemID);
}
