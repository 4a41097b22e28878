package org.draroren.lyrics.models.response

import kotlinx.serialization.Serializable
import org.draroren.lyrics.parser.parseLyricsfile

/**
 * LRCLIB's lyrics record, under the names of its JSON; duration is in seconds.
 */
@Serializable
data class LrclibObject(
    val name: String,
    val trackName: String? = null,
    val artistName: String? = null,
    val duration: Double? = null,
    val syncedLyrics: String? = null,
    val plainLyrics: String? = null,
    val lyricsfile: String? = null,
) {
    /** True when the record's own lyricsfile gives word timing; parsed once, when first asked. */
    val hasWordSync: Boolean by lazy {
        // Being lazy, the bestLrclibMatch comparator parses each lyricsfile at most once. A
        // lyricsfile that fails to parse, or gives only line timing or plain text, yields false.
        lyricsfile?.let { parseLyricsfile(it)?.lyrics?.syncType == "RICH_SYNCED" } == true
    }
}
