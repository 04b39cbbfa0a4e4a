/*
 * Keeps the access token in the encrypted storage that getInstance builds.
 */
package h

import g.Logger
import i.PrefsStorage
import m.TokenRepository

class SecureTokenRepository(private val logger: Logger, private val storage: PrefsStorage) : TokenRepository {
    override fun hasToken() = getToken() != null

    override fun getToken() = storage.getString("access_token")

    override fun saveToken(token: String) = storage.putString("access_token", token)

    override fun clear() = storage.clear()
}
