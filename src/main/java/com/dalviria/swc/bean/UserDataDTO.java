/*
 * Logged-in user as saved by SavedData. In LaunchTest a saved role of 3 leads to the volunteer
 * dashboard and 4 to the donor one.
 */
package com.dalviria.swc.bean;

public class UserDataDTO {

    private int id;
    private String myID;
    private int role;
    private String fullname;

    public int getId() {
        return id;
    }

    public String getMyID() {
        return myID;
    }

    public int getRole() {
        return role;
    }

    public String getFullname() {
        return fullname;
    }
}
