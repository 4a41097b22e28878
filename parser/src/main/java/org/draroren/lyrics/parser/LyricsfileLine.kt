/*
 * Holds one timed lyric line from the document's optional `lines` list.
 */
package org.draroren.lyrics.parser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires `start_ms`; missing `end_ms` or `words` default to null.
 */
@Serializable
internal data class LyricsfileLine(
    val text: String,
    @SerialName("start_ms") val startMs: Long,
    @SerialName("end_ms") val endMs: Long? = null,
    val words: List<LyricsfileWord>? = null,
)
