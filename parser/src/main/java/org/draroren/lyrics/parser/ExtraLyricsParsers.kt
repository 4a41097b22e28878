package org.draroren.lyrics.parser

import java.util.Locale
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.math.abs
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.draroren.lyrics.models.response.LrclibObject

// Parsers for the extra synced-lyrics sources (LRCLIB, KuGou, LRC.RED, MegaLobiz).
//
// Every parser only returns a lyric whose result matches the requested
// title + artist + duration (see isSameRecording).

private val STAMP = Regex("""\[\d{2}:\d{2}\.\d{2,3}]""")
private val STAMPED = Regex("""\[\d{2}:\d{2}\.\d{2,3}].*""")
/**
 * Any stamped line with an ASCII or full-width colon after the closing bracket counts as a credit,
 * e.g. "[00:04.92]作曲 : X".
 */
private val CREDIT = Regex(""".+][^\[]+[:：].+""")

/** Instrumental notice in a KuGou lyrics body ("纯音乐 ... 欣赏"). */
private val INSTRUMENTAL = Regex("纯音乐.*欣赏")

/**
 * The whole string must match: 2 letters, 3 letters or digits, then 7 digits, with no hyphens and
 * upper case only.
 */
private val ISRC = Regex("[A-Z]{2}[A-Z0-9]{3}\\d{7}")

private val WHITESPACE = Regex("\\s+")
/**
 * Brackets do not nest and may be mixed, e.g. "(…]" is removed.
 */
private val BRACKETED = Regex("[(\\[\uff08][^)\\]\uff09]*[)\\]\uff09]")
/**
 * Only a dash with spaces on both sides splits, so hyphenated names such as "Jay-Z" stay whole.
 */
private val TITLE_PARTS = Regex("\\s+[-\u2013\u2014]\\s+")
/**
 * The "x", "and", "with", "feat", "ft" and "và" separators need surrounding spaces, so names
 * containing those letters are not split.
 */
private val ARTIST_SEPARATORS = Regex(
    "\\s*(?:,|&|;|/|\\s+and\\s+|\\s+x\\s+|\\s+with\\s+|\\s+feat\\.?\\s+|\\s+ft\\.?\\s+|\\s+v\u00e0\\s+)\\s*",
    RegexOption.IGNORE_CASE
)

/** Featuring and "official video"-style markers removed from titles before searching. */
private val TITLE_MARKERS = listOf(
    Regex("\\s*[(\\[]\\s*(feat|ft|featuring|with)\\b[^)\\]]*[)\\]]", RegexOption.IGNORE_CASE),
    Regex("\\s+(feat|ft|featuring)\\.?\\s+.*$", RegexOption.IGNORE_CASE),
    Regex(
        "\\s*[(\\[]\\s*(official\\s*)?(music\\s*)?(video|audio|visuali[sz]er|lyrics?\\s*video|lyrics?|m/?v|hd|hq|4k|full\\s*song)\\s*[)\\]]",
        RegexOption.IGNORE_CASE
    ),
    Regex("\\s*[(\\[]\\s*official\\s*[)\\]]", RegexOption.IGNORE_CASE),
)

/** Title words that mark a different version of a recording. */
private val VERSION_WORDS = setOf(
    "live", "remix", "remixed", "mix", "acoustic", "unplugged", "instrumental", "karaoke",
    "cappella", "acapella", "demo", "edit", "version", "cover", "sped", "slowed", "reverb",
    "nightcore", "lofi", "orchestral", "extended",
)

