/*
 * Offers a list of font choices to a RecyclerView, and each row previews its font on its own text.
 * The first entry is null and stands for the system default. The others are paths under the app's
 * assets folder. A tap passes the position and the raw path, or null, to the registered callback.
 * The caller then builds the Typeface from that path itself.
 */
package com.syvilor.library.photoEdit.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvilor.library.R;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {

    protected Context mContext;
    private List<String> fontList;
    private OnAdapterClickCallback<String> onAdapterClickCallback;

    public FontAdapter(Context mContext) {
        this.mContext = mContext;
        fontList = new ArrayList<>();
        // The null entry is passed unchanged to the click callback, so every listener must treat a
        // null or empty path as the default font.
        fontList.add(null);
        fontList.add("fonts/edition_black.ttf");
        fontList.add("fonts/round_ody.ttf");
        fontList.add("fonts/yueyuan.ttf");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String s = fontList.get(position);
        Typeface typeface;
        // TextUtils.isEmpty is true for both null and "", so the first entry gets the normal
        // default typeface instead of an asset lookup.
        if (TextUtils.isEmpty(s)) {
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        } else {
            // A new Typeface is loaded from assets on each bind, and a path that is not in assets
            // makes this call throw.
            typeface = Typeface.createFromAsset(mContext.getAssets(), s);
        }
        holder.ifTvText.setTypeface(typeface);
        holder.itemView.setOnClickListener(view -> {
            if (onAdapterClickCallback != null) {
                // Sends the path string, not the Typeface, so the listener can both load the font
                // and store the path on a cell.
                onAdapterClickCallback.onClick(position, s);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView ifTvText;


        ViewHolder(View view) {
            super(view);
            ifTvText = view.findViewById(R.id.if_tv_text);

        }

    }

    public FontAdapter setOnAdapterClickCallback(OnAdapterClickCallback<String> onAdapterClickCallback) {
        this.onAdapterClickCallback = onAdapterClickCallback;
        return this;
    }
}
