/*
 * One notification as Gson reads it; only its text is kept.
 */
package com.dalviria.swc.bean;

public class NotificationDTO {

    private String notification;

    public String getNotification() {
        return notification;
    }
}
