package com.alnoren.main.entity.base.response;

import com.alnoren.main.http.HttpConstants;

/**
 * 接口返回结构：code 为 {@link HttpConstants#REQUEST_SUCCESS} 时成功.
 */
public class ResultBean<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isOk() {
        return code == HttpConstants.REQUEST_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * 无数据返回时的类型.
     */
    public static class Null {
    }
}
