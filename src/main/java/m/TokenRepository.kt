/*
 * Keeps the user's access token.
 */
package m

interface TokenRepository {
    fun hasToken(): Boolean
    fun getToken(): String?
    fun saveToken(token: String)
    fun clear()
}
