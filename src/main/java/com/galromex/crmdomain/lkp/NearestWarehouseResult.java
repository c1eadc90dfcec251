/*
 * Carries the answer of Warehouse.getNearestWarehouses: status, bilingual messages, bilingual
 * address and the warehouses found.
 */
package com.galromex.crmdomain.lkp;

import com.galromex.crmdomain.warehouses.Warehouse;

import java.util.ArrayList;

public class NearestWarehouseResult {

    public ArrayList<Warehouse> Warehouses;
    public String Status;
    public String ArabicMessage;
    public String EnglishMessage;
    public String ArabicLocation;
    public String EnglishLocation;

    public NearestWarehouseResult(){
        // Starts empty and stays empty unless the reply status contains Valid.
        Warehouses=new ArrayList<Warehouse>();
    }

}
