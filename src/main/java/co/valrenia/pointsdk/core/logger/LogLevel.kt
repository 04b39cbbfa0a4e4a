/*
 * The SDK's log levels, lowest first, each with the android.util.Log priority it writes at.
 */
package co.valrenia.pointsdk.core.logger

import android.util.Log

enum class LogLevel(val priority: Int) {
    INFO(Log.INFO),
    ERROR(Log.ERROR),
}
