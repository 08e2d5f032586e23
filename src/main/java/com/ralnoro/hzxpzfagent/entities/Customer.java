/*
 * Record of ten strings, set once in the constructor and read back through getters; with no
 * setters, a changed value needs a new object.
 */
package com.ralnoro.hzxpzfagent.entities;

public class Customer {
    /**
     * Id and Customerid are stored separately, from two distinct arguments.
     */
    private String Id;
    private String Customerid;
    private String CustomerName;
    private String PlateType;//版块名称
    private String BuildingArea;//面积
    private String SalePrice;//售价
    private String City;//地址
    /**
     * Kept as the raw string passed in; no date parsing happens here.
     */
    private String AddTime;//发布时间
    private String UserName;//报备人
    private String Publisher;//发布人

    /**
     * All ten parameters are strings taken by position, so swapping two arguments still compiles;
     * callers must match this order exactly.
     */
    public Customer(String id, String customerid, String customerName, String plateType, String buildingArea, String salePrice, String city, String addTime, String userName, String publisher) {
        Id = id;
        Customerid = customerid;
        CustomerName = customerName;
        PlateType = plateType;
        BuildingArea = buildingArea;
        SalePrice = salePrice;
        City = city;
        AddTime = addTime;
        UserName = userName;
        Publisher = publisher;
    }

    public String getPublisher() {
        return Publisher;
    }

    public String getId() {
        return Id;
    }

    public String getCustomerid() {
        return Customerid;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getPlateType() {
        return PlateType;
    }

    public String getBuildingArea() {
        return BuildingArea;
    }

    public String getSalePrice() {
        return SalePrice;
    }

    public String getCity() {
        return City;
    }

    public String getAddTime() {
        return AddTime;
    }

    public String getUserName() {
        return UserName;
    }
}
