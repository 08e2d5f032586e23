/*
 * Mutable set of fifteen string filter and paging values. Most fields have a getter and setter.
 * MinTotal, MaxTotal, cityid and isabroad have getters only, so those four stay as constructed
 * while the rest can change on the same object.
 */
package com.ralnoro.hzxpzfagent.entities;

public class Newroom {
    private String page;
    /**
     * min and max form one bound pair, separate from MinTotal/MaxTotal and minarea/maxarea; none
     * of them are parsed or compared.
     */
    private String min;
    private String max;
    private String MinTotal;
    private String MaxTotal;
    private String minarea;
    private String maxarea;
    /**
     * cityid is fixed at construction, while areaid below can be replaced through setAreaid.
     */
    private String cityid;
    private String areaid;
    private String HouseType;
    private String BuildingType;
    private String SalesStatus;
    private String sort;
    private String keys;
    private String isabroad;

    /**
     * Fifteen string parameters bound by position, page first and isabroad last; a reordered call
     * still compiles.
     */
    public Newroom(String page, String min, String max, String minTotal, String maxTotal, String minarea, String maxarea, String cityid, String areaid, String houseType, String buildingType, String salesStatus, String sort, String keys, String isabroad) {
        this.page = page;
        this.min = min;
        this.max = max;
        MinTotal = minTotal;
        MaxTotal = maxTotal;
        this.minarea = minarea;
        this.maxarea = maxarea;
        this.cityid = cityid;
        this.areaid = areaid;
        HouseType = houseType;
        BuildingType = buildingType;
        SalesStatus = salesStatus;
        this.sort = sort;
        this.keys = keys;
        this.isabroad = isabroad;
    }

    public String getPage() {
        return page;
    }

    /**
     * Changes only page, so the other filters stay as they were when the page moves.
     */
    public void setPage(String page) {
        this.page = page;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    /**
     * No matching setter exists, so this returns the constructor argument for the object's
     * lifetime.
     */
    public String getMinTotal() {
        return MinTotal;
    }

    public String getMaxTotal() {
        return MaxTotal;
    }

    public  String getMinarea() {
        return minarea;
    }

    public void setMinarea(String minarea) {
        this.minarea = minarea;
    }

    public String getMaxarea() {
        return maxarea;
    }

    public void setMaxarea(String maxarea) {
        this.maxarea = maxarea;
    }

    public String getCityid() {
        return cityid;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getHouseType() {
        return HouseType;
    }

    public void setHouseType(String houseType) {
        HouseType = houseType;
    }

    public String getBuildingType() {
        return BuildingType;
    }

    public void setBuildingType(String buildingType) {
        BuildingType = buildingType;
    }

    public String getSalesStatus() {
        return SalesStatus;
    }

    public void setSalesStatus(String salesStatus) {
        SalesStatus = salesStatus;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Read-only like cityid, so a different value requires a new object.
     */
    public String getIsabroad() {
        return isabroad;
    }

    public String getKeys() {
        return keys;
    }

    /**
     * Stores the value as given, null included.
     */
    public void setKeys(String keys) {
        this.keys = keys;
    }
}
