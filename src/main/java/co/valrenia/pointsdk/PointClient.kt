/*
 * Builds the SDK's entry point and wires its parts together. getInstance creates a logger, an
 * encrypted token store, a GraphQL client and a REST client, builds the repository, event tracker
 * and Fitbit/Oura managers from them, and passes everything to the constructor. One token store
 * instance goes to this client, to the interceptors of both HTTP clients and to the GraphQL data
 * source, so setUserToken and logout act on the store they all share.
 */
package co.valrenia.pointsdk

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import co.valrenia.pointsdk.core.logger.LogLevel
import co.valrenia.pointsdk.domain.PointEnvironment
import co.valrenia.pointsdk.domain.PointRepository
import co.valrenia.pointsdk.domain.integrations.fitbit.FitbitIntegrationManager
import co.valrenia.pointsdk.domain.integrations.oura.OuraIntegrationManager
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.okHttpClient
import g.Logger
import g.PointLogger
import h.EventTrackerImpl
import h.FitbitManagerImpl
import h.OuraManagerImpl
import h.PointRepositoryImpl
import h.SecureTokenRepository
import i.PrefsStorage
import j.GraphqlDataSource
import k.ApiLoggingInterceptor
import k.AuthTokenInterceptor
import k.ClientCredentialsInterceptor
import k.ContentTypeInterceptor
import k.DeviceHeaderInterceptor
import kotlinx.coroutines.Dispatchers
import l.PointRestDataSource
import m.EventTracker
import m.TokenRepository
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.UUID

class PointClient(
    val repository: PointRepository,
    val ouraIntegrationManager: OuraIntegrationManager,
    val fitbitIntegrationManager: FitbitIntegrationManager,
    private val clientId: String,
    private val environment: PointEnvironment,
    private val eventTracker: EventTracker,
    private val tokenRepository: TokenRepository,
) {
    private lateinit var pointRestDataSource: PointRestDataSource

    init {
        // Runs once per instance, so the client id is registered with the tracker before any login
        // event can be sent.
        eventTracker.setClientId(clientId)
    }

    fun setUserToken(accessToken: String) {
        // Read before saving so that only the change from no token to a token counts as a login:
        // the first call tracks a login, a second call just replaces the token, and a call after
        // logout tracks again.
        val wasLoggedOut = !tokenRepository.hasToken()
        tokenRepository.saveToken(accessToken)
        if (wasLoggedOut) {
            eventTracker.trackLogin()
        }
    }

    /**
     * Both deprecated methods ignore their arguments and return the manager that getInstance
     * already built, so existing callers still compile and get the same instance.
     */
    @Suppress("UNUSED_PARAMETER")
    @Deprecated(
        message = "It's not necessary to set up each integration manually anymore, this in now done automatically when setting up the SDK.",
        replaceWith = ReplaceWith("fitbitIntegrationManager"),
    )
    fun setupFitbitIntegration(context: Context, fitbitClientId: String): FitbitIntegrationManager {
        return fitbitIntegrationManager
    }

    @Suppress("UNUSED_PARAMETER")
    @Deprecated(
        message = "It's not necessary to set up each integration manually anymore, this in now done automatically when setting up the SDK.",
        replaceWith = ReplaceWith("ouraIntegrationManager")
    )
    fun setupOuraIntegration(context: Context, ouraClientId: String): OuraIntegrationManager {
        return ouraIntegrationManager
    }

    /**
     * Clearing the shared store also makes the next setUserToken count as a fresh login.
     */
    fun logout() {
        tokenRepository.clear()
    }

    companion object {
        /**
         * MasterKeys.getOrCreate creates the AES-256-GCM master key in the Android Keystore on
         * first use. Keys are encrypted with deterministic AES256-SIV so a given key always maps
         * to the same stored entry, and values with AES256-GCM.
         */
        private fun buildSharedPrefs(context: Context): SharedPreferences {
            val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            return EncryptedSharedPreferences.create(
                "secret_shared_prefs",
                masterKeyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }

        private fun buildApolloClient(tokenRepository: TokenRepository, apiEnvironment: PointEnvironment, clientSecret: String, clientId: String, deviceId: String, logger: Logger): ApolloClient {
            // OkHttp runs application interceptors in the order they are added, so every GraphQL
            // request passes through these header steps in this sequence before it reaches the
            // network.
            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(ClientCredentialsInterceptor(clientId, clientSecret))
                .addInterceptor(ContentTypeInterceptor())
                .addInterceptor(AuthTokenInterceptor(tokenRepository))
                .addInterceptor(ClientCredentialsInterceptor(clientId, clientSecret))
                .addInterceptor(DeviceHeaderInterceptor(deviceId))
                .build()

            // The logging interceptor runs at the Apollo layer, so it sees whole GraphQL
            // operations rather than raw HTTP requests.
            return ApolloClient.Builder()
                .serverUrl(apiEnvironment.graphqlUrl)
                .dispatcher(Dispatchers.IO)
                .addInterceptor(ApiLoggingInterceptor(logger, tokenRepository))
                .okHttpClient(okHttpClient)
                .build()
        }

        private fun buildRestClient(tokenRepository: TokenRepository, apiEnvironment: PointEnvironment): PointRestDataSource {
            // This client adds only the auth interceptor, so REST calls carry no client-credential
            // or device headers.
            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(AuthTokenInterceptor(tokenRepository))
                .build()

            return Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(apiEnvironment.baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(PointRestDataSource::class.java)
        }

        private fun getDeviceId(context: Context): String {
            // When ANDROID_ID is null, a new random UUID is returned on each call and is never
            // stored, so the device id can differ between getInstance calls.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?: UUID.randomUUID().toString()
        }

        /**
         * Each call builds a complete new object graph with no caching, and defaults to the
         * staging environment at INFO log level.
         */
        fun getInstance(
            context: Context,
            clientId: String,
            clientSecret: String,
            apiEnvironment: PointEnvironment = PointEnvironment.STAGING,
            logLevel: LogLevel = LogLevel.INFO,
        ): PointClient {

            val logger = PointLogger(logLevel)
            val tokenRepository = SecureTokenRepository(logger, PrefsStorage(buildSharedPrefs(context)))
            val apolloClient = buildApolloClient(tokenRepository, apiEnvironment, clientSecret, clientId, getDeviceId(context), logger)
            val graphqlDataSource = GraphqlDataSource(logger, apolloClient, tokenRepository)
            val repository = PointRepositoryImpl(logger, graphqlDataSource)
            // The tracker reuses the GraphQL client, so its requests carry the same interceptor
            // headers as repository calls.
            val eventTracker = EventTrackerImpl(logger, apolloClient, Dispatchers.IO)

            val restClient = buildRestClient(tokenRepository, apiEnvironment)
            // Both managers share a single REST client.
            val fitbitManager = FitbitManagerImpl(context, clientId, restClient)
            val ouraManager = OuraManagerImpl(context, clientId, restClient)

            return PointClient(repository, ouraManager, fitbitManager, clientId, apiEnvironment, eventTracker, tokenRepository)
        }
    }
}
