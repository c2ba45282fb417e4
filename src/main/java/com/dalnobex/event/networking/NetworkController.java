/*
 * A process-wide singleton that caches one Retrofit per base URL, or per base URL plus custom
 * client. All of them share one Gson and post their callbacks to the main thread. Service getters
 * create interfaces from these cached instances. The two NetworkCall overloads enqueue a call and
 * pass its outcome to IApiResponse callbacks or to a Handler Message; a refused answer's text
 * comes from the "msg" field of its error body.
 */
package com.dalnobex.event.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalnobex.event.api.ApiServiceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit services of the event backend ({@link ApiMethods}) and of its B2B part
 * ({@link B2BApi}) and runs their calls. The base URLs come from {@link ApiServiceUtil}.
 */
public class NetworkController {
    private static NetworkController instance;
    private final Gson gson = new Gson();
    private final Map<String, Retrofit> retrofits = new HashMap<>();
    /**
     * Retrofit posts its callbacks through this handler, so both NetworkCall overloads report on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that racing first calls still create only one instance.
     */
    public static synchronized NetworkController getInstance() {
        if (instance == null) instance = new NetworkController();
        return instance;
    }

    /**
     * Synchronized because the cache is a plain HashMap reached from any thread that asks for a
     * service.
     */
    private synchronized Retrofit retrofit(String baseUrl, OkHttpClient client) {
        // Services with the default client key on the base URL alone and so share one Retrofit. A
        // custom client adds its hashCode, for example base URL + "#" + 12345, which gives it a
        // separate Retrofit.
        String key = client == null ? baseUrl : baseUrl + "#" + client.hashCode();
        Retrofit retrofit = retrofits.get(key);
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .callbackExecutor(mainHandler::post);
            if (client != null) builder.client(client);
            retrofit = builder.build();
            retrofits.put(key, retrofit);
        }
        return retrofit;
    }

    public <S> S createService(String baseUrl, Class<S> service) {
        return retrofit(baseUrl, null).create(service);
    }

    public ApiMethods getApiMethods() {
        return retrofit(ApiServiceUtil.getBaseUrl(), null).create(ApiMethods.class);
    }

    public B2BApi getB2BApi() {
        return retrofit(ApiServiceUtil.b2bBaseUrl(), null).create(B2BApi.class);
    }

    /**
     * Same service as getB2BApi, built from the same cached Retrofit.
     */
    public B2BApi getB2bApi() {
        return getB2BApi();
    }

    /** B2B service whose answers are kept in {@code cacheDir} and read from there when offline. */
    public B2BApi getCachedB2BApi(CacheInterceptor interceptor, File cacheDir) {
        // 5 * 1024 * 1024 bytes is 5 MiB of disk cache. The interceptor is added twice: as an
        // application interceptor it can force the cache when offline, and as a network
        // interceptor its rewritten headers are what the cache stores.
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, 5 * 1024 * 1024))
                .addInterceptor(interceptor).addNetworkInterceptor(interceptor).build();
        return retrofit(ApiServiceUtil.b2bBaseUrl(), client).create(B2BApi.class);
    }

    public Gson getGson() {
        return gson;
    }

    public String makeUrl(String path) {
        return ApiServiceUtil.makeUrl(path);
    }

    /** Runs the call; a 2xx answer goes to onSuccess, a refused one as {@link FailureException}. */
    @SuppressWarnings("unchecked")
    public <T> void NetworkCall(Call<?> call, IApiResponse<T> apiResponse) {
        ((Call<T>) call).enqueue(new Callback<T>() {
            // A 2xx answer with no body also goes to onError, as a FailureException carrying that
            // 2xx code. Its errorBody is null, so the message is empty.
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful() && response.body() != null) {
                    apiResponse.onSuccess(response.body());
                } else {
                    apiResponse.onError(new FailureException(new FailureException.Error(
                            response.code(), errorMessage(response.errorBody()))));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Cancelled calls end silently, and the listener gets no callback.
                if (!call.isCanceled()) apiResponse.onError(t);
            }
        });
    }

    /**
     * Runs the call and sends its outcome to {@code handler} as MyHandlerImpl reads it: the HTTP
     * status as "response_code", "SUCCESS", "MESSAGE", and the payload as {@code obj}.
     */
    public <T> void NetworkCall(Call<BaseResponse<T>> call, Handler handler) {
        call.enqueue(new Callback<BaseResponse<T>>() {
            @Override
            public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
                BaseResponse<T> body = response.body();
                // Success needs both a 2xx status and a parsed body, so a 200 with no body is sent
                // as a failure with an empty MESSAGE.
                boolean success = response.isSuccessful() && body != null;
                send(handler, response.code(), success, success ? body.getMsg()
                        : errorMessage(response.errorBody()), success ? body.getData() : null);
            }

            @Override
            public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
                // No HTTP answer arrived, so 0 goes into both what and response_code, along with
                // the exception's localized message.
                if (!call.isCanceled()) send(handler, 0, false, t.getLocalizedMessage(), null);
            }
        });
    }

    private static void send(Handler handler, int code, boolean success, String message, Object data) {
        // what repeats the HTTP status, and obj carries the payload, which the bundle does not
        // hold.
        Message msg = handler.obtainMessage(code, data);
        Bundle bundle = new Bundle();
        bundle.putInt("response_code", code);
        bundle.putBoolean("SUCCESS", success);
        bundle.putString("MESSAGE", message);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Parses the error body as a JSON object and returns its "msg" field. A null body, text that
     * is not a JSON object, or a missing or JSON-null msg all give an empty string; for example
     * {"msg":"Expired"} gives "Expired".
     */
    private String errorMessage(ResponseBody body) {
        try {
            JsonObject json = gson.fromJson(body.string(), JsonObject.class);
            JsonElement msg = json.get("msg");
            return msg == null || msg.isJsonNull() ? "" : msg.getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lets answers be cached for an hour, and serves the cache when the device is offline.
     */
    public static class CacheInterceptor implements Interceptor {
        private final Context context;

        public CacheInterceptor(Context context) {
            // Keeps the application context rather than an activity, since the interceptor lives
            // as long as its client.
            this.context = context.getApplicationContext();
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service or no connected active network both count as offline.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                // FORCE_CACHE lets OkHttp answer only from the cache; with nothing cached it
                // returns a 504 without using the network.
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            }
            // Every answer is marked cacheable for 3600 seconds, replacing whatever Cache-Control
            // the server sent.
            return chain.proceed(request).newBuilder()
                    .header("Cache-Control", "public, max-age=3600").removeHeader("Pragma").build();
        }
    }
}
