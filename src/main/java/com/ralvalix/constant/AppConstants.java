/*
 * Mutable static session state shared across the app: orientation, real-name status, token,
 * username and user id.
 */
package com.ralvalix.constant;

public class AppConstants {
    public static boolean isLandscape = false;
    public static boolean realNameVerified = false;
    public static String realNameInfo = "";
    public static String token = "";
    public static String username = "";
    public static String userId = "";
}
