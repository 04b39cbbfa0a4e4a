/*
 * The repository over the GraphQL data source.
 */
package h

import co.valrenia.pointsdk.domain.PointRepository
import g.Logger
import j.GraphqlDataSource

class PointRepositoryImpl(
    private val logger: Logger,
    private val graphqlDataSource: GraphqlDataSource,
) : PointRepository
