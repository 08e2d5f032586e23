/*
 * Read-only record of a province, a city and an area, each as a name string paired with an int id;
 * it has getters only.
 */
package com.ralnoro.hzxpzfagent.entities;

public class SecondHand_Area {
    private String Province;
    private int ProvinceId;
    private String City;
    private int CityId;
    private String Area;
    private int AreaId;

    /**
     * Each name precedes its id in the parameter list, province first and area last.
     */
    public SecondHand_Area(String province, int provinceId, String city, int cityId, String area, int areaId) {
        Province = province;
        ProvinceId = provinceId;
        City = city;
        CityId = cityId;
        Area = area;
        AreaId = areaId;
    }

    public String getProvince() {
        return Province;
    }

    public int getProvinceId() {
        return ProvinceId;
    }

    public String getCity() {
        return City;
    }

    public int getCityId() {
        return CityId;
    }

    public String getArea() {
        return Area;
    }

    public int getAreaId() {
        return AreaId;
    }
}
