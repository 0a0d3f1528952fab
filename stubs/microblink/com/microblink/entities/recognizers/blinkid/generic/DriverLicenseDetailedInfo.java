/*
 * Stand-in for the OCR library's driving-licence details; getVehicleClass() is the vehicle class.
 */
package com.microblink.entities.recognizers.blinkid.generic;

public class DriverLicenseDetailedInfo {

    private final String vehicleClass;

    public DriverLicenseDetailedInfo(String vehicleClass) {
        this.vehicleClass = vehicleClass;
    }

    /** The vehicle class the licence allows. */
    public String getVehicleClass() {
        return vehicleClass;
    }
}
