/*
 * Adds device and platform headers to every request it intercepts and passes the rebuilt request
 * on down the chain.
 */
package k

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

class DeviceHeaderInterceptor(val deviceId: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .addHeader("device-id", deviceId)
            .addHeader("device-type", Build.MODEL)
            .addHeader("device-family", Build.BRAND)
            .addHeader("os-version", osVersion())
            .addHeader("platform", "Android")
            .addHeader("sdk-version", "1.3.0")
            .build()
        return chain.proceed(request)
    }

    fun osVersion(): String {
        // With SDK_INT 33 and release "13", this returns "Version 33 (13)".
        return "Version ${Build.VERSION.SDK_INT} (${Build.VERSION.RELEASE})"
    }
}
