/*
 * Builds the personal-centre screen. It shows an account header (avatar, name and membership
 * text), counts of the user's works and collections, a one-row preview of up to three local works,
 * and entry points for sharing, membership, settings, feedback and withdrawing privacy consent.
 * initView binds the views and the preview grid, and initEvent wires the clicks. initData
 * refreshes everything from the static MainApplication.userInfo and MyUtils.isLogin(), and it runs
 * on resume, on visibility-hint changes and whenever a UserVo is posted on EventBus. Share
 * settings are fetched into configShareVo under the isShareInfoFetching guard and are then read by
 * the three share actions.
 */
package com.solverio.spbj.activity.fragment;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.qq.TencentListener;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.net.WxRequest;
import apache.rio.kluas_update.listener.UpdateListener;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.utils.ApplicationUtil;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.green.mainlibrary.app.BaseFragment;
import com.syvilor.library.util.BitmapUtils;
import com.ixlato.camera.app.MyApplication;
import com.smit.mediaeditbase.FileManager;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.ConsumerActivity;
import com.solverio.spbj.activity.LoginActivity;
import com.solverio.spbj.activity.MyMadesActivity;
import com.solverio.spbj.activity.MyTemplateCollectionActivity;
import com.solverio.spbj.activity.SettingActivity;
import com.solverio.spbj.activity.SuggestionActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.ConfigPackageUpdateVo;
import com.solverio.spbj.bean.response.ConfigShareVo;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.dialog.ShareDialog;
import com.solverio.spbj.dialog.UpdateDialog;
import com.solverio.spbj.lib.MyMadesDBManager;
import com.solverio.spbj.lib.RoundedCornersTransformation;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.thl.thl_advertlibrary.dialog.DialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseFragment  {
    private ImageView accountAvatarImageView;
    private TextView accountNameTextView;
    private ImageView vipFlagImageView;
    private TextView vipInfoTextView;
    private LinearLayout myMadesLinearLayout;
    private LinearLayout collectionLinearLayout;
    /**
     * Share entry, made visible in initShare once share settings arrive successfully.
     */
    private TextView shareToFriendLinearLayout;
    private ImageView payToVipImageView;
    private ImageView payToVipImageView2;
    private TextView tvWorkNum, tvCollectNum;
    private View moreWorkView;
    private View feedbackLinearLayout;
    private View contactUsLinearLayout;
    /**
     * True while a share-settings request is in flight; initShare sets it before the request and
     * every response path clears it, so overlapping calls are dropped rather than queued.
     */
    private boolean isShareInfoFetching;
    /**
     * Icon bitmap for WeChat sharing; it is filled on a background thread after share settings
     * arrive and passed as-is to WxRequest.goShare.
     */
    private Bitmap wechatShareImage;

    private RecyclerView mContentRecyclerView;
    private MediaFileAdapter mContentAdapter;
    private GridLayoutManager mContentGridLayoutManager;

    private View mEmptyNoteLinearLayout;
    /**
     * The same column count drives the first-row test in the item decoration and the cell-width
     * formula in onBindViewHolder.
     */
    private static final int KColumnCount = 3;// 设置列数
    /**
     * Gap in pixels, used both as the decoration offset and in the cell-width formula, so changing
     * it keeps the two in step.
     */
    private static final int KItemSpace = 10;

    private View settingLayout;
    private View cancelUserLayout;
    /**
     * Backing list read by MediaFileAdapter by position; initWorkData replaces its contents with
     * at most three entries.
     */
    private List<MyMadesDBManager.MediaData> mMediaDataList = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal;
    }

    /**
     * Binds every view that initEvent and initData later dereference, and creates the preview
     * adapter.
     */
    @Override
    protected void initView(View rootView) {
        accountAvatarImageView = rootView.findViewById(R.id.iv_avatar);
        accountNameTextView = rootView.findViewById(R.id.tv_name);
        vipFlagImageView = rootView.findViewById(R.id.iv_vip_flag);
        vipInfoTextView = rootView.findViewById(R.id.tv_vip_info);
        myMadesLinearLayout = rootView.findViewById(R.id.ll_my_work);
        collectionLinearLayout = rootView.findViewById(R.id.ll_collect);
        shareToFriendLinearLayout = rootView.findViewById(R.id.item_share);
        moreWorkView = rootView.findViewById(R.id.tv_more_works);
        payToVipImageView = rootView.findViewById(R.id.iv_vip_1);
        payToVipImageView2 = rootView.findViewById(R.id.iv_vip_2);
        tvWorkNum = rootView.findViewById(R.id.tv_work_num);
        tvCollectNum = rootView.findViewById(R.id.tv_collection_num);
        feedbackLinearLayout = rootView.findViewById(R.id.item_feedback);
        contactUsLinearLayout = rootView.findViewById(R.id.item_customer);
        settingLayout = rootView.findViewById(R.id.item_setting);
        cancelUserLayout = rootView.findViewById(R.id.item_cancel_user_data);
        // Registered here and unregistered in onDestroy, so onUpdateUserEvent receives UserVo
        // posts for the fragment's lifetime.
        EventBus.getDefault().register(this);

        mEmptyNoteLinearLayout = rootView.findViewById(R.id.iv_empty);
        mContentRecyclerView = rootView.findViewById(R.id.rv_works);

        // Scrolling is turned off in both directions, so the grid never scrolls on its own; it
        // holds at most three items, which is one row.
        mContentGridLayoutManager = new GridLayoutManager(getContext(), KColumnCount) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        mContentRecyclerView.setLayoutManager(mContentGridLayoutManager);
        // Adds KItemSpace gaps around the cells; SpacesItemDecorationVertical decides which sides
        // get them.
        mContentRecyclerView.addItemDecoration(new SpacesItemDecorationVertical(KItemSpace));
        mContentAdapter = new MediaFileAdapter();
        mContentRecyclerView.setAdapter(mContentAdapter);
    }

    /**
     * Gives each cell a left and right gap of space pixels and a top gap on every row except the
     * first; the bottom offset is always zero.
     */
    public class SpacesItemDecorationVertical extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationVertical(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Integer division maps an adapter position to its row. With 3 columns, positions 0 to
            // 2 give row 0 and a top of 0, while position 3 gives row 1 and a top of space.
            if (parent.getChildAdapterPosition(view) / KColumnCount == 0) {
                outRect.top = 0;
            } else {
                outRect.top = space;
            }
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = 0;

        }
    }

    /**
     * 本地文件
     */
    private class MediaFileAdapter extends RecyclerView.Adapter {

        public MediaFileAdapter() {

        }

        /**
         * Returning the position makes every position its own view type, so RecyclerView only
         * reuses a holder for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public MediaItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false so that RecyclerView attaches the item view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_my_video, parent, false);
            return new MediaItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates MediaItemViewHolder.
            MediaItemViewHolder mediaItemViewHolder = (MediaItemViewHolder) holder;
            MyMadesDBManager.MediaData mediaData = mMediaDataList.get(position);
            // Stored on the holder so its click listener opens the file bound at this position.
            mediaItemViewHolder.mediaData = mediaData;
            mediaItemViewHolder.position = position;
            ViewGroup.LayoutParams layoutParams = mediaItemViewHolder.itemView.getLayoutParams();
            // Splits the grid width into three equal cells after subtracting four gaps; for
            // example, a width of 1080 gives (1080 - 10*4)/3 = 346.
            int cellWidth = (mContentRecyclerView.getWidth() - KItemSpace * (KColumnCount + 1)) / KColumnCount;
            // When the item already carries layout params, only their width is overwritten; new
            // params with wrap-content height are created only when none exist.
            if (layoutParams == null)  {
                layoutParams = new ViewGroup.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                mediaItemViewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = cellWidth;
            }
            File videoFile = new File(mediaData.filePath);
            // A missing path or a directory shows the broken-file image, and Glide is never asked
            // to load it.
            if (!videoFile.exists() || !videoFile.isFile()) {
                mediaItemViewHolder.thumbnailImageView.setImageResource(R.drawable.mymades_file_broken);
            } else {
                if (mediaData.isVideo || mediaData.isImage) {
                    // Video and image files are loaded by Glide from the local path with
                    // RoundedCornersTransformation; any other existing file gets a plain gray
                    // placeholder.
                    Glide.with(mContext).load(mediaData.filePath).transform(new RoundedCornersTransformation(5, 0)).into(mediaItemViewHolder.thumbnailImageView);
                } else {
                    mediaItemViewHolder.thumbnailImageView.setImageResource(R.drawable.shape_round_10_gray);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mMediaDataList.size();
        }

        /**
         * Holds the thumbnail view plus the data and position last bound to it. The click listener
         * is set once here and reads mediaData at click time, so it opens whatever was bound last.
         */
        public class MediaItemViewHolder extends RecyclerView.ViewHolder {
            MyMadesDBManager.MediaData mediaData;
            int position;
            ImageView thumbnailImageView;
            public MediaItemViewHolder(@NonNull View itemView) {
                super(itemView);

                thumbnailImageView = itemView.findViewById(R.id.video_thumbnail);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileManager.openFile(getActivity(), mediaData.filePath);
                    }
                });
            }
        }

        private String secToTime(int time) {
            String timeStr = null;
            int hour = 0;
            int minute = 0;
            int second = 0;
            if (time <= 0)
                return "00:00:00";
            else {
                minute = time / 60;
                if (minute < 60) {
                    second = time % 60;
                    timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
                } else {
                    hour = minute / 60;
                    minute = minute % 60;
                    second = time - hour * 3600 - minute * 60;
                    timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
                }
            }
            return timeStr;

        }

        /**
         * 如果时间小于10，在其前面加0
         */
        private String unitFormat(int time) {
            String timeStr = null;
            if (time >= 0 && time < 10)
                timeStr = "0" + Integer.toString(time);
            else
                timeStr = "" + time;
            return timeStr;
        }
    }


    @Override
    protected void initData() {
        // initData can be reached from setUserVisibleHint before initView has bound the views, so
        // it returns while they are still null.
        if (accountAvatarImageView == null || accountNameTextView == null || payToVipImageView == null) {
            return;
        }

        // Also skipped while the header is not attached to a window, so a refresh only touches
        // views that are on screen.
        if (!accountAvatarImageView.isAttachedToWindow()) {
            return;
        }
        // Guest state: the header still shows membership details if the cached userInfo has vip
        // above 0, and otherwise shows the not-logged-in placeholder.
        if (!MyUtils.isLogin()) {
            if (MainApplication.userInfo == null || MainApplication.userInfo.getVip() <= 0) {
                accountAvatarImageView.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon_id));
                accountNameTextView.setText("未登录");
                accountNameTextView.setTextColor(Color.WHITE);
                // INVISIBLE keeps the flag's space in the layout, while GONE removes the info line
                // entirely.
                vipFlagImageView.setVisibility(View.INVISIBLE);
                vipInfoTextView.setVisibility(View.GONE);
            } else {
                accountAvatarImageView.setImageDrawable(getResources().getDrawable(R.mipmap.user_icon_id));
                // The display name falls back from nickname to mobile to numeric id, and each is
                // used only when it is non-null and non-empty.
                if (MainApplication.userInfo.getNickname() != null && MainApplication.userInfo.getNickname().length() > 0) {
                    accountNameTextView.setText(MainApplication.userInfo.getNickname());
                } else if (MainApplication.userInfo.getMobile() != null && MainApplication.userInfo.getMobile().length() > 0) {
                    accountNameTextView.setText(MainApplication.userInfo.getMobile());
                } else {
                    accountNameTextView.setText("" + MainApplication.userInfo.getId());
                }
                // Member names are drawn in the highlight colour #FFD821; non-members are drawn in
                // white.
                accountNameTextView.setTextColor(Color.parseColor("#FFD821"));
                String vipExpireDate = MainApplication.userInfo.getVipExpireDate();
                String vipInfo;
                // An expiry date that starts with 9999 is shown as permanent membership; any other
                // value is appended to the expiry prefix.
                if (vipExpireDate == null || !vipExpireDate.startsWith("9999")) {
                    vipInfo = "会员到期日：" + vipExpireDate;
                } else {
                    vipInfo = "永久会员";
                }
                vipInfoTextView.setText(vipInfo);
                vipFlagImageView.setVisibility(View.VISIBLE);
                vipInfoTextView.setVisibility(View.VISIBLE);
            }
        } else {
            // The avatar URL is loaded with a circular crop only when it is present; otherwise the
            // current image is left as it is.
            if (MainApplication.userInfo.getAvatar() != null && MainApplication.userInfo.getAvatar().length() > 0) {
                Glide.with(mContext).load(MainApplication.userInfo.getAvatar()).circleCrop().into(accountAvatarImageView);
            }
            if (MainApplication.userInfo.getNickname() != null && MainApplication.userInfo.getNickname().length() > 0) {
                accountNameTextView.setText(MainApplication.userInfo.getNickname());
            } else if (MainApplication.userInfo.getMobile() != null && MainApplication.userInfo.getMobile().length() > 0) {
                accountNameTextView.setText(MainApplication.userInfo.getMobile());
            } else {
                accountNameTextView.setText("" + MainApplication.userInfo.getId());
            }
            // In this branch only a vip value of exactly 1 counts as a member; any other value
            // shows the not-a-member text and hides the flag.
            if (MainApplication.userInfo.getVip() == 1) {
                accountNameTextView.setTextColor(Color.parseColor("#FFD821"));
                String vipExpireDate = MainApplication.userInfo.getVipExpireDate();
                String vipInfo;
                if (vipExpireDate == null || !vipExpireDate.startsWith("9999")) {
                    vipInfo = "会员到期日：" + vipExpireDate;
                } else {
                    vipInfo = "永久会员";
                }
                vipInfoTextView.setText(vipInfo);
                vipFlagImageView.setVisibility(View.VISIBLE);
                vipInfoTextView.setVisibility(View.VISIBLE);
            } else {
                accountNameTextView.setTextColor(Color.WHITE);
                vipFlagImageView.setVisibility(View.INVISIBLE);
                vipInfoTextView.setVisibility(View.VISIBLE);
                vipInfoTextView.setText("您还不是VIP会员");
            }
        }

        // Every refresh also re-requests share settings quietly, with force false so no toasts
        // appear, and recounts the works.
        initShare(false);
        initWorkData();
    }

    private void initWorkData() {
        // The works count is the sum of three MyMadesDBManager lists, each fetched with a
        // different flag combination, and a null list adds 0. Only the first list feeds the
        // preview grid.
        int count = 0;
        List<MyMadesDBManager.MediaData> mediaDataList = MyMadesDBManager.getInstance().getMediaDataList(false, true, false);
        count += getCollectSize(mediaDataList);
        count += getCollectSize(MyMadesDBManager.getInstance().getMediaDataList(true, false, false));
        count += getCollectSize(MyMadesDBManager.getInstance().getMediaDataList(false, false, true));
        tvWorkNum.setText(String.valueOf(count));
        // The collection count arrives asynchronously from the server, and the label is set
        // whenever onNext delivers it.
        MethodsRequest.getUserCollectionSize(new BaseObserver<Integer>() {
            @Override
            public void onNext(Integer response) {
                tvCollectNum.setText(String.valueOf(response));
            }
        });

        // A null or empty first list shows the empty note and hides the grid; the adapter's list
        // is left as it was.
        if (mediaDataList == null || mediaDataList.size() <= 0) {
            mEmptyNoteLinearLayout.setVisibility(View.VISIBLE);
            mContentRecyclerView.setVisibility(View.GONE);
        } else {
            // 显示 前3条
            List<MyMadesDBManager.MediaData> submitList;
            // subList(0, 3) is a view of the manager's list. The addAll below copies its elements
            // into mMediaDataList before the adapter is notified.
            if (mediaDataList.size() > 3) {
                submitList = mediaDataList.subList(0, 3);
            } else {
                submitList = mediaDataList;
            }
            mEmptyNoteLinearLayout.setVisibility(View.GONE);
            mContentRecyclerView.setVisibility(View.VISIBLE);
            // The list is cleared, then refilled, then the adapter is notified, so the adapter
            // never reads a half-updated list during binding.
            mMediaDataList.clear();
            mMediaDataList.addAll(submitList);
            mContentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null-safe size, used for each of the lists summed into the works count.
     */
    private int getCollectSize(List mediaDataList) {
        return mediaDataList == null ? 0 : mediaDataList.size();
    }

    @Override
    protected void initEvent() {
        // The avatar and name open login only for guests; the flag passed says whether the cached
        // userInfo already has vip above 0.
        accountAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyUtils.isLogin()) {
                    boolean isVip = MainApplication.userInfo != null
                            && MainApplication.userInfo.getVip() > 0;
                    LoginActivity.actionStart(getActivity(), isVip, false);
                }
            }
        });
        accountNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyUtils.isLogin()) {
                    boolean isVip = MainApplication.userInfo != null
                            && MainApplication.userInfo.getVip() > 0;
                    LoginActivity.actionStart(getActivity(), isVip, false);
                }
            }
        });
        // The works entry and the more-works link both open the same MyMadesActivity.
        myMadesLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MyMadesActivity.class);
                startActivity(intent);
            }
        });
        moreWorkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MyMadesActivity.class);
                startActivity(intent);
            }
        });
        collectionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MyTemplateCollectionActivity.class);
                startActivity(intent);
            }
        });
        // Each tap builds a new ShareDialog whose three callbacks map to the three share methods
        // below.
        shareToFriendLinearLayout.setOnClickListener(v -> new ShareDialog(mContext, new ShareDialog.SharedListener() {
            @Override
            public void sharedToWXFriend() {
                doSharedToWX();
            }

            @Override
            public void sharedToQQFriend() {
                doSharedToQQ();
            }

            @Override
            public void sharedToSina() {
                doSharedToWeibo();
            }
        }).show());
        // Both VIP images lead to the same membership page through goVipCenterActivity.
        payToVipImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goVipCenterActivity();
            }
        });
        payToVipImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goVipCenterActivity();
            }
        });
        contactUsLinearLayout.setOnClickListener(v -> readyGo(ConsumerActivity.class));
        feedbackLinearLayout.setOnClickListener(v -> readyGo(SuggestionActivity.class));
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readyGo(SettingActivity.class);
            }
        });

        // Starts consent withdrawal, which passes through recall, then show, and finally
        // initiateClearUserData.
        cancelUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recall();
            }
        });
    }

    private void goVipCenterActivity() {
        Intent intent = new Intent(getContext(), VIPCenterActivity.class);
        startActivity(intent);
    }

    /**
     * Each resume re-runs initData; its guards make the call do nothing before the views are bound
     * or attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * The pager can change the visibility hint before initView has run, and initData's null checks
     * cover that case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        initData();
    }

    /**
     * Pairs with the register call in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any UserVo posted on EventBus refreshes the screen on the main thread; the event object is
     * not read, because initData uses MainApplication.userInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserEvent(UserVo userVo) {
        initData();
    }

    private void checkUpdate() {
        MethodsRequest.getPackageUpdateStatus(new BaseObserver<BaseEntity<ConfigPackageUpdateVo>>() {
            @Override
            public void onNext(BaseEntity<ConfigPackageUpdateVo> configPackageUpdateVoBaseEntity) {
                if (MyUtils.isResponseSuccess(configPackageUpdateVoBaseEntity)) {
                    ConfigPackageUpdateVo configPackageUpdateVo = configPackageUpdateVoBaseEntity.getData();
                    if (configPackageUpdateVo == null) {
                        Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (configPackageUpdateVo.getIsOut() == 1) {
                        Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (configPackageUpdateVo.getChannels().contains("vivo")) {
                            if (configPackageUpdateVo.getVersionSn() > PackageUtil.getVersionCode()) {
                                updateApp(configPackageUpdateVo);
                            } else {
                                Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }  else {
                    Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable value) {
                super.onError(value);
                Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateApp(ConfigPackageUpdateVo configPackageUpdateVo) {
        if (configPackageUpdateVo == null || configPackageUpdateVo.getAppUrl() == null) {
            return;
        }
        UpdateDialog updateDialog = new UpdateDialog(getContext(), configPackageUpdateVo, new UpdateDialog.OnUpdateChooseListener() {
            @Override
            public void onIgnore() {

            }

            @Override
            public void onUpdate() {
                // 3：跳转应用市场更新
                if (configPackageUpdateVo.getUpdateMode() == 3) {
                    ApplicationUtil.downloadFromMarket(getContext(), configPackageUpdateVo.getMarketNames());
                } else {
                    requestDownload(configPackageUpdateVo);
                }
            }
        });
        updateDialog.show();
    }

    private void requestDownload(ConfigPackageUpdateVo configPackageUpdateVo) {
        if (configPackageUpdateVo == null) {
            return;
        }

        String dir;
        if (mContext.getExternalCacheDir() == null) {
            dir = mContext.getCacheDir().getPath();
        } else {
            dir = mContext.getExternalCacheDir().getPath();
        }

        String apkFile = dir + configPackageUpdateVo.getAppUrl().substring(configPackageUpdateVo.getAppUrl().lastIndexOf("/"));
        File file = new File(apkFile);
        if (file.exists()) {
            if (file.isFile()) {
                // 文件是否存在,是否为正确的新版本
                if (ApplicationUtil.checkFileMd5(file, configPackageUpdateVo.getMd5())) {
                    // 安装
                    ApplicationUtil.installApk(mContext, apkFile);
                    return;
                }
            }
            // 删除本地旧文件
            file.delete();
        }

        CustomProgressDialog customProgressDialog = new CustomProgressDialog(getContext());
        customProgressDialog.setContent("下载中，请稍后。。。");
        customProgressDialog.show();

        AppHttpReq.doDownload(configPackageUpdateVo.getAppUrl(), dir, new UpdateListener() {

            @Override
            public void inProgress(int progress) {
                customProgressDialog.setContent("下载安装包中\n进度：" + progress + "%");
            }

            @Override
            public void onSuccess(String filePath) {
                customProgressDialog.dismiss();
                if (ApplicationUtil.checkFileMd5(filePath, configPackageUpdateVo.getMd5())) {
                    // 安装
                    ApplicationUtil.installApk(mContext, filePath);
                }
            }

            @Override
            public void onFailed(String value) {
                customProgressDialog.dismiss();
                Toast.makeText(getContext(), "下载失败" + value, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGoMain() {

            }
        });


    }

    /**
     * Last successfully fetched share settings, null until the first success; the share methods
     * use that null to decide whether to fetch.
     */
    private ConfigShareVo configShareVo;
    /**
     * force marks a fetch started by the user; only then are the progress and failure toasts
     * shown.
     */
    private void initShare(boolean force) {
        // A request already in flight makes this call return at once; the flag is cleared in both
        // outcomes of onNext and in onError.
        if (isShareInfoFetching) {
            return;
        }
        isShareInfoFetching = true;
        if (force) {
            Toast.makeText(getContext(), "获取分享数据中...", Toast.LENGTH_SHORT).show();
        }
        MethodsRequest.getShare(new BaseObserver<BaseEntity<ConfigShareVo>>() {
            @Override
            public void onNext(BaseEntity<ConfigShareVo> configShareVoBaseEntity) {
                if (MyUtils.isResponseSuccess(configShareVoBaseEntity) && configShareVoBaseEntity.getData() != null) {
                    configShareVo = configShareVoBaseEntity.getData();
                    // Saved through SPUtils under the key share_info as the object's toString
                    // text.
                    SPUtils.put(mContext, "share_info", configShareVo.toString());
                    shareToFriendLinearLayout.setVisibility(View.VISIBLE);
                    // The icon is fetched off the main thread and stored in wechatShareImage for
                    // later WeChat shares.
                    new Thread(() -> {
                        wechatShareImage = BitmapUtils.url2Bitmap(configShareVo.getIcon());
                    }).start();
                    isShareInfoFetching = false;
                } else {
                    if (force)
                        Toast.makeText(getContext(), "分享数据获取失败！\n", Toast.LENGTH_SHORT).show();
                    isShareInfoFetching = false;
                }
            }

            @Override
            public void onError(Throwable value) {
                if (force)
                    Toast.makeText(getContext(), "分享数据获取失败！\n" + value.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                isShareInfoFetching = false;
            }
        });
    }

    /**
     * 分享到微信好友
     */
    final void doSharedToWX() {
        // Without settings, the tap only starts a forced fetch with toasts, and the user has to
        // tap share again after it completes.
        if (configShareVo == null) {
            initShare(true);
            return;
        }
        WxRequest.goShare(mContext, 0, configShareVo.getTitle(),
                configShareVo.getUrl(), configShareVo.getDescription(), wechatShareImage, new WXchatListener(){
                    @Override
                    public void onFailed(Exception e) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String token) {
                        super.onSuccess(token);
                    }
                });

    }

    /**
     * 分享到QQ好友
     */
    final void doSharedToQQ() {
        // Same pattern as the WeChat share: missing settings start a forced fetch and end this
        // call.
        if (configShareVo == null) {
            initShare(true);
            return;
        }
        // The share parameters go to TencentHelper in a Bundle, and the image is sent as the icon
        // URL rather than as the downloaded bitmap.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", configShareVo.getTitle());
        params.putString("summary", configShareVo.getDescription());
        params.putString("targetUrl",  configShareVo.getUrl());
        params.putString("imageUrl", configShareVo.getIcon());
        params.putString("appName", getString(R.string.app_name));
        params.putInt("cflag", 2);
        TencentHelper.toTencentShare(mContext, new TencentListener() {
            @Override
            public void onSuccess(String token) {
                Log.d("===========", "onSuccess:" + token);
            }

            @Override
            public void onFailed(Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    /**
     * 分享到新浪微博
     */
    final void doSharedToWeibo() {
        // Here missing settings end the call silently, and no fetch is started.
        if (configShareVo == null) {
            return;
        }
        // Builds a plain-text send intent containing the app name, then the title, description and
        // URL, each on its own line and only if non-null. For example, name A, title T, no
        // description and URL U gives A\nT\nU.
        Intent it = new Intent(Intent.ACTION_SEND);
        String shareContent = getString(R.string.app_name);
        if (configShareVo.getTitle() != null) {
            shareContent += "\n" + configShareVo.getTitle();
        }
        if (configShareVo.getDescription() != null) {
            shareContent += "\n" + configShareVo.getDescription();
        }
        if (configShareVo.getUrl() != null) {
            shareContent += "\n" + configShareVo.getUrl();
        }
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_TEXT, shareContent);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        // The intent is limited to the com.sina.weibo package, and resolveActivity checks that the
        // package can handle it before starting; otherwise a toast reports that it is not
        // installed.
        it.setPackage("com.sina.weibo");
        if (it.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(it);
        } else {
            Toast.makeText(getContext(), "尚未安装新浪微博！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles message 101 by asking ActivityManager to clear all of this application's user data,
     * which also ends the app's process. The Handler binds to the looper of the thread that
     * constructs the fragment.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 101:
                    ActivityManager am = (ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                    am.clearApplicationUserData();
                    break;
            }
            return true;
        }
    });

    /**
     * 撤回同意
     */
    private void recall() {
        // First confirmation: confirming opens the second dialog in show(), and cancelling does
        // nothing.
        String title = "撤回同意";
        String content = "若您撤回对内容中心隐私政策的同意，我们将会停止收集您的个人信息，并按照适用法律法规的期限内删除该应用所收集的个人信息，若您撤回同意，则视为您不同意我们继续向您提供基于收集数据的基础服务，是否撤回同意？";
        DialogManager.showXm(getActivity(), title, content, new DialogManager.OnConfirmListener() {
            @Override
            public void confirm() {
                show();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Second and final confirmation; only confirming here starts the data wipe.
     */
    private void show() {
        String title = "无法继续使用应用";
        String content = "由于您不同意我们继续向您提供基于收集数据的基础服务，您将无法使用内容中心，是否确认撤回对内容中心隐私政策的同意？";
        DialogManager.showXmTrue(getActivity(), title, content, new DialogManager.OnConfirmListener() {
            @Override
            public void confirm() {
                initiateClearUserData();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Shows a progress dialog, and after 1 second dismisses it and shows a toast. One more second
     * later it sends message 101, so data is cleared about 2 seconds after confirmation.
     */
    private void initiateClearUserData() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("清除中，请稍后。。。");
        progressDialog.show();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                ToastUtils.showShort("已清除用户数据");
                mhandler.sendEmptyMessageDelayed(101,1000);
            }
        }, 1000);
    }

}
