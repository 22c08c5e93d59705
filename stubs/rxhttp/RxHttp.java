/*
 * Stand-in for RxHttp (rxhttp) and the request class its annotation processor generates, not
 * served by the registries reached here. Builds real requests on OkHttp (the client of
 * RxHttpPlugins); a relative path resolves against the @DefaultDomain constant of the app's Urls
 * class, as the generated class does. Calls run on the IO scheduler.
 */
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rxhttp.wrapper.annotation.DefaultDomain;

public final class RxHttp {

    /** The class whose @DefaultDomain field the generated class would name. */
    private static final String DOMAIN_HOLDER = "com.alnoren.main.http.Urls";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static String defaultDomain;

    private final String method;
    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private String json;
    private MultipartBody.Builder form;

    private RxHttp(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static RxHttp get(String url) {
        return new RxHttp("GET", url);
    }

    public static RxHttp postJson(String url) {
        return new RxHttp("POST", url);
    }

    public static RxHttp postForm(String url) {
        RxHttp rxHttp = new RxHttp("POST", url);
        rxHttp.form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        return rxHttp;
    }

    /** Sends the JSON object given as text as the request body. */
    public RxHttp addAll(String jsonObject) {
        json = jsonObject;
        return this;
    }

    /** A null value is left out. */
    public RxHttp addHeader(String name, String value) {
        if (value != null) {
            headers.add(name, value);
        }
        return this;
    }

    public RxHttp addFile(String name, File file) {
        form.addFormDataPart(name, file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")));
        return this;
    }

    /** The response body as text; a status outside 2xx is an error. */
    public Observable<String> asString() {
        return call(response -> response.body().string()).doOnNext(body -> {
            if (RxHttpPlugins.readsCacheOnFailure()) {
                RxHttpPlugins.putCache(cacheKey(), body);
            }
        }).onErrorResumeNext(error -> {
            String cached = RxHttpPlugins.readsCacheOnFailure() ? RxHttpPlugins.getCache(cacheKey()) : null;
            return cached != null ? Observable.just(cached) : Observable.error(error);
        });
    }

    /** Saves the response body to path and answers the path. */
    public Observable<String> asDownload(String path) {
        return call(response -> {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = response.body().byteStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return path;
        });
    }

    private interface BodyReader {
        String read(Response response) throws IOException;
    }

    private Observable<String> call(BodyReader reader) {
        return Observable.<String>create(emitter -> {
            Call call = RxHttpPlugins.getOkHttpClient().newCall(buildRequest());
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    // Fails with a plain IOException in this stub, while RxHttp raises its
                    // HttpStatusCodeException for a status outside 2xx.
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                emitter.onNext(reader.read(response));
                emitter.onComplete();
            } catch (IOException e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    private Request buildRequest() {
        RequestBody body = null;
        if (form != null) {
            body = form.build();
        } else if ("POST".equals(method)) {
            body = RequestBody.create(json == null ? "{}" : json, JSON);
        }
        return new Request.Builder().url(absoluteUrl()).headers(headers.build()).method(method, body).build();
    }

    private String absoluteUrl() {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return defaultDomain() + url;
    }

    /** The request as the cache knows it: method, address and JSON body. */
    private String cacheKey() {
        return method + " " + absoluteUrl() + " " + (json == null ? "" : json);
    }

    /**
     * Found by reflection on first use in this stub; RxHttp's generated class refers to the
     * constant directly.
     */
    private static synchronized String defaultDomain() {
        if (defaultDomain == null) {
            try {
                for (Field field : Class.forName(DOMAIN_HOLDER).getFields()) {
                    if (field.isAnnotationPresent(DefaultDomain.class)) {
                        defaultDomain = (String) field.get(null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no @DefaultDomain in " + DOMAIN_HOLDER, e);
            }
        }
        return defaultDomain;
    }
}
