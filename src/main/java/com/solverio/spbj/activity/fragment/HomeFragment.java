/*
 * Builds the home screen: a banner carousel, a set of feature tiles and a two-column grid of
 * recommended templates fetched from the server. initView looks up every view and configures the
 * template RecyclerView. initData starts the template request and fills the banner with a local
 * VIP image plus any "banner" adverts. initEvent wires each tile to an activity, and most tiles
 * open VideoChooseActivity with their own "operation_type" extra. The camera-puzzle tile first
 * checks camera and microphone permissions and, when some are missing, finishes its launch from
 * the permission callback; the adapter reads recommendTemplateList, which the request callback
 * replaces whole before notifying.
 */
package com.solverio.spbj.activity.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseFragment;
import com.sqm.advert_helper.adv.CommonAdvertLoadHelper;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.LocalImageInfo;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.ImageCameraAddWaterActivity;
import com.solverio.spbj.activity.TemplateDetailActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.activity.VideoLinkMarkEraseActivity;
import com.solverio.spbj.advert.BannerImageInfo;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.solverio.spbj.lib.RoundedCornersTransformation;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Request code shared by checkPermissionAndJumpToCameraPuzzleActivity and
     * requestPermissionResult; a result is only handled when the code matches this value.
     */
    private static final int REQUEST_CODE_PERMISSION = 4900;

    private NestedScrollView containerScrollView;
    private View llCameraPuzzle;
    private View llVideoAddMusic, llVideoVoiceChange, llVideoConcat, llLinkRemoveWaterMark, llWaterMarkCamera;
    //第一行的特效，依次是：视频裁剪，视频拼图，画中画，音频提取，视频转gif，第二行的特效，依次是：视频滤镜，倒放，变速
    private View llVideoClip, llVideoPuzzle, llPictureInPicture, llAudioPick, llVideo2Gif, llVideoFilter, llVideoReverse, llVideoSpeed;
    private RecyclerView recommendTemplateRecycleView;
    private LinearLayoutManager recommendTemplateLinearLayoutManager;
    private TemplateAdapter recommendTemplateAdapter;
    /**
     * Stays null until the first non-empty server response; the adapter treats null as zero items.
     */
    private List<VideoModelVo.VideoBean> recommendTemplateList;
    /**
     * Page index sent with the template request; nothing in this class assigns it, so it keeps
     * Java's default of 0.
     */
    private int recommendTemplatePageIndex;

    /**
     * Number of templates asked for in the one request that initData makes.
     */
    private final int KRecommendTemplatePageSize = 100;
    /**
     * Status view that stays visible until a non-empty template list arrives.
     */
    private View templateStateTextView;
    private XBanner homeBanner;

    //首页的广告
    private RelativeLayout llAdv;

    /**
     * Column count of the template grid, also used to work out each cell's width in
     * onBindViewHolder.
     */
    public static final int KColumnCount = 2;
    /**
     * Offset in pixels that SpacesItemDecoration puts on every side of each template cell, and
     * that onBindViewHolder subtracts when sizing cells.
     */
    public static final int KItemSpace = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view) {
        containerScrollView = view.findViewById(R.id.sv_container);
        homeBanner = view.findViewById(R.id.home_banner);
        recommendTemplateRecycleView = view.findViewById(R.id.rcv_template_recommend);
        templateStateTextView = view.findViewById(R.id.tv_state);

        llCameraPuzzle = view.findViewById(R.id.ll_camera_puzzle);
        llVideoAddMusic = view.findViewById(R.id.ll_video_add_music);
        llVideoVoiceChange = view.findViewById(R.id.ll_video_voice_change);
        llVideoConcat = view.findViewById(R.id.ll_video_concat);
        llLinkRemoveWaterMark = view.findViewById(R.id.ll_link_remove_watermark);
        llWaterMarkCamera = view.findViewById(R.id.ll_watermark_camera);
        llVideoClip = view.findViewById(R.id.ll_video_clip);
        llVideoPuzzle = view.findViewById(R.id.ll_video_puzzle);
        llPictureInPicture = view.findViewById(R.id.ll_picture_in_picture);
        llAudioPick = view.findViewById(R.id.ll_audio_pick);
        llVideo2Gif = view.findViewById(R.id.ll_video_2_gif);
        llVideoFilter = view.findViewById(R.id.ll_video_filter);
        llVideoReverse = view.findViewById(R.id.ll_video_reverse);
        llVideoSpeed = view.findViewById(R.id.ll_video_speed);

        llAdv = view.findViewById(R.id.ll_adv);

        //设置模板列表的布局
        recommendTemplateRecycleView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        // Declares that adapter changes do not alter the RecyclerView's own size, so updates can
        // skip relaying out the RecyclerView itself.
        recommendTemplateRecycleView.setHasFixedSize(true);
        recommendTemplateRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recommendTemplateRecycleView.setVerticalScrollBarEnabled(true);
        // Nested scrolling is off so the enclosing NestedScrollView does all the scrolling and the
        // grid moves with the rest of the page.
        recommendTemplateRecycleView.setNestedScrollingEnabled(false);

        // The adapter lives in a field and is reused if initView runs again on the same fragment
        // instance, so it is built only once.
        if (recommendTemplateAdapter == null) {
            recommendTemplateAdapter = new TemplateAdapter();
        }

        (recommendTemplateLinearLayoutManager = new GridLayoutManager(getContext(), KColumnCount) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Parcelable onSaveInstanceState() {
                return null;
            }
        }).setInitialPrefetchItemCount(0);
        // Prefetching is switched off here, and the view cache is set to 0 below, so offscreen
        // cells are neither bound ahead of time nor kept aside; every cell scrolled back into view
        // goes through onBindViewHolder again.
        recommendTemplateLinearLayoutManager.setItemPrefetchEnabled(false);

        recommendTemplateRecycleView.setLayoutManager(recommendTemplateLinearLayoutManager);

        recommendTemplateRecycleView.setAdapter(recommendTemplateAdapter);
        recommendTemplateRecycleView.setItemViewCacheSize(0);
    }

    /**
     * Starts the template request, the content-banner advert load and the banner carousel.
     * mContext is cast to AppCompatActivity here and in showAdvertModel, so the host must be one.
     * The grid shows the status view until onNext delivers a non-empty list.
     */
    @Override
    protected void initData() {
        //请求云端模板信息列表
        MethodsRequest.getHotTemplateList(recommendTemplatePageIndex, KRecommendTemplatePageSize, new BaseObserver<BaseEntity<VideoModelVo>>() {
            @Override
            public void onNext(BaseEntity<VideoModelVo> videoModelVoBaseEntity) {
                // A null response or null data leaves the grid and the status view as they were.
                if (videoModelVoBaseEntity == null || videoModelVoBaseEntity.getData() == null) {
                    return;
                }
                List<VideoModelVo.VideoBean> dataList = videoModelVoBaseEntity.getData().getData();
                // An empty list is treated like no response: the status view stays visible and any
                // earlier list is kept.
                if (dataList == null || dataList.size() <= 0) {
                    return;
                }
                //状态提示变为不可见
                templateStateTextView.setVisibility(View.INVISIBLE);
                // 赋值并刷新模板列表
                recommendTemplateList = dataList;
                // A full refresh is used because the whole list reference is replaced, not
                // appended to.
                recommendTemplateAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                //请求失败则不作作何更改
            }
        });
        //加载首页广告
        CommonAdvertLoadHelper.loadContentBanner((AppCompatActivity) mContext, llAdv);

        //展示广告
        showAdvertModel(AdvertUtils.searchAllAdvert());

    }

    /**
     * Every tile except the camera-puzzle, link-watermark and watermark-camera ones builds the
     * same VideoChooseActivity intent and differs only in the operation_type value it puts in.
     * FLAG_ACTIVITY_CLEAR_TOP means that a VideoChooseActivity already in the task is brought
     * forward and the activities above it are finished, instead of a second copy being stacked.
     */
    @Override
    protected void initEvent() {
        //小相机矫正
        llCameraPuzzle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch may be put off until the permission callback when camera or
                // microphone access is missing.
                checkPermissionAndJumpToCameraPuzzleActivity();
            }
        });

        //添加音乐
        llVideoAddMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Each tile puts its own operation_type value under this key; the camera-puzzle
                // path uses the same key with 3.
                intent.putExtra("operation_type", 9);
                startActivity(intent);
            }
        });

        //视频变声
        llVideoVoiceChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 13);
                startActivity(intent);


            }


        });

        //视频拼接
        llVideoConcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 5);
                startActivity(intent);
            }
        });

        //链接视频去水印
        llLinkRemoveWaterMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens through that activity's own static starter, so neither CLEAR_TOP nor an
                // operation_type extra is set.
                VideoLinkMarkEraseActivity.actionStart(mContext);
            }
        });

        //相机水印
        llWaterMarkCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // readyGo comes from the base fragment; this tile likewise passes no
                // operation_type extra.
                readyGo(ImageCameraAddWaterActivity.class);
            }
        });

        //视频裁剪
        llVideoClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 7);
                startActivity(intent);
            }
        });
        //视频拼图
        llVideoPuzzle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 4);
                startActivity(intent);
            }
        });
        //画中画
        llPictureInPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 18);
                startActivity(intent);

            }
        });
        //提取音频
        llAudioPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 1);
                startActivity(intent);    //提取音频
            }
        });

        //视频转Gif
        llVideo2Gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 12);
                startActivity(intent);
            }
        });
        //视频滤镜
        llVideoFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 8);
                startActivity(intent);
            }
        });

        //视频倒放
        llVideoReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 6);
                startActivity(intent);
            }
        });

        //视频变速
        llVideoSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 2);
                startActivity(intent);
            }
        });
    }


    /**
     * Each time the fragment becomes visible to the user the page scrolls back to the top; the
     * null check covers hints delivered before initView has found the scroll view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && containerScrollView != null) {
            containerScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Adapter over recommendTemplateList; it keeps no copy, so new data reaches it only by
     * replacing that field and then calling notifyDataSetChanged.
     */
    private class TemplateAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_template, parent, false);
            return new PreviewThumbItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder previewThumbItemViewHolder = (PreviewThumbItemViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = previewThumbItemViewHolder.itemView.getLayoutParams();
            // Cell size comes from the RecyclerView's current width and is recomputed on every
            // bind. Example: width 1080, margin 10 × 3 = 30, itemWidth (1080 − 30) / 2 = 525,
            // itemHeight 525 × 160 / 125 = 672, all in integer arithmetic.
            int parentWidth = recommendTemplateRecycleView.getWidth();
            //总共有（KColumnCount+1）个margin
            int margin = KItemSpace * (KColumnCount + 1);
            int itemWidth = (parentWidth - margin) / KColumnCount;
            //宽高比160/125
            int itemHeight = itemWidth * 160 / 125;
            // Params that already exist are edited in place and not set on the view again.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
                previewThumbItemViewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }
            // Sizing runs before this check, so even a cell with no matching data gets its
            // dimensions; such a cell keeps whatever title, image and data it showed before.
            if (recommendTemplateList == null || position < 0 || position >= recommendTemplateList.size()) {
                return;
            }
            VideoModelVo.VideoBean videoBean = recommendTemplateList.get(position);
            // Stored so the holder's click listener knows which template to open.
            previewThumbItemViewHolder.data = videoBean;
            previewThumbItemViewHolder.titleTextView.setText(videoBean.getTemplateName());
            // Glide loads the template picture into the reused ImageView, replacing whatever an
            // earlier bind put there.
            Glide.with(getContext()).load(videoBean.getTemplatePic()).transform(new RoundedCornersTransformation(5, 0)).into(previewThumbItemViewHolder.thumbnailImageView);
        }

        @Override
        public int getItemCount() {
            // Reports zero items until the first non-empty response has been stored.
            return (recommendTemplateList == null) ? 0 : recommendTemplateList.size();
        }

        /**
         * Holder that caches the two child views and the bound template. Its click listener is set
         * once at creation and reads data at click time, so a tap always opens the template last
         * bound to this holder.
         */
        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnailImageView;
            private TextView titleTextView;
            private VideoModelVo.VideoBean data;

            public PreviewThumbItemViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnailImageView = itemView.findViewById(R.id.iv_template_thumbnail);
                titleTextView = itemView.findViewById(R.id.tv_template_title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A holder that was never bound to a valid position has null data and
                        // ignores taps.
                        if (data == null) {
                            return;
                        }
                        TemplateDetailActivity.actionStart(getActivity(), data);
                    }
                });
            }
        }
    }

    //自定义的分隔条
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Offset applied on each of the four sides of every cell.
         */
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect childRect, View itemView, RecyclerView parent, RecyclerView.State state) {
            childRect.left = space;
            childRect.top = space;
            childRect.right = space;
            childRect.bottom = space;
        }
    }


    /**
     * Sets the banner's click and image-loading callbacks, then gives it a list with the local VIP
     * image first, followed by each advert whose location equals "banner" in the given order, and
     * starts autoplay. A click on the VIP image opens VIPCenterActivity; a click on an advert is
     * handed to AdvertUtils.clickAdvert.
     */
    private void showAdvertModel(List<AdvertModel> advertModels) {
        homeBanner.setOnItemClickListener((banner, model, view, position) -> {
            if (model instanceof LocalImageInfo) {
                Intent intent = new Intent(getContext(), VIPCenterActivity.class);
                startActivity(intent);
            }
            if (model instanceof BannerImageInfo) {
                // BannerImageInfo carries the AdvertModel itself as its banner "URL" object, so it
                // is cast back to AdvertModel here.
                AdvertModel advertModel = (AdvertModel) ((BannerImageInfo) model).getXBannerUrl();
                AdvertUtils.clickAdvert((AppCompatActivity) mContext, advertModel);
            }
        });
        // Records the adverts already reported through showAdvert, so each one is reported at most
        // once per showAdvertModel call even if the banner loads the same item more than once;
        // membership is decided by contains, that is by AdvertModel's equals.
        List<AdvertModel> showedAdverts = new ArrayList<>();
        homeBanner.loadImage((banner, model, view, position) -> {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (model instanceof BannerImageInfo) {
                AdvertModel advertModel = (AdvertModel) ((BannerImageInfo) model).getXBannerUrl();
                Glide.with(view.getContext()).load((advertModel).getAdvert_param_0()).into(imageView);
                if (!showedAdverts.contains(advertModel)) {
                    showedAdverts.add(advertModel);
                    AdvertUtils.showAdvert((AppCompatActivity) mContext, advertModel, imageView);
                }
            }
            if (model instanceof LocalImageInfo) {
                // LocalImageInfo holds a drawable resource id, which Glide loads directly.
                int resId = (int) ((LocalImageInfo) model).getXBannerUrl();
                Glide.with(view.getContext()).load(resId).into(imageView);
            }
        });
        List<Object> bannerList = new ArrayList<>();
        //先在首页广告赖的位置添加一个VIP广告
        bannerList.add(0, new LocalImageInfo(R.mipmap.clip_img_banner));
        // A null or empty advert list leaves only the VIP image in the banner.
        if (advertModels != null && advertModels.size() > 0) {
            for (AdvertModel advertModel : advertModels) {
                // equals is called on the non-null location, so adverts without a location are
                // skipped.
                if (advertModel.getAdvert_location() != null && advertModel.getAdvert_location().equals("banner")) {
                    bannerList.add(new BannerImageInfo(advertModel));
                }
            }
        }
        homeBanner.setBannerData(bannerList);
        homeBanner.startAutoPlay();
    }

    /**
     * Collects which of CAMERA and RECORD_AUDIO are not yet granted. If none is missing it opens
     * VideoChooseActivity with operation_type 3 at once; otherwise it asks only for the missing
     * ones, and the launch then happens in requestPermissionResult once all of them are granted.
     */
    private void checkPermissionAndJumpToCameraPuzzleActivity() {
        final String[] permissions = {Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO};
        List<String> permissionList = new ArrayList<>(permissions.length);
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getActivity(), permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }
        // 权限都已经有了，直接跳转
        if (permissionList.isEmpty()) {
            Intent intent = new Intent(getContext(), VideoChooseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("operation_type", 3);
            startActivity(intent);
        } else {// 请求权限方法
            String[] requestPermissions = permissionList.toArray(new String[permissionList.size()]);//将List转为数组
            // The fragment's own requestPermissions sends the answer back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(requestPermissions, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles only REQUEST_CODE_PERMISSION. An empty grantResults array, which the platform
     * delivers when the request is interrupted, does nothing. If every requested permission was
     * granted it starts the same camera-puzzle launch as
     * checkPermissionAndJumpToCameraPuzzleActivity; otherwise it shows a dialog offering to open
     * this app's settings page.
     */
    protected void requestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

        // requestCode即所声明的权限获取码，在requestPermissions时传入
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                if (grantResults.length <= 0) {
                    break;
                }
                // 收集未被授予的权限
                List<String> arrayList = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    final int grantResult = grantResults[i];
                    // permissions and grantResults are parallel arrays from the platform, so index
                    // i refers to the same permission in both.
                    final String permission = permissions[i];

                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        arrayList.add(permission);
                    }
                }

                if (arrayList.isEmpty()) {
                    Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("operation_type", 3);
                    startActivity(intent);
                } else {// 对没有获得授权的权限做处理

                    // The dialog only leads to the settings page; granting there does not start
                    // the camera-puzzle launch from here.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    String hint = "请授予媒体库读取权限，否则功能将无法正常使用！\n是否前往授予应用授予权限？";
                    builder.setMessage(hint);
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //我的权限 > 关于"应用名"的权限页
                            Intent intent = new Intent();
                            // NEW_TASK lets the settings screen start in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // API 9 and later use the standard application-details settings action
                            // with a package URI for this app; the other branch targets the older
                            // settings component by class name and passes the package name as an
                            // extra. SDK_INT is always either at least 9 or at most 8, so exactly
                            // one branch runs.
                            if (Build.VERSION.SDK_INT >= 9) {
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= 8) {
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                intent.putExtra("com.android.settings.ApplicationPkgName", getContext().getPackageName());
                            }
                            getActivity().startActivity(intent);
                        }
                    });
                    // A null listener means this button only dismisses the dialog.
                    builder.setNegativeButton("否", null);
                    // Back presses and outside taps cannot dismiss the dialog, so one of the two
                    // buttons must be chosen.
                    builder.setCancelable(false);
                    builder.show();
                }
                break;
            default:
                break;
        }
    }
}
