/*
 * Receiver contact data parsed by Gson for ReceiverDetailActivity, which shows the mobile field
 * only to volunteers.
 */
package com.dalviria.swc.bean;

public class ReceiverDTO {

    private String firstname;
    private String lastname;
    private String address;
    private String mobile;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }
}
