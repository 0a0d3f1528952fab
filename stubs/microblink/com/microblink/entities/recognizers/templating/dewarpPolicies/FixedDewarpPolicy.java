/*
 * Stand-in for the OCR library's fixed dewarp policy: the region's height in pixels.
 */
package com.microblink.entities.recognizers.templating.dewarpPolicies;

public class FixedDewarpPolicy extends DewarpPolicy {

    public FixedDewarpPolicy(int dewarpHeight) {
        super(dewarpHeight);
    }
}
