/*
 * Turns a pasted share text into a processed video file. The text is reduced to its first web
 * link, which is sent to the server as a processing order. The order is then polled until a result
 * link comes back, and that file is downloaded into app storage. Finally the preview screen is
 * opened with the download. The progress dialog and the order fields are shared by the chained
 * network callbacks, so each failure path must dismiss the dialog itself. Clipboard text is
 * offered in two ways: by a paste into the input box, or by a confirm dialog on each resume.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import apache.rio.kluas_update.listener.UpdateListener;
import apache.rio.kluas_update.net.AppHttpReq;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.ClipUrlConfirmDialog;
import com.solverio.spbj.view.CustomProgressDialog;
import com.solverio.spbj.view.PasteEditText;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.util.RegexUtils;

import java.io.File;
import java.util.regex.Matcher;

public class VideoLinkMarkEraseActivity extends BaseActivity {

    private FrameLayout mTitleBackFrameLayout;
    private PasteEditText mInputEditText;
    private TextView mDoActionTextView;
    /**
     * Created on first use in onResume and reused after that; reuse dismisses it before it is
     * shown again.
     */
    private ClipUrlConfirmDialog mClipUrlConfirmDialog;
    /**
     * Created lazily by doMarkErase and dismissed by every failure path and by the download
     * success path.
     */
    private CustomProgressDialog mComposeProgressDialog;
    /**
     * Link extracted from the input when the action is clicked; doMarkErase reads it again after a
     * successful payment result.
     */
    private String mWaitProcessVideoLink;
    /**
     * Order id returned by processVideoLink, with any quote characters removed; getProcessResult
     * polls with it.
     */
    private String mProcessVideoLinkOrderID;
    private String mProcessVideoLinkResultLink;
    /**
     * Target of the download; onProcessSuccess sets it and onDestroy deletes it.
     */
    private String mTempFilePath;

    public static void actionStart(Activity from) {
        Intent toIntent = new Intent(from, VideoLinkMarkEraseActivity.class);
        from.startActivity(toIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_link_mark_erase;
    }

    @Override
    protected void initView() {
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mInputEditText = findViewById(R.id.et_input);
        mDoActionTextView = findViewById(R.id.tv_title_action);
    }

    @Override
    protected void initData() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Replaces the box content with every text item on the clipboard, joined by single spaces,
        // so items "a" and "b" give "a b".
        mInputEditText.setOnPasteListener(new PasteEditText.OnPasteListener() {
            @Override
            public void onPaste() {
                ClipboardManager clipboardManager = (ClipboardManager) VideoLinkMarkEraseActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (!clipboardManager.hasPrimaryClip()) {
                    return;
                }
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    String urlString = null;
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        if (item.getText() != null) {
                            String clipString = item.getText().toString();
                            if (clipString != null) {
                                if (urlString == null) {
                                    urlString = clipString;
                                } else {
                                    urlString += (" " + clipString);
                                }
                            }
                        }
                    }
                    if (urlString != null) {
                        VideoLinkMarkEraseActivity.this.mInputEditText.setText(urlString);
                    }
                    try {
                        // clearPrimaryClip exists only from API 28; on older devices only
                        // setText(null) empties the clipboard, and any exception here is only
                        // printed.
                        if (Build.VERSION.SDK_INT >= 28) {
                            clipboardManager.clearPrimaryClip();
                        }
                        clipboardManager.setText(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputString = s.toString();
                // The action is shown as soon as the text is non-empty and is never hidden again
                // when the text is cleared.
                if (inputString != null && inputString.length() > 0) {
                    VideoLinkMarkEraseActivity.this.mDoActionTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputString = VideoLinkMarkEraseActivity.this.mInputEditText.getText().toString();
                if (inputString == null || inputString.length() <= 0) {
                    Toast.makeText(VideoLinkMarkEraseActivity.this, "请先粘贴视频文件链接再去水印！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String matchString = null;
                Matcher matcher = RegexUtils.webLinkPattern.matcher(inputString);
                if (matcher != null && matcher.find()) {
                    matchString = inputString.substring(matcher.start(), matcher.end());
                }
                if (matchString == null || matchString.length() <= 0) {
                    Toast.makeText(VideoLinkMarkEraseActivity.this, "请粘贴合法的视频文件链接再去水印！", Toast.LENGTH_SHORT).show();
                    return;
                }
                mWaitProcessVideoLink = matchString;
                doMarkErase();
            }
        });
    }

    private void init() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a link copied in another app is offered here
        // without pasting.
        ClipboardManager clipboardManager = (ClipboardManager) VideoLinkMarkEraseActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboardManager.hasPrimaryClip()) {
            return;
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            String matchString = null;
            // Stops at the first clip item whose text contains a link; items after it are not
            // read.
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                if (item.getText() != null) {
                    String clipString = item.getText().toString();
                    if (clipString != null) {
                        String urlString = null;
                        Matcher matcher = RegexUtils.webLinkPattern.matcher(clipString);
                        if (matcher != null && matcher.find()) {
                            urlString = clipString.substring(matcher.start(), matcher.end());
                        }
                        if (urlString != null) {
                            matchString = urlString;
                            break;
                        }
                    }
                }
            }
            if (matchString != null) {
                // Emptying the clipboard before the dialog is shown keeps the same link from being
                // offered again on the next resume.
                if (clipboardManager != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= 28) {
                            clipboardManager.clearPrimaryClip();
                        }
                        clipboardManager.setText(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mClipUrlConfirmDialog == null) {
                    mClipUrlConfirmDialog = new ClipUrlConfirmDialog(this);
                } else {
                    mClipUrlConfirmDialog.dismiss();
                }
                mClipUrlConfirmDialog.show();
                final String foundLink = matchString;
                // The listener is set after show(); on confirm it fills the box with the link and
                // puts the cursor at its end.
                mClipUrlConfirmDialog.setOnStateChangeListener(new ClipUrlConfirmDialog.OnStateChangeListener() {
                    @Override
                    public void onConfirm() {
                        if (mInputEditText != null) {
                            mInputEditText.setText(foundLink);
                            mInputEditText.setSelection(foundLink.length());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delete result is ignored, so a file that was never downloaded just leaves a failed
        // delete.
        if (mTempFilePath != null) {
            File file = new File(mTempFilePath);
            file.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the preview screen and the payment flow come back here, and the request code is not
        // checked; they are told apart only by which extras are present.
        if (data == null) {
            return;
        }
        String resultActionString = data.getStringExtra("preview_result");
        if (resultActionString != null) {
            // Only the save action on the preview finishes this screen; any other preview result
            // keeps it open.
            if (resultActionString.equals("preview_result_save_click")) {
                finish();
            }
            return;
        }
        // A payment success restarts processing with the link saved earlier in
        // mWaitProcessVideoLink.
        boolean isPaySucess = data.getBooleanExtra("is_pay_success", false);
        if (isPaySucess) {
            doMarkErase();
        } else {
            Toast.makeText(this, "您尚未支付，请重新支付！", Toast.LENGTH_SHORT).show();
        }
    }

    private void doMarkErase() {
        if (mWaitProcessVideoLink == null || mWaitProcessVideoLink.length() <= 0) {
            Toast.makeText(this, "视频链接无效，请重新粘贴或输入！", Toast.LENGTH_SHORT).show();
            return;
        }
        // A reused dialog has its text set back to the generating message, because the download
        // progress may have changed it.
        if (mComposeProgressDialog == null) {
            mComposeProgressDialog = new CustomProgressDialog(this);
        } else {
            mComposeProgressDialog.setContent("生成中，请稍候...");
            mComposeProgressDialog.dismiss();
        }
        mComposeProgressDialog.show();
        // Clearing the old order and result and resetting the retry count makes each run start
        // fresh; the poll start time is set only once an order id arrives.
        mProcessVideoLinkOrderID = null;
        mProcessVideoLinkResultLink = null;
        mTryGetProcessResultCounter = 0;
        MethodsRequest.processVideoLink(this, mWaitProcessVideoLink, new BaseObserver<BaseEntity<Object>>() {
            @Override
            public void onNext(BaseEntity<Object> entity) {
                if (MyUtils.isResponseSuccess(entity)) {
                    Object dataObject = entity.getData();
                    if (dataObject == null) {
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }
                        Toast.makeText(VideoLinkMarkEraseActivity.this, "去水印失败，请重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The order id can come back as a string or as a number; a number such as
                    // 12345.0 becomes "12345" through longValue, so no ".0" reaches the poll
                    // request.
                    if (dataObject instanceof String) {
                        mProcessVideoLinkOrderID = (String)entity.getData();
                    } else if (dataObject instanceof Double) {
                        Double orderIDDouble = (Double)entity.getData();
                        mProcessVideoLinkOrderID = "" + orderIDDouble.longValue();
                    } else {
                        mProcessVideoLinkOrderID = "" + entity.getData();
                    }
                    if (mProcessVideoLinkOrderID != null) {
                        // Strips embedded quote characters, so a value like "\"abc\"" becomes abc.
                        mProcessVideoLinkOrderID = mProcessVideoLinkOrderID.replace("\"", "");
                    }
                    // Marks the start of the polling window that getProcessResult measures elapsed
                    // time against.
                    mTryGetProcessResultTime = System.currentTimeMillis();
                    getProcessResult();
                } else {
                    if (mComposeProgressDialog != null) {
                        mComposeProgressDialog.dismiss();
                    }
                    Toast.makeText(VideoLinkMarkEraseActivity.this, "去水印失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable t) {
                if (mComposeProgressDialog != null) {
                    mComposeProgressDialog.dismiss();
                }
                Toast.makeText(VideoLinkMarkEraseActivity.this, "去水印失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //单位毫秒，生成订单超过该时长后开始累计重试次数，次数达到上限则停止查询
    private static final int KGetProcessResultTryMaxTime = (1000 * 60);
    /**
     * Number of extra polls allowed once the time window has passed.
     */
    private static final int KGetProcessResultTryMaxCount = 2;
    //单位毫秒，订单处理状态查询接口重试间隔时间
    private static final int KGetProcessResultTryIntervalTime = (1000 * 5);
    /**
     * Time at which the order id was received; polling measures elapsed time from here.
     */
    private long mTryGetProcessResultTime;
    /**
     * Counts only polls made after the time window has passed.
     */
    private int mTryGetProcessResultCounter;
    private void getProcessResult() {
        // Also reached when the server returned an id that became empty after the quotes were
        // removed.
        if (mProcessVideoLinkOrderID == null || mProcessVideoLinkOrderID.length() <= 0) {
            if (mComposeProgressDialog != null) {
                mComposeProgressDialog.dismiss();
            }
            Toast.makeText(this, "去水印失败，请重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        MethodsRequest.getVideoLinkProcessResult(this, mProcessVideoLinkOrderID, new BaseObserver<BaseEntity<Object>>() {
            @Override
            public void onNext(BaseEntity<Object> entity) {
                if (MyUtils.isResponseSuccess(entity)) {
                    Object dataObject = entity.getData();
                    // A success response whose data is not a string is treated as a failure, and
                    // polling is not retried.
                    if (dataObject == null || !(dataObject instanceof String)) {
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }
                        Toast.makeText(VideoLinkMarkEraseActivity.this, "去水印失败，请重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mProcessVideoLinkResultLink = (String)dataObject;
                    if (mProcessVideoLinkResultLink != null) {
                        mProcessVideoLinkResultLink = mProcessVideoLinkResultLink.replace("\"", "");
                    }
                    onProcessSuccess();
                } else {
                    //未生成成功继续延时请求
                    if ((System.currentTimeMillis() - mTryGetProcessResultTime) < KGetProcessResultTryMaxTime || mTryGetProcessResultCounter < KGetProcessResultTryMaxCount) {
                        // Polling goes on while less than 60 s has passed or the count is below 2;
                        // past 60 s each poll raises the count, so two more polls run and the
                        // third unfinished answer stops with a failure toast.
                        if ((System.currentTimeMillis() - mTryGetProcessResultTime) >= KGetProcessResultTryMaxTime) {
                            mTryGetProcessResultCounter++;
                        }
                        // A new Handler is made for each retry, and the next query runs 5 s later;
                        // a network error in onError ends polling at once without retrying.
                        Handler retryHandler = new Handler();
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getProcessResult();
                            }
                        }, KGetProcessResultTryIntervalTime);
                    } else {
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }
                        Toast.makeText(VideoLinkMarkEraseActivity.this, "去水印失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                if (mComposeProgressDialog != null) {
                    mComposeProgressDialog.dismiss();
                }
                Toast.makeText(VideoLinkMarkEraseActivity.this, "去水印失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onProcessSuccess() {
        if (mProcessVideoLinkResultLink == null || mProcessVideoLinkResultLink.length() <= 0) {
            if (mComposeProgressDialog != null) {
                mComposeProgressDialog.dismiss();
            }
            Toast.makeText(this, "去水印失败，请重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The file is named by the current milliseconds, so each run writes a new .mp4 inside the
        // temp folder under the app's private files directory.
        mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".mp4";
        //每次都清空临时目录内的所有文件
        File parentFile = new File(mTempFilePath).getParentFile();
        // Only the direct entries of the temp folder are deleted, and only when that folder
        // already exists.
        if (parentFile.exists() && parentFile.isDirectory()) {
            File[] files = parentFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        File file = new File(mTempFilePath);
        // The download is split into the folder and the file name that were just built; inProgress
        // rewrites the dialog text with the percentage.
        AppHttpReq.doDownloadWithFileName(mProcessVideoLinkResultLink, file.getParent(), file.getName(), new UpdateListener() {
            @Override
            public void inProgress(int progress) {
                if (mComposeProgressDialog != null) {
                    mComposeProgressDialog.setContent("正在下载...\n进度：" + progress + "%");
                }
            }

            @Override
            public void onSuccess(String filePath) {
                if (mComposeProgressDialog != null) {
                    mComposeProgressDialog.dismiss();
                }
                // The destination path is built under external storage and named from the current
                // time in seconds, formatted by Utils.formatDateTime, so two saves within the same
                // second get the same name.
                String desFilePath = Environment.getExternalStorageDirectory().getPath();
                if (!desFilePath.endsWith("/")) {
                    desFilePath += "/";
                }
                desFilePath += "vivo/water_mark/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".mp4";
                // The preview gets the temp file as its source and the built path as its
                // destination, with request code 56; its result comes back through
                // onActivityResult.
                EditResultPreviewActivity.actionStartForResult(VideoLinkMarkEraseActivity.this, mTempFilePath, desFilePath, 2, true, "预览效果", "分享视频", 56);
            }

            @Override
            public void onFailed(String errMsg) {
                if (mComposeProgressDialog != null) {
                    mComposeProgressDialog.dismiss();
                }
                // The error message from the download library is appended straight after the
                // toast's failure text.
                Toast.makeText(VideoLinkMarkEraseActivity.this, "下载失败" + errMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGoMain() {

            }
        });
    }

}
