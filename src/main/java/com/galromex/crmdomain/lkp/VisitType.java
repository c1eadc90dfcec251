/*
 * Visit type lookup entry holding an id and bilingual names.
 */
package com.galromex.crmdomain.lkp;

public class VisitType {

    public int TypeID;
    public String ArabicTypeName;
    public String EnglishTypeName;
}
