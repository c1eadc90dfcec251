/*
 * Payment type lookup entry with bilingual names and a logo string.
 */
package com.galromex.crmdomain.lkp;

public class PaymentType {
    public int PaymentTypeID;
    public String ArabicPaymentTypeName;
    public String EnglishPaymentTypeName;
    public String PaymentTypeLogo;
}
