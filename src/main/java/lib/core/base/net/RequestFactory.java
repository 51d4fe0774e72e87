/*
 * Each factory holds a base URL, which defaults to ApiConfig's, and an optional body parser;
 * service builds a fresh Retrofit over one shared OkHttp client on every call. A set parser
 * answers for every response type, while the scalars converter serves only when none is set.
 * Methods returning LiveData<ApiResource<T>> go through the LiveData adapter, and Call-returning
 * methods fall back to Retrofit's default adapter, with callbacks on the main thread.
 */
package lib.core.base.net;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import lib.core.base.net.convert.BodyParser;
import lib.core.classroom.config.ApiConfig;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds Retrofit services on the backend. Bodies are read by the given BodyParser, else as plain
 * strings; a method returning LiveData&lt;ApiResource&lt;T&gt;&gt; is run at once and reports loading, then
 * the result. Callbacks arrive on the main thread.
 */
public class RequestFactory {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Runs Retrofit callbacks on the main looper by posting them to MAIN.
     */
    private static final Executor MAIN_EXECUTOR = MAIN::post;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private String baseUrl = ApiConfig.baseUrl;
    private BodyParser<?> parser;

    public static RequestFactory create() {
        return new RequestFactory();
    }

    public static RequestFactory create(String baseUrl) {
        return new RequestFactory().baseUrl(baseUrl);
    }

    public RequestFactory baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public RequestFactory converter(BodyParser<?> parser) {
        this.parser = parser;
        return this;
    }

    public <S> S service(Class<S> api) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(CLIENT).callbackExecutor(MAIN_EXECUTOR)
                .addCallAdapterFactory(new LiveDataAdapterFactory());
        if (parser != null) {
            builder.addConverterFactory(new Converter.Factory() {
                @Override
                public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                    // Returned for every type, so with a parser set, every method's body goes
                    // through it, including those declared Call<String>.
                    return parser::parse;
                }
            });
        }
        // Added last, so it handles String and primitive bodies only when no parser was set.
        return builder.addConverterFactory(ScalarsConverterFactory.create()).build().create(api);
    }

    private static class LiveDataAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try the next factory, here its default Call adapter.
            if (getRawType(returnType) != LiveData.class) {
                return null;
            }
            // Unwraps two levels: for LiveData<ApiResource<Clazz>>, resource is ApiResource<Clazz>
            // and bodyType is Clazz, the type the converters must produce. Both casts need the
            // type parameters declared, not raw types.
            Type resource = getParameterUpperBound(0, (ParameterizedType) returnType);
            final Type bodyType = getParameterUpperBound(0, (ParameterizedType) resource);
            return new CallAdapter<Object, LiveData<ApiResource<Object>>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public LiveData<ApiResource<Object>> adapt(Call<Object> call) {
                    final MutableLiveData<ApiResource<Object>> result = new MutableLiveData<>();
                    // Posted before the call starts, so the first value an early observer gets is
                    // loading.
                    result.postValue(ApiResource.loading());
                    call.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            // A non-2xx answer becomes an error carrying the HTTP reason phrase; a
                            // 2xx body, null when empty, becomes success.
                            result.postValue(response.isSuccessful() ? ApiResource.success(response.body())
                                    : ApiResource.error(response.message()));
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            // Network failures and conversion failures, such as a parser throwing,
                            // become an error carrying the throwable's message.
                            result.postValue(ApiResource.<Object>error(t.getMessage()));
                        }
                    });
                    return result;
                }
            };
        }
    }
}
