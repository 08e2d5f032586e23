/*
 * Read-only record of eight strings, set in the constructor and exposed through getters only.
 */
package com.ralnoro.hzxpzfagent.entities;

public class SecondHandHouse {
    /**
     * ID is a string here, unlike the int ids in some of the other records.
     */
    private String ID;
    private String picture;//图标
    private String Community;//小区
    private String HouseType;//户型
    private String BuildingArea;//面积
    /**
     * SalePrice and Price are separate fields, so one object carries both values.
     */
    private String SalePrice;//售价
    private String Price;//租金
    private String PlateType;//地址

    /**
     * Parameters are bound by position with salePrice before price, and swapping the two still
     * compiles.
     */
    public SecondHandHouse(String ID, String picture, String community, String houseType, String buildingArea, String salePrice, String price, String plateType) {
        this.ID = ID;
        this.picture = picture;
        Community = community;
        HouseType = houseType;
        BuildingArea = buildingArea;
        SalePrice = salePrice;
        Price = price;
        PlateType = plateType;
    }

    public String getPicture() {
        return picture;
    }

    public String getID() {
        return ID;
    }

    public String getCommunity() {
        return Community;
    }

    public String getHouseType() {
        return HouseType;
    }

    public String getBuildingArea() {
        return BuildingArea;
    }

    public String getSalePrice() {
        return SalePrice;
    }

    public String getPrice() {
        return Price;
    }

    public String getPlateType() {
        return PlateType;
    }
}
