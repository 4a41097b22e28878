package org.draroren.lyrics.domain

/**
 * The app's lyrics model: times are milliseconds written as text, "0" where unknown.
 */
data class Lyrics(val lyrics: LyricsX) {
    /**
     * The parsers here set syncType to "RICH_SYNCED", "LINE_SYNCED" or "UNSYNCED".
     */
    data class LyricsX(val lines: List<Line>, val syncType: String) {
        data class Line(
            val endTimeMs: String,
            val startTimeMs: String,
            val syllables: List<String>,
            val words: String
        )
    }
}
