/*
 * Pins down how a lyricsfile document becomes Lyrics, how an LRCLIB record picks its lyrics
 * source, and how bestLrclibMatch ranks candidate records. The document helper writes a quoted
 * version and an instrumental flag ahead of the given lines, so single tests can flip those fields
 * alone.
 */
package org.draroren.lyrics.parser

import org.draroren.lyrics.domain.Lyrics.LyricsX.Line
import org.draroren.lyrics.models.response.LrclibObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class LyricsfileParserTest {
    private fun document(lines: String, version: String = "1.0", instrumental: Boolean = false) =
        "version: \"$version\"\nmetadata:\n  title: Song\n  artist: Artist\n  instrumental: $instrumental\n$lines"

    /**
     * The second line starts before the first and has blank text, and the first word has no
     * end_ms.
     */
    private val richLines = """
        lines:
          - text: "Hello world"
            start_ms: 83456
            end_ms: 85000
            words:
              - {text: "Hello ", start_ms: 83456}
              - {text: "world", start_ms: 84000, end_ms: 84500}
          - text: " "
            start_ms: 1000
    """.trimIndent()

    /**
     * One line with a single timed word whose text differs from the line text.
     */
    private val lineSynced = document("lines:\n  - {text: Hello, start_ms: 2000, words: [{text: Hi, start_ms: 2000}]}")

    @Test
    fun `parseLyricsfile renders word timing, line timing, plain text or nothing`() {
        val rich = parseLyricsfile(document(richLines))!!.lyrics
        assertEquals("RICH_SYNCED", rich.syncType)
        // Lines come back sorted by start, the blank line becomes "♫" with end "0", and word
        // starts render as <mm:ss.mmm>, e.g. 83456 ms gives <01:23.456>.
        assertEquals(
            listOf(Line("0", "1000", emptyList(), "♫"), Line("85000", "83456", emptyList(), "<01:23.456>Hello <01:24.000>world")),
            rich.lines
        )

        val line = parseLyricsfile(lineSynced)!!.lyrics
        assertEquals("LINE_SYNCED", line.syncType)
        // The single timed word is not rendered; the line keeps its own text.
        assertEquals(listOf(Line("0", "2000", emptyList(), "Hello")), line.lines)

        // Version 2.0, an instrumental flag and unparsable text each give null.
        assertNull(parseLyricsfile(document(richLines, version = "2.0")))
        assertNull(parseLyricsfile(document(richLines, instrumental = true)))
        assertNull(parseLyricsfile("version: [1.0"))

        val plain = parseLyricsfile(document("plain: \"a\\nb\""))!!.lyrics
        assertEquals("UNSYNCED", plain.syncType)
        assertEquals(listOf(Line("0", "0", emptyList(), "a"), Line("0", "0", emptyList(), "b")), plain.lines)
    }

    @Test
    fun `parseLrclibLyrics prefers the lyricsfile, then synced, then plain lyrics`() {
        val synced = "[ar:Artist]\n[00:12.34] b \n[00:01.500]a\n"
        assertEquals(parseLyricsfile(lineSynced), parseLrclibLyrics(LrclibObject("Song", lyricsfile = lineSynced, syncedLyrics = synced)))

        // The broken lyricsfile falls back to the LRC text: the tag line is skipped, [00:01.500]
        // gives 1500 and [00:12.34] gives 12340, with the lines sorted and trimmed.
        val fallback = parseLrclibLyrics(LrclibObject("Song", lyricsfile = "version: [", syncedLyrics = synced))!!.lyrics
        assertEquals("LINE_SYNCED", fallback.syncType)
        assertEquals(listOf(Line("0", "1500", emptyList(), "a"), Line("0", "12340", emptyList(), "b")), fallback.lines)

        assertEquals("UNSYNCED", parseLrclibLyrics(LrclibObject("Song", plainLyrics = "a"))!!.lyrics.syncType)
        assertNull(parseLrclibLyrics(LrclibObject("Song")))
    }

    @Test
    fun `bestLrclibMatch ranks word sync, then synced lyrics, among gated hits`() {
        val plain = LrclibObject("Song", artistName = "Artist", duration = 200.0, plainLyrics = "a")
        val synced = LrclibObject("Song", artistName = "Artist", duration = 203.0, syncedLyrics = "[00:01.00]a")
        // Matched through trackName, since its name is "x".
        val wordSync = LrclibObject("x", trackName = "Song", artistName = "Artist", duration = 204.0, lyricsfile = document(richLines))
        val otherArtist = wordSync.copy(artistName = "Someone")
        val tooLong = wordSync.copy(duration = 206.0)

        // Word sync wins although listed last, and the other artist is gated out.
        assertEquals(wordSync, bestLrclibMatch(listOf(plain, synced, otherArtist, wordSync), "Song", "Artist", 200))
        // The 206-second record is gated out, so synced lyrics beat plain ones.
        assertEquals(synced, bestLrclibMatch(listOf(plain, synced, tooLong), "Song", "Artist", 200))
        assertNull(bestLrclibMatch(listOf(otherArtist, tooLong), "Song", "Artist", 200))
    }
}
