/*
 * Builds a runtime ParameterizedType so that Gson can fill a ResultBean whose data field has a
 * type known only at run time. fromJsonObject wraps the given type as ResultBean<dataType>, or
 * uses the raw ResultBean when it is given ResultBean.Null.
 */
package com.alnoren.main.http;

import com.google.gson.Gson;
import com.alnoren.main.entity.base.response.ResultBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {
    private final Class raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class raw, Type[] args) {
        this.raw = raw;
        // A null array becomes an empty one, so getActualTypeArguments never returns null.
        this.args = args != null ? args : new Type[0];
    }

    @Override
    public Type[] getActualTypeArguments() {
        return args;
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    /**
     * 将JSON解析为ResultBean，data的类型为dataType.
     */
    public static <T> ResultBean<T> fromJsonObject(String json, Type dataType) {
        if (dataType == ResultBean.Null.class) {
            return new Gson().fromJson(json, ResultBean.class);
        } else {
            Type resultType = new ParameterizedTypeImpl(ResultBean.class, new Type[]{dataType});
            return new Gson().fromJson(json, resultType);
        }
    }
}
