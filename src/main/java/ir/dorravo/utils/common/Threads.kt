package ir.dorravo.utils.common

import ir.dorravo.internal.CPU_THREAD
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/** Fails unless called on the SDK's background thread. */
fun assertCpuExecutor() = check(Thread.currentThread().name == CPU_THREAD) { "Not on the CPU executor" }

/** Runs the call asynchronously: a successful response's body goes to doOnSuccess, anything else to doOnError. */
fun <T> Call<T>.callBy(doOnSuccess: (T) -> Unit, doOnError: (Throwable) -> Unit) = enqueue(object : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        val body = response.body()
        if (response.isSuccessful && body != null) doOnSuccess(body) else doOnError(HttpException(response))
    }

    override fun onFailure(call: Call<T>, t: Throwable) = doOnError(t)
})
