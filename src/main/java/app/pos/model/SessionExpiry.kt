/*
 * Sessions expire strictly after eight hours since their start time.
 */
package app.pos.model

internal const val SESSION_DURATION_MS = 8 * 60 * 60 * 1000L // 8 horas
internal fun ActiveSession.isExpired() = System.currentTimeMillis() - startedAt > SESSION_DURATION_MS
