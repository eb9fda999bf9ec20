/*
 * Carries the advertising ID, bundle ID and OS name of an install report.
 */
package com.welvolia.inhouseads2;

// Body of the backend's addInstalled call.
public class DataInstalled {
    public String adsID;
    public String bundleID;
    public String OS;
}
