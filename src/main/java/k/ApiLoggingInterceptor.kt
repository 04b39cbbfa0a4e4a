/*
 * Logs each GraphQL operation's name, whether a user token is set, and the errors that come back.
 */
package k

import co.valrenia.pointsdk.core.logger.LogLevel
import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.interceptor.ApolloInterceptor
import com.apollographql.apollo3.interceptor.ApolloInterceptorChain
import g.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import m.TokenRepository

class ApiLoggingInterceptor(private val logger: Logger, private val tokenRepository: TokenRepository) : ApolloInterceptor {
    override fun <D : Operation.Data> intercept(request: ApolloRequest<D>, chain: ApolloInterceptorChain): Flow<ApolloResponse<D>> {
        val name = request.operation.name()
        // Logged at INFO before the request runs, so a logger set to ERROR drops it; hasToken
        // reads storage on every operation.
        logger.log(LogLevel.INFO, "GraphQL $name (user token: ${tokenRepository.hasToken()})")
        // Only responses that reach the flow are checked; a thrown network failure skips this and
        // is not logged here.
        return chain.proceed(request).onEach { response ->
            if (response.hasErrors()) {
                logger.log(LogLevel.ERROR, "GraphQL $name errors: ${response.errors}")
            }
        }
    }
}
