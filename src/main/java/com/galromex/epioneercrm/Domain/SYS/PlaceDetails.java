/*
 * Serializable order location: order ID and type, English and Arabic addresses, and coordinates
 * held as strings.
 */
package com.galromex.epioneercrm.Domain.SYS;

import java.io.Serializable;

public class PlaceDetails implements Serializable {
    public int OrderID;
    public String OrderType;
    public String EnglishAddress;
    public String ArabicAddress;
    public String Lat;
    public String Lng;
}
