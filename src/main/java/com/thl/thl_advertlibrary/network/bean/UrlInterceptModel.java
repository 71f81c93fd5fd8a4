/*
 * Holds one URL rule row, with getters and setters that LitePal uses to save and load it. The
 * fields only carry values; no matching is done in this class.
 */
package com.thl.thl_advertlibrary.network.bean;

import org.litepal.crud.LitePalSupport;

/**
 * A URL rule for the web pages, kept in LitePal. fragment_type 0 matches url_fragment as a prefix,
 * 1 as a substring; after_operation 1 hands the URL to the app named application_name.
 */
public class UrlInterceptModel extends LitePalSupport {
    private String url_fragment;
    /**
     * Read as a plain int code, so a value other than 0 or 1 is stored without any check.
     */
    private int fragment_type;
    private int after_operation;
    private String application_name;

    public String getUrl_fragment() {
        return url_fragment;
    }

    public void setUrl_fragment(String url_fragment) {
        this.url_fragment = url_fragment;
    }

    public int getFragment_type() {
        return fragment_type;
    }

    public void setFragment_type(int fragment_type) {
        this.fragment_type = fragment_type;
    }

    public int getAfter_operation() {
        return after_operation;
    }

    public void setAfter_operation(int after_operation) {
        this.after_operation = after_operation;
    }

    public String getApplication_name() {
        return application_name;
    }

    public void setApplication_name(String application_name) {
        this.application_name = application_name;
    }
}
