package com.alnoren.main.http;

/**
 * 网络请求回调
 *
 */
public interface BaseHttpListener<T> {

    /**
     * http请求开始.
     */
    void onStart();

    /**
     * 开始请求得到数据时回调.
     *
     * @param json
     */
    void onSuccess(String json);

    /**
     * 开始请求得到数据时回调.
     *
     * @param filePath
     */
    void onSuccessFilePath(String filePath);

    /**
     * 请求异常.
     *
     * @param e
     */
    void onError(Throwable e);

    /**
     * 请求结束
     */
    void onFinish();
}
