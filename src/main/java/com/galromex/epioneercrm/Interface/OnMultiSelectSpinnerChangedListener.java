/*
 * Callback that passes the current SelectControl list of a multi-select spinner and whether its
 * data changed.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.epioneercrm.Domain.LKP.SelectControl;

import java.util.ArrayList;

public interface OnMultiSelectSpinnerChangedListener {
    public void OnMultiSelectSpinnerChanged(ArrayList<SelectControl> selected, boolean isDataChanged);
}
