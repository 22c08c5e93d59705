package com.alnoren.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.alnoren.main.constants.Constants;
import com.alnoren.main.helper.ServiceHelper;
import com.alnoren.main.helper.WayBillHelper;
import com.alnoren.main.helper.WayBillSendHelper;
import com.alnoren.main.listener.WayBillResultListener;
import com.alnoren.main.update.UpdatePresenter;
import com.alnoren.main.util.DataSaveUtil;
import com.alnoren.main.util.SpUtils;
import com.hdgq.locationlib.LocationOpenApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rxhttp.RxHttpPlugins;

/**
 * Resets the app's static state between tests (Robolectric keeps statics across tests), and
 * points RxHttp's client at a local MockWebServer, keeping each request's path.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final WayBillHelper helper = new WayBillHelper();
    /** What listeners answered, in order: {status, msg} or {code, msg}. */
    protected final List<Object[]> results = new ArrayList<>();
    protected final WayBillResultListener listener = (ok, msg) -> results.add(new Object[]{ok, msg});
    protected WebAppSplashActivity activity;
    protected MockWebServer server;
    /** The server's answer by request path (with the domain's /driver-api); others get {"code":1}. */
    protected final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /** The scheme of the last request as the app made it, before it is pointed at the local server. */
    protected volatile String scheme;

    @Before
    public void resetAndServe() throws Exception {
        setStatic(SpUtils.class, "sp", null);
        setStatic(SpUtils.class, "spUtils", null);
        setStatic(DataSaveUtil.class, "instance", null);
        Constants.accessToken = null;
        Constants.shippingNoteInfos = null;
        Constants.vehicleNumber = null;
        Constants.driverName = null;
        Constants.uploadLocationStatus = false;
        Constants.appPositionIntervalMillis = 0;
        ServiceHelper.locationData.clear();
        WayBillSendHelper.getInstance().setActivity(null);
        UpdatePresenter.reset();
        RxHttpPlugins.setCache(null, 0, null, 0);
        ((java.util.Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        ((java.util.Map<?, ?>) field(LocationOpenApi.class, "started").get(null)).clear();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setBody("{\"code\":1}");
            }
        });
        server.start();
        RxHttpPlugins.init(new OkHttpClient.Builder().addInterceptor(chain -> {
            scheme = chain.request().url().scheme();
            HttpUrl url = chain.request().url().newBuilder()
                    .scheme("http").host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build());
        activity = launch();
    }

    protected Object[] last() {
        return results.get(results.size() - 1);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected WebAppSplashActivity launch() {
        return launch(new Intent(CustomApp.instance, WebAppSplashActivity.class));
    }

    protected WebAppSplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(WebAppSplashActivity.class, intent).setup().get();
    }

    /** Clicks the positive button of the dialog shown last; the click arrives through the looper. */
    protected static void clickPositive() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from IO threads arrive there). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 5 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The next request to path (without the domain's /driver-api), or null when none comes within 2 s. */
    protected RecordedRequest request(String path) throws InterruptedException {
        for (RecordedRequest r; (r = server.takeRequest(2, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().equals("/driver-api" + path)) {
                return r;
            }
        }
        return null;
    }

    protected static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
