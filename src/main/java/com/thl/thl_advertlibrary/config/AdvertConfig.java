/*
 * Process-wide mutable setting; appName stays null until the app or a splash base assigns it.
 */
package com.thl.thl_advertlibrary.config;

/**
 * Settings shared by the ad library. appName is shown in the agreement text and given to the ad
 * SDK; the splash bases fill it from the application label when nobody set it before.
 */
public class AdvertConfig {
    public static String appName;
}
