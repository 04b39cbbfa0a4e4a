/*
 * The repository of the user's Point data.
 */
package co.valrenia.pointsdk.domain

interface PointRepository
