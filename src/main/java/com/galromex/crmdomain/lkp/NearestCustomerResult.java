/*
 * Bundles the customers found by a nearest-customer lookup with the server status, bilingual
 * messages and bilingual location text.
 */
package com.galromex.crmdomain.lkp;

import com.galromex.crmdomain.control.partners.Customer;

import java.util.ArrayList;

public class NearestCustomerResult {
    public ArrayList<Customer> Customers;
    public String Status;
    public String ArabicMessage;
    public String EnglishMessage;
    public String ArabicLocation;
    public String EnglishLocation;

    public NearestCustomerResult(){
        // Created empty here so callers can add to it without a null check.
        Customers=new ArrayList<Customer>();

    }
}
