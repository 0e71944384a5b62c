/*
 * Shared first timeout, in milliseconds, for the retry policies of ReceiverDetailActivity and
 * UpdateGCMService.
 */
package com.dalviria.swc;

public class AppVariables {
    public static final int MY_SOCKET_TIMEOUT_MS = 30000;
}
