/*
 * A single shared instance decides whether a URL counts as a pay page, by a case-insensitive
 * search for "pay" anywhere in it.
 */
package com.thl.thl_advertlibrary.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells which web page URLs are pay pages (the pages that are given the user's info).
 */
public class WebUrlFilter {
    private static final WebUrlFilter INSTANCE = new WebUrlFilter();

    public static WebUrlFilter get() {
        return INSTANCE;
    }

    public boolean isShouldPayUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        // Locale.ROOT makes the lowercasing the same on every device; "REPAY" also matches.
        return url.toLowerCase(Locale.ROOT).contains("pay");
    }
}
