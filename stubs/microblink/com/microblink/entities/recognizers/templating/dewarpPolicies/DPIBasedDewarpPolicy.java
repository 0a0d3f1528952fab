/*
 * Stand-in for the OCR library's DPI-based dewarp policy: the region sampled at a DPI.
 */
package com.microblink.entities.recognizers.templating.dewarpPolicies;

public class DPIBasedDewarpPolicy extends DewarpPolicy {

    public DPIBasedDewarpPolicy(int desiredDpi) {
        super(desiredDpi);
    }
}
