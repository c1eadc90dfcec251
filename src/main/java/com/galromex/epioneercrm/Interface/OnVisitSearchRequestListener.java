/*
 * Callback that passes a visit search form together with an isEntry flag.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.crmdomain.ent.visits.VisitSearchForm;

public interface OnVisitSearchRequestListener {
    public void OnVisitSearchRequest(VisitSearchForm visitSearchForm, boolean isEntry);
}
