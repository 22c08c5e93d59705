/*
 * Stand-in for RxHttp's settings (rxhttp), not served by the registries reached here: the OkHttp
 * client and the response cache that RxHttp uses.
 */
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.OkHttpClient;
import rxhttp.wrapper.cahce.CacheMode;

/**
 * Holds the OkHttp client and the cache settings; putCache stores each body in a file named by the
 * MD5 hex of its key, then deletes the oldest by modification time until the total fits, sparing
 * the newest, and getCache ignores files older than the valid time.
 */
public final class RxHttpPlugins {

    private static OkHttpClient client = new OkHttpClient();
    private static File cacheDir;
    private static long cacheMaxSize;
    private static CacheMode cacheMode;
    private static long cacheValidTime;

    private RxHttpPlugins() {
    }

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    static OkHttpClient getOkHttpClient() {
        return client;
    }

    /** validTime in ms; a stored body older than that is not answered. */
    public static void setCache(File directory, long maxSize, CacheMode mode, long validTime) {
        cacheDir = directory;
        cacheMaxSize = maxSize;
        cacheMode = mode;
        cacheValidTime = validTime;
    }

    static boolean readsCacheOnFailure() {
        return cacheMode == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE && cacheDir != null;
    }

    static synchronized void putCache(String key, String body) throws IOException {
        cacheDir.mkdirs();
        Files.write(new File(cacheDir, fileName(key)).toPath(), body.getBytes(StandardCharsets.UTF_8));
        File[] files = cacheDir.listFiles();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        for (int i = 0; size > cacheMaxSize && i < files.length - 1; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    /** The stored body, or null when there is none or it is older than the valid time. */
    static synchronized String getCache(String key) throws IOException {
        File file = new File(cacheDir, fileName(key));
        if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > cacheValidTime) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String fileName(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
