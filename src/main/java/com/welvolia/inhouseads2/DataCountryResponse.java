/*
 * Exposes the answer's country through a getter; no code here sets dataReturn.
 */
package com.welvolia.inhouseads2;

// The backend's answer to getCountry: {"dataReturn": country}.
public class DataCountryResponse {
    private String dataReturn;

    public String getDataReturn() {
        return dataReturn;
    }
}
