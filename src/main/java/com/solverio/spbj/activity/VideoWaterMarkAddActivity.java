/*
 * Lets the user place watermarks on a video and render them into a new video file. A background
 * thread decodes frames from the source video and keeps thumbnails at least 250 ms apart in a
 * private cache folder. Each thumbnail goes to the UI thread, where a horizontal strip shows it
 * and the tapped frame becomes the preview behind the editing layers. Text and image marks are
 * layers of VideoMarkAddLayout. Template marks from WaterEvent posts are drawn in a PhotoEditor
 * overlay and reach the video through one external layer. That layer's bitmap is a snapshot of the
 * overlay taken when composing starts, and composing ends on a preview screen whose result either
 * closes this screen or restarts extraction.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
import com.smit.mediaeditbase.ImageManager;
import com.smit.mediaeditbase.util.BitmapUtil;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.fragment.CellEditorDialogFragment;
import com.solverio.spbj.activity.fragment.LocationEditorDialogFragment;
import com.solverio.spbj.dialog.WaterSelectDialog;
import com.solverio.spbj.holder.ColorSelectDataHolder;
import com.solverio.spbj.holder.StyleSelectDataHolder;
import com.solverio.spbj.utils.CommonUtils;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerRadioAdapter;
import com.thl.utils.DeviceUtil;
import com.thl.waterframe.ColorConfig;
import com.thl.waterframe.bean.event.WaterEvent;
import com.thl.waterframe.config.AppConfig;
import com.thl.waterframe.utils.HttpMethodUtils;
import com.selnelor.mediaedit.tool.VideoRetriever;
import com.selnelor.mediaedit.view.VideoMarkAddLayout;

import com.syvilor.library.photoEdit.OnPhotoEditorListener;
import com.syvilor.library.photoEdit.PhotoEditor;
import com.syvilor.library.photoEdit.view.PhotoEditorView;
import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.MarkCell;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.syvilor.library.melbebex.SVGMarkDomParser;

/**
 * Owns the UI state and the two shared flags for the extraction thread. It registers with EventBus
 * in initView and unregisters in onDestroy, so onEvent only receives posts while the screen
 * exists.
 */
public class VideoWaterMarkAddActivity extends BaseActivity {

    /**
     * Folder name appended to getFilesDir() for the cached frame files. Extraction deletes every
     * file in it before it starts, and so does an empty preview result in onActivityResult.
     */
    private final String KTempCacheFolder = "/mark_add_cache_video";
    /**
     * Pixel gap that SpacesItemDecoration applies on both the left and the right of every
     * thumbnail.
     */
    private final int KItemSpace = 1;

    /**
     * Intent extra key for the source video path; actionStart writes it and initData reads it.
     */
    public static final String KSourceVideoPath = "source_video_Path";

    private FrameLayout mTitleBackFrameLayout;
    private TextView mDoAddTextView;
    private VideoMarkAddLayout mVideoMarkAddLayout;
    private PhotoEditorView mPhotoEditorView;
    private PhotoEditor mPhotoEditor;


    private TextView mCurrentPreviewDurationTextView;
    private TextView mTotalPreviewDurationTextView;
    private RecyclerView mPreviewThumbRecyclerView;
    private LinearLayoutManager mPreviewThumbLinearLayoutManager;

    /**
     * Thumbnails in extraction order. FrameExtractRunnable appends to it only on the UI thread,
     * and onActivityResult clears it before a new extraction, so the adapter reads it from one
     * thread only.
     */
    private ArrayList<VideoFrameData> mVideoFrameList = new ArrayList<>();
    private PreviewThumbAdapter mPreviewThumbAdapter;
    /**
     * Presentation time, in microseconds, of the highlighted thumbnail. It starts at 0.
     * onBindViewHolder compares every item against it to decide the highlight, and doMarkAdd
     * passes it to the compositor as the start frame.
     */
    private long mCurrentSelectFramePresentationTimeUS;

