/*
 * Declares the HTTP call that fetches in-app messages of one type for one app and user.
 */
package ir.dorravo.notification.network

import ir.dorravo.notification.messages.downstream.InAppMessage
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

internal interface MessageApi {

    /**
     * Each argument fills the placeholder of the same name; the Retrofit call comes back
     * unexecuted, so the caller decides how and when to run it.
     */
    @GET("/apps/{appId}/users/{userId}/messages/{type}")
    fun getInAppMessages(
        @Path("appId") appId: String,
        @Path("userId") userId: String,
        @Path("type") type: String,
    ): Call<List<InAppMessage>>

}
