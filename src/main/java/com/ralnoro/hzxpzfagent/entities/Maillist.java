/*
 * Read-only record of five strings, set in the constructor and exposed through getters only.
 */
package com.ralnoro.hzxpzfagent.entities;

public class Maillist {
    private String ID;
    /**
     * Stored as text; nothing here loads or checks it.
     */
    private String Img_Url;
    private String Name;
    private String ClassName;
    private String Phone;

    /**
     * Strings are bound by position, so swapping name and className still compiles.
     */
    public Maillist(String ID, String img_Url, String name, String className, String phone) {
        this.ID = ID;
        Img_Url = img_Url;
        Name = name;
        ClassName = className;
        Phone = phone;
    }

    public String getID() {
        return ID;
    }

    public String getImg_Url() {
        return Img_Url;
    }

    public String getName() {
        return Name;
    }

    public String getClassName() {
        return ClassName;
    }

    public String getPhone() {
        return Phone;
    }
}
