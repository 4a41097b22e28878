/*
 * Decoded lyricsfile metadata; a missing instrumental key means false.
 */
package org.draroren.lyrics.parser

import kotlinx.serialization.Serializable

/**
 * parseLyricsfile returns null when instrumental is true.
 */
@Serializable
internal data class LyricsfileMetadata(
    val title: String,
    val artist: String,
    val instrumental: Boolean = false
)
