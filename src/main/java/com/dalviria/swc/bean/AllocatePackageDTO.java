/*
 * One allotted package as Gson reads it from the server, with fields named exactly as the JSON
 * keys. A missing key leaves its string null and stock at 0.
 */
package com.dalviria.swc.bean;

public class AllocatePackageDTO {

    private String allotted_myID;
    private String month;
    private String package_name;
    private String receiver_id;
    private String receiver_firstname;
    private String receiver_lastname;
    private String status;
    private int stock;

    public String getAllotted_myID() {
        return allotted_myID;
    }

    public String getMonth() {
        return month;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public String getReceiver_firstname() {
        return receiver_firstname;
    }

    public String getReceiver_lastname() {
        return receiver_lastname;
    }

    public String getStatus() {
        return status;
    }

    /**
     * This is the only setter: status can change after parsing, while every other field keeps what
     * the server sent.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public int getStock() {
        return stock;
    }
}
