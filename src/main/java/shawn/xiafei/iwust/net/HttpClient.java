package shawn.xiafei.iwust.net;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP Client assist tool.
 * <ul>
 * <li>Provide OkHttpClient instance clean Api.</li>
 * <li>Sync and aSync post doc form.</li>
 * <li>aSync post Json</li>
 * </ul>
 */
public final class HttpClient {

    /**
     * Stays null until setClient is called.
     */
    private OkHttpClient client;

    private HttpClient() {}

    /**
     * The holder class creates the instance lazily on first getInstance, with the class loader
     * keeping it single.
     */
    private static final class InstanceHolder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    public static HttpClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The first non-null client wins; later calls are ignored, and a null argument leaves the slot
     * open.
     */
    public static void setClient(OkHttpClient client) {
        if (getInstance().client == null) {
            synchronized (HttpClient.class) {
                if (getInstance().client == null) {
                    getInstance().client = client;
                }
            }
        }
    }

    /**
     * setClient must have run first, otherwise client is null here and this throws
     * NullPointerException.
     */
    public Call newCall(Request request) {
        return this.client.newCall(request);
    }

    /* Assist methods */

    public static FormBody buildFormBody(Map<String, String> params) {
        return buildFormBody(null, params);
    }

    public static FormBody buildFormBody(Charset charset, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder(charset);
        // Null or empty params give an empty form body.
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
        }
        return builder.build();
    }

    /**
     * 使用Map参数拼接URL Query字符串
     */
    public static String appendQuery(String rawUrl, Map<String, String> params) {
        // Null or empty params return rawUrl unchanged, without a '?'.
        if (params == null || params.isEmpty()) return rawUrl;
        StringBuilder builder = new StringBuilder(rawUrl);
        // Always adds '?', so rawUrl must not already carry a query. Keys and values are appended
        // as given, so they must already be URL-safe.
        builder.append("?");
        for (String key : params.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(params.get(key));
            builder.append("&");
        }
        // Drops the trailing '&'; at least one pair exists here. Example: {a=1, b=2} gives
        // "?a=1&b=2", in map iteration order.
        builder.deleteCharAt(builder.length()-1);
        return builder.toString();
    }

    /* get apis */

    /**
     * Get method on aSync call
     */
    public Call getAsync(String url, Callback callback) {
        return getAsync(url, null, callback);
    }

    /**
     * Get method on aSync call
     */
    public Call getAsync(String rawUrl, Map<String, String> params, Callback callback) {
        String url = appendQuery(rawUrl, params);
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = this.newCall(request);
        // The callback runs on OkHttp's thread; the returned call can be used to cancel.
        call.enqueue(callback);
        return call;
    }

    /* post doc form apis */

    /**
     * Post method on sync call
     *
     * @param url the url
     * @param params the doc params with key-value pair.
     * @return the call's response.
     * @throws IOException Represents the errors.
     */
    public Response postSync(String url, Map<String, String> params) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(buildFormBody(params))
                .build();
        // execute blocks, so this must not run on the Android main thread; the caller owns and
        // must close the response.
        return this.newCall(request).execute();
    }

    /**
     * Post method on aSync call
     *
     * @param url the url.
     * @param params the doc params with key-value pair.
     * @param callback the callback.
     * @return the call.
     */
    public Call postAsync(String url, Map<String, String> params, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(buildFormBody(params))
                .build();
        Call call = this.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /* post json apis */

    /**
     * Post Json on aSync call.
     *
     * @param url the url.
     * @param json the json string.
     * @param callback the callback.
     * @return the call.
     */
    public Call postJsonAsync(String url, String json, Callback callback) {
        // The JSON string is sent as the body in UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = this.newCall(request);
        call.enqueue(callback);
        return call;
    }
}
