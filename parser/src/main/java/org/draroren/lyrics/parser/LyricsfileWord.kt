package org.draroren.lyrics.parser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One timed word of a lyric line; start_ms is required, end_ms may be absent.
 */
@Serializable
internal data class LyricsfileWord(
    val text: String,
    @SerialName("start_ms") val startMs: Long,
    @SerialName("end_ms") val endMs: Long? = null,
)
