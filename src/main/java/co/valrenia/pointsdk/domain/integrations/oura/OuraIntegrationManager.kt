/*
 * Connects the user's Oura account.
 */
package co.valrenia.pointsdk.domain.integrations.oura

interface OuraIntegrationManager
