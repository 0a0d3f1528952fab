/*
 * Stand-in for the OCR library's dewarp policy: how finely a region is sampled before OCR. The
 * engine stand-in reads presented text, so the policy is only kept.
 */
package com.microblink.entities.recognizers.templating.dewarpPolicies;

public abstract class DewarpPolicy {

    private final int value;

    protected DewarpPolicy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
