/*
 * Holds a flag marking the build as non-production, plus a test account's phone number and
 * password kept as mutable statics.
 */
package com.solverio.spbj.constants;

public class TestConfig {
    public static final boolean IS_PRODUCT_ENVIRONMENT = false;

    public static String TEST_PHONE_NUMBER = "13800000000";
    public static String TEST_PHONE_PWD = "TEST_PASSWORD_PLACEHOLDER";
}
