/*
 * Static helpers that build RxHttp requests and drive a RxHttpListener through them: JSON post,
 * get, login post, file download and multipart upload. Each one sets a 10-second timeout and moves
 * results to the Android main thread. It then calls onStart when subscribed, then onSuccess or
 * onSuccessFilePath, or onError plus a toast, and finally onFinish. The returned Disposable is
 * what cancel takes; initRxHttpCache sets RxHttp's shared cache.
 */
package com.alnoren.main.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.hjq.toast.Toaster;
import com.alnoren.main.constants.Constants;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import rxhttp.RxHttp;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;

/**
 * 网络请求配置类.
 *
 */

public class RxHttpConfig {

    public static final String TAG = "RxHttpConfig";

    /**
     * post请求调用方法
     *
     * @param params
     * @param apiUrl
     */
    public static Disposable post(Object params, String apiUrl, RxHttpListener listener) {

        // The params object is serialized once and reused for both the log line and the request
        // body, so any Gson-serializable object works; the logged URL joins Urls.BaseUrl with the
        // relative apiUrl.
        String beanStr = new Gson().toJson(params);
        Log.d(TAG, "params=====" + beanStr);
        Log.d(TAG, "url ===" + Urls.BaseUrl + apiUrl);
        // Constants.accessToken is read here, when the request is built, so a token set later only
        // affects later calls. observeOn comes before the callbacks, so onSuccess, onError and
        // onFinish run on the main thread, while onStart in doOnSubscribe runs on the thread that
        // calls post.
        return RxHttp.postJson(apiUrl)
                .addAll(beanStr)
                .addHeader("x-access-token", Constants.accessToken).asString()
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(o -> {
                    if (listener != null) {
                        listener.onStart();
                    }
                })
                .doFinally(() -> {
                    // doFinally runs after the success or error callback and also when the
                    // Disposable is disposed, so onFinish fires even for a cancelled request that
                    // never reaches onSuccess or onError.
                    if (listener != null) {
                        listener.onFinish();
                    }
                })
                .subscribe(data -> {
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        },
                        e -> {
                            // The log and toast sit inside the null check, so a failure with no
                            // listener is dropped silently; with a listener, its onError runs
                            // first and the toast from parseException still appears.
                            if (listener != null) {
                                listener.onError(e);
                                Log.e(TAG, e.toString());
                                Toaster.show(parseException(e));
                            }
                        });
    }

    /**
     * get请求
     *
     * @param apiUrl
     * @param listener
     * @return
     */
    public static Disposable get(String apiUrl, RxHttpListener listener) {
        // Same pipeline as post but with no body; any query parameters must already be part of
        // apiUrl.
        return RxHttp.get(apiUrl)
                .addHeader("x-access-token", Constants.accessToken)
                .asString()
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(o -> {
                    if (listener != null) {
                        listener.onStart();
                    }
                })
                .doFinally(() -> {
                    if (listener != null) {
                        listener.onFinish();
                    }
                })
                .subscribe(
                        data -> {
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        },
                        e -> {
                            if (listener != null) {
                                listener.onError(e);
                                Log.e(TAG, e.toString());
                                Toaster.show(parseException(e));
                            }
                        });
    }

    /**
     * post 登陆请求
     */
    public static Disposable postLogin(Object params, String apiUrl, RxHttpListener listener) {
        // Unlike post, no x-access-token header is added and nothing is logged; the rest of the
        // pipeline matches post.
        return RxHttp.postJson(apiUrl)
                .addAll(new Gson().toJson(params))
                .asString()
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(o -> {
                    if (listener != null) {
                        listener.onStart();
                    }
                })
                .doFinally(() -> {
                    if (listener != null) {
                        listener.onFinish();
                    }
                })
                .subscribe(
                        data -> {
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        },
                        e -> {
                            if (listener != null) {
                                listener.onError(e);
                                Log.e(TAG, e.toString());
                                Toaster.show(parseException(e));
                            }
                        });
    }


    /**
     * 文件下载
     *
     * @param url      url
     * @param listener listener
     */

    public static Disposable downLoadFile(String url, String filePath, RxHttpListener listener) {

        // asDownload writes the body to filePath and emits that path, which goes to
        // onSuccessFilePath instead of onSuccess, so RxHttpListener never parses it as JSON.
        return RxHttp.get(url)
                .addHeader("x-access-token", Constants.accessToken)
                .asDownload(filePath)
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(o -> {
                    if (listener != null) {
                        listener.onStart();
                    }
                })
                .doFinally(() -> {
                    if (listener != null) {
                        listener.onFinish();
                    }
                })
                .subscribe(data -> {
                            if (listener != null) {
                                listener.onSuccessFilePath(data);
                            }
                        },
                        e -> {
                            if (listener != null) {
                                listener.onError(e);
                                Log.e(TAG, e.toString());
                                Toaster.show(parseException(e));
                            }
                        });
    }

    /**
     * 文件上传
     *
     * @param apiUrl
     * @param file
     * @param listener
     * @return
     */
    public static Disposable upload(String apiUrl, File file, RxHttpListener listener) {

        // Sends a multipart form whose single file part is named "file"; the JSON reply then goes
        // through the normal onSuccess parsing.
        return RxHttp.postForm(apiUrl)
                .addFile("file", file)
                .addHeader("x-access-token", Constants.accessToken)
                .asString()
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(o -> {
                    if (listener != null) {
                        listener.onStart();
                    }
                })
                .doFinally(() -> {
                    if (listener != null) {
                        listener.onFinish();
                    }
                })
                .subscribe(data -> {
                            if (listener != null) {
                                listener.onSuccess(data);
                            }
                        },
                        e -> {
                            if (listener != null) {
                                listener.onError(e);
                                Log.e(TAG, e.toString());
                                Toaster.show(parseException(e));
                            }
                        });
    }

    /**
     * 取消请求.
     *
     * @param disposable
     */
    public static void cancel(Disposable disposable) {
        // The checks make a null handle or a repeated cancel a no-op; disposing still triggers the
        // listener's onFinish through doFinally.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 初始化RxHttp缓存.
     */
    public static void initRxHttpCache(Context context) {
        // Holds up to 10 × 1024 × 1024 = 10,485,760 bytes under "RxHttpCache" in the external
        // cache directory. In this mode requests go to the network and read the cache only when
        // that fails, and 300 × 1000 = 300,000 ms is the cache validity time.
        RxHttpPlugins.setCache(new File(context.getExternalCacheDir(), "RxHttpCache"),
                10 * 1024 * 1024,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE,
                300 * 1000);
    }

    /**
     * 解析网络异常
     *
     * @param error 异常
     * @return
     */
    private static String parseException(Throwable error) {
        // The stack trace is printed before mapping; every branch, the default included, yields
        // the same text, so all failure types show the same toast.
        error.printStackTrace();
        String msg = "网络不可用";
        if (error instanceof URISyntaxException || error instanceof MalformedURLException) {
            msg = "网络不可用";
        } else if (error instanceof UnknownHostException
               ) {
            msg = "网络不可用";
        } else if (error instanceof SocketTimeoutException) {
            msg = "网络不可用";
        }
        return msg;
    }
}
