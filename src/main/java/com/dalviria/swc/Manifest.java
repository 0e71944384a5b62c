/*
 * Keeps the app's C2D_MESSAGE permission name as a string constant for code.
 */
package com.dalviria.swc;

public  final class Manifest
{
    public  static  final class  permission
    {
        public static final String C2D_MESSAGE = "com.dalviria.swc.permission.C2D_MESSAGE";
    }
}
