/*
 * Builds one Retrofit client for the backend, shared through the lazy instance. Both calls post
 * form fields to an address given per call. An OkHttp interceptor sends every request through
 * ServerConfig.address before it goes out, and Gson parses the answers into RemoteResponse.
 */
package ixbezo.cucumbering.data.network.pool

import app.storage.ServerConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

/**
 * The one Retrofit client of the app's backend. Every request's address goes through
 * ServerConfig.address, so the "server_address" setting points it at another server.
 */
class RemoteServicePool private constructor() {

    /** The backend's answer: data is the payload, encoded by UrlSafeCodec. */
    class RemoteResponse {
        var data: String? = null
    }

    interface RemoteServices {
        @FormUrlEncoded
        @POST
        suspend fun fetchData(
            @Url url: String,
            @Field("key") key: String,
            @Field("sign") sign: String
        ): RemoteResponse?

        @FormUrlEncoded
        @POST
        suspend fun syncReferrer(
            @Url url: String,
            @Field("key") key: String,
            @Field("referrer") referrer: String,
            @Field("sign") sign: String
        ): RemoteResponse?
    }

    var remoteServices: RemoteServices? = null
        private set

    init {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                // Rewriting here covers each request, including those whose @Url is a full address
                // that ignores the base address.
                chain.proceed(request.newBuilder().url(ServerConfig.address(request.url.toString())).build())
            }
            .build()
        // Retrofit needs a base address that ends in '/', so moreUrl is cut after its last '/':
        // for example "a/b/c" gives "a/b/".
        remoteServices = Retrofit.Builder()
            .baseUrl(ServerConfig.address(ServerConfig.moreUrl.substringBeforeLast('/') + "/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RemoteServices::class.java)
    }

    companion object {
        @JvmStatic
        val instance: RemoteServicePool? by lazy { RemoteServicePool() }
    }
}
