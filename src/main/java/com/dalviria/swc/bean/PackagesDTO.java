/*
 * Carries one package record as plain fields with a getter and setter each and no logic. Prices
 * and the kit count are stored as strings, while my_stock is an int.
 */
package com.dalviria.swc.bean;

public class PackagesDTO {

    private String package_id;
    private String package_myID;
    private String code;
    private String name;
    /**
     * total_price, kits and kit_price are all text, so nothing here checks that kit price times
     * kits matches the total; callers must parse them before doing any math.
     */
    private String total_price;
    private String kits;
    private String kit_price;
    private String remarks;
    /**
     * The only numeric field; it reads 0 until setMy_stock is called.
     */
    private int my_stock;

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getPackage_myID() {
        return package_myID;
    }

    public void setPackage_myID(String package_myID) {
        this.package_myID = package_myID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getKits() {
        return kits;
    }

    public void setKits(String kits) {
        this.kits = kits;
    }

    public String getKit_price() {
        return kit_price;
    }

    public void setKit_price(String kit_price) {
        this.kit_price = kit_price;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getMy_stock() {
        return my_stock;
    }

    public void setMy_stock(int my_stock) {
        this.my_stock = my_stock;
    }
}
