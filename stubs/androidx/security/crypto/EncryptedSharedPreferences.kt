/*
 * Stand-in for androidx.security:security-crypto: Tink encrypts keys (AES256-SIV) and values
 * (AES256-GCM); uncalled members pass through. The master key alias names the keysets' file.
 */
package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences
import com.google.crypto.tink.Aead
import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.InsecureSecretKeyAccess
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.RegistryConfiguration
import com.google.crypto.tink.TinkJsonProtoKeysetFormat.parseKeyset
import com.google.crypto.tink.TinkJsonProtoKeysetFormat.serializeKeyset
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.daead.DeterministicAeadConfig
import java.util.Base64

object MasterKeys {
    const val AES256_GCM_SPEC = "AES256_GCM"

    /**
     * Unlike the library, which creates an AES256-GCM key in the Android Keystore when missing,
     * this stub creates no key and returns a fixed alias.
     */
    fun getOrCreate(keySpec: String) = "master_key_$keySpec"
}

class EncryptedSharedPreferences private constructor(
    private val prefs: SharedPreferences,
    private val keys: DeterministicAead,
    private val values: Aead,
) : SharedPreferences by prefs {
    enum class PrefKeyEncryptionScheme { AES256_SIV }
    enum class PrefValueEncryptionScheme { AES256_GCM }

    private fun encryptKey(key: String) = Base64.getEncoder().encodeToString(keys.encryptDeterministically(key.toByteArray(), null))

    override fun getString(key: String, defValue: String?) = prefs.getString(encryptKey(key), null)
        ?.let { String(values.decrypt(Base64.getDecoder().decode(it), key.toByteArray())) } ?: defValue

    override fun edit(): SharedPreferences.Editor {
        val editor = prefs.edit()
        return object : SharedPreferences.Editor by editor {
            override fun putString(key: String, value: String?) = apply {
                editor.putString(encryptKey(key), value?.let { Base64.getEncoder().encodeToString(values.encrypt(it.toByteArray(), key.toByteArray())) })
            }
        }
    }

    companion object {
        private fun <P> primitive(store: SharedPreferences, entry: String, template: String, type: Class<P>): P {
            val handle = store.getString(entry, null)?.let { parseKeyset(it, InsecureSecretKeyAccess.get()) }
                ?: KeysetHandle.generateNew(KeyTemplates.get(template)).also {
                    // The keyset is stored as plain JSON; the library instead wraps its keysets
                    // with the Android Keystore master key.
                    store.edit().putString(entry, serializeKeyset(it, InsecureSecretKeyAccess.get())).commit()
                }
            return handle.getPrimitive(RegistryConfiguration.get(), type)
        }

        fun create(name: String, masterKeyAlias: String, context: Context, keyScheme: PrefKeyEncryptionScheme, valueScheme: PrefValueEncryptionScheme): SharedPreferences {
            AeadConfig.register()
            DeterministicAeadConfig.register()
            val keysets = context.getSharedPreferences(masterKeyAlias, 0)
            return EncryptedSharedPreferences(
                context.getSharedPreferences(name, 0),
                primitive(keysets, "$name.keys", keyScheme.name, DeterministicAead::class.java),
                primitive(keysets, "$name.values", valueScheme.name, Aead::class.java),
            )
        }
    }
}
