/*
 * Holds one process-wide Retrofit setup for the course API: a lazily created singleton builds an
 * OkHttp client with 30-second read, connect and write timeouts and a user-agent interceptor, then
 * a Retrofit instance that parses JSON with Gson and returns RxJava observables. Service
 * interfaces are created from that Retrofit instance on demand and cached. rebuild re-reads the
 * base URL from RootUrlConfig and recreates them, so later calls reach a changed root URL only
 * after it has run.
 */
package cn.welsadex.course.control.api.retrofit;

import cn.welsadex.course.control.api.CourseApi2;
import cn.welsadex.course.control.api.config.RootUrlConfig;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

public class RetrofitClient {

    private static RetrofitClient instance;

    /**
     * Kept so rebuild can reuse the same client, converter and call adapter and change only the
     * base URL.
     */
    private Retrofit.Builder retrofitBuilder;
    private Retrofit retrofit;
    private RetrofitUpdateApi updateApi;

    private RetrofitMomentApi momentApi;

    private OkHttpClient okHttpClient;

    private RetrofitClient() {
        okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        okHttpClient.interceptors().add(new UserAgentInterceptor(System.getProperty("http.agent")));
        retrofitBuilder = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

        retrofit = retrofitBuilder
                .baseUrl(RootUrlConfig.getInstance().defaultCourseUrl())
                .build();
    }

    /**
     * The outer null check skips locking once the client exists. The inner check stops two threads
     * that both saw null from each building a client. The lock used is the CourseApi2 class
     * object.
     */
    public static RetrofitClient getInstance() {
        if (null == instance) {
            synchronized (CourseApi2.class) {
                if (null == instance) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public void rebuild() {
        retrofit = retrofitBuilder
                .baseUrl(RootUrlConfig.getInstance().defaultCourseUrl())
                .build();
        updateApi = retrofit.create(RetrofitUpdateApi.class);
        momentApi = retrofit.create(RetrofitMomentApi.class);
    }


    /**
     * Created lazily from the current Retrofit. After rebuild, the cached service already points
     * at the new base URL.
     */
    public synchronized RetrofitMomentApi getMomentApi() {
        if (null == momentApi) momentApi = retrofit.create(RetrofitMomentApi.class);
        return momentApi;
    }
}
