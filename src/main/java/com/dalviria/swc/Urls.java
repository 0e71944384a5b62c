/*
 * Endpoint addresses of the charity server, each built by appending a path to BASE. Because BASE
 * ends in a slash, LOGIN becomes BASE followed by "login". The requests shown all post to these
 * addresses.
 */
package com.dalviria.swc;

public class Urls {
    // The charity's server; here its replacement in stubs/ runs on this machine.
    public static final String BASE = "http://localhost:8089/swc/";

    /**
     * ServerTest picks a url's answers out of the log by prefix, so no url here should begin with
     * another whole url.
     */
    public static final String LOGIN = BASE + "login";
    public static final String CHANGE_PASSWORD = BASE + "change_password";
    public static final String GET_NOTIFICATIONS = BASE + "get_notifications";
    public static final String GET_MY_DONATIONS = BASE + "get_my_donations";
    public static final String GET_MY_DONATION_DETAIL = BASE + "get_my_donation_detail";
    public static final String ALLOTTED_PACKAGES = BASE + "allotted_packages";
    public static final String CHANGE_STATUS = BASE + "change_status";
    public static final String GET_PACKAGES = BASE + "get_packages";
    public static final String STOCK_REQUEST = BASE + "stock_request";
    public static final String RECEIVER_DETAIL = BASE + "receiver_detail";
    public static final String UPDATE_GCM = BASE + "update_gcm";
}
