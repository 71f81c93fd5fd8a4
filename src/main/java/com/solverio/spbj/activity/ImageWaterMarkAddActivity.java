/*
 * Lets the user place watermarks on one source image and export the composite. Marks live in two
 * places: mImageMarkAddLayout holds text layers, image layers and one external layer, while
 * mPhotoEditor holds template watermarks that arrive as EventBus WaterEvent posts, either SVG cell
 * groups or PNG cells. The text-input panel edits whichever text layer mImageMarkAddLayout reports
 * as focused, pushing text, bold, color and typeface into it as they change. On export the
 * PhotoEditor view is captured as a bitmap and handed back to the layout as the external layer's
 * canvas. The layout writes the composite to a temp file, and that path goes to
 * EditResultPreviewActivity together with a timestamped save path.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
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
import com.selnelor.mediaedit.view.ImageMarkAddLayout;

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
 * 图片水印添加
 */
public class ImageWaterMarkAddActivity extends BaseActivity {

    /**
     * Intent extra key for the source image path; actionStart writes it and initData reads it
     * back.
     */
    public static final String KSourceImagePath = "source_image_Path";

    /**
     * Set to true through getAndSet in onDestroy; no code shown here reads it.
     */
    private AtomicBoolean mExitAtomicBooleanFlag = new AtomicBoolean(false);
    private FrameLayout mTitleBackFrameLayout;
    private TextView mDoAddTextView;
    private ImageMarkAddLayout mImageMarkAddLayout;
    private PhotoEditorView mPhotoEditorView;
    private LinearLayout mMarkTemplateLinearLayout;
    private LinearLayout mAddTextLinearLayout;
    private LinearLayout mAddImageLinearLayout;
    private PhotoEditor mPhotoEditor;
    private String mSourceImagePath;
    /**
     * ID of the one external layer in mImageMarkAddLayout that carries all PhotoEditor templates
     * at export time. A value of 0 means it has not been created yet, and addMark also returns 0
     * on failure, so onEvent creates the layer on first use and reuses it for every later
     * template.
     */
    private int mTemplateLayerID;
    private CustomProgressDialog mComposeProgressDialog;
    /**
     * Temp composite path, rebuilt with a millisecond timestamp on each export; onDestroy deletes
     * only the file held here last.
     */
    private String mTempFilePath;
    private LinearLayout mInputTextContainerLinearLayout;
    private FrameLayout mInputTextCloseFrameLayout;
    private ImageView mInputTextCloseImageView;
    private FrameLayout mInputTextConfirmFrameLayout;
    private ImageView mInputTextConfirmImageView;
    private ImageView mInputTextIsBoldImageView;
    private ImageView mInputTextStyleImageView;
    private ImageView mInputTextColorImageView;
    private ImageView mInputTextKeyboardImageView;
    private EditText mInputTextEditText;
    public RecyclerView mInputTextColorRecyclerView;
    public RecyclerView mInputTextStyleRecyclerView;
    /**
     * The picker grid (style or color) that is open now, so the next toolbar tap can hide it
     * first; null until a picker has been opened.
     */
    private View mLastSelectInputTextView;
    public RecyclerRadioAdapter mInputTextColorAdapter;
    public RecyclerRadioAdapter mInputTextStyleAdapter;

    /**
     * Created on the first template tap and kept, so onActivityResult can refresh its data after a
     * payment result.
     */
    private WaterSelectDialog mWaterSelectDialog;


