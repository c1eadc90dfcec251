/*
 * Plain lookup record pairing a city id with its Arabic and English names.
 */
package com.galromex.crmdomain.lkp;

public class City {
    public int CityID;
    public String ArabicCityName;
    public String EnglishCityName;

    public City(){}

    public City(int id,String arabic_name,String english_name)
    {
        CityID=id;
        ArabicCityName=arabic_name;
        EnglishCityName=english_name;
    }
}