    private String mSourceVideoPath;
    /**
     * Output path of the latest compose run, under the app's files/temp folder; onDestroy deletes
     * this file if it was ever set.
     */
    private String mTempFilePath;
    /**
     * Stop signal shared by the UI thread and ExtractVideoThread. It is passed into
     * VideoRetriever.extractMedia and checked in the frame and info callbacks. The back button,
     * composing and onDestroy set it; extractMedia clears it when a new run begins.
     */
    private AtomicBoolean mExtractFrameExitAtomicFlag = new AtomicBoolean(false);
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);

    private CustomProgressDialog mComposeProgressDialog;

    private LinearLayout mMarkTemplateLinearLayout;
    private LinearLayout mAddTextLinearLayout;
    private LinearLayout mAddImageLinearLayout;

    private LinearLayout mInputTextContainerLinearLayout;
    private FrameLayout mInputTextCloseFrameLayout;
    private ImageView mInputTextCloseImageView;
    private FrameLayout mInputTextConfirmFrameLayout;
    private ImageView mInputTextConfirmImageView;
    private ImageView mInputTextIsBoldImageView;
    private ImageView mInputTextColorImageView;
    private ImageView mInputTextStyleImageView;
    private ImageView mInputTextKeyboardImageView;

    private EditText mInputTextEditText;
    public RecyclerView mInputTextStyleRecyclerView;
    public RecyclerRadioAdapter mInputTextStyleAdapter;
    public RecyclerView mInputTextColorRecyclerView;
    public RecyclerRadioAdapter mInputTextColorAdapter;

    private WaterSelectDialog mWaterSelectDialog;

    /**
     * ID of the one external layer that carries the PhotoEditor overlay. A value of 0 means no
     * such layer exists, which is also the value addMark returns on failure.
     */
    private int mTemplateLayerID;
    /**
     * Makes only the first thumbnail of each extraction run load as the large preview;
     * extractMedia resets it at the start of every run.
     */
    boolean mIsFirstVideoFrameGot = false;
    /**
     * Whichever of the style grid or the color grid was opened last, so that opening the other
     * one, the keyboard or bold hides it first.
     */
    private View mLastSelectInputTextView;
    /**
     * Decode callback for the large preview. It is kept in a field so the same listener can be
     * released before each new load and again in onDestroy.
     */
    private ImageManager.OnImageStateChangeListener mPreviewImageDecodeListener;

    /**
     * Starts this screen with the video path as its only extra.
     */
    public static void actionStart(Activity activity, String videoPath) {
        Intent starter = new Intent(activity, VideoWaterMarkAddActivity.class);
        starter.putExtra(KSourceVideoPath, videoPath);
        activity.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_mark_add;
    }

    @Override
    protected void initView() {
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mDoAddTextView = findViewById(R.id.tv_title_action);
        mVideoMarkAddLayout = findViewById(R.id.vmal_mark_add_preview);
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        mCurrentPreviewDurationTextView = findViewById(R.id.tv_mark_add_time_current);
        mTotalPreviewDurationTextView = findViewById(R.id.tv_mark_add_time_total);
        mPreviewThumbRecyclerView = findViewById(R.id.rcv_mark_add_preview_thumb);
        mMarkTemplateLinearLayout = findViewById(R.id.ll_mark_template);
        mAddTextLinearLayout = findViewById(R.id.ll_text_add);
        mAddImageLinearLayout = findViewById(R.id.ll_image_add);

        // The PhotoEditor draws template watermarks over mPhotoEditorView. Its rendered bitmap is
        // what the external layer hands to the compositor in doMarkAdd.
        mPhotoEditor = new PhotoEditor(this, mPhotoEditorView);

        mInputTextContainerLinearLayout = findViewById(R.id.ll_text_container);
        mInputTextCloseFrameLayout = findViewById(R.id.fl_close_text);
        mInputTextCloseImageView = findViewById(R.id.iv_close_text);
        mInputTextConfirmFrameLayout = findViewById(R.id.fl_confirm_text);
        mInputTextConfirmImageView = findViewById(R.id.iv_confirm_text);
        mInputTextIsBoldImageView = findViewById(R.id.iv_text_bold);
        mInputTextStyleImageView = findViewById(R.id.iv_style_select);
        mInputTextColorImageView = findViewById(R.id.iv_color_select);
        mInputTextKeyboardImageView = findViewById(R.id.iv_keys_board);
        mInputTextEditText = findViewById(R.id.et_input_content);
        mInputTextStyleRecyclerView = findViewById(R.id.rv_style_select);
        mInputTextColorRecyclerView = findViewById(R.id.rv_color_select);

        mInputTextCloseImageView.setColorFilter(Color.parseColor("#333333"));
        mInputTextConfirmImageView.setColorFilter(Color.parseColor("#333333"));

        // The color and style grids are built once here. Their callbacks look up the focused layer
        // only when an item is checked, so they act on whichever text layer has focus at that
        // moment.
        initInputTextColorView();
        initInputTextStyleView();

        {
            Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.watermark_icon_close);
            Bitmap rotateBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.watermark_icon_rotating);
            Bitmap extendBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.watermark_icon_extend);
            Bitmap copyBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.watermark_icon_copy);
            // Icons for the four layer handles. The click listener in initEvent treats the
            // left-top handle as delete and the bottom-left handle as copy.
            mVideoMarkAddLayout.setLayerButtonBitmap(closeBitmap,
                    rotateBitmap, extendBitmap, copyBitmap);
            // Each edge mode takes four flags and enables exactly one handle position here. Rotate
            // and scale share the same position; expand uses a different one.
            mVideoMarkAddLayout.setEdgeRotateMode(false, true,
                    false, false);
            mVideoMarkAddLayout.setEdgeScaleMode(false, true,
                    false, false);
            mVideoMarkAddLayout.setEdgeExpandMode(false, false,
                    true, false);
        }

        mPreviewThumbRecyclerView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        mPreviewThumbRecyclerView.setHasFixedSize(true);
        mPreviewThumbRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mPreviewThumbRecyclerView.setVerticalScrollBarEnabled(true);
        // The adapter is created once and survives re-extraction; only its backing list is cleared
        // and refilled.
        if(mPreviewThumbAdapter == null) {
            mPreviewThumbAdapter = new PreviewThumbAdapter();
        }
        // This layout manager catches and prints any exception thrown while laying out children,
        // instead of letting it propagate. It also returns no saved state, so the strip's scroll
        // position is never restored on recreation.
        mPreviewThumbLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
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
        // Prefetch is off and the view cache size is 0. So every thumbnail that scrolls into view
        // goes through onBindViewHolder, which releases the previous decode and loads the bitmap
        // again from its file.
        mPreviewThumbLinearLayoutManager.setInitialPrefetchItemCount(0);
        mPreviewThumbLinearLayoutManager.setItemPrefetchEnabled(false);
        mPreviewThumbRecyclerView.setLayoutManager(mPreviewThumbLinearLayoutManager);
        mPreviewThumbRecyclerView.setAdapter(mPreviewThumbAdapter);
        mPreviewThumbRecyclerView.setItemViewCacheSize(0);

        // Pairs with the unregister in onDestroy; while registered, onEvent receives WaterEvent
        // posts on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        String videoPath = getIntent().getStringExtra(KSourceVideoPath);
        // Frame extraction begins at once on its own thread, using the path from the launching
        // intent.
        init(videoPath);
        // The weather string array is stored in AppConfig.weathers before
        // HttpMethodUtils.updateWater runs.
        AppConfig.weathers = getResources().getStringArray(R.array.weather_list);
        HttpMethodUtils.updateWater();
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stop flag is set before finish so the extraction thread stops posting frames
                // and updates to a closing screen.
                mExtractFrameExitAtomicFlag.getAndSet(true);
                finish();
            }
        });

        mDoAddTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Composing needs at least one overlay child in the PhotoEditorView or one mark
                // layer; otherwise only a toast is shown.
                if (mPhotoEditorView.getChildCount() <= 0 && mVideoMarkAddLayout.getMarkLayerCount() <= 0) {
                    Toast.makeText(getApplicationContext(), "尚未添加任何水印！", Toast.LENGTH_SHORT).show();
                    return;
                }
                doMarkAdd();
            }
        });

        // Each successful decode of a frame file replaces the image behind the mark layers. A
        // failed decode leaves the current image in place.
        mPreviewImageDecodeListener = new ImageManager.OnImageStateChangeListener() {
            @Override
            public void onDecodeSuccess(String imagePath, Bitmap originBitmap, Bitmap thumbBitmap,
                                        Object tag) {
                mVideoMarkAddLayout.setPreviewImageSource(originBitmap);
            }

            @Override
            public void onDecodeFail(String imagePath, String errorMessage, Object tag) {

            }
        };

        mVideoMarkAddLayout.setOnLayerButtonClickListener(new VideoMarkAddLayout.OnLayerButtonClickListener() {
            @Override
            public void onLayerButtonClicked(int layerID,
                                             VideoMarkAddLayout.EMarkLayerType layerType,
                                             VideoMarkAddLayout.EMarkClickType clickType) {
                // Tapping inside a text layer reopens the input panel with that layer's text,
                // using an empty string when the layer returns null. It also resets the color grid
                // to the entry equal to Color.rgb(255, 255, 255) and the style grid to position 0.
                if (clickType == VideoMarkAddLayout.EMarkClickType.EClickInBounds) {
                    if (layerType == VideoMarkAddLayout.EMarkLayerType.ETextLayer) {
                        String markText = mVideoMarkAddLayout.getMarkTextLayerText(layerID);
                        if (markText == null) {
                            markText = "";
                        }
                        mInputTextEditText.setText(markText);
                        mInputTextContainerLinearLayout.setVisibility(View.VISIBLE);

                        int alphaBlack = Color.rgb(255, 255, 255);
                        for (int i = 0; i < ColorConfig.colorColors.size(); i++) {
                            if (ColorConfig.colorColors.get(i) == alphaBlack) {
                                mInputTextColorAdapter.selectPosition(i);
                                break;
                            }
                        }
                        mInputTextStyleAdapter.selectPosition(0);
                    }
                } else if (clickType == VideoMarkAddLayout.EMarkClickType.EClickButtonLeftTop) {
                    // 删除水印图层
                    if (layerType == VideoMarkAddLayout.EMarkLayerType.ETextLayer) {
                        // Deleting a text layer also closes the input panel and hides the
                        // keyboard, so typing cannot continue for a layer that is gone.
                        mInputTextContainerLinearLayout.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(mInputTextEditText.getWindowToken(), 0);
                        }
                    }
                    mVideoMarkAddLayout.removeMark(layerID, layerType);
                    // When the template layer is removed, its ID goes back to 0 so that the next
                    // template event creates a fresh external layer.
                    if (layerID == mTemplateLayerID) {
                        mTemplateLayerID = 0;
                    }
                } else if (clickType == VideoMarkAddLayout.EMarkClickType.EClickButtonBottomLeft) {
                    // The bottom-left handle duplicates the tapped layer inside VideoMarkAddLayout
                    // itself.
                    mVideoMarkAddLayout.copyAndAddMark(layerID);
                }
            }
        });

        mPhotoEditor.setPhotoEditorListener(new OnPhotoEditorListener.OnChildEditListener() {

            @Override
            public void onEditWater(final View childView, CellGroup cellGroup, int editIndex) {

                // Text cells of type 1, 3 and 2 get their own editors: a location dialog, a date
                // picker and a time picker. Every other cell, including text cells of other types,
                // falls through to the generic CellEditorDialogFragment below. The typed editors
                // work on markCell.clone(), and editCellView applies the result to the view only
                // from onDone.
                MarkCell markCell = cellGroup.getChildrenCell().get(editIndex);
                if (markCell instanceof CellText) {
                    CellText cellText = (CellText) markCell.clone();
                    if (cellText.getType() == 1) {
                        LocationEditorDialogFragment dialogFragment = LocationEditorDialogFragment.show(VideoWaterMarkAddActivity.this, cellText);
                        dialogFragment.setOnTextEditorListener(new LocationEditorDialogFragment.TextEditor() {
                            @Override
                            public void onDismiss() {

                            }

                            @Override
                            public void onDone(CellText cellText) {
                                mPhotoEditor.editCellView(childView, cellText);
                            }
                        });
                        return;
                    } else if (cellText.getType() == 3){
                        CommonUtils.selectDate(childView, cellText, VideoWaterMarkAddActivity.this, mPhotoEditor);
                        return;
                    }else if (cellText.getType() == 2){
                        CommonUtils.selectTime(childView, cellText, VideoWaterMarkAddActivity.this, mPhotoEditor);
                        return;
                    }
                }
                // The generic editor gets the whole group and the edited index. Its result is
                // written back through editCellView only in onDone; dismissing without onDone
                // leaves the view unchanged.
                CellEditorDialogFragment dialogFragment = CellEditorDialogFragment.show(VideoWaterMarkAddActivity.this, cellGroup, editIndex, null);
                dialogFragment.setEditor(new CellEditorDialogFragment.OnCellGroupEditor() {
                    @Override
                    public void onDone(MarkCell mark) {
                        mPhotoEditor.editCellView(childView, mark);
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }

            @Override
            public void onAlphaSeek(float progress) {

            }

            @Override
            public void onCheckedWater(boolean checked) {

            }

            @Override
            public void onEditWater(View view, CellGroup cellGroup) {
                // The edit handle duplicates the watermark, 20 px down and right of the original.
                CellGroup copy = cellGroup.clone();
                copy.setDeltaX(cellGroup.getDeltaX() + 20);
                copy.setDeltaY(cellGroup.getDeltaY() + 20);
                mPhotoEditor.addWater(copy);
            }
        });

        // The selection dialog is created on first use and then reused. onActivityResult refreshes
        // this same instance after a successful payment result.
        mMarkTemplateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mWaterSelectDialog == null) {
                    mWaterSelectDialog = new WaterSelectDialog(VideoWaterMarkAddActivity.this);
                }
                mWaterSelectDialog.show();
            }
        });

        mAddTextLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A text layer is created before the panel opens. A 0 ID aborts with a toast, so
                // the panel never opens without a layer to edit.
                int textLayerID = mVideoMarkAddLayout.addMark(VideoMarkAddLayout.EMarkLayerType.ETextLayer);
                if(textLayerID == 0) {
                    Toast.makeText(VideoWaterMarkAddActivity.this, "文字图层创建失败！", Toast.LENGTH_SHORT).show();
                    return ;
                }
                // setText fires the TextWatcher below, so this also writes an empty string into
                // whichever layer is focused. The same hint is set on the layer so an empty layer
                // still shows placeholder text.
                mInputTextEditText.setText("");
                mInputTextEditText.setHint("请输入文字");
                mVideoMarkAddLayout.setMarkTextLayerTextHint(textLayerID, "请输入文字");
                mInputTextContainerLinearLayout.setVisibility(View.VISIBLE);

                // Resets the panel to the same defaults as tapping an existing text layer: the
                // color entry equal to Color.rgb(255, 255, 255) and style position 0.
                int alphaBlack = Color.rgb(255, 255, 255);
                for (int i = 0; i < ColorConfig.colorColors.size(); i++) {
                    if (ColorConfig.colorColors.get(i) == alphaBlack) {
                        mInputTextColorAdapter.selectPosition(i);
                        break;
                    }
                }
                mInputTextStyleAdapter.selectPosition(0);
            }
        });

        mAddImageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker for one image with the camera allowed. The image layer is
                // created only after a non-empty result arrives, so a cancelled pick adds no
                // layer. Only the first returned path is used.
                RxImagePicker.with().single(true).showCamera(true)
                        .start(VideoWaterMarkAddActivity.this)
                        .subscribe(new BaseObserver<List<Image>>() {
                            @Override
                            public void onNext(List<Image> newimages) {
                                if (newimages != null && newimages.size() > 0) {
                                    int imageLayerID = mVideoMarkAddLayout.addMark(VideoMarkAddLayout.EMarkLayerType.EImageLayer);
                                    if (imageLayerID == 0) {
                                        Toast.makeText(VideoWaterMarkAddActivity.this, "图片图层创建失败！", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String imagePath = newimages.get(0).path;
                                    mVideoMarkAddLayout.setMarkImageLayerSource(imageLayerID, imagePath);
                                }
                            }
                        });
            }
        });

        // Closing only hides the panel and keyboard. Text has already been pushed to the layer by
        // the TextWatcher on every edit, so this reverts nothing.
        mInputTextCloseFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInputTextContainerLinearLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mInputTextEditText.getWindowToken(), 0);
                }
            }
        });

        // Confirm hides the panel exactly as close does; no extra commit is needed because the
        // layer already holds the typed text.
        mInputTextConfirmFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInputTextContainerLinearLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mInputTextEditText.getWindowToken(), 0);
                }
            }
        });

        // Hides the open style or color grid, if any; the keyboard itself is not requested here.
        mInputTextKeyboardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastSelectInputTextView != null) {
                    mLastSelectInputTextView.setVisibility(View.GONE);
                }
            }
        });

        // Toggles bold on the focused layer only when it is a text layer. The EditText paint
        // mirrors the new value with fake bold so the input matches the mark.
        mInputTextIsBoldImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastSelectInputTextView != null) {
                    mLastSelectInputTextView.setVisibility(View.GONE);
                }
                int layerID = mVideoMarkAddLayout.getCurrentFocusLayerID();
                VideoMarkAddLayout.EMarkLayerType layerType = mVideoMarkAddLayout.getLayerType(layerID);
                if (layerType != VideoMarkAddLayout.EMarkLayerType.ETextLayer) {
                    return;
                }
                boolean isBold = mVideoMarkAddLayout.getMarkTextLayerTextBold(layerID);
                isBold = !isBold;
                mVideoMarkAddLayout.setMarkTextLayerTextBold(layerID, isBold);
                mInputTextEditText.getPaint().setFakeBoldText(isBold);
            }
        });

        // Shows the style grid in place of the color grid and hides the keyboard so the grid is
        // not covered. The color handler below follows the same pattern with the roles swapped.
        mInputTextStyleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastSelectInputTextView != null) {
                    mLastSelectInputTextView.setVisibility(View.GONE);
                }
                mInputTextStyleRecyclerView.setVisibility(View.VISIBLE);
                mLastSelectInputTextView = mInputTextStyleRecyclerView;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mInputTextEditText.getWindowToken(), 0);
                }
            }
        });

        mInputTextColorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastSelectInputTextView != null) {
                    mLastSelectInputTextView.setVisibility(View.GONE);
                }
                mInputTextColorRecyclerView.setVisibility(View.VISIBLE);
                mLastSelectInputTextView = mInputTextColorRecyclerView;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mInputTextEditText.getWindowToken(), 0);
                }
            }
        });

        mInputTextEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus, the cursor moves to the end of existing text; empty text is skipped.
                if (hasFocus) {
                    String text = mInputTextEditText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        mInputTextEditText.setSelection(text.length());
                    }
                }
            }
        });

        mInputTextEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit sends the full current text to the focused layer. Because setText
                // calls elsewhere in this class also trigger this method, opening the panel
                // rewrites the focused layer's text.
                int layerID = mVideoMarkAddLayout.getCurrentFocusLayerID();
                mVideoMarkAddLayout.setMarkTextLayerText(layerID, editable.toString());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WaterEvent event) {
        if(!TextUtils.equals(event.receiverClass, VideoWaterMarkAddActivity.class.getName())) {
            return;
        }
        if (!event.waterPath.endsWith(".data")) {
            if (event.waterPath.endsWith(".svg")) {
                SVGMarkDomParser parser = new SVGMarkDomParser();
                try {
                    // The parser is given the path with a "File:" prefix. updateCellGroup then
                    // returns the group that is actually added to the overlay.
                    CellGroup cellGroup = parser.parse("File:" + event.waterPath).toCellGroup();
                    CellGroup group = CommonUtils.updateCellGroup(cellGroup, this);
                    // Scales the template by screen width relative to 1080. Example: on a 720 px
                    // wide screen, a delta scale of 1.0 becomes 1.0 × 720 / 1080 ≈ 0.667; on a
                    // 1080 px screen it is unchanged.
                    group.setDeltaScale(group.getDeltaScale() * DeviceUtil.Width(this) / 1080f);
                    // All template watermarks share one external layer, created on the first
                    // event. If creation fails, a toast is shown and the watermark is not added,
                    // so the overlay never holds content that no layer would render.
                    if (mTemplateLayerID == 0) {
                        mTemplateLayerID = mVideoMarkAddLayout.addMark(VideoMarkAddLayout.EMarkLayerType.EExternalLayer);
                        if (mTemplateLayerID == 0) {
                            Toast.makeText(this, "模版图层创建失败！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    mPhotoEditor.addWater(group);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Non-SVG templates need the same single external layer before they are added as
                // an image cell.
                if (mTemplateLayerID == 0) {
                    mTemplateLayerID = mVideoMarkAddLayout.addMark(VideoMarkAddLayout.EMarkLayerType.EExternalLayer);
                    if (mTemplateLayerID == 0) {
                        Toast.makeText(this, "模版图层创建失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                mPhotoEditor.addCellPng(CommonUtils.newCellImg(event.waterPath));
            }
        }
    }



    private void init(String videoPath) {
        // The path is stored before the thread starts because extractMedia and its frame callbacks
        // read mSourceVideoPath.
        mSourceVideoPath = videoPath;
        new ExtractVideoThread().start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // GIF playback in the mark layers is paused while the screen is not in the foreground and
        // resumed in onResume.
        mVideoMarkAddLayout.stopGifPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoMarkAddLayout.startGifPlay();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open text panel; only a second back finishes the screen.
        if (mInputTextContainerLinearLayout.getVisibility() == View.VISIBLE) {
            mInputTextContainerLinearLayout.setVisibility(View.GONE);
            return;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back press here keeps the system from acting on it. onKeyUp then calls
        // onBackPressed once, on release. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both flags are raised so a running extraction stops posting work. The preview decode
        // listener is released, the EventBus registration from initView is removed, and the last
        // compose output file is deleted.
        mExtractFrameExitAtomicFlag.getAndSet(true);
        mComposeInterruptAtomicFlag.getAndSet(true);
        ImageManager.getInstance().releaseImage(null, mPreviewImageDecodeListener);
        EventBus.getDefault().unregister(this);
        if(mTempFilePath != null) {
            new File(mTempFilePath).delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String previewResult = data.getStringExtra("preview_result");
        if (previewResult != null) {
            // 清空帧缓存目录
            if (previewResult.length() <= 0) {
                File filesDir = getFilesDir();
                if (filesDir == null || !filesDir.exists()) {
                    return;
                }
                String cacheDirectory = filesDir.getPath() + KTempCacheFolder;
                File cacheFolder = new File(cacheDirectory);
                if (cacheFolder.exists() && cacheFolder.isDirectory()) {

                } else {
                    if (!cacheFolder.mkdirs()) {
                        return;
                    }
                }
                File[] cacheFiles = cacheFolder.listFiles();
                if (cacheFiles != null) {
                    for (File cacheFile : cacheFiles) {
                        boolean result = cacheFile.delete();
                    }
                }
            }

            // Only the save result closes this screen. Any other value, including the empty one,
            // clears the strip and starts a new extraction. That new run keeps the current
            // selected time, so a frame with the same time is highlighted again when it arrives.
            if (previewResult.equals("preview_result_save_click")) {
                finish();
                return;
            } else {
                mVideoFrameList.clear();
                mPreviewThumbAdapter.notifyDataSetChanged();
                ExtractVideoThread extractVideoThread = new ExtractVideoThread();
                extractVideoThread.start();
            }
        } else {
            boolean isPaySuccess = data.getBooleanExtra("is_pay_success", false);
            if(isPaySuccess) {
                if (mWaterSelectDialog != null) {
                    mWaterSelectDialog.refreshData();
                }
            }
        }
    }

    public void initInputTextColorView() {
        // Seven columns, with 10 px on every side of each cell, giving 20 px between neighbouring
        // colors.
        mInputTextColorRecyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        mInputTextColorRecyclerView.setHasFixedSize(true);
        mInputTextColorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = 10;
                outRect.top = 10;
                outRect.right = 10;
                outRect.bottom = 10;
            }
        });
        mInputTextColorAdapter = new RecyclerRadioAdapter(this);
        List<RecyclerDataHolder> list = new ArrayList<>();

        // In the initial list, the holder whose color equals Color.rgb(255, 255, 255) is given
        // holder state 2. This is the same entry the panel-opening code selects.
        int black = Color.rgb(255, 255, 255);
        for (final Integer curColor : ColorConfig.colorColors) {
            ColorSelectDataHolder holder = new ColorSelectDataHolder(curColor);
            if (curColor == black) {
                holder.setHolderState(2);
            }
            // A click only moves the radio selection. Applying a color happens in onItemCheck,
            // which ignores the check when the focused layer is not a text layer.
            holder.setItemCallBack(new RecycleItemCallBack<Integer>() {
                @Override
                public void onItemClick(int position, Integer data, int type) {
                    mInputTextColorAdapter.selectPosition(position);
                }

                @Override
                public void onItemCheck(int checkPosition, Integer data, boolean isCheck) {
                    int layerID = mVideoMarkAddLayout.getCurrentFocusLayerID();
                    VideoMarkAddLayout.EMarkLayerType layerType = mVideoMarkAddLayout.getLayerType(layerID);
                    if (layerType != VideoMarkAddLayout.EMarkLayerType.ETextLayer) {
                        return;
                    }
                    mVideoMarkAddLayout.setMarkTextLayerTextColor(layerID, data);
                }
            });
            list.add(holder);
        }
        mInputTextColorAdapter.setDataHolders(list);
        mInputTextColorRecyclerView.setAdapter(mInputTextColorAdapter);
    }

    public void initInputTextStyleView() {
        // Four columns with 10 px above each cell. Position 0 is an empty-string style, followed
        // by every entry of ColorConfig.textStyles; the panel code resets the grid to that first
        // position.
        mInputTextStyleRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mInputTextStyleRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = 10;
            }
        });
        mInputTextStyleAdapter = new RecyclerRadioAdapter(this);

        mInputTextStyleRecyclerView.setHasFixedSize(true);
        List<RecyclerDataHolder> list = new ArrayList<>();
        list.add(createStyleHolder(""));
        for (String style : ColorConfig.textStyles) {
            list.add(createStyleHolder(style));
        }
        mInputTextStyleAdapter.setDataHolders(list);
        mInputTextStyleRecyclerView.setAdapter(mInputTextStyleAdapter);
    }

    /**
     * Builds one style entry. It gets holder state 2 when a text layer is focused and its typeface
     * equals this style; a null typeface or style never matches. A checked entry passes its style
     * string to the focused text layer; other layer types are ignored.
     */
    private RecyclerDataHolder createStyleHolder(String style) {
        StyleSelectDataHolder holder = new StyleSelectDataHolder(style);

        int layerID = mVideoMarkAddLayout.getCurrentFocusLayerID();
        VideoMarkAddLayout.EMarkLayerType layerType = mVideoMarkAddLayout.getLayerType(layerID);
        if (layerType == VideoMarkAddLayout.EMarkLayerType.ETextLayer) {
            String currentTypeface = mVideoMarkAddLayout.getMarkTextLayerTextTypeface(layerID);
            if (currentTypeface != null && style != null && style.equals(currentTypeface)) {
                holder.setHolderState(2);
            }
        }
        holder.setItemCallBack(new RecycleItemCallBack<String>() {
            @Override
            public void onItemClick(int position, String data, int type) {
                mInputTextStyleAdapter.selectPosition(position);
            }

            @Override
            public void onItemCheck(int checkPosition, String data, boolean isCheck) {
                int layerID = mVideoMarkAddLayout.getCurrentFocusLayerID();
                VideoMarkAddLayout.EMarkLayerType layerType = mVideoMarkAddLayout.getLayerType(layerID);
                if (layerType != VideoMarkAddLayout.EMarkLayerType.ETextLayer) {
                    return;
                }
                mVideoMarkAddLayout.setMarkTextLayerTextTypeface(layerID, data);
            }
        });
        return holder;
    }

    /**
     * Configures VideoMarkAddLayout with input and output paths, the start frame and a process
     * listener, then starts composing. On success a progress dialog is shown; on failure only a
     * toast is shown.
     */
    private void doMarkAdd() {

        File sourceVideoFile = new File(mSourceVideoPath);
        // Output goes to <filesDir>/temp/<current millis>.mp4. Any files already in that folder
        // are deleted first, so only the newest output remains there.
        mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";
        File tempCacheFolder = new File(mTempFilePath).getParentFile();
        if (tempCacheFolder.exists() && tempCacheFolder.isDirectory()) {
            File[] cacheFiles = tempCacheFolder.listFiles();
            if (cacheFiles != null) {
                for (File cacheFile : cacheFiles) {
                    boolean result = cacheFile.delete();
                }
            }
        }

        // Extraction is told to stop before the compositor is configured. The flag is set again
        // after a successful start.
        mExtractFrameExitAtomicFlag.getAndSet(true); // 停止抽帧

        mVideoMarkAddLayout.setInputVideoPath(mSourceVideoPath);
        mVideoMarkAddLayout.setOutputVideoPath(mTempFilePath);
        mVideoMarkAddLayout.setMarkFrameStartFrame(mCurrentSelectFramePresentationTimeUS);
        // The overlay is captured once, here. The external-layer callback returns this same
        // bitmap, so overlay edits made after this point do not reach the current run.
        final Bitmap templateMarkCanvasBitmap = mPhotoEditor.getBitmapFromEditView();
        mVideoMarkAddLayout.setOnProcessStateListener(new VideoMarkAddLayout.OnProcessStateListener() {
            @Override
            public void onProgress(String inputFile, String outputFile, int progress) {
                if (mComposeProgressDialog != null) {
                    mComposeProgressDialog.setProgress(progress);
                }
            }

            @Override
            public void onProcessFinished(String inputFile, String outputFile) {
                if (mComposeProgressDialog != null) {
                    mComposeProgressDialog.dismiss();
                }

                String outputFilePath = null;
                String rootPath = Environment.getExternalStorageDirectory().getPath();
                if (rootPath.endsWith("/")) {

                } else {
                    rootPath += "/";
                }
                outputFilePath = rootPath + "vivo/water_mark/" +
                        Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";
                EditResultPreviewActivity.actionStartForResult(VideoWaterMarkAddActivity.this,
                        mTempFilePath, outputFilePath, 3,
                        true,
                        "预览效果", "再次编辑", 56);
            }

            @Override
            public void onProcessFailed(String inputFile, String outputFile, String errorMessage) {
                if (mComposeProgressDialog != null) {
                    mComposeProgressDialog.dismiss();
                }
                Toast.makeText(VideoWaterMarkAddActivity.this, "加水印失败！" + "\n" + errorMessage,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public Bitmap onGetExternalLayerCanvasBitmap(String s, String s1, int layerID) {
                // Every external layer receives the overlay snapshot, whatever its layer ID.
                return templateMarkCanvasBitmap;
            }
        });
        // On success the existing dialog is reused, dismissed first if it is showing, then shown
        // again with its content text set. GIF playback stops here and is restarted only by
        // onResume.
        boolean startSuccess = mVideoMarkAddLayout.startProcess();
        if (startSuccess) {
            mExtractFrameExitAtomicFlag.getAndSet(true); // 停止抽帧
            if (mComposeProgressDialog == null) {
                mComposeProgressDialog = new CustomProgressDialog(this);
            } else {
                mComposeProgressDialog.dismiss();
            }
            mComposeProgressDialog.show();
            mComposeProgressDialog.setContent("生成中，请稍候...");
            mVideoMarkAddLayout.stopGifPlay();
        } else {
            Toast.makeText(VideoWaterMarkAddActivity.this, "加水印失败！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the whole extraction on a worker thread. UI work is sent back through runOnUiThread,
     * either directly or as a FrameExtractRunnable.
     */
    private class ExtractVideoThread extends Thread {

        @Override
        public void run() {
            extractMedia();
        }

        private void extractMedia() {

            // Both values are reset at the start of every run. This lets a run started from
            // onActivityResult work after doMarkAdd or a back press had raised the stop flag.
            mIsFirstVideoFrameGot = false;
            mExtractFrameExitAtomicFlag.getAndSet(false);

            File filesDir = getFilesDir();
            if (filesDir == null || !filesDir.exists()) {
                return;
            }

            // The cache folder is created if missing and then emptied. If the files dir is missing
            // or mkdirs fails, the thread returns silently and the strip stays empty.
            final String cacheDirectory = filesDir.getPath() + KTempCacheFolder;
            File cacheFolder = new File(cacheDirectory);
            if (cacheFolder.exists() && cacheFolder.isDirectory()) {

            } else {
                if (!cacheFolder.mkdirs()) {
                    return;
                }
            }
            File[] cacheFiles = cacheFolder.listFiles();
            if (cacheFiles != null) {
                for (File cacheFile : cacheFiles) {
                    boolean result = cacheFile.delete();
                }
            }
            try {
                VideoRetriever.extractMedia(mSourceVideoPath, false,
                        mExtractFrameExitAtomicFlag,
                        new VideoRetriever.OnExtractorStateListener() {
                            // Time of the last kept frame, for this run only; it starts at 0.
                            private long lastExtractPresentTimeUS;

                            @Override
                            public void onVideoInfoExtract(String s, final long duration, int frameWidth, int frameHeight, int videoRotation) {
                                if(mExtractFrameExitAtomicFlag.get()) {
                                    return ;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Converts microseconds to whole seconds, then to hours,
                                        // minutes and seconds. Example: 3,725,000,000 µs gives
                                        // 3725 s, which is 1 h 2 min 5 s, shown as "01:02:05".
                                        long durationSeconds = duration / (1000 * 1000);
                                        long hours = durationSeconds / 3600;
                                        long minutes = (durationSeconds % 3600) / 60;
                                        long seconds = (durationSeconds % 3600) % 60;
                                        String durationText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                                        mTotalPreviewDurationTextView.setText(durationText);
                                    }
                                });
                            }

                            @Override
                            public void onFinish() {
                                if(mExtractFrameExitAtomicFlag.get()) {
                                }
                            }

                            @Override
                            public void onFrameExtract(Bitmap bitmap, long presentTimeUS, boolean isFinish) {
                                if (bitmap == null) {
                                    return;
                                }
                                if(mExtractFrameExitAtomicFlag.get()) {
                                    return ;
                                }
                                // 两帧缩略图之间至少间隔 250ms
                                long extractTimeUSThreshold = 250 * 1000;
                                // The check requires a non-zero last time. So a first frame at 0
                                // µs does not throttle the next one: frames at 0 and 33,000 µs are
                                // both kept. After a kept frame at 1,000,000 µs, a frame at
                                // 1,200,000 µs is skipped (gap 200,000 µs), and one at 1,300,000
                                // µs is kept.
                                if (lastExtractPresentTimeUS > 0 && presentTimeUS - lastExtractPresentTimeUS < extractTimeUSThreshold) {
                                    return;
                                }
                                lastExtractPresentTimeUS = presentTimeUS;
                                // The file name is the path's hashCode plus "_" plus the
                                // presentation time, so each kept frame of a video gets its own
                                // file in the cache folder.
                                String frameFilePath = cacheDirectory + "/" + mSourceVideoPath.hashCode() + "_" + presentTimeUS;
                                // The bitmap is written to disk on this worker thread. The UI
                                // later decodes it again from the file through ImageManager.
                                BitmapUtil.saveBitmap(bitmap, frameFilePath);
                                VideoFrameData videoFrameData = new VideoFrameData();
                                videoFrameData.presentationTimeUS = presentTimeUS;
                                videoFrameData.frameFilePath = frameFilePath;
                                // Only the time and the file path cross to the UI thread; the list
                                // and adapter are updated there.
                                FrameExtractRunnable frameExtractRunnable = new FrameExtractRunnable();
                                frameExtractRunnable.videoFrameData = videoFrameData;
                                runOnUiThread(frameExtractRunnable);
                            }

                            @Override
                            public void onFrameExtractFailed(String s) {

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one extracted frame on the UI thread, updates the strip, and, for the first frame of
     * a run, loads it as the large preview.
     */
    private class FrameExtractRunnable implements Runnable {

        private VideoFrameData videoFrameData;

        @Override
        public void run() {
            if (videoFrameData == null) {
                return;
            }
            mVideoFrameList.add(videoFrameData);
            // The first item uses a full refresh; later items use notifyItemInserted with the last
            // index. For example, after the fifth add the size is 5 and position 4 is inserted.
            if (mVideoFrameList.size() <= 1) {
                mPreviewThumbAdapter.notifyDataSetChanged();
            } else {
                mPreviewThumbAdapter.notifyItemInserted(mVideoFrameList.size() - 1);
            }

            // The first frame of a run is decoded at full size through
            // mPreviewImageDecodeListener, which places it behind the mark layers.
            if (!mIsFirstVideoFrameGot && mVideoFrameList.size() > 0) {
                mIsFirstVideoFrameGot = true;
                VideoFrameData videoFrameData = mVideoFrameList.get(0);
                ImageManager.getInstance().loadImage(videoFrameData.frameFilePath, false,
                        null, mPreviewImageDecodeListener);
            }
        }
    }

    /**
     * Square thumbnails sized to the strip's height. Each bind reloads its bitmap from the cached
     * frame file and sets the highlight by comparing presentation times.
     */
    private class PreviewThumbAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_mark_erase_prev_thumb, parent, false);
            return new PreviewThumbItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder previewThumbItemViewHolder = (PreviewThumbItemViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = previewThumbItemViewHolder.itemView.getLayoutParams();
            // Width and height are both set to the RecyclerView's current height, so every cell is
            // a square as tall as the strip.
            int thumbHeight = mPreviewThumbRecyclerView.getHeight();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(thumbHeight, thumbHeight);
                previewThumbItemViewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = thumbHeight;
                layoutParams.height = thumbHeight;
            }
            VideoFrameData videoFrameData = mVideoFrameList.get(position);
            previewThumbItemViewHolder.data = videoFrameData;

            // The highlight is decided from the selected time at bind time, so a selected frame
            // that was off screen shows correctly when it scrolls back in.
            if (mCurrentSelectFramePresentationTimeUS == videoFrameData.presentationTimeUS) {
                previewThumbItemViewHolder.backgroundView.setVisibility(View.VISIBLE);
            } else {
                previewThumbItemViewHolder.backgroundView.setVisibility(View.INVISIBLE);
            }
            // The holder's previous decode is released before the new load, so a recycled holder
            // does not later receive the bitmap of the item it showed before.
            ImageManager.getInstance().releaseImage(null, previewThumbItemViewHolder.imageDecodeListener);
            ImageManager.getInstance().loadImage(videoFrameData.frameFilePath, true,
                    null, previewThumbItemViewHolder.imageDecodeListener);
        }

        @Override
        public int getItemCount() {
            if (mVideoFrameList == null) {
                return 0;
            } else {
                return mVideoFrameList.size();
            }
        }

        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {

            private View backgroundView;
            private ImageView contentImageView;
            /**
             * One listener per holder: it is both the target of every load for this cell and the
             * key used to release that load.
             */
            private ImageManager.OnImageStateChangeListener imageDecodeListener;
            private VideoFrameData data;

            public PreviewThumbItemViewHolder(final View itemView) {
                super(itemView);

                backgroundView = itemView.findViewById(R.id.v_background);
                contentImageView = itemView.findViewById(R.id.iv_content);
                imageDecodeListener = new ImageManager.OnImageStateChangeListener() {
                    @Override
                    public void onDecodeSuccess(String imagePath, Bitmap originBitmap, Bitmap thumbBitmap,
                                                Object tag) {
                        contentImageView.setImageBitmap(originBitmap);
                    }

                    @Override
                    public void onDecodeFail(String imagePath, String errorMessage, Object tag) {

                    }
                };
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the frame that is already selected does nothing.
                        if (data == null || mCurrentSelectFramePresentationTimeUS == data.presentationTimeUS) {
                            return;
                        }
                        // Finds the list index of the previously highlighted frame and turns it
                        // into a child index by subtracting the first visible position. Example:
                        // old index 7 with first visible 5 gives child 2. A negative result means
                        // the old cell is off screen and is left to onBindViewHolder.
                        int lastSelectIndex = -1;
                        for (int index = 0; index < mVideoFrameList.size(); index++) {
                            if (mVideoFrameList.get(index).presentationTimeUS ==
                                    mCurrentSelectFramePresentationTimeUS) {
                                lastSelectIndex = index;
                                break;
                            }
                        }
                        if (lastSelectIndex >= 0) {
                            int visiblePosition = lastSelectIndex -
                                    mPreviewThumbLinearLayoutManager.findFirstVisibleItemPosition();
                            if (visiblePosition >= 0) {
                                View itemView = mPreviewThumbRecyclerView.getChildAt(visiblePosition);
                                if (itemView != null) {
                                    if (mPreviewThumbRecyclerView.getChildViewHolder(itemView) != null) {
                                        VideoWaterMarkAddActivity.PreviewThumbAdapter.PreviewThumbItemViewHolder viewHolder = (VideoWaterMarkAddActivity.PreviewThumbAdapter.PreviewThumbItemViewHolder) mPreviewThumbRecyclerView.getChildViewHolder(itemView);
                                        viewHolder.backgroundView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                        // Stores the new selection, highlights this cell and shows its time.
                        // Example: 65,500,000 µs gives 65 s, shown as "00:01:05".
                        mCurrentSelectFramePresentationTimeUS = data.presentationTimeUS;
                        backgroundView.setVisibility(View.VISIBLE);
                        long durationSeconds = data.presentationTimeUS / (1000 * 1000);
                        long hours = durationSeconds / 3600;
                        long minutes = (durationSeconds % 3600) / 60;
                        long seconds = (durationSeconds % 3600) % 60;
                        String durationText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                        mCurrentPreviewDurationTextView.setText(durationText);
                        // The previous preview decode is released before the tapped frame's file
                        // is loaded at full size behind the mark layers.
                        ImageManager.getInstance().releaseImage(null, mPreviewImageDecodeListener);
                        ImageManager.getInstance().loadImage(data.frameFilePath, false,
                                null, mPreviewImageDecodeListener);
                    }
                });
            }
        }
    }

    /**
     * Adds the same horizontal gap on both sides of each item and none vertically. With a space of
     * 1 px, neighbouring thumbnails end up 2 px apart.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = 0;
            outRect.right = space;
            outRect.bottom = 0;
        }
    }

    /**
     * One kept frame: its presentation time in microseconds and the path of its cached bitmap
     * file.
     */
    private class VideoFrameData {
        private long presentationTimeUS;
        private String frameFilePath;
    }
}
