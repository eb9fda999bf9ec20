/*
 * Holds the one value sent for the country lookup: an IP address string.
 */
package com.welvolia.inhouseads2;

// Body of the backend's getCountry call.
public class DataCountry {
    public String ip_address;
}
