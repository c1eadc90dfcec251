/*
 * Plain lookup record pairing a branch id with its Arabic and English names.
 */
package com.galromex.crmdomain.lkp;

public class Branch {
    public int BranchID;
    public String ArabicBranchName;
    public String EnglishBranchName;

    public Branch(){}

    public Branch(int id,String arabic_name,String english_name)
    {
        BranchID=id;
        ArabicBranchName=arabic_name;
        EnglishBranchName=english_name;
    }
}