    /**
     * 启动图片水印添加
     *
     * @param activity        起始 Activity
     * @param sourceImagePath 源图路径
     */
    public static void actionStart(Activity activity, String sourceImagePath) {
        // The source path travels as a string extra under KSourceImagePath; initData reads it and
        // hands it to init.
        Intent imageMarkAddIntent = new Intent(activity, ImageWaterMarkAddActivity.class);
        imageMarkAddIntent.putExtra(KSourceImagePath, sourceImagePath);
        activity.startActivity(imageMarkAddIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_mark_add;
    }

    @Override
    protected void initView() {
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mImageMarkAddLayout = findViewById(R.id.imal_mark_add_preview);
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        mDoAddTextView = findViewById(R.id.tv_title_action);
        mMarkTemplateLinearLayout = findViewById(R.id.ll_mark_template);
        mAddTextLinearLayout = findViewById(R.id.ll_text_add);
        mAddImageLinearLayout = findViewById(R.id.ll_image_add);

        // Template watermarks are children of mPhotoEditorView and are managed only through this
        // editor, apart from the layers held by mImageMarkAddLayout.
        mPhotoEditor = new PhotoEditor(this,mPhotoEditorView);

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

        // Both icons are tinted the same dark gray.
        mInputTextCloseImageView.setColorFilter(Color.parseColor("#333333"));
        mInputTextConfirmImageView.setColorFilter(Color.parseColor("#333333"));
        // The grids are built only after mImageMarkAddLayout and the two RecyclerViews are found,
        // because createStyleHolder asks the layout for the focused layer while it builds each
        // entry.
        initInputTextColorView();
        initInputTextStyleView();

        Bitmap delBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.watermark_icon_close);
        Bitmap rotateBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.watermark_icon_rotating);
        Bitmap scaleBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.watermark_icon_extend);
        Bitmap copyBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.watermark_icon_copy);

        // The four bitmaps become the corner buttons of a layer; the click listener set in
        // initEvent handles EClickButtonLeftTop as delete and EClickButtonBottomLeft as copy.
        mImageMarkAddLayout.setLayerButtonBitmap(delBitmap,rotateBitmap,scaleBitmap,copyBitmap);
        mImageMarkAddLayout.setEdgeRotateMode(false,true,false,false);
        mImageMarkAddLayout.setEdgeScaleMode(false,true,false,false);
        mImageMarkAddLayout.setEdgeExpandMode(false,false,true,false);

        // EventBus delivers WaterEvent to onEvent only while this registration holds; onDestroy
        // unregisters it, and the two calls must stay paired because the bus keeps a strong
        // reference to every registered subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        Intent imageMarkAddIntent = getIntent();
        // The value is null when the activity is started without this extra; it is passed on
        // unchecked.
        String sourceImagePath = imageMarkAddIntent.getStringExtra(KSourceImagePath);
        init(sourceImagePath);
        // Fills a static array that other classes read; it is filled each time this screen loads
        // its data.
        AppConfig.weathers = getResources().getStringArray(R.array.weather_list);
        HttpMethodUtils.updateWater();
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDoAddTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export needs at least one mark, either a template child in mPhotoEditorView or a
                // layer in the layout. With neither present it only shows a toast.
                if(mPhotoEditorView.getChildCount()<=0&&mImageMarkAddLayout.getMarkLayerCount()<=0){
                    Toast.makeText(getApplicationContext(),"尚未添加任何水印！",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The path has the form <filesDir>/temp/<millis>.jpg, so each export gets a new
                // name.
                mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".jpg";
                File tempFile = new File(mTempFilePath);
                File parentDirectory = tempFile.getParentFile();
                // Every file already in the temp folder is deleted first, so at most the newest
                // export stays on disk. If the folder does not exist yet, the loop is skipped.
                if(parentDirectory.exists()&&parentDirectory.isDirectory()){
                    File[] files = parentDirectory.listFiles();
                    if(files!=null) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                }
                // The output path must be set before startProcess, which writes the composite
                // there.
                mImageMarkAddLayout.setOutputImagePath(mTempFilePath);

                // One dialog instance is kept and reused across exports; an existing one is
                // dismissed before it is shown again.
                if (mComposeProgressDialog == null) {
                    mComposeProgressDialog = new CustomProgressDialog(ImageWaterMarkAddActivity.this);
                } else {
                    mComposeProgressDialog.dismiss();
                }
                mComposeProgressDialog.show();

                // The template canvas is captured once, before processing starts, so the export
                // contains the templates as they look at this moment.
                Bitmap templateMarkCanvasBitmap = mPhotoEditor.getBitmapFromEditView();
                mImageMarkAddLayout.setOnProcessStateListener(new ImageMarkAddLayout.OnProcessStateListener() {
                    @Override
                    public void onProcessFailed(String sourceImagePath, String outputImagePath, String errorMessage) {
                        onImageComposeInterrupt(errorMessage);
                    }

                    @Override
                    public Bitmap onGetExternalLayerCanvasBitmap(String sourceImagePath, String outputImagePath, int externalMarkLayerID) {
                        // The same captured bitmap is returned for any external layer ID the
                        // layout asks for.
                        return templateMarkCanvasBitmap;
                    }

                    @Override
                    public void onProcessFinished(String sourceImagePath, final String outputImagePath) {
                        onImageComposeFinished(outputImagePath);
                    }
                });
                // When startProcess returns false, no callback will follow, so this branch closes
                // the dialog and shows the failure toast itself. When it returns true, the result
                // arrives later through onProcessFinished or onProcessFailed.
                if (mImageMarkAddLayout.startProcess()) {
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(ImageWaterMarkAddActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }
                    mComposeProgressDialog.show();
                } else {
                    mComposeProgressDialog.dismiss();
                    Toast.makeText(ImageWaterMarkAddActivity.this, "加水印失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mImageMarkAddLayout.setOnLayerButtonClickListener(new ImageMarkAddLayout.OnLayerButtonClickListener() {
            @Override
            public void onLayerButtonClicked(int markLayerID, ImageMarkAddLayout.EMarkLayerType eMarkLayerType, ImageMarkAddLayout.EMarkClickType eMarkClickType) {
                // A tap inside a text layer reopens the input panel with the layer's text, and a
                // null text is shown as empty.
                if (eMarkClickType == ImageMarkAddLayout.EMarkClickType.EClickInBounds) {
                    if (eMarkLayerType == ImageMarkAddLayout.EMarkLayerType.ETextLayer) {
                        String layerText = mImageMarkAddLayout.getMarkTextLayerText(markLayerID);
                        if(layerText==null){
                            layerText = "";
                        }
                        // setText fires afterTextChanged, which writes the same text to the layer
                        // returned by getCurrentFocusLayerID, not by lookup of markLayerID.
                        mInputTextEditText.setText(layerText);
                        mInputTextContainerLinearLayout.setVisibility(View.VISIBLE);

                        // The pickers are reset to white and the first style whatever the layer's
                        // real color and typeface are. If white is not in ColorConfig.colorColors,
                        // no color entry is selected.
                        int defaultTextColor = Color.rgb(0xFF,0xFF,0xFF);
                        for(int index=0;index<ColorConfig.colorColors.size();index++){
                            if(ColorConfig.colorColors.get(index)==defaultTextColor){
                                mInputTextColorAdapter.selectPosition(index);
                                break;
                            }
                        }
                        // Position 0 is the default style entry that initInputTextStyleView adds
                        // before the configured styles.
                        mInputTextStyleAdapter.selectPosition(0);
                    }
                } else if (eMarkClickType == ImageMarkAddLayout.EMarkClickType.EClickButtonLeftTop) {
                    // Deleting a text layer also closes the input panel and the keyboard, so the
                    // panel does not stay open on a removed layer.
                    if (eMarkLayerType == ImageMarkAddLayout.EMarkLayerType.ETextLayer) {
                        mInputTextContainerLinearLayout.setVisibility(View.GONE);
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(mInputTextEditText.getWindowToken(), 0);
                        }
                    }
                    mImageMarkAddLayout.removeMark(markLayerID, eMarkLayerType);
                }else if(eMarkClickType == ImageMarkAddLayout.EMarkClickType.EClickButtonBottomLeft){
                    // Bottom-left is the copy button; the layout makes the duplicate itself.
                    mImageMarkAddLayout.copyAndAddMark(markLayerID);
                }
            }
        });
        mPhotoEditor.setPhotoEditorListener(new OnPhotoEditorListener.OnChildEditListener() {
            @Override
            public void onEditWater(View v, CellGroup cellGroup, int index) {
                // index selects the cell that was tapped inside the group.
                MarkCell markCell = cellGroup.getChildrenCell().get(index);
                if (markCell instanceof CellText){
                    CellText temp = (CellText) markCell.clone();
                    // Text cells are routed by getType(): 1 opens the location editor, 3 a date
                    // picker and 2 a time picker, each returning early. Any other type, and any
                    // non-text cell, falls through to the generic CellEditorDialogFragment.
                    if (temp.getType() == 1){
                        LocationEditorDialogFragment.show(ImageWaterMarkAddActivity.this, temp)
                                .setOnTextEditorListener(new LocationEditorDialogFragment.TextEditor() {
                            @Override
                            public void onDone(CellText text) {
                                // The edited cell reaches the watermark only here, through
                                // editCellView on the tapped view v.
                                mPhotoEditor.editCellView(v, text);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                        return;
                    }else if (temp.getType() == 3){
                        CommonUtils.selectDate(v, temp, ImageWaterMarkAddActivity.this, mPhotoEditor);
                        return;
                    }else if (temp.getType() == 2){
                        CommonUtils.selectTime(v, temp, ImageWaterMarkAddActivity.this, mPhotoEditor);
                        return;
                    }
                }
                // The generic editor gets the whole group and the index of the tapped cell; its
                // result goes back through editCellView in the same way.
                CellEditorDialogFragment.show(ImageWaterMarkAddActivity.this, cellGroup, index, null)
                        .setEditor(new CellEditorDialogFragment.OnCellGroupEditor() {
                            @Override
                            public void onDone(MarkCell cell) {
                                mPhotoEditor.editCellView(v, cell);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });

            }

            @Override
            public void onAlphaSeek(float mAlpha) {

            }

            @Override
            public void onCheckedWater(boolean checked) {

            }

            @Override
            public void onEditWater(View view, CellGroup cellGroup) {
                // The edit handle duplicates the watermark, 20 px down and right of the original.
                CellGroup copy = cellGroup.clone();
                // With deltas (100, 50) the copy is placed at (120, 70); copying that copy moves
                // it another 20 each way.
                copy.setDeltaX(cellGroup.getDeltaX() + 20);
                copy.setDeltaY(cellGroup.getDeltaY() + 20);
                mPhotoEditor.addWater(copy);
            }
        });

        mMarkTemplateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and shown again on later taps.
                if (mWaterSelectDialog == null) {
                    mWaterSelectDialog = new WaterSelectDialog(ImageWaterMarkAddActivity.this);
                }
                mWaterSelectDialog.show();
            }
        });

        mAddTextLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addMark returns 0 when the layer cannot be created; the panel stays closed in
                // that case.
                int markLayerID = mImageMarkAddLayout.addMark(ImageMarkAddLayout.EMarkLayerType.ETextLayer);
                if (markLayerID == 0) {
                    Toast.makeText(ImageWaterMarkAddActivity.this, "文字图层创建失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clearing the field fires afterTextChanged and writes empty text to the focused
                // layer. The same hint is set on the field and on the layer so both show it while
                // empty.
                mInputTextEditText.setText("");
                mInputTextEditText.setHint("请输入文字");
                mImageMarkAddLayout.setMarkTextLayerTextHint(markLayerID,"请输入文字");
                mInputTextContainerLinearLayout.setVisibility(View.VISIBLE);

                int defaultTextColor = Color.rgb(0xFF,0xFF,0xFF);
                for(int index=0;index<ColorConfig.colorColors.size();index++){
                    if(ColorConfig.colorColors.get(index)==defaultTextColor){
                        mInputTextColorAdapter.selectPosition(index);
                        break;
                    }
                }
                mInputTextStyleAdapter.selectPosition(0);
            }
        });

        mAddImageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a single image, with the camera allowed; the result arrives in
                // BaseObserver.onNext.
                RxImagePicker.with()
                        .single(true)
                        .showCamera(true)
                        .start(ImageWaterMarkAddActivity.this)
                        .subscribe(new BaseObserver<List<Image>>() {
                            @Override
                            public void onNext(List<Image> images) {
                                // A null or empty result does nothing. Only the first image is
                                // used, and the layer is created only after a pick, so a cancelled
                                // picker leaves no empty layer behind.
                                if (images != null&&images.size()>0) {
                                    int markLayerID = mImageMarkAddLayout.addMark(ImageMarkAddLayout.EMarkLayerType.EImageLayer);
                                    if (markLayerID == 0) {
                                        Toast.makeText(ImageWaterMarkAddActivity.this, "图片图层创建失败！", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String path = images.get(0).path;
                                    mImageMarkAddLayout.setMarkImageLayerSource(markLayerID,path);
                                }
                            }
                        });
            }
        });

        mInputTextCloseFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the panel and the keyboard. The TextWatcher has already written
                // the text to the layer, so nothing is undone.
                mInputTextContainerLinearLayout.setVisibility(View.GONE);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(mInputTextEditText.getWindowToken(), 0);
                }
            }
        });
        mInputTextConfirmFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does the same as close, because each edit was already pushed to the
                // layer as it was typed.
                mInputTextContainerLinearLayout.setVisibility(View.GONE);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(mInputTextEditText.getWindowToken(), 0);
                }
            }
        });
        mInputTextKeyboardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only hides the open picker grid; no code here shows the keyboard.
                if(mLastSelectInputTextView!=null){
                    mLastSelectInputTextView.setVisibility(View.INVISIBLE);
                }
            }
        });
        mInputTextIsBoldImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mLastSelectInputTextView!=null){
                        mLastSelectInputTextView.setVisibility(View.INVISIBLE);
                    }
                    // Bold toggles only when the focused layer is a text layer. The EditText paint
                    // is switched too, so the input field matches the layer.
                    int markLayerID = mImageMarkAddLayout.getCurrentFocusLayerID();
                    ImageMarkAddLayout.EMarkLayerType layerType = mImageMarkAddLayout.getLayerType(markLayerID);
                    if(layerType!= ImageMarkAddLayout.EMarkLayerType.ETextLayer){
                        return;
                    }
                    boolean isBold = mImageMarkAddLayout.getMarkTextLayerTextBold(markLayerID);
                    mImageMarkAddLayout.setMarkTextLayerTextBold(markLayerID,!isBold);
                    mInputTextEditText.getPaint().setFakeBoldText(!isBold);
                }
            });
        mInputTextStyleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLastSelectInputTextView!=null){
                    mLastSelectInputTextView.setVisibility(View.INVISIBLE);
                }
                // Opening a picker hides the one shown before and the keyboard, and records
                // itself, so at most one grid is visible at a time.
                mInputTextStyleRecyclerView.setVisibility(View.VISIBLE);
                mLastSelectInputTextView = mInputTextStyleRecyclerView;
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(mInputTextEditText.getWindowToken(), 0);
                }
            }
        });
        mInputTextColorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLastSelectInputTextView!=null){
                    mLastSelectInputTextView.setVisibility(View.INVISIBLE);
                }
                mInputTextColorRecyclerView.setVisibility(View.VISIBLE);
                mLastSelectInputTextView = mInputTextColorRecyclerView;
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(mInputTextEditText.getWindowToken(), 0);
                }
            }
        });

        mInputTextEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // On gaining focus the cursor moves to the end of the existing text; empty text is
                // skipped.
                if (isFocus) {
                    String content = mInputTextEditText.getText().toString();
                    if(!TextUtils.isEmpty(content)){
                        mInputTextEditText.setSelection(content.length());
                    }
                }
            }
        });
        mInputTextEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change sends the full current text to the focused layer, not only the
                // changed part.
                int markLayerID = mImageMarkAddLayout.getCurrentFocusLayerID();
                mImageMarkAddLayout.setMarkTextLayerText(markLayerID, s.toString());
            }
        });
    }

    /**
     * MAIN thread mode runs the layer and view calls on the UI thread whatever thread posts the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WaterEvent event) {
        // Only events addressed to this class are handled, and paths ending in .data are ignored.
        // .svg paths are parsed into a cell group, and any other path is added as an image cell.
        if (TextUtils.equals(event.receiverClass, ImageWaterMarkAddActivity.class.getName())
                && !event.waterPath.endsWith(".data")) {
            if (event.waterPath.endsWith(".svg")) {
                SVGMarkDomParser alertSVGMarkDomParser = new SVGMarkDomParser();
                try {
                    // The parser is given the path with a "File:" prefix. The parsed group is then
                    // passed through CommonUtils.updateCellGroup before it is scaled.
                    CellGroup group = alertSVGMarkDomParser.parse("File:" + event.waterPath).toCellGroup();
                    group = CommonUtils.updateCellGroup(group, this);
                    // 模板按 1080 宽度设计，按屏幕宽度缩放
                    group.setDeltaScale(group.getDeltaScale()* DeviceUtil.Width(this)/1080f);
                    // The external layer must exist before the first template is added, so that
                    // export can ask for its canvas; after that it is reused.
                    if (mTemplateLayerID == 0) {
                        mTemplateLayerID = mImageMarkAddLayout.addMark(ImageMarkAddLayout.EMarkLayerType.EExternalLayer);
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

                // Image templates need the same single external layer as SVG templates.
                if (mTemplateLayerID == 0) {
                    mTemplateLayerID = mImageMarkAddLayout.addMark(ImageMarkAddLayout.EMarkLayerType.EExternalLayer);
                    if (mTemplateLayerID == 0) {
                        Toast.makeText(this, "模版图层创建失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Image templates go in through addCellPng, not addWater.
                mPhotoEditor.addCellPng(CommonUtils.newCellImg(event.waterPath));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down so default handling never runs; onKeyUp then calls
        // onBackPressed, so back acts on release.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Other keys return false here and in onKeyUp, so they are not consumed by this activity.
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
    public void onBackPressed() {
        // The first back press closes an open text panel without hiding the keyboard; the next one
        // finishes the activity.
        if (mInputTextContainerLinearLayout.getVisibility() == View.VISIBLE) {
            mInputTextContainerLinearLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set after super.onDestroy has run.
        mExitAtomicBooleanFlag.getAndSet(true);
        EventBus.getDefault().unregister(this);
        // Only the last export's temp file is deleted here; earlier ones were already cleared by
        // the next export.
        if(mTempFilePath!=null){
            File tempImageFile = new File(mTempFilePath);
            tempImageFile.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. A preview_result extra comes from the preview screen;
        // otherwise is_pay_success is read.
        if (data == null) {
            return;
        }
        String previewResult = data.getStringExtra("preview_result");
        if (previewResult != null) {
            // A save click in the preview also closes this screen; other preview results leave it
            // open for more editing.
            if (previewResult.equals("preview_result_save_click")) {
                finish();
            }
        }else {
            // A successful payment refreshes the template dialog, if it has been created, so its
            // entries are reloaded.
            if(data.getBooleanExtra("is_pay_success",false)){
                if(mWaterSelectDialog!=null){
                    mWaterSelectDialog.refreshData();
                }
            }
        }
    }

    private void init(String sourceImagePath) {
        mSourceImagePath = sourceImagePath;
        // A null path is passed to the layout as it is.
        mImageMarkAddLayout.setInputImagePath(mSourceImagePath);
    }

    /**
     * 初始化文字图层编辑文本颜色视图
     */
    public void initInputTextColorView() {
        // Seven colors per row, with 30 px above and below each item.
        mInputTextColorRecyclerView.setLayoutManager(new GridLayoutManager(this, 7));

        mInputTextColorRecyclerView.setHasFixedSize(true);
        RecyclerView.ItemDecoration liveTabRecyclerItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = 30;
                outRect.bottom = 30;
            }
        };
        mInputTextColorRecyclerView.addItemDecoration(liveTabRecyclerItemDecoration);
        mInputTextColorAdapter = new RecyclerRadioAdapter(this);
        List<RecyclerDataHolder> colorDataHolders = new ArrayList<>();

        int defaultTextColor = Color.rgb(0xFF,0xFF,0xFF);
        // White is marked with holder state 2, the same entry that the text-layer handlers select
        // with selectPosition.
        for (Integer color : ColorConfig.colorColors) {
            ColorSelectDataHolder colorDataHolder = new ColorSelectDataHolder(color);
            if(color==defaultTextColor){
                colorDataHolder.setHolderState(2);
            }
            colorDataHolder.setItemCallBack(new RecycleItemCallBack<Integer>() {
                @Override
                public void onItemClick(int position, Integer model, int payload) {
                    // A click only moves the selection; the color reaches a layer in onItemCheck,
                    // and only when the focused layer is a text layer.
                    mInputTextColorAdapter.selectPosition(position);
                }

                @Override
                public void onItemCheck(int position, Integer model, boolean isChecked) {
                    int markLayerID = mImageMarkAddLayout.getCurrentFocusLayerID();
                    ImageMarkAddLayout.EMarkLayerType layerType = mImageMarkAddLayout.getLayerType(markLayerID);
                    if(layerType!= ImageMarkAddLayout.EMarkLayerType.ETextLayer){
                        return;
                    }
                    mImageMarkAddLayout.setMarkTextLayerTextColor(markLayerID,model);
                }
            });
            colorDataHolders.add(colorDataHolder);
        }
        mInputTextColorAdapter.setDataHolders(colorDataHolders);
        mInputTextColorRecyclerView.setAdapter(mInputTextColorAdapter);
    }

    /**
     * 初始化文字图层编辑文本样式视图
     */
    public void initInputTextStyleView() {
        // Four styles per row. Position 0 is the default "" entry, and position i ≥ 1 maps to
        // ColorConfig.textStyles at i − 1.
        mInputTextStyleRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        RecyclerView.ItemDecoration liveTabRecyclerItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = 10;
            }
        };
        mInputTextStyleRecyclerView.addItemDecoration(liveTabRecyclerItemDecoration);
        mInputTextStyleAdapter = new RecyclerRadioAdapter(this);
        mInputTextStyleRecyclerView.setHasFixedSize(true);
        List<RecyclerDataHolder> styleDataHolders = new ArrayList<>();
        RecyclerDataHolder defaultDataHolder = createStyleHolder("");
        styleDataHolders.add(defaultDataHolder);
        for (String textStyle : ColorConfig.textStyles) {
            RecyclerDataHolder textStyleDataHolder = createStyleHolder(textStyle);
            styleDataHolders.add(textStyleDataHolder);
        }
        mInputTextStyleAdapter.setDataHolders(styleDataHolders);
        mInputTextStyleRecyclerView.setAdapter(mInputTextStyleAdapter);
    }

    private RecyclerDataHolder createStyleHolder(String textStyle) {
        StyleSelectDataHolder styleDataHolder = new StyleSelectDataHolder(textStyle);

        // The focused layer is read when the holder is built, during view setup, so the initial
        // mark reflects that moment only; later sessions reset the grid through selectPosition(0).
        int markLayerID = mImageMarkAddLayout.getCurrentFocusLayerID();
        ImageMarkAddLayout.EMarkLayerType layerType = mImageMarkAddLayout.getLayerType(markLayerID);
        if (layerType == ImageMarkAddLayout.EMarkLayerType.ETextLayer) {
            String textTypefaceName = mImageMarkAddLayout.getMarkTextLayerTextTypeface(markLayerID);
            if (textTypefaceName != null && textStyle!=null && textStyle.equals(textTypefaceName)) {
                styleDataHolder.setHolderState(2);
            }
        }

        // As with colors, a click only moves the selection and onItemCheck applies it.
        styleDataHolder.setItemCallBack(new RecycleItemCallBack<String>() {
            @Override
            public void onItemClick(int position, String model, int payload) {
                mInputTextStyleAdapter.selectPosition(position);
            }

            @Override
            public void onItemCheck(int position, String model, boolean isChecked) {
                int markLayerID = mImageMarkAddLayout.getCurrentFocusLayerID();
                ImageMarkAddLayout.EMarkLayerType layerType = mImageMarkAddLayout.getLayerType(markLayerID);
                if(layerType!= ImageMarkAddLayout.EMarkLayerType.ETextLayer){
                    return;
                }
                // The typeface applied is the style string itself; the default entry passes "".
                mImageMarkAddLayout.setMarkTextLayerTextTypeface(markLayerID,model);
            }
        });

        return styleDataHolder;
    }


    /**
     * 图片水印合成被中断
     *
     * @param errorMessage 错误信息
     */
    private void onImageComposeInterrupt(String errorMessage) {
        // The dialog is null-checked because it is created only on the first export.
        if (mComposeProgressDialog != null) {
            mComposeProgressDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), "图片加水印失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 图片水印合成已经完成
     *
     * @param outputImagePath 输出图片的路径
     */
    private void onImageComposeFinished(String outputImagePath) {
        // A null output path returns before the dialog is dismissed or the preview is started.
        if (outputImagePath == null) {
            return;
        }
        if (mComposeProgressDialog != null) {
            mComposeProgressDialog.dismiss();
        }
        // The save path is <external storage root>/<fixed subfolder>/<formatted time>.jpg; a slash
        // is added only when the root lacks one, so "/root" and "/root/" both give "/root/...".
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        StringBuilder outputImagePathBuilder = new StringBuilder();
        outputImagePathBuilder.append(rootPath);
        if (!rootPath.endsWith("/")) {
            outputImagePathBuilder.append("/");
        }
        outputImagePathBuilder.append("vivo/water_mark/");
        // The timestamp is converted from milliseconds to seconds before formatting.
        outputImagePathBuilder.append(Utils.formatDateTime(System.currentTimeMillis() / 1000L));
        outputImagePathBuilder.append(".jpg");
        String saveImagePath = outputImagePathBuilder.toString();
        // The preview gets the temp composite and the target save path under request code 56; its
        // answer returns through onActivityResult, where a save click finishes this screen.
        EditResultPreviewActivity.actionStartForResult(ImageWaterMarkAddActivity.this, outputImagePath, saveImagePath, 4, true, "图片加水印", "再次编辑", 56);
    }
}
