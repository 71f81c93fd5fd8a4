package apache.rio.kluas_update.listener;

/**
 * 下载回调，均在主线程
 */
public interface UpdateListener {

    //下载进度 0-100
    void inProgress(int progress);

    //下载完成，文件的完整路径
    void onSuccess(String filePath);

    //下载失败
    void onFailed(String error);

    //不更新，继续进入主页（下载本身不调用）
    void onGoMain();
}
