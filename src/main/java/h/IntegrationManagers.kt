/*
 * The Fitbit and Oura integrations, over the REST client that getInstance shares between them.
 */
package h

import android.content.Context
import co.valrenia.pointsdk.domain.integrations.fitbit.FitbitIntegrationManager
import co.valrenia.pointsdk.domain.integrations.oura.OuraIntegrationManager
import l.PointRestDataSource

class FitbitManagerImpl(
    private val context: Context,
    private val clientId: String,
    private val restDataSource: PointRestDataSource,
) : FitbitIntegrationManager

class OuraManagerImpl(
    private val context: Context,
    private val clientId: String,
    private val restDataSource: PointRestDataSource,
) : OuraIntegrationManager
