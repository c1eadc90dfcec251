/*
 * Callback for list item clicks by position, optionally tagged with a string naming the click
 * source.
 */
package com.galromex.epioneercrm.Interface;

public interface OnRecyclerViewItemClickListener {
    public void onRecyclerViewItemClick(int itemPosition);
    public void onRecyclerViewItemClick(int itemPosition, String clickSource);
}
