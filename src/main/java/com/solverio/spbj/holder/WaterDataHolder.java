/*
 * Binds a WaterModel to a list item showing its preview image and its lock, download and delete
 * icons, and turns taps into onItemClick codes. Whether the mark file exists on local storage
 * decides between opening and downloading. When shouldNotShowLock is false, the user's vip level
 * and the model's pay flag then decide between download and buy. The icons are set from these
 * checks at bind time. The item and preview taps repeat the checks when tapped, so a file
 * downloaded since the bind opens at once.
 */
package com.solverio.spbj.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solverio.spbj.R;
import com.solverio.spbj.app.MainApplication;
import com.thl.framework.ConstantConfig;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;
import com.thl.waterframe.bean.WaterModel;

import java.io.File;

public class WaterDataHolder extends RecyclerDataHolder<WaterModel> {
    /**
     * Set only in the constructor and passed to bindData, where it shows or hides the delete icon.
     */
    private boolean canRemove;
    /**
     * When true, the lock is never shown and taps never send the buy code 2. The click listeners
     * read this at tap time, but the icons change only on the next bind.
     */
    private boolean shouldNotShowLock;

    public WaterDataHolder(WaterModel s, boolean canRemove) {
        super(s);
        this.canRemove = canRemove;
    }

    public void setShouldNotShowLock(boolean shouldNotShowLock) {
        this.shouldNotShowLock = shouldNotShowLock;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        return new WaterView(createView(context, parent, R.layout.item_water_view));
    }

