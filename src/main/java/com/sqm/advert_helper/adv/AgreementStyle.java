/*
 * Maps each agreement dialog style to the layout resource that the splash base class hands to its
 * dialog.
 */
package com.sqm.advert_helper.adv;

import com.thl.thl_advertlibrary.R;

/**
 * The look of the splash agreement dialog: each style names its dialog layout.
 */
public enum AgreementStyle {
    STYLE_05(R.layout.fhad_dialog_agreement);

    private final int layoutId;

    AgreementStyle(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
