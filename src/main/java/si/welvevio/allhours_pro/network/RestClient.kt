/*
 * Builds the Retrofit services used to reach the backend. Two services share the same setup: an
 * OkHttpClient with RequestInterceptor, RequestAuthenticator, logging and 20-second timeouts, plus
 * the shared gson instance and an RxJava3 call adapter. cleanClient instead builds a new bare
 * client on every call. retrofit and apiService are created when the object is first touched,
 * while apiService2 waits until its first use.
 */
package si.welvevio.allhours_pro.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import si.welvevio.BuildConfig
import si.welvevio.allhours_pro.helpers.Constants
import si.welvevio.allhours_pro.helpers.gson

object RestClient {
    /**
     * Built eagerly during object initialisation, so reading any member of RestClient creates this
     * client.
     */
    val retrofit = createRetrofit(Constants.Network.ACTIVE_ENVIRONMENT.apiUrl)
    /**
     * Points at the second API URL and is created only on first access, so it costs nothing if
     * never used.
     */
    val apiService2: RestService by lazy { createRetrofit(Constants.Network.ACTIVE_ENVIRONMENT.apiUrl2).create(RestService::class.java) }

    /**
     * Being a var, it can be swapped for another RestService at runtime.
     */
    var apiService: RestService = retrofit.create(RestService::class.java)

    /**
     * Bare client without auth handling and without the shared Gson instance
     */
    fun cleanClient(baseUrl: String): RestService {
        val client = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor()
                .setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
                .apply { redactHeader("Authorization") })
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // No call adapter factory is added, so only interface methods returning Call can be
        // invoked through this service; Single or Completable methods need the RxJava adapter.
        return retrofit.create(RestService::class.java)
    }

    private fun createRetrofit(baseUrl: String): Retrofit {
        // Each call builds a fresh OkHttpClient through createClient, so retrofit and apiService2
        // keep separate connection pools.
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
    }

    /**
     * RequestInterceptor is added before logging, so logged requests include its changes, with
     * Authorization redacted. Only debug builds log, as bodies carry tokens. OkHttp consults the
     * authenticator on 401 responses.
     */
    private fun createClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .addInterceptor(RequestInterceptor())
                .authenticator(RequestAuthenticator())
                .addInterceptor(HttpLoggingInterceptor()
                        .setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
                        .apply { redactHeader("Authorization") })
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()
    }

}
