/*
 * Attach it to a Spannable shown in a TextView. The span keeps its context for as long as it lives
 * and uses it both to start the web screen and to resolve the link colour.
 */
package com.thl.thl_advertlibrary;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

/**
 * A clickable span (link colour, no underline) that opens its URL in the web page screen with the
 * given title.
 */
public class ComplexClickText extends ClickableSpan {
    private final Context context;
    private final String url;
    private final String title;

    public ComplexClickText(Context context, String url, String title) {
        this.context = context;
        this.url = url;
        this.title = title;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // openActivity adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, so an
        // application context also works here.
        Fhad_WebPageActivity.openActivity(context, url, title);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, R.color.fhad_link));
        // super is not called, so only this colour and no underline apply to the link text.
        ds.setUnderlineText(false);
    }
}
