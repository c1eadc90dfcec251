/*
 * Callback that signals with a boolean whether a product source is requested.
 */
package com.galromex.epioneercrm.Interface;

public interface OnProductSourceRequestListener
{
    public void OnProductSourceRequest(boolean isProductSourceRequested);
}
