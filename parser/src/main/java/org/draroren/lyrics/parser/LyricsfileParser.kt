package org.draroren.lyrics.parser

import com.charleskorn.kaml.AnchorsAndAliases
import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlConfiguration
import kotlinx.serialization.SerializationException
import org.draroren.lyrics.domain.Lyrics
import org.draroren.lyrics.models.response.LrclibObject

private const val MAX_LYRICSFILE_CHARACTERS = 1_000_000
/**
 * Word start times stay below 100 minutes so timestamps keep two minute digits, up to 99:59.999.
 */
private const val MAX_RICH_SYNC_TIME_MS = 6_000_000L
/**
 * Non-strict mode ignores unknown keys, while forbidden aliases and the size cap bound parsing
 * cost.
 */
private val lyricsfileYaml = Yaml(
    configuration = YamlConfiguration(
        strictMode = false,
        anchorsAndAliases = AnchorsAndAliases.Forbidden,
        codePointLimit = MAX_LYRICSFILE_CHARACTERS
    )
)

/**
 * A lyricsfile that yields nothing falls through to synced, then plain lyrics.
 */
fun parseLrclibLyrics(record: LrclibObject): Lyrics? {
    record.lyricsfile?.let { lyricsfile ->
        parseLyricsfile(lyricsfile)?.let { return it }
    }
    return if (!record.syncedLyrics.isNullOrEmpty()) {
        parseSyncedLyrics(record.syncedLyrics)
    } else if (!record.plainLyrics.isNullOrEmpty()) {
        parseUnsyncedLyrics(record.plainLyrics)
    } else {
        null
    }
}

fun parseLyricsfile(source: String): Lyrics? {
    // Oversized input is rejected before any YAML parsing starts.
    if (source.length > MAX_LYRICSFILE_CHARACTERS || source.isBlank()) return null

    val document = try {
        // Malformed documents yield null so the caller can fall back to synced or plain lyrics.
        lyricsfileYaml.decodeFromString(LyricsfileDocument.serializer(), source)
    } catch (_: SerializationException) {
        return null
    }
    // Only version 1.0 documents that are not instrumental are rendered.
    if (document.version != "1.0" || document.metadata.instrumental) return null

    // Lines with negative start times are dropped, and the rest are ordered by start time.
    val lines = document.lines.orEmpty()
        .mapNotNull { it.toLyricsLine() }
        .sortedBy { it.first.startTimeMs.toLong() }

    if (lines.isEmpty()) {
        // Without timed lines, fall back to the document's plain text.
        document.plain?.takeIf { it.isNotBlank() }?.let { return parseUnsyncedLyrics(it) }
        return null
    }
    return Lyrics(
        lyrics = Lyrics.LyricsX(
            lines = lines.map { it.first },
            syncType = if (lines.any { it.second }) {
                "RICH_SYNCED"
            } else {
                "LINE_SYNCED"
            }
        )
    )
}

private fun LyricsfileLine.toLyricsLine(): Pair<Lyrics.LyricsX.Line, Boolean>? {
    if (startMs < 0) return null

    // Word timing is used only when every word is valid, ordered and the words spell out the line text.
    val hasRichTiming = words != null &&
        text.isNotBlank() &&
        words.isNotEmpty() &&
        words.all { it.startMs in 0 until MAX_RICH_SYNC_TIME_MS && it.endMs?.let { end -> end >= it.startMs } != false } &&
        words.zipWithNext().all { (current, next) -> current.startMs <= next.startMs } &&
        words.joinToString("") { it.text } == text
    val contentText = if (hasRichTiming) {
        words.joinToString("") { "<${it.startMs.toRichSyncTimestamp()}>${it.text}" }
    } else {
        // Blank lines are shown as a music note.
        text.ifBlank { "♫" }
    }

    // A missing end time, or one before the start, is written as "0".
    return Lyrics.LyricsX.Line(
        endMs?.takeIf { it >= startMs }?.toString() ?: "0",
        startMs.toString(),
        emptyList(),
        contentText
    ) to hasRichTiming
}

/**
 * 83,456 ms formats as "01:23.456".
 */
private fun Long.toRichSyncTimestamp(): String {
    val minutes = this / 60_000
    val seconds = (this % 60_000) / 1_000
    val millis = this % 1_000
    return "${minutes.toString().padStart(2, '0')}:${seconds.toString().padStart(2, '0')}.${millis.toString().padStart(3, '0')}"
}
