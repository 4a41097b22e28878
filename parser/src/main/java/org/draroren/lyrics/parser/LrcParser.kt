package org.draroren.lyrics.parser

import org.draroren.lyrics.domain.Lyrics

/** A line that starts with a [mm:ss.xx] or [mm:ss.xxx] stamp. */
private val LRC_LINE = Regex("""\[(\d{2}):(\d{2})\.(\d{2,3})](.*)""")

/**
 * Stamped lines of LRC text, ordered by start; tag and blank lines are skipped.
 * Null when no line is stamped.
 */
fun parseSyncedLyrics(lrc: String): Lyrics? {
    // Each line is trimmed before matching, so leading spaces before the stamp are allowed. Only
    // the first stamp is read, and any later stamp stays in the text.
    val lines = lrc.lineSequence()
        .mapNotNull { LRC_LINE.matchEntire(it.trim()) }
        .map { match ->
            val (minutes, seconds, fraction, text) = match.destructured
            // Two fraction digits are hundredths.
            val start = minutes.toLong() * 60_000 + seconds.toLong() * 1_000 + fraction.padEnd(3, '0').toLong()
            // "[00:12.34]" gives 12,000 + 340 = 12340 ms. LRC has no end times, so every end is
            // "0".
            Lyrics.LyricsX.Line("0", start.toString(), emptyList(), text.trim().ifBlank { "♫" })
        }
        .sortedBy { it.startTimeMs.toLong() }
        .toList()
    // sortedBy is stable, so lines with equal stamps keep their file order.
    if (lines.isEmpty()) return null
    return Lyrics(lyrics = Lyrics.LyricsX(lines = lines, syncType = "LINE_SYNCED"))
}

/** Each line of the text, untimed. */
fun parseUnsyncedLyrics(text: String): Lyrics = Lyrics(
    lyrics = Lyrics.LyricsX(
        lines = text.lines().map { Lyrics.LyricsX.Line("0", "0", emptyList(), it) },
        syncType = "UNSYNCED"
    )
)