/** Accented letter -> plain letter. */
private val ACCENT_FOLDS: Map<Char, Char> = mapOf(
    'a' to "\u00e0\u00e1\u1ea1\u1ea3\u00e3\u00e2\u1ea7\u1ea5\u1ead\u1ea9\u1eab\u0103\u1eb1\u1eaf\u1eb7\u1eb3\u1eb5\u00e4\u00e5\u0101\u0105\u01ce",
    'c' to "\u00e7\u0107\u010d",
    'd' to "\u0111\u010f",
    'e' to "\u00e8\u00e9\u1eb9\u1ebb\u1ebd\u00ea\u1ec1\u1ebf\u1ec7\u1ec3\u1ec5\u00eb\u0113\u0119\u011b",
    'g' to "\u011f",
    'i' to "\u00ec\u00ed\u1ecb\u1ec9\u0129\u00ee\u00ef\u012b\u0131",
    'l' to "\u0142",
    'n' to "\u00f1\u0144\u0148",
    'o' to "\u00f2\u00f3\u1ecd\u1ecf\u00f5\u00f4\u1ed3\u1ed1\u1ed9\u1ed5\u1ed7\u01a1\u1edd\u1edb\u1ee3\u1edf\u1ee1\u00f6\u00f8\u014d\u0151",
    'r' to "\u0159",
    's' to "\u015b\u0161\u015f",
    't' to "\u0163\u0165",
    'u' to "\u00f9\u00fa\u1ee5\u1ee7\u0169\u01b0\u1eeb\u1ee9\u1ef1\u1eed\u1eef\u00fb\u00fc\u016b\u016f\u0171",
    'y' to "\u1ef3\u00fd\u1ef5\u1ef7\u1ef9\u00ff",
    'z' to "\u017a\u017c\u017e",
).flatMap { (plain, accented) -> accented.map { it to plain } }.toMap()

// --- search queries -------------------------------------------------------------

/**
 * Title without featuring / official-video markers, for a lyrics search.
 * Falls back to the trimmed original when nothing is left.
 */
fun String.forLyricsSearch(): String {
    // Each marker becomes a space, and runs are then collapsed. "Song (feat. X) [Official Video]"
    // becomes "Song".
    val cleaned = TITLE_MARKERS.fold(this) { text, regex -> regex.replace(text, " ") }
        .replace(WHITESPACE, " ")
        .trim()
        .trimEnd(',', '-', '\u2013', '\u2014')
        .trim()
    // A title made only of markers, such as "(Official Video)", falls back to itself.
    return cleaned.ifBlank { trim() }
}

/** Artist without the " - Topic" / "VEVO" channel suffixes, for a lyrics search. */
fun String.artistForLyricsSearch(): String =
    removeSuffix(" - Topic").removeSuffix("VEVO").trim().ifBlank { trim() }

// --- match gating ------------------------------------------------------------

const val EXACT_DURATION_TOLERANCE_SECONDS = 3.0
/**
 * LRC.RED uses the 3-second tolerance; LRCLIB, KuGou and MegaLobiz use this one.
 */
const val COMMUNITY_DURATION_TOLERANCE_SECONDS = 5.0

/** Lowercase, accents folded, non-alphanumerics turned into single spaces. */
private fun folded(text: String): String =
    text.lowercase(Locale.ROOT)
        .map { ACCENT_FOLDS[it] ?: it }
        .map { if (it.isLetterOrDigit()) it else ' ' }
        .joinToString("")
        .replace(WHITESPACE, " ")
        .trim()

/**
 * "Beyoncé Knowles" becomes "beyonceknowles".
 */
private fun compact(text: String): String = folded(text).replace(" ", "")

/** One compact key per artist named in [artist]. */
private fun artistKeys(artist: String): Set<String> =
    ARTIST_SEPARATORS.split(artist)
        .map { compact(it) }
        .filter { it.isNotEmpty() }
        .toSet()

/** Dash-separated title parts outside brackets, without parts that are just an artist. */
private fun titleCores(title: String, artists: Set<String>): Set<String> {
    // Brackets are removed before splitting, so "Song (Live)" and "Song" share the core "song".
    val parts = TITLE_PARTS.split(BRACKETED.replace(title, " "))
        .map { compact(it) }
        .filter { it.isNotEmpty() }
    // Parts equal to an artist key are removed, so "Artist - Song" matches "Song". If every part
    // is an artist, for example a title that is only the artist name, the parts are kept rather
    // than leaving nothing to compare.
    return parts.filter { it !in artists }.ifEmpty { parts }.toSet()
}

/** Version words in the title that are not part of the artist name. */
private fun versionWords(title: String, artist: String): Set<String> =
    (folded(title).split(' ') - folded(artist).split(' ').toSet())
        .filter { it in VERSION_WORDS }
        .toSet()

