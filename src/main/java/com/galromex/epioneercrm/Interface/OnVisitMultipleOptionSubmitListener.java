/*
 * Callback that passes a visit clause and whether it was selected.
 */
package com.galromex.epioneercrm.Interface;

import com.galromex.crmdomain.ent.visits.VisitClause;

public interface OnVisitMultipleOptionSubmitListener {
    public void OnVisitMultipleOptionSubmit(VisitClause clause, boolean isSelect);
}
