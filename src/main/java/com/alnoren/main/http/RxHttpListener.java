/*
 * Turns raw responses into typed results. onSuccess parses the JSON as a ResultBean of the
 * subclass's type argument, then calls success with the data when isOk holds, or fail with the
 * server code and message. fail shows a toast unless setNotHandleFail(true) was called.
 */
package com.alnoren.main.http;

import android.util.Log;

import com.hjq.toast.Toaster;
import com.alnoren.main.entity.base.response.ResultBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求返回类.
 *
 */

public abstract class RxHttpListener<T> implements BaseHttpListener {
    public static final String TAG = "RxHttpListener";

    /**
     * 是否不处理返回错误.
     */
    private boolean notHandleFail = false;

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String json) {
        try {
            Log.d(TAG, "onSuccess: " + json);
            // This works only from a subclass that fixes T, e.g. new RxHttpListener<Foo>() {}.
            // Otherwise the cast throws and, like any exception thrown by success itself, ends in
            // fail(-1).
            Type type = ((ParameterizedType) getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            ResultBean<T> bean = ParameterizedTypeImpl.fromJsonObject(json, type);
            if (bean.isOk()) {
                success(bean.getData());
            } else {
                fail(bean.getCode(), bean.getMsg());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            fail(-1, "网络异常");
        }
    }

    public void returnFilePath(String filePath) {
    }

    @Override
    public void onSuccessFilePath(String filePath) {
        try {
            returnFilePath(filePath);
        } catch (Throwable e) {
            e.printStackTrace();
            fail(-1, "网络异常");
        }
    }

    public abstract void success(T data);

    public void fail(int errorCode, String msg) {
        if (!notHandleFail) {
            Toaster.show(msg);
        }
    }

    /**
     * Transport errors are already logged and toasted by RxHttpConfig; by default nothing more
     * happens here.
     */
    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onFinish() {

    }

    public boolean isNotHandleFail() {
        return notHandleFail;
    }

    /**
     * @param notHandleFail 是否不处理返回错误.
     */
    public void setNotHandleFail(boolean notHandleFail) {
        this.notHandleFail = notHandleFail;
    }
}
