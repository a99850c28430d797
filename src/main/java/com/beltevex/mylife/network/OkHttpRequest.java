/*
 * Wraps one shared OkHttpClient behind a short builder chain. post(url) creates a PostBuilder,
 * params sets the form fields, and build turns fields, url, tag and headers into an OkHttp Call,
 * which RequestCall.enqueueToString runs asynchronously. OkHttp reports on its own threads, so
 * every result is posted to the main-thread Handler MAIN before it reaches the StringCallBack.
 * Each call ends in exactly one callback: onSuccess for a 2xx status, onFailed with the HTTP code
 * and body otherwise, or onError with code 0 when there is no readable response.
 */
package com.beltevex.mylife.network;

import android.os.Handler;
import android.os.Looper;

import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.network.request.BaseBuilder;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求入口：OkHttpRequest.post(url).params(map).build().enqueueToString(callBack)
 */
public class OkHttpRequest {

    /**
     * Built once when the class loads; every request shares its connection pool and timeouts,
     * which use OkHttpConfig values read as milliseconds, with the keep-alive read as minutes.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(OkHttpConfig.CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
            .readTimeout(OkHttpConfig.READ_TIME_OUT, TimeUnit.MILLISECONDS)
            .writeTimeout(OkHttpConfig.WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
            .connectionPool(new ConnectionPool(OkHttpConfig.MAX_IDLE_CONNECTION,
                    OkHttpConfig.KEEP_ALIVE_DURATION, TimeUnit.MINUTES))
            .build();

    /**
     * Moves every callback onto the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static PostBuilder post(String url) {
        return new PostBuilder(url);
    }

    /**
     * 表单 POST 请求的构造器
     */
    public static class PostBuilder extends BaseBuilder<PostBuilder> {
        /**
         * Held by reference, so changes made before build() are sent; entries go out in the map's
         * own iteration order.
         */
        private Map<String, String> mParams;

        public PostBuilder(String url) {
            super(url);
        }

        public PostBuilder params(Map<String, String> params) {
            mParams = params;
            return this;
        }

        public RequestCall build() {
            FormBody.Builder body = new FormBody.Builder();
            // Without params the request is still a POST, with an empty form body.
            if (mParams != null) {
                // a null value is sent as "null", the text MD5's sign was made with
                for (Map.Entry<String, String> param : mParams.entrySet()) {
                    body.add(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            Request.Builder request = new Request.Builder().url(mUrl).post(body.build()).tag(mTag);
            if (mHeaders != null) {
                // Headers.of rejects null names or values with an exception, and this call
                // replaces any headers set earlier on the builder.
                request.headers(Headers.of(mHeaders));
            }
            // Each build makes a new Call; one Call can be enqueued only once, so build again to
            // retry.
            return new RequestCall(CLIENT.newCall(request.build()));
        }
    }

    /**
     * 一次请求：结果在主线程回调
     */
    public static class RequestCall {
        private final Call mCall;

        RequestCall(Call call) {
            mCall = call;
        }

        public void enqueueToString(final StringCallBack callBack) {
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 0 marks a call with no HTTP response; a null message becomes
                            // the text "null".
                            callBack.onError(new ErrorInfo(0, String.valueOf(e.getMessage())));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Taken before the body is read, since string() consumes and closes it.
                    final int code = response.code();
                    final String body;
                    try {
                        // Reads the whole body into memory as text, then closes it.
                        body = response.body().string();
                    } catch (IOException e) {
                        // a body that cannot be read is a call that could not be made
                        onFailure(call, e);
                        return;
                    }
                    // True for codes 200 to 299; a 404, for example, goes to onFailed with code
                    // 404 and the error page as text.
                    final boolean ok = response.isSuccessful();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                callBack.onSuccess(body);
                            } else {
                                callBack.onFailed(new ErrorInfo(code, body));
                            }
                        }
                    });
                }
            });
        }
    }
}
