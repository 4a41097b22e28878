package org.draroren.lyrics.parser

import kotlinx.serialization.Serializable

/**
 * Root of a `.lyricsfile` YAML document.
 */
@Serializable
internal data class LyricsfileDocument(
    val version: String,
    val metadata: LyricsfileMetadata,
    val lines: List<LyricsfileLine>? = null,
    val plain: String? = null,
)
