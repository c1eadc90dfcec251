/*
 * Plain option entry for selection controls: a numeric value, display text and a selection flag.
 */
package com.galromex.epioneercrm.Domain.LKP;

public class SelectControl {
    public int Value;
    public String Text;
    public boolean IsSelected;
}
