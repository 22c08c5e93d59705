package com.alnoren.main.util;

/**
 * @ClassName MyCallback
 * @Description 自定义的Callback
 */
public interface MyCallback<T> {
    /**
     * Called with the result when the call succeeds. onError gets no cause.
     */
    void onSuccess(T t);
    void onError();
}
