/*
 * Serializable holder of four public settings fields, with no behaviour of its own.
 */
package com.galromex.crmdomain.control.settings;

import java.io.Serializable;

public class Setting implements Serializable {
    public String MainURL;
    public int MaxVisitDuration;
    public boolean StopAddVisitWhilePending;
    public String Language;
}
