/*
 * Record of an id, an int price range and a title, with an optional Type string; it has getters
 * only.
 */
package com.ralnoro.hzxpzfagent.entities;

public class Price {
    private int ID;
    private int MinPrice;
    private int MaxPrice;
    private String Title;//标题
    private String Type;//类型

    /**
     * Leaves Type null, so getType returns null for objects built here.
     */
    public Price(int ID, int minPrice, int maxPrice, String title) {
        this.ID = ID;
        MinPrice = minPrice;
        MaxPrice = maxPrice;
        Title = title;
    }

    /**
     * Type comes first here, before the int id and the bounds.
     */
    public Price(String Type, int ID, int minPrice, int maxPrice, String title) {
        this.Type = Type;
        this.ID = ID;
        MinPrice = minPrice;
        MaxPrice = maxPrice;
        Title = title;
    }

    public String getType() {   //获取字段
        return Type;
    }

    public int getID() {
        return ID;
    }

    public int getMinPrice() {
        return MinPrice;
    }

    public int getMaxPrice() {
        return MaxPrice;
    }

    public String getTitle() {
        return Title;
    }
}
