/*
 * Holds the SDK version name and its numeric code as mutable static fields.
 */
package com.selnelor.mediaedit;

public class SDKInfo {
    public static String versionName = "3.6.5";
    public static int versionCode = 365;
}
