/*
 * Plain data holder for an employee's ID, Arabic and English names and photo reference; the
 * three-argument constructor leaves ProfilePhoto null.
 */
package com.galromex.crmdomain.control;

public class Employee {
    public int EmployeeID;
    public String ArabicFullName;
    public String EnglishFullName;
    public String ProfilePhoto;

    public Employee() {
        super();
    }

    public Employee(int ID, String ArFullname, String EnFullname) {
        super();
        EmployeeID = ID;
        ArabicFullName = ArFullname;
        EnglishFullName = EnFullname;
    }
}
