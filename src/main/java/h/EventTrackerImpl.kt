/*
 * Sends each event as a GraphQL mutation on the given dispatcher; a failed send is logged, not thrown.
 */
package h

import co.valrenia.pointsdk.core.logger.LogLevel
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.exception.ApolloException
import g.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import m.EventTracker

class EventTrackerImpl(private val logger: Logger, private val apolloClient: ApolloClient, dispatcher: CoroutineDispatcher) : EventTracker {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later events still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * Stays empty until setClientId is called, so an earlier trackLogin sends an empty clientId.
     */
    private var clientId = ""

    override fun setClientId(clientId: String) {
        this.clientId = clientId
    }

    override fun trackLogin() {
        // Built before launch, so the event carries the clientId of the moment of the call, not a
        // later one.
        val mutation = TrackLoginMutation(clientId)
        scope.launch {
            try {
                // A non-2xx reply, such as the 500 in the tests, throws ApolloException; GraphQL
                // errors inside a 200 reply come back in the response and are not logged here.
                apolloClient.mutation(mutation).execute()
            } catch (e: ApolloException) {
                logger.log(LogLevel.ERROR, "Login event failed: ${e.message}")
            }
        }
    }
}

/**
 * Serves as its own response adapter, keeping the result untyped.
 */
private class TrackLoginMutation(private val clientId: String) : Mutation<TrackLoginMutation.Data>, Adapter<TrackLoginMutation.Data> {
    class Data(val data: Any) : Mutation.Data

    override fun document() = "mutation TrackLogin(\$clientId: String!) { trackLogin(clientId: \$clientId) }"
    override fun name() = "TrackLogin"
    override fun id() = name()
    override fun adapter() = this
    /**
     * Any JSON value is accepted, so the shape of trackLogin's result is never checked.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) = Data(AnyAdapter.fromJson(reader, customScalarAdapters))
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Data) = AnyAdapter.toJson(writer, customScalarAdapters, value.data)

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // Gives the request body "variables":{"clientId":...}.
        writer.name("clientId").value(clientId)
    }

    /**
     * Only a normalized cache calls this, so the client must not run this operation through one.
     */
    override fun rootField(): CompiledField = throw UnsupportedOperationException("no normalized cache")
}
