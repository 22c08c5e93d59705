/*
 * Stand-in for RxHttp's cache modes (rxhttp), not served by the registries reached here.
 */
package rxhttp.wrapper.cahce;

public enum CacheMode {
    /** Ask the network; when that fails, answer the stored body while it is fresh. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