/** Two artist keys match when equal, or when the shorter one (4+ chars) is inside the longer. */
private fun sharesAnArtist(a: Set<String>, b: Set<String>): Boolean =
    a.any { first ->
        b.any { second ->
            val (shorter, longer) = if (first.length < second.length) first to second else second to first
            // The 4-character minimum keeps short keys such as "a" from matching inside any name.
            // "beyonce" still matches "beyonceknowles".
            shorter == longer || (shorter.length >= 4 && longer.contains(shorter))
        }
    }

/**
 * A provider candidate counts as the requested recording only when it shares
 * an artist with the query (if the query names one), shares a title part,
 * carries the same version words (live, remix, ...) and, when a positive
 * duration is requested, has a duration within [toleranceSeconds].
 */
fun isSameRecording(
    candidateTitle: String,
    candidateArtist: String,
    candidateDuration: Double?,
    title: String,
    artist: String,
    durationSeconds: Int?,
    toleranceSeconds: Double
): Boolean {
    val artists = artistKeys(artist)
    val candidateArtists = artistKeys(candidateArtist)
    // An empty query artist skips this check. A candidate with no artist has no keys, so it is
    // rejected whenever the query names an artist.
    if (artists.isNotEmpty() && !sharesAnArtist(artists, candidateArtists)) return false
    if ((titleCores(candidateTitle, candidateArtists) intersect titleCores(title, artists)).isEmpty()) return false
    // The version-word sets must be equal. A plain query rejects "Song (Live)", and a live query
    // rejects the plain "Song". Words that also appear in the artist name are ignored, so an
    // artist named "Live" adds no version word.
    if (versionWords(candidateTitle, candidateArtist) != versionWords(title, artist)) return false
    if (durationSeconds != null && durationSeconds > 0) {
        // Null, zero or negative requested durations skip this check. Otherwise a candidate
        // without a duration is rejected.
        return candidateDuration != null && abs(candidateDuration - durationSeconds) <= toleranceSeconds
    }
    return true
}

/**
 * Null for a missing key or a JSON null. Numbers come back as their text.
 */
