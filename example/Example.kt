/*
 * Reads the LRCLIB record JSON file named by the first argument, ignoring unknown keys, and prints
 * its sync type followed by each parsed line. Each line shows its start time right-aligned to
 * seven characters, its text and a romanisation when the text contains Devanagari or Gurmukhi.
 */
package org.draroren.lyrics.example

import java.io.File
import kotlinx.serialization.json.Json
import org.draroren.lyrics.models.response.LrclibObject
import org.draroren.lyrics.parser.parseLrclibLyrics
import org.draroren.lyrics.transliteration.Transliterator

/** Prints the lyrics of the LRCLIB record JSON file named by the first argument. */
fun main(args: Array<String>) {
    val record = Json { ignoreUnknownKeys = true }.decodeFromString<LrclibObject>(File(args[0]).readText())
    val lyrics = parseLrclibLyrics(record)?.lyrics ?: return println("no lyrics")
    println(lyrics.syncType)
    for (line in lyrics.lines) {
        val roman = when {
            // Devanagari is checked first, so a line mixing both scripts is romanised as
            // Devanagari only.
            line.words.any { Character.UnicodeBlock.of(it) == Character.UnicodeBlock.DEVANAGARI } ->
                Transliterator.transliterateDevanagari(line.words)
            line.words.any { Character.UnicodeBlock.of(it) == Character.UnicodeBlock.GURMUKHI } ->
                Transliterator.transliterateGurmukhi(line.words)
            else -> ""
        }
        // When there is no romanisation, trimEnd removes the trailing spaces left by the empty
        // value.
        println("${line.startTimeMs.padStart(7)}  ${line.words}  $roman".trimEnd())
    }
}
