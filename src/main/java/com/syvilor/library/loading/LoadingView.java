package com.syvilor.library.loading;

/**
 * Contract for showing and hiding a blocking progress dialog while work runs.
 */
public interface LoadingView {
    /**
     * 显示加载框
     *
     * @param message 显示文字
     */
    void showLoading(String message);
    /**
     * 显示加载框
     *
     * @param message 显示文字
     * @param isWindow 是否可取消
     */
    void showLoading(String message, boolean isWindow);

    /**
     * 关闭加载框
     */
    void hideLoading();
}
