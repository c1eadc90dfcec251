/*
 * Callback for sampling inventory changes, called either with the changed item or with no
 * argument.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.crmdomain.ent.sampling.SamplingInventoryItem;

public interface OnSamplingInventoryItemChangedListener {
    public void OnSamplingInventoryItemChanged(SamplingInventoryItem samplingInventoryItem);
    public void OnSamplingInventoryItemChanged();
}
