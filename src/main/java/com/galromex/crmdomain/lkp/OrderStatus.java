/*
 * Order status lookup entry with bilingual names and a display color code.
 */
package com.galromex.crmdomain.lkp;

public class OrderStatus {
    public int StatusID;
    public String ArabicStatusName;
    public String EnglishStatusName;
    public String ColorCode;
}
