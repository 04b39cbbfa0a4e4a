/*
 * Sends the SDK's analytics events for the client id it is given.
 */
package m

interface EventTracker {
    fun setClientId(clientId: String)
    fun trackLogin()
}
