/*
 * Mutable set of fourteen string criteria and paging values, set together by the constructor and
 * each readable and replaceable through its own getter and setter. Nothing is parsed or checked,
 * so number formats, and whether a minimum exceeds its maximum, are left to whoever builds or
 * reads it.
 */
package com.ralnoro.hzxpzfagent.entities;

public class Customer_tiaojian {
    private String AreaOne;
    private String AreaTwo;
    private String BuildingType;
    private String HouseTypes;
    /**
     * Page is text like every other field, so moving to the next page means the caller computes
     * the new value and passes it to setPage.
     */
    private String page;
    private String type;
    private String Decision;
    private String Source;
    /**
     * MinFloor, MaxFloor, MinRoom and MaxRoom form two min/max pairs stored independently.
     */
    private String MinFloor;
    private String MaxFloor;
    private String MinRoom;
    private String MaxRoom;
    private String mobile;
    private String keys;

    /**
     * Fourteen string parameters bound by position, AreaOne first and keys last, so a reordered
     * call compiles but mixes up criteria.
     */
    public Customer_tiaojian(String areaOne, String areaTwo, String buildingType, String houseTypes, String page, String type, String decision, String source, String minFloor, String maxFloor, String minRoom, String maxRoom, String mobile, String keys) {
        AreaOne = areaOne;
        AreaTwo = areaTwo;
        BuildingType = buildingType;
        HouseTypes = houseTypes;
        this.page = page;
        this.type = type;
        Decision = decision;
        Source = source;
        MinFloor = minFloor;
        MaxFloor = maxFloor;
        MinRoom = minRoom;
        MaxRoom = maxRoom;
        this.mobile = mobile;
        this.keys = keys;
    }

    public String getAreaOne() {
        return AreaOne;
    }

    public void setAreaOne(String areaOne) {
        AreaOne = areaOne;
    }

    public String getAreaTwo() {
        return AreaTwo;
    }

    public void setAreaTwo(String areaTwo) {
        AreaTwo = areaTwo;
    }

    public String getBuildingType() {
        return BuildingType;
    }

    public void setBuildingType(String buildingType) {
        BuildingType = buildingType;
    }

    public String getHouseTypes() {
        return HouseTypes;
    }

    public void setHouseTypes(String houseTypes) {
        HouseTypes = houseTypes;
    }

    public String getPage() {
        return page;
    }

    /**
     * Replaces only page and leaves every other criterion as it was, so one object can be reused
     * across pages.
     */
    public void setPage(String page) {
        this.page = page;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDecision() {
        return Decision;
    }

    public void setDecision(String decision) {
        Decision = decision;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getMinFloor() {
        return MinFloor;
    }

    public void setMinFloor(String minFloor) {
        MinFloor = minFloor;
    }

    public String getMaxFloor() {
        return MaxFloor;
    }

    public void setMaxFloor(String maxFloor) {
        MaxFloor = maxFloor;
    }

    public String getMinRoom() {
        return MinRoom;
    }

    public void setMinRoom(String minRoom) {
        MinRoom = minRoom;
    }

    public String getMaxRoom() {
        return MaxRoom;
    }

    public void setMaxRoom(String maxRoom) {
        MaxRoom = maxRoom;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getKeys() {
        return keys;
    }

    /**
     * Stores the value exactly as given, null included.
     */
    public void setKeys(String keys) {
        this.keys = keys;
    }
}
