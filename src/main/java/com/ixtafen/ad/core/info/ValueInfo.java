/*
 * Holds one configured string, whether it belongs to an A/B test, and that test's name.
 */
package com.ixtafen.ad.core.info;

/**
 * A configured value with the A/B test it belongs to, if any.
 */
public class ValueInfo {
    public final String value;
    public boolean isABTest = false;
    public String abTestName;

    public ValueInfo(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }
}
