/*
 * Mutable record of an int ID and seven strings. Every field has a getter and setter, so the
 * object can be built fully in one constructor call, or built empty and then filled through the
 * setters.
 */
package com.ralnoro.hzxpzfagent.entities;

public class Hostsaleproperty {
    private int ID;
    private String Title;
    private String Remark;
    private String AreaName;//名称
    private String price;//均价
    private String pic;//图片
    /**
     * Each tag list is kept as one string; nothing here splits it into items.
     */
    private String taglist;//标签
    private String taglist2;//标签2

    /**
     * Parameters are bound by position, and title, remark and areaName are adjacent strings, so
     * their order must match the caller's.
     */
    public Hostsaleproperty(int ID, String title, String remark, String areaName, String price, String pic, String taglist, String taglist2) {
        this.ID = ID;
        Title = title;
        Remark = remark;
        AreaName = areaName;
        this.price = price;
        this.pic = pic;
        this.taglist = taglist;
        this.taglist2 = taglist2;
    }

    /**
     * Leaves ID at 0 and every string null until the setters run.
     */
    public Hostsaleproperty() {

    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTaglist() {
        return taglist;
    }

    public void setTaglist(String taglist) {
        this.taglist = taglist;
    }

    public String getTaglist2() {
        return taglist2;
    }

    public void setTaglist2(String taglist2) {
        this.taglist2 = taglist2;
    }
}
