package ir.dorravo.network

import ir.dorravo.internal.MetrixMoshi
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Makes the Retrofit services of the SDK's servers. The manifest's meta-data "ir.dorravo.SERVER_URL", when set,
 * stands for every server's base URL.
 */
object ServiceGenerator {
    var serverUrl: String? = null

    fun baseUrl(default: String) = serverUrl ?: default

    fun <T> createService(baseUrl: String, service: Class<T>, moshi: MetrixMoshi): T =
        Retrofit.Builder()
            .baseUrl(baseUrl(baseUrl))
            .addConverterFactory(MoshiConverterFactory.create(moshi.moshi))
            .build()
            .create(service)
}
