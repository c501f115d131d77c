/*
 * Builds Retrofit service proxies from shared static state: one lenient Gson, one OkHttpClient
 * with 30-second timeouts and request logging, and a builder holding the base URL. Each
 * createService call builds a new Retrofit from whichever builder is current. changeApiBaseUrl
 * must therefore run before createService for the new URL to take effect.
 */
package apis;

import com.axprint.app.BuildConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static Retrofit retrofit = null;
    public static String apiBaseUrl = "https://photoservice.example/api/";

    /**
     * Lenient mode lets Gson accept slightly malformed JSON that strict parsing would reject.
     */
    public static Gson gson = new GsonBuilder().setLenient().create();

    /**
     * Full request and response bodies are logged only in debug builds; release builds log
     * nothing.
     */
    public static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(
            BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

    public static OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build();

    public static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(apiBaseUrl);

    public static void changeApiBaseUrl(String newApiBaseUrl) {
        apiBaseUrl = newApiBaseUrl;

        // The builder is replaced rather than edited; the shared client is attached later, in
        // createService.
        retrofitBuilder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(apiBaseUrl);
    }

    public static <S> S createService(Class<S> serviceClass) {
        // Overwrites the shared retrofit field on every call; proxies made earlier keep the base
        // URL they were built with.
        retrofit = retrofitBuilder.client(httpClient).build();
        return retrofit.create(serviceClass);
    }

}
