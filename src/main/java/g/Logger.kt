/*
 * The SDK's logger. PointLogger writes to android.util.Log only what is at or above its level.
 */
package g

import android.util.Log
import co.valrenia.pointsdk.core.logger.LogLevel

interface Logger {
    fun log(level: LogLevel, message: String)
}

class PointLogger(private val logLevel: LogLevel) : Logger {
    override fun log(level: LogLevel, message: String) {
        if (level >= logLevel) {
            Log.println(level.priority, "PointSDK", message)
        }
    }
}
