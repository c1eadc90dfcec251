/*
 * Serializable app settings. LoggedUser fills only the two visit fields from User.
 */
package com.galromex.epioneercrm.Domain.SYS;

import java.io.Serializable;

public class Settings implements Serializable {
    public String MainURL;
    public String Language;
    public boolean StopAddVisitWhilePending;
    public int MaxVisitDuration;
}
