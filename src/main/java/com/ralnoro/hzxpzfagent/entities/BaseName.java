/*
 * Holder for three strings with getters only, so the values are fixed once constructed.
 */
package com.ralnoro.hzxpzfagent.entities;

public class BaseName {
    private String ID;
    private String PrivinceId;
    private String City;

    public BaseName(String ID, String privinceId, String city) {
        this.ID = ID;
        PrivinceId = privinceId;
        City = city;
    }
    /**
     * Leaves PrivinceId null, so getPrivinceId returns null for objects built here.
     */
    public BaseName(String ID, String city) {
        City = city;
        this.ID = ID;
    }

    public String getPrivinceId() {
        return PrivinceId;
    }

    public String getCity() {
        return City;
    }

    public String getID() {
        return ID;
    }
}
