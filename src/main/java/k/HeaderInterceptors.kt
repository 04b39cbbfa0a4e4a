/*
 * Header steps of the HTTP clients. Each sets its headers, so one that runs twice leaves each once;
 * the bearer token is set only while one is stored.
 */
package k

import m.TokenRepository
import okhttp3.Interceptor
import okhttp3.Response

class ClientCredentialsInterceptor(private val clientId: String, private val clientSecret: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder().header("client-id", clientId).header("client-secret", clientSecret).build()
    )
}

class ContentTypeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Content-Type", "application/json").build())
}

class AuthTokenInterceptor(private val tokenRepository: TokenRepository) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenRepository.getToken() ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
    }
}
