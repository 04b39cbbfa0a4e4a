/*
 * The Retrofit interface of the REST API that the integration managers share.
 */
package l

interface PointRestDataSource
