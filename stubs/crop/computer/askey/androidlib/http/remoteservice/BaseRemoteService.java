// Stand-in for the askey Android HTTP helper library (crop.computer.askey.androidlib): a small replacement written from this app's calls.
package crop.computer.askey.androidlib.http.remoteservice;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import crop.computer.askey.androidlib.http.request.RequestCallback;
import crop.computer.askey.androidlib.http.response.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends one JSON request over okhttp and answers through a RequestCallback on okhttp's thread.
 */
public class BaseRemoteService {

    /** errorType of a request that got no HTTP reply. Other failures carry the HTTP status code. */
    public static final int ERROR_CONNECTION = 4;

    private static final String TAG = "BaseRemoteService";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private boolean debug;

    protected void setDebug(boolean debug) {
        this.debug = debug;
    }

    protected void request(final String key, String method, String url, String body, Map<String, String> headers,
                           final RequestCallback callback) {
        Request.Builder builder = new Request.Builder().url(url)
                .method(method, body == null ? null : RequestBody.create(body, JSON));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (debug) {
            Log.d(TAG, key + ": " + method + " " + url);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (debug) {
                    Log.d(TAG, key + ": " + e);
                }
                fail(callback, key, new Response(String.valueOf(e)), ERROR_CONNECTION, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response reply) throws IOException {
                String content;
                try {
                    content = reply.body().string();
                } finally {
                    reply.close();
                }
                String status = reply.code() + " " + reply.message();
                if (debug) {
                    Log.d(TAG, key + ": " + status);
                }
                if (callback == null) {
                    return;
                }
                if (reply.isSuccessful()) {
                    callback.onSuccess(key, new Response(status), content);
                } else {
                    callback.onFail(key, new Response(status), reply.code(), status);
                }
            }
        });
    }

    protected void fail(RequestCallback callback, String key, Response response, int errorType, String errorMessage) {
        if (callback != null) {
            callback.onFail(key, response, errorType, errorMessage);
        }
    }
}
