/*
 * Builds the app-wide HTTP stack in init: a TokenStore, a Moshi instance, and an OkHttp client
 * with the shared authInterceptor ahead of logging, which together back the generated YunQianApi.
 * tokenStore and api are lateinit, so init must run before either is read, while authInterceptor
 * exists as soon as the object loads.
 */
package cn.valviren.yunqian.core.network

import android.content.Context
import android.util.Log

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object NetworkManager {
    lateinit var tokenStore: TokenStore
        private set
    val authInterceptor = AuthInterceptor()
    lateinit var api: YunQianApi
        private set

    /** 建立 token/retrofit/api 单例 */
    fun init(context: Context) {
        tokenStore = TokenStore(context)
        // ApiResponse<Unit> replies carry no data: Moshi has no adapter for kotlin.Unit, so one that
        // skips the value is registered.
        val moshi = Moshi.Builder()
            .add(Unit::class.java, object : JsonAdapter<Unit>() {
                // Consumes whatever the data field holds, so a reply with non-empty data is
                // ignored rather than failing to parse.
                override fun fromJson(reader: JsonReader) = reader.skipValue()
                override fun toJson(writer: JsonWriter, value: Unit?) { writer.nullValue() }
            })
            .add(KotlinJsonAdapterFactory())
            .build()
        val logging = HttpLoggingInterceptor().apply {
            // BASIC logs only request lines and response codes, and only when the YunQian tag is
            // loggable at DEBUG.
            level = if (
                Log.isLoggable("YunQian", Log.DEBUG)
            ) HttpLoggingInterceptor.Level.BASIC else HttpLoggingInterceptor.Level.NONE
        }
        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
        // EnvConfig.baseUrl is read once here, so a later change takes effect only after another
        // init.
        api = Retrofit.Builder()
            .baseUrl(EnvConfig.baseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(YunQianApi::class.java)
    }
}
