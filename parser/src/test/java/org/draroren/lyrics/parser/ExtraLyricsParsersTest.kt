/*
 * Checks the search-term cleaners, the recording gate and the per-provider response readers
 * against small literal inputs. Each provider reader gets its raw response text plus the wanted
 * title "Song", artist "Artist" and a 200-second duration.
 */
package org.draroren.lyrics.parser

import java.util.Base64
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ExtraLyricsParsersTest {
    @Test
    fun `search terms lose markers and channel suffixes`() {
        assertEquals("Song", "Song (feat. X) [Official Video]".forLyricsSearch())
        assertEquals("Song", "Song ft. Someone Else".forLyricsSearch())
        // Whitespace is trimmed, but a title made only of a marker is kept rather than emptied.
        assertEquals("(Official Video)", " (Official Video) ".forLyricsSearch())
        assertEquals("Artist", "Artist - Topic".artistForLyricsSearch())
        // The suffix is dropped even with no separator before it.
        assertEquals("Artist", "ArtistVEVO".artistForLyricsSearch())
    }

    @Test
    fun `isSameRecording gates artist, title, version words and duration`() {
        // Fixes the wanted recording at "Song" by "Artist", 200 seconds, so 204 seconds must pass
        // and 206 must fail under the community tolerance.
        fun same(title: String, artist: String, duration: Double?) =
            isSameRecording(title, artist, duration, "Song", "Artist", 200, COMMUNITY_DURATION_TOLERANCE_SECONDS)
        assertFalse(same("Song", "Someone", 200.0))
        assertFalse(same("Other Tune", "Artist", 200.0))
        assertFalse(same("Song (Live)", "Artist", 200.0))
        assertFalse(same("Song", "Artist", 206.0))
        // An "Artist - " prefix on the candidate title still counts as the same title.
        assertTrue(same("Artist - Song", "Artist", 204.0))
    }

    @Test
    fun `provider search hits are gated`() {
        val lrcRed = """{"hits":[{"isrc":"GBXYZ7654321","title":"Other","artist":"Artist","duration":200},
            {"isrc":"USABC1234567","title":"Song","artist":"Artist","duration":"201"}]}"""
        // The first hit fails on title; the second passes even though its duration arrives as the
        // string "201".
        assertEquals("USABC1234567", lrcRedIsrc(lrcRed, "Song", "Artist", 200))

        val kugou = """{"data":{"info":[{"hash":"A","songname":"Song","singername":"Artist","duration":203},
            {"hash":"B","songname":"Song","singername":"Other","duration":200},
            {"hash":"C","songname":"Song","singername":"Artist","duration":200}]}}"""
        // Hash B is dropped for its artist, and C (200 s) comes before A (203 s) although A is
        // listed first.
        assertEquals(listOf("C", "A"), kugouSongHashes(kugou, "Song", "Artist", 200))

        val megalobiz = """{"results":[{"id":"8","title":"Song","artist":"Artist","duration":260},
            {"id":"7","title":"Song","artist":"Artist","duration":200}]}"""
        // Only the hit whose duration is 200 passes; the 260-second hit is rejected.
        assertEquals("7", megalobizSheetId(megalobiz, "Song", "Artist", 200))
    }

    @Test
    fun `kugou candidate and lyrics download`() {
        assertEquals("1" to "K", kugouCandidate("""{"candidates":[{"id":1,"accesskey":"K"},{"id":2,"accesskey":"L"}]}"""))
        // A candidate without an accesskey yields null.
        assertNull(kugouCandidate("""{"candidates":[{"id":1}]}"""))

        // Builds a download response whose content field is the Base64 of the LRC text's bytes.
        fun download(lrc: String) = """{"content":"${Base64.getEncoder().encodeToString(lrc.toByteArray())}"}"""
        val body = "[00:00.00]Song - Artist\n[00:01.00]作词 : A\n[00:02.00]作曲：B\n" +
            "[00:10.00]line one\n[00:12.00]line two\n[00:20.00]制作 : C"
        // The header line at 00:00 and the credit lines, written with either colon form, are
        // dropped, leaving only the two lyric lines.
        assertEquals("[00:10.00]line one\n[00:12.00]line two", kugouLrc(download(body)))
        assertNull(kugouLrc(download("[00:00.00]纯音乐，请欣赏")))
    }
}
