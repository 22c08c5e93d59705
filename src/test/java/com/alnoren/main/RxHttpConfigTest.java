package com.alnoren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnoren.main.constants.Constants;
import com.alnoren.main.entity.response.AppConfigEntity;
import com.alnoren.main.http.RxHttpConfig;
import com.alnoren.main.http.RxHttpListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import io.reactivex.rxjava3.disposables.Disposable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** RxHttpConfig and RxHttpListener against a local server. */
public class RxHttpConfigTest extends AppTestBase {

    /** Records what the listener is told; the type argument is the type success gets. */
    abstract static class Rec<T> extends RxHttpListener<T> {
        volatile boolean done;
        Object data;
        Integer code;
        String msg;
        Throwable error;
        String path;

        @Override
        public void success(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void fail(int errorCode, String msg) {
            code = errorCode;
            this.msg = msg;
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        @Override
        public void returnFilePath(String filePath) {
            path = filePath;
            done = true;
        }

        Rec<T> await() {
            AppTestBase.await(() -> done);
            return this;
        }
    }

    private static MockResponse body(String body) {
        return new MockResponse().setBody(body);
    }

    @Before
    public void start() {
        Constants.accessToken = "tok-9";
    }

    @Test
    public void postSendsJsonAndTokenAndSuccessGetsTypedData() throws Exception {
        answers.put("/driver-api/a", body("{\"code\":1,\"data\":{\"configValue\":\"7\"}}"));
        Rec<AppConfigEntity> rec = new Rec<AppConfigEntity>() { };
        RxHttpConfig.post(Map.of("waybill", "W1"), "/a", rec);

        assertEquals("7", ((AppConfigEntity) rec.await().data).getConfigValue());
        RecordedRequest request = request("/a");
        assertEquals("POST", request.getMethod());
        assertEquals("tok-9", request.getHeader("x-access-token"));
        assertEquals("https", scheme);
        assertEquals("{\"waybill\":\"W1\"}", request.getBody().readUtf8());
    }

    @Test
    public void getLoginAndUploadRequests() throws Exception {
        RxHttpConfig.get("/g", new Rec<Object>() { });
        RecordedRequest get = request("/g");
        assertEquals("GET", get.getMethod());
        assertEquals("tok-9", get.getHeader("x-access-token"));

        RxHttpConfig.postLogin(Map.of("telephone", "138"), "/login", new Rec<Object>() { });
        assertNull(request("/login").getHeader("x-access-token"));

        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        RxHttpConfig.upload("/upload", file, new Rec<Object>() { });
        String multipart = request("/upload").getBody().readUtf8();
        assertTrue(multipart.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(multipart.contains("jpeg"));
    }

    @Test
    public void downloadSavesTheBodyAndHandsOnThePath() throws Exception {
        answers.put("/driver-api/f.bin", body("content"));
        File target = new File(CustomApp.instance.getCacheDir(), "f.bin");
        Rec<Object> rec = new Rec<Object>() { };
        RxHttpConfig.downLoadFile("/f.bin", target.getPath(), rec);

        assertEquals(target.getPath(), rec.await().path);
        assertEquals("content", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failNonJsonServerErrorAndCancel() {
        answers.put("/driver-api/fail", body("{\"code\":1001,\"msg\":\"登录失效\"}"));
        answers.put("/driver-api/html", body("<html>"));
        answers.put("/driver-api/down", new MockResponse().setResponseCode(500));
        Rec<Object> fail = new Rec<Object>() { };
        Rec<Object> html = new Rec<Object>() { };
        Rec<Object> down = new Rec<Object>() { };
        RxHttpConfig.get("/fail", fail);
        RxHttpConfig.get("/html", html);
        RxHttpConfig.get("/down", down);

        assertEquals(Integer.valueOf(1001), fail.await().code);
        assertEquals("登录失效", fail.msg);
        assertEquals(Integer.valueOf(-1), html.await().code);
        assertEquals("网络异常", html.msg);
        assertNotNull(down.await().error);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());

        Disposable call = RxHttpConfig.get("/slow", new Rec<Object>() { });
        RxHttpConfig.cancel(call);
        assertTrue(call.isDisposed());
    }

    @Test
    public void cacheAnswersTheStoredBodyWhenTheNetworkFails() {
        RxHttpConfig.initRxHttpCache(CustomApp.instance);
        answers.put("/driver-api/c", body("{\"code\":1,\"data\":\"cached\"}"));
        Rec<String> first = new Rec<String>() { };
        RxHttpConfig.get("/c", first);
        first.await();

        answers.put("/driver-api/c", new MockResponse().setResponseCode(503));
        Rec<String> second = new Rec<String>() { };
        RxHttpConfig.get("/c", second);
        assertEquals("cached", second.await().data);
    }
}
