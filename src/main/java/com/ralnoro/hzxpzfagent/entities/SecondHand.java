/*
 * Mutable set of twenty-three string values. They cover a location chain from community down to
 * room, type and orientation choices, and min/max pairs for floor, room, sale price and rent. They
 * also cover paging, a region triple and keys. Every field but rows has a getter and setter, so
 * rows stays as constructed. Nothing is parsed or checked, so formats and the order within each
 * pair are left to callers.
 */
package com.ralnoro.hzxpzfagent.entities;

public class SecondHand {
    /**
     * Communityid, Hourseid, Unitid and Roomid are stored independently; nothing here ties a room
     * to its unit or building.
     */
    private String Communityid;//小区
    private String Hourseid;//栋
    private String Unitid;//单元
    private String Roomid;//房间
    private String BuildingType;//楼盘类型
    private String HouseTypes;//户型
    private String TeamClass;//班
    private String Face;//朝向
    /**
     * Floor and room bounds are two min/max pairs held as text, so comparing them needs parsing by
     * the reader.
     */
    private String MinFloor;
    private String MaxFloor;
    private String MinRoom;
    private String MaxRoom;
    /**
     * page and rows are both strings, and only page can be changed after construction.
     */
    private String page;
    private String rows;
    private String type;
    /**
     * provinceid, cityid and areaid are three separate values, each with its own setter, so
     * changing one leaves the others as they were.
     */
    private String provinceid;
    private String cityid;
    private String areaid;
    /**
     * Sale price and rent bounds are separate pairs, and both can be set on one object at once.
     */
    private String MinSalePrice;
    private String MaxSalePrice;
    private String MinRent;
    private String MaxRent;
    private String keys;

    /**
     * Twenty-three string parameters bound by position in field order, communityid first and keys
     * last; a reordered call still compiles, so every caller must follow this order.
     */
    public SecondHand(String communityid, String hourseid, String unitid, String roomid, String buildingType, String houseTypes, String teamClass, String face, String minFloor, String maxFloor, String minRoom, String maxRoom, String page, String rows, String type, String provinceid, String cityid, String areaid, String minSalePrice, String maxSalePrice, String minRent, String maxRent, String keys) {
        Communityid = communityid;
        Hourseid = hourseid;
        Unitid = unitid;
        Roomid = roomid;
        BuildingType = buildingType;
        HouseTypes = houseTypes;
        TeamClass = teamClass;
        Face = face;
        MinFloor = minFloor;
        MaxFloor = maxFloor;
        MinRoom = minRoom;
        MaxRoom = maxRoom;
        this.page = page;
        this.rows = rows;
        this.type = type;
        this.provinceid = provinceid;
        this.cityid = cityid;
        this.areaid = areaid;
        MinSalePrice = minSalePrice;
        MaxSalePrice = maxSalePrice;
        MinRent = minRent;
        MaxRent = maxRent;
        this.keys = keys;
    }

    public String getCommunityid() {
        return Communityid;
    }

    public void setCommunityid(String communityid) {
        Communityid = communityid;
    }

    public String getHourseid() {
        return Hourseid;
    }

    public void setHourseid(String hourseid) {
        Hourseid = hourseid;
    }

    public String getUnitid() {
        return Unitid;
    }

    public void setUnitid(String unitid) {
        Unitid = unitid;
    }

    public String getRoomid() {
        return Roomid;
    }

    public void setRoomid(String roomid) {
        Roomid = roomid;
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

    public String getTeamClass() {
        return TeamClass;
    }

    public void setTeamClass(String teamClass) {
        TeamClass = teamClass;
    }

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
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

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public String getPage() {
        return page;
    }

    /**
     * Replaces page alone, so the other values stay as they were when paging.
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * rows has no setter, so this returns the constructor argument for the object's lifetime.
     */
    public String getRows() {
        return rows;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProvinceid() {
        return provinceid;
    }

    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }

    public String getCityid() {
        return cityid;
    }

    /**
     * Changing cityid does not clear provinceid or areaid, so a caller that switches city must
     * also update areaid if the two have to match.
     */
    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getAreaid() {
        return areaid;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    public String getMinSalePrice() {
        return MinSalePrice;
    }

    public void setMinSalePrice(String minSalePrice) {
        MinSalePrice = minSalePrice;
    }

    public String getMaxSalePrice() {
        return MaxSalePrice;
    }

    public void setMaxSalePrice(String maxSalePrice) {
        MaxSalePrice = maxSalePrice;
    }

    public String getMinRent() {
        return MinRent;
    }

    public void setMinRent(String minRent) {
        MinRent = minRent;
    }

    public String getMaxRent() {
        return MaxRent;
    }

    /**
     * Stores the value as given, null included.
     */
    public void setMaxRent(String maxRent) {
        MaxRent = maxRent;
    }
}