private fun JsonObject.text(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull

/**
 * Null for a missing key or unparsable text. A quoted "215" still parses.
 */
private fun JsonObject.number(key: String): Double? = this[key]?.jsonPrimitive?.doubleOrNull

// --- LRCLIB -------------------------------------------------------------------

/**
 * Among LRCLIB's search hits, keeps only gated matches and ranks them:
 * word sync first, then any synced lyric, then closest duration. Null when no
 * hit survives gating — never falls back to an ungated result.
 */
fun bestLrclibMatch(
    results: List<LrclibObject>,
    title: String,
    artist: String,
    durationSeconds: Int?
): LrclibObject? = results
    .filter {
        // trackName falls back to name when it is absent.
        isSameRecording(
            it.trackName ?: it.name,
            it.artistName ?: "",
            it.duration,
            title,
            artist,
            durationSeconds,
            COMMUNITY_DURATION_TOLERANCE_SECONDS
        )
    }
    .minWithOrNull(
        compareBy<LrclibObject> { !it.hasWordSync }
            .thenBy { it.syncedLyrics.isNullOrEmpty() }
            .thenBy { distance(it.duration, durationSeconds) }
    )

/**
 * A missing duration on either side counts as distance 0, so undated hits tie with exact ones.
 * When a positive duration is requested, isSameRecording has already dropped undated hits.
 */
private fun distance(actual: Double?, expected: Int?): Double =
    if (actual == null || expected == null) 0.0 else abs(actual - expected)

// --- LRC.RED ------------------------------------------------------------------

/** Returns the ISRC of the best gated LRC.RED hit, or null. */
fun lrcRedIsrc(json: String, title: String, artist: String, durationSeconds: Int?): String? =
    Json.parseToJsonElement(json).jsonObject["hits"]?.jsonArray
        ?.map { it.jsonObject }
        ?.filter { hit ->
            val isrc = hit.text("isrc") ?: return@filter false
            ISRC.matches(isrc) && isSameRecording(
                hit.text("title") ?: "",
                hit.text("artist") ?: "",
                hit.number("duration"),
                title,
                artist,
                durationSeconds,
                EXACT_DURATION_TOLERANCE_SECONDS
            )
        }
        ?.minByOrNull { distance(it.number("duration"), durationSeconds) }
        ?.text("isrc")

// --- KuGou --------------------------------------------------------------------

/** Gated song hashes from a KuGou search, closest duration first. */
fun kugouSongHashes(json: String, title: String, artist: String, durationSeconds: Int?): List<String> =
    Json.parseToJsonElement(json).jsonObject["data"]?.jsonObject?.get("info")
        ?.jsonArray
        ?.map { it.jsonObject }
        ?.filter {
            // Hits without a hash are rejected here, so the mapNotNull below drops nothing.
            it.text("hash") != null && isSameRecording(
                it.text("songname") ?: "",
                it.text("singername") ?: "",
                it.number("duration"),
                title,
                artist,
                durationSeconds,
                COMMUNITY_DURATION_TOLERANCE_SECONDS
            )
        }
        ?.sortedBy { distance(it.number("duration"), durationSeconds) }
        ?.mapNotNull { it.text("hash") }
        .orEmpty()

/** First lyric candidate (id + accesskey) of a KuGou lyrics search, or null. */
fun kugouCandidate(json: String): Pair<String, String>? {
    // Only the first candidate is used, and it is not gated against the query.
    val first = Json.parseToJsonElement(json).jsonObject["candidates"]?.jsonArray
        ?.firstOrNull()?.jsonObject ?: return null
    // Null unless both id and accesskey are present.
    return first.text("id")?.let { id ->
        first.text("accesskey")?.let { id to it }
    }
}

/**
 * Keeps only timestamped lines and drops the credit lines ("[00:04.92]作曲 : ...")
 * at the start and end of a KuGou body.
 */
fun stripKugouCredits(lrc: String): String {
    val stamped = lrc.lineSequence().filter { STAMPED.matches(it) }.toList()
    if (stamped.isEmpty()) return ""
    // A lone non-credit first line directly followed by a credit line is skipped together with the
    // credit block. Example: [title, credit, credit, lyric, lyric, credit] keeps only the two
    // lyric lines. With no leading credit run, the first line is kept.
    val start = if (stamped.size > 1 && !CREDIT.matches(stamped[0]) && CREDIT.matches(stamped[1])) 1 else 0
    val creditRun = stamped.drop(start).takeWhile { CREDIT.matches(it) }.size
    val body = if (creditRun > 0) stamped.drop(start + creditRun) else stamped
    val lastReal = body.indexOfLast { !CREDIT.matches(it) }
    return if (lastReal < 0) "" else body.take(lastReal + 1).joinToString("\n")
}

/** True when every non-empty line of a KuGou body is the instrumental notice. */
fun isInstrumentalNotice(lrc: String): Boolean {
    val bodyLines = lrc.lineSequence()
        .map { it.replace(STAMP, "").trim() }
        .filter { it.isNotEmpty() }
        .toList()
    // An empty body is not treated as a notice.
    return bodyLines.isNotEmpty() && bodyLines.all { it.contains(INSTRUMENTAL) }
}

/**
 * Cleaned LRC text from a KuGou lyrics download, or null for missing,
 * credit-only and instrumental-notice bodies.
 */
@OptIn(ExperimentalEncodingApi::class)
fun kugouLrc(downloadJson: String): String? {
    val content = Json.parseToJsonElement(downloadJson).jsonObject.text("content") ?: return null
    // Malformed Base64 throws instead of returning null. Credits are stripped before the notice
    // check, so credit lines cannot hide an instrumental notice.
    val lrc = stripKugouCredits(Base64.decode(content).decodeToString())
    return lrc.takeIf { it.isNotBlank() && !isInstrumentalNotice(it) }
}

// --- MegaLobiz ----------------------------------------------------------------

/** Sheet id of the best gated MegaLobiz search hit, or null. */
fun megalobizSheetId(json: String, title: String, artist: String, durationSeconds: Int?): String? =
    Json.parseToJsonElement(json).jsonObject["results"]?.jsonArray
        ?.map { it.jsonObject }
        ?.filter {
            isSameRecording(
                it.text("title") ?: "",
                it.text("artist") ?: "",
                it.number("duration"),
                title,
                artist,
                durationSeconds,
                COMMUNITY_DURATION_TOLERANCE_SECONDS
            )
        }
        ?.minByOrNull { distance(it.number("duration"), durationSeconds) }
        ?.text("id")
