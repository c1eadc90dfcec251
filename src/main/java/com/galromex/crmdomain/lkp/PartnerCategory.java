/*
 * Partner category lookup entry with bilingual names and a selection flag.
 */
package com.galromex.crmdomain.lkp;

public class PartnerCategory {
    public int CategoryID;
    public String ArabicCategoryName;
    public String EnglishCategoryName;
    public boolean IsSelected;
}
