/*
 * Shows one template category as a two-column grid. The parent passes the category in through
 * setTemplate before the fragment loads; initData then requests page 0 with up to 100 templates
 * for that category id and stores the result, which the inner adapter reads directly for its count
 * and its binding. Each cell is sized from the RecyclerView's current width and shows the template
 * image with rounded corners and a VIP badge. A tap opens either the VIP center or the template's
 * detail screen, depending on the badge and the current user's VIP level. With no category set,
 * nothing is requested and the grid stays empty.
 */
package com.solverio.spbj.activity.fragment;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.green.mainlibrary.app.BaseFragment;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.TemplateDetailActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.VideoModelTypeVo;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.solverio.spbj.lib.RoundedCornersTransformation;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.selnelor.mediaedit.util.DisplayUtil;

import java.util.List;

public class TemplateTypeFragment extends BaseFragment {

    public static final int KItemSpace = 10;
    public static final int KColumnCount = 2;
    /**
     * templatePageIndex stays 0 in this class, so at most these 100 templates are requested.
     */
    private final int KTemplatePageSize = 100;
    private RecyclerView templateRecycleView;
    private TextView templateStateTextView;
    private VideoModelTypeVo templateType;
    private TemplateAdapter templateAdapter;
    private int templatePageIndex = 0;
    private List<VideoModelVo.VideoBean> templateList;
    private LinearLayoutManager templateLinearLayoutManager;

    public void setTemplate(VideoModelTypeVo templateType) {
        this.templateType = templateType;
    }

    @Override
    protected void initView(View view) {
        templateRecycleView = view.findViewById(R.id.rcv_template);
        templateStateTextView = view.findViewById(R.id.tv_state);
        templateRecycleView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        templateRecycleView.setHasFixedSize(true);
        templateRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        templateRecycleView.setVerticalScrollBarEnabled(true);
        // The adapter is created only once and reused if initView runs again, so it keeps reading
        // the same templateList.
        if (templateAdapter == null) {
            templateAdapter = new TemplateAdapter();
        }
        // A GridLayoutManager held in a LinearLayoutManager field. Its layout pass catches
        // exceptions and prints their stack trace, and returning null from onSaveInstanceState
        // means no scroll position is saved.
        templateLinearLayoutManager = new GridLayoutManager(getContext(), KColumnCount) {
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
        };
        // With prefetch off and a view cache of 0, cells are bound only as they scroll into view,
        // and detached cells go straight to the recycled pool.
        templateLinearLayoutManager.setInitialPrefetchItemCount(0);
        templateLinearLayoutManager.setItemPrefetchEnabled(false);
        templateRecycleView.setLayoutManager(templateLinearLayoutManager);
        templateRecycleView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        templateRecycleView.setAdapter(templateAdapter);
        templateRecycleView.setItemViewCacheSize(0);
    }

    @Override
    protected void initData() {
        // Without a category id there is nothing to request, so the state text keeps whatever the
        // layout gives it.
        if (templateType == null) {
            return;
        }
        MethodsRequest.getTemplateList(templatePageIndex, KTemplatePageSize, templateType.getId(), new BaseObserver<BaseEntity<VideoModelVo>>() {
            @Override
            public void onNext(BaseEntity<VideoModelVo> videoModelVoBaseEntity) {
                if (videoModelVoBaseEntity != null && videoModelVoBaseEntity.getData() != null) {
                    List<VideoModelVo.VideoBean> listL = videoModelVoBaseEntity.getData().getData();
                    // An empty result shows the empty message but keeps any earlier templateList
                    // and leaves the state text visible.
                    if (listL == null || listL.size() <= 0) {
                        templateStateTextView.setText("暂无数据！");
                        return;
                    }
                    templateStateTextView.setVisibility(View.INVISIBLE);
                    // The list is replaced wholesale, and notifyDataSetChanged makes the adapter
                    // query getItemCount again.
                    templateList = listL;
                    templateAdapter.notifyDataSetChanged();
                } else {
                    templateStateTextView.setText("数据加载失败！");
                }
            }

            @Override
            public void onError(Throwable e) {
                templateStateTextView.setText("数据加载失败！");
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_type_template;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class TemplateAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
            return new PreviewThumbItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder itemViewHolder = (PreviewThumbItemViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = itemViewHolder.itemView.getLayoutParams();
            // Integer pixel arithmetic with three gaps across two columns, e.g. width 730 gives
            // (730 - 30) / 2 = 350, and a height of 350 * 160 / 125 = 448 plus 50dp.
            int itemWidth = (templateRecycleView.getWidth() - (KColumnCount + 1) * KItemSpace) / KColumnCount;
            int itemHeight = itemWidth * 160 / 125 + DisplayUtil.dp2px(getContext(), 50);
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
                itemViewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }
            // Guards against a bind for a position outside the current list; such a cell is sized
            // but left unfilled.
            if (templateList != null && position >= 0 && position < templateList.size()) {
                VideoModelVo.VideoBean videoBean = templateList.get(position);
                itemViewHolder.data = videoBean;
                itemViewHolder.titleTextView.setText(videoBean.getTemplateName());
                // The corner radius is KItemSpace / 2 = 5.
                RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(videoBean.getTemplatePic()).transform(new RoundedCornersTransformation((int) KItemSpace / 2, 0));
                requestBuilder.into(itemViewHolder.thumbnailImageView);
                int visibility = !isShowVipFlag(videoBean) ? View.GONE : View.VISIBLE;
                itemViewHolder.vipFlagView.setVisibility(visibility);
            }
        }

        private boolean isShowVipFlag(VideoModelVo.VideoBean videoBean) {
            // The match ignores case, so "vip" or "Vip" also show the badge.
            return videoBean.getTemplateAuthority().equalsIgnoreCase("VIP");
        }

        @Override
        public int getItemCount() {
            if (templateList == null)
                return 0;
            return templateList.size();
        }

        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnailImageView;
            private TextView titleTextView;
            private View vipFlagView;
            /**
             * Set on each bind and read by the click listener; it is null until the first bind, so
             * taps before that are ignored.
             */
            private VideoModelVo.VideoBean data;

            public PreviewThumbItemViewHolder(View itemView) {
                super(itemView);
                thumbnailImageView = (ImageView) itemView.findViewById(R.id.iv_template_thumbnail);
                titleTextView = (TextView) itemView.findViewById(R.id.tv_template_title);
                vipFlagView = itemView.findViewById(R.id.iv_vip_flag);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data == null) {
                            return;
                        }
                        if (isNeedPay(data)) {
                            VIPCenterActivity.actionStart(getActivity(), false);
                        } else {
                            TemplateDetailActivity.actionStart(getActivity(), data);
                        }
                    }
                });
            }

            private boolean isNeedPay(VideoModelVo.VideoBean data) {
                boolean isShowVipFlag = isShowVipFlag(data);
                // Payment is needed only for a badged template when there is no user or the user's
                // getVip() is below 1. For example, vip 0 opens the VIP center and vip 1 opens the
                // detail screen.
                return isShowVipFlag && ((MainApplication.userInfo == null) || (MainApplication.userInfo != null && MainApplication.userInfo.getVip() < 1));
            }
        }
    }

    /**
     * Each instance adds space pixels on all four sides of every item, so adjacent cells are
     * separated by twice that amount.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }
}
