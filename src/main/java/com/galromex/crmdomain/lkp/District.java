/*
 * Plain lookup record pairing a district id with its Arabic and English names, set directly or
 * through the constructor.
 */
package com.galromex.crmdomain.lkp;

public class District {
    public int DistrictID;
    public String ArabicDistrictName;
    public String EnglishDistrictName;

    public District(){}

    public District(int id,String arabic_name,String english_name)
    {
        DistrictID=id;
        ArabicDistrictName=arabic_name;
        EnglishDistrictName=english_name;
    }
}
