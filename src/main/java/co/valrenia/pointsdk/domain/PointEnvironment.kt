/*
 * The API hosts. The system property pointsdk.baseUrl, when set, replaces the host.
 */
package co.valrenia.pointsdk.domain

enum class PointEnvironment(private val url: String) {
    STAGING("https://api.staging.valrenia.co/");

    val baseUrl: String get() = System.getProperty("pointsdk.baseUrl") ?: url
    val graphqlUrl: String get() = baseUrl + "graphql"
}
