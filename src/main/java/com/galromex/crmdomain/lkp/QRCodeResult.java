/*
 * Result of Warehouse.checkQRCode; the messages start empty and the status starts null.
 */
package com.galromex.crmdomain.lkp;

public class QRCodeResult {
    public String Status;
    public String ArabicMessage="";
    public String EnglishMessage="";
}
