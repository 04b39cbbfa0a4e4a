/*
 * Connects the user's Fitbit account.
 */
package co.valrenia.pointsdk.domain.integrations.fitbit

interface FitbitIntegrationManager