    @Override
    public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, final WaterModel data) {

        WaterView view = (WaterView) holder;
        view.bindData(data, canRemove, itemCallBack);
    }

    @Override
    public int getType() {
        // Every water item shares view type 3, so the adapter can reuse this layout only among
        // items of this class.
        return 3;
    }

    /**
     * Non-static so its listeners can read shouldNotShowLock from the enclosing holder when
     * tapped.
     */
    private class WaterView extends RecyclerViewHolder {
        private ImageView iv_show;
        private ImageView iv_lock;
        private ImageView iv_download;
        private ImageView iv_delete;

        WaterView(View view) {
            super(view);
            iv_show = (ImageView) view.findViewById(R.id.iv_water_show);
            iv_lock = (ImageView) view.findViewById(R.id.iv_lock);
            iv_download = (ImageView) view.findViewById(R.id.iv_download);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        }


        public void bindData(final WaterModel model, boolean canRemove, final RecycleItemCallBack itemCallBack) {
            // The preview prefers the local demo file and falls back to the remote one when the
            // path is empty or the file does not exist.
            boolean couldShowFile = false;
            if (!TextUtils.isEmpty(model.getF_DemoFileLocalUrl())) {
                File file = new File(model.getF_DemoFileLocalUrl());
                if (file.exists()) {
                    couldShowFile = true;
                }
            }
            if (couldShowFile) {
                // A local file is cached by Glide both on disk and in memory.
                Glide.with(mContext)
                        .load(model.getF_DemoFileLocalUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .into(iv_show);
            } else {
                // The remote address is GENERAL_HOST followed by the model's relative demo path,
                // loaded with Glide's default caching.
                Glide.with(mContext).load(ConstantConfig.GENERAL_HOST + model.getF_DemoFileUrl()).into(iv_show);
            }
            // Download stays offered unless the mark file path is set and that file exists.
            boolean couldShowDownload = true;
            if (!TextUtils.isEmpty(model.getF_MarkFileLocalUrl())) {
                File file = new File(model.getF_MarkFileLocalUrl());
                if (file.exists()) {
                    couldShowDownload = false;
                }
            }
            // An existing mark file means the mark is already on the device, so neither the
            // download icon nor the lock is shown.
            if (!couldShowDownload) {
                //已经下载
                iv_download.setVisibility(View.GONE);
                iv_lock.setVisibility(View.GONE);
            } else {

                if (shouldNotShowLock) {
                    iv_download.setVisibility(View.VISIBLE);
                    iv_lock.setVisibility(View.GONE);
                } else {
                    // Pay is needed when MainApplication.userInfo is null or its vip level is 0 or
                    // below. For example, userInfo null with F_NeedPay 1 shows the lock, while vip
                    // 1 with the same model shows download.
                    boolean shouldNeedPay = (MainApplication.userInfo == null || MainApplication.userInfo.getVip() <= 0);
                    if (shouldNeedPay && model.getF_NeedPay() > 0) {
                        // INVISIBLE rather than GONE keeps the download icon's space in the layout
                        // while the lock is shown.
                        iv_download.setVisibility(View.INVISIBLE);
                        iv_lock.setVisibility(View.VISIBLE);
                    } else {
                        iv_download.setVisibility(View.VISIBLE);
                        iv_lock.setVisibility(View.GONE);
                    }
                }

            }
            if (canRemove) {
                iv_delete.setVisibility(View.VISIBLE);
            } else {
                iv_delete.setVisibility(View.GONE);
            }

            // Item tap sends 0 when the mark file exists now. Otherwise it sends 1 with
            // shouldNotShowLock, or else 2 or 1 by the same pay test as at bind. For example, a
            // user with vip 0 tapping a model that is not downloaded and has F_NeedPay 2 sends 2.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 0 打开  1 去购买或下载  2 去购买
                    boolean downloaded = false;
                    if (!TextUtils.isEmpty(model.getF_MarkFileLocalUrl())) {
                        File file = new File(model.getF_MarkFileLocalUrl());
                        if (file.exists()) {
                            downloaded = true;
                        }
                    }
                    if (downloaded) {
                        itemCallBack.onItemClick(getLayoutPosition(), model, 0);
                    } else {
                        if (shouldNotShowLock) {
                            itemCallBack.onItemClick(getLayoutPosition(), model, 1);
                        } else {
                            boolean shouldNeedPay = (MainApplication.userInfo == null || MainApplication.userInfo.getVip() <= 0);
                            if (shouldNeedPay && model.getF_NeedPay() > 0) {
                                itemCallBack.onItemClick(getLayoutPosition(), model, 2);
                            } else {
                                itemCallBack.onItemClick(getLayoutPosition(), model, 1);
                            }
                        }
                    }
                }
            });


            // The preview gets the same decision as the item; as a clickable child, it would
            // otherwise take taps in its area without reporting them.
            iv_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 0 打开  1 去购买或下载  2 去购买
                    boolean downloaded = false;
                    if (!TextUtils.isEmpty(model.getF_MarkFileLocalUrl())) {
                        File file = new File(model.getF_MarkFileLocalUrl());
                        if (file.exists()) {
                            downloaded = true;
                        }
                    }
                    if (downloaded) {
                        itemCallBack.onItemClick(getLayoutPosition(), model, 0);
                    } else {
                        if (shouldNotShowLock) {
                            itemCallBack.onItemClick(getLayoutPosition(), model, 1);
                        } else {
                            boolean shouldNeedPay = (MainApplication.userInfo == null || MainApplication.userInfo.getVip() <= 0);
                            if (shouldNeedPay && model.getF_NeedPay() > 0) {
                                itemCallBack.onItemClick(getLayoutPosition(), model, 2);
                            } else {
                                itemCallBack.onItemClick(getLayoutPosition(), model, 1);
                            }
                        }
                    }
                }
            });

            // Icon taps send fixed codes without re-checking: lock always sends 2 and download
            // always sends 1.
            iv_lock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemCallBack.onItemClick(getLayoutPosition(), model, 2);
                }
            });

            iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemCallBack.onItemClick(getLayoutPosition(), model, 1);
                }
            });

            // The delete icon is visible only when canRemove is true, so only removable items can
            // send -1 through it.
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemCallBack.onItemClick(getLayoutPosition(), model, -1);
                }
            });
        }
    }
}
