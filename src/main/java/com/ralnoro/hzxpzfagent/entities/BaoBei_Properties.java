/*
 * Mutable record of an int Id and three strings, each set by the constructor and read or replaced
 * through its own getter and setter.
 */
package com.ralnoro.hzxpzfagent.entities;

public class BaoBei_Properties {
    private int Id;
    private String Title;//标题
    private String Telphone;//电话
    /**
     * Held as text, so any numeric use needs parsing by the reader.
     */
    private String Price;//佣金

    public BaoBei_Properties(int id, String title, String telphone, String price) {
        Id = id;
        Title = title;
        Telphone = telphone;
        Price = price;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTelphone() {
        return Telphone;
    }

    public void setTelphone(String telphone) {
        Telphone = telphone;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }
}
