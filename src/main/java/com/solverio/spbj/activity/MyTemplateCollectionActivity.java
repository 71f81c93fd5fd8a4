/*
 * Shows the user's collected templates in a two-column grid. It loads one page from the server,
 * flags each returned item as collected, and opens the detail screen when an item is tapped. The
 * activity owns templateList, and the adapter reads it directly for counts and binding, so every
 * change to the list needs a matching notify call on templateAdapter. On each resume, items whose
 * collected flag has been cleared are dropped from the list and the grid, and the empty-state
 * label returns once nothing remains.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.solverio.spbj.lib.RoundedCornersTransformation;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.util.List;

public class MyTemplateCollectionActivity extends BaseActivity {
    public static final int KColumnCount=2;
    /**
     * Spacing in pixels that each SpacesItemDecoration adds to every side of an item.
     */
    public static final int KItemSpace=10;
    /**
     * Page size sent with the collections request in initData.
     */
    private final int KTemplatePageSize=100;

    private FrameLayout titleBackFrameLayout;

    private TextView templateStateTextView;
    private RecyclerView templateRecycleView;
    /**
     * Declared as LinearLayoutManager but holds the GridLayoutManager subclass built in initView.
     */
    private LinearLayoutManager templateLinearLayoutManager;

    /**
     * Page index sent with the request; nothing in this class assigns it, so it keeps its default
     * of 0.
     */
    private int templatePageIndex;

    private TemplateAdapter templateAdapter;
    /**
     * Stays null until the first non-empty response, and while it is null the adapter reports zero
     * items.
     */
    private List<VideoModelVo.VideoBean> templateList;

    /**
     * Opens this screen from the given activity with no extras, because the activity fetches its
     * own list.
     */
    public static void actionStart(Activity activity){
        Intent intent=new Intent(activity,MyTemplateCollectionActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        titleBackFrameLayout=findViewById(R.id.fl_title_back);

        templateRecycleView=findViewById(R.id.rcv_template);
        templateStateTextView=findViewById(R.id.tv_state);

        templateRecycleView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        // Lets RecyclerView skip re-measuring itself when the adapter contents change.
        templateRecycleView.setHasFixedSize(true);
        templateRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        templateRecycleView.setVerticalScrollBarEnabled(true);

        // The adapter is created only once, even if initView runs again.
        if(templateAdapter==null){
            templateAdapter=new TemplateAdapter();
        }
        // Anonymous GridLayoutManager with KColumnCount columns; any exception thrown while laying
        // out children is printed and swallowed instead of crashing the screen.
        templateLinearLayoutManager =new GridLayoutManager(this,KColumnCount){
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Returning null means no layout state is saved, so the scroll position is not
            // restored when the activity is recreated.
            @Override
            public Parcelable onSaveInstanceState() {
                return null;
            }
        };
        //设置初始预取的item项目数。默认情况下，LayoutManager可能会根据布局方向预取一个项目对于尚未屏幕可见。
        ((LinearLayoutManager) templateLinearLayoutManager).setInitialPrefetchItemCount(0);
        //启用或禁用此LayoutManager的预取项目功能。当启用此功能时，将允许布局任意的不可见项目以填充可见的未使用空间。这可以通过填充即将滚动到中的子项的UI创建空间，以使它们在可见时更快绑定。
        templateLinearLayoutManager.setItemPrefetchEnabled(false);
        templateRecycleView.setLayoutManager(templateLinearLayoutManager);

        templateRecycleView.addItemDecoration(new SpacesItemDecoration(KItemSpace));

        templateRecycleView.setAdapter(templateAdapter);
        // With no view cache, items that scroll off screen go straight to the recycled pool and
        // are rebound on return, which recomputes their size and reloads their image.
        templateRecycleView.setItemViewCacheSize(0);
    }

    @Override
    protected void initData() {
        MethodsRequest.getUserCollections(templatePageIndex, KTemplatePageSize, new BaseObserver<BaseEntity<VideoModelVo>>() {
            @Override
            public void onNext(BaseEntity<VideoModelVo> videoModelVoBaseEntity) {
                if(videoModelVoBaseEntity!=null&&videoModelVoBaseEntity.getData()!=null){
                    // The outer getData() is the response payload and the inner one is its item
                    // list.
                    List<VideoModelVo.VideoBean> list = videoModelVoBaseEntity.getData().getData();
                    if(list!=null&&list.size()>0){
                        templateStateTextView.setVisibility(View.INVISIBLE);
                        // The server list replaces the field outright, and every item is flagged
                        // collected so onResume keeps it until that flag is cleared.
                        templateList=list;
                        for(VideoModelVo.VideoBean bean:templateList){
                            bean.setCollected(true);
                        }
                        templateAdapter.notifyDataSetChanged();
                    }else{
                        // An empty or null item list shows the no-data text, while a missing
                        // payload or a network error shows the load-failure text.
                        templateStateTextView.setText("暂无数据！");
                    }
                }else{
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
        titleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (templateList != null && templateAdapter != null) {
            // Walks backwards so removing index i does not shift the indices still to be checked;
            // for three items where only index 1 is uncollected, i=2 is kept, i=1 is removed and
            // notified, and i=0 is kept.
            for (int i = templateList.size() - 1; i >=0 ; i--) {
                if (!templateList.get(i).isCollected()) {
                    templateList.remove(i);
                    templateAdapter.notifyItemRemoved(i);
                }
            }
            // Once every item is gone the label is made visible again, because a successful load
            // had hidden it.
            if(templateList.size()<=0){
                templateStateTextView.setText("暂无数据！");
                templateStateTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template_collection;
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }
        /**
         * Pads all four sides equally, so the gap between two neighbouring items is the sum of
         * both items' padding.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

    private class TemplateAdapter extends RecyclerView.Adapter{
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template,parent,false);
            return new PreviewThumbItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder previewThumbItemViewHolder=(PreviewThumbItemViewHolder)holder;

            ViewGroup.LayoutParams itemViewLayoutParam = previewThumbItemViewHolder.itemView.getLayoutParams();
            // Item size comes from the grid width, not the item layout; for a 1080-pixel-wide
            // grid, width is (1080 - 30) / 2 = 525 and height is 525 * 160 / 125 = 672, using
            // integer division throughout.
            int uniformWidth = (templateRecycleView.getWidth() - 30) / 2;
            int uniformHeight = uniformWidth * 160 / 125;
            // Items without layout params get new ones, and existing params are edited in place.
            if (itemViewLayoutParam == null) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(uniformWidth, uniformHeight);
                previewThumbItemViewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                itemViewLayoutParam.width = uniformWidth;
                itemViewLayoutParam.height = uniformHeight;
            }
            // Sizing happens before this bounds check, so an out-of-range position still gets the
            // uniform size.
            if(templateList==null||position<0||position>=templateList.size()){
                    return;
            }
            VideoModelVo.VideoBean data = templateList.get(position);
            // Stored so the click listener set in the constructor opens the item most recently
            // bound to this holder.
            previewThumbItemViewHolder.data=data;
            previewThumbItemViewHolder.titleTextView.setText(data.getTemplateName());
            // Glide.with on the activity ties the image request to the activity's lifecycle.
            Glide.with(MyTemplateCollectionActivity.this).load(data.getTemplatePic()).transform(new RoundedCornersTransformation(5, 0)).into(previewThumbItemViewHolder.thumbnailImageView);
        }

        @Override
        public int getItemCount() {
            if(templateList==null){
                return 0;
            }
            return templateList.size();
        }

        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnailImageView;
            private TextView titleTextView;
            private VideoModelVo.VideoBean data;

            public PreviewThumbItemViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnailImageView=itemView.findViewById(R.id.iv_template_thumbnail);
                titleTextView=itemView.findViewById(R.id.tv_template_title);

                // The listener is created once per holder; a holder that was never bound has null
                // data and ignores clicks.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(data==null){
                            return;
                        }
                        TemplateDetailActivity.actionStart(MyTemplateCollectionActivity.this,data);
                    }
                });
            }
        }
    }
}
