/*
 * General server reply: a status text plus Arabic and English messages.
 */
package com.galromex.crmdomain.lkp;

public class RequestResult {
    public String  Status;
    public String ArabicMessage;
    public String EnglishMessage;
}
