/*
 * The repository's access to the GraphQL API, through the client and token store getInstance built.
 */
package j

import com.apollographql.apollo3.ApolloClient
import g.Logger
import m.TokenRepository

class GraphqlDataSource(
    private val logger: Logger,
    private val apolloClient: ApolloClient,
    private val tokenRepository: TokenRepository,
)
