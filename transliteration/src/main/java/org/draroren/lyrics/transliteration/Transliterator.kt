package org.draroren.lyrics.transliteration

object Transliterator {

    // ── Devanagari consonant map ──
    private val devaConsonants: Map<Char, String> = buildMap {
        // Several letters share one romanization, such as the five nasal consonants all giving
        // "n". The output cannot be mapped back to the source text.
        put('\u0915', "k"); put('\u0916', "kh"); put('\u0917', "g"); put('\u0918', "gh"); put('\u0919', "n")
        put('\u091A', "ch"); put('\u091B', "chh"); put('\u091C', "j"); put('\u091D', "jh"); put('\u091E', "n")
        put('\u091F', "t"); put('\u0920', "th"); put('\u0921', "d"); put('\u0922', "dh"); put('\u0923', "n")
        put('\u0924', "t"); put('\u0925', "th"); put('\u0926', "d"); put('\u0927', "dh"); put('\u0928', "n")
        put('\u092A', "p"); put('\u092B', "ph"); put('\u092C', "b"); put('\u092D', "bh"); put('\u092E', "m")
        put('\u092F', "y"); put('\u0930', "r"); put('\u0932', "l"); put('\u0935', "v")
        put('\u0936', "sh"); put('\u0937', "sh"); put('\u0938', "s")
        put('\u0939', "h"); put('\u0933', "l")
    }

    // Romanizations used when a base consonant is followed by the nukta char
    private val devaNuktaConsonants: Map<Char, String> = buildMap {
        // These entries are used only when a base consonant is directly followed by DEVA_NUKTA. A
        // precomposed nukta letter not listed in devaConsonants is copied unchanged.
        put('\u0915', "q");   // क़
        put('\u0916', "kh");  // ख़
        put('\u0917', "gh");  // ग़
        put('\u091C', "z");   // ज़
        put('\u0921', "r");   // ड़
        put('\u0922', "rh");  // ढ़
        put('\u092B', "f");   // फ़
    }

    // ── Devanagari vowel maps ─────────────────────────────────────────────────
    private val devaVowels: Map<Char, String> = mapOf(
        '\u0905' to "a",      // अ
        '\u0906' to "aa",     // आ
        '\u0907' to "i",      // इ
        '\u0908' to "ee",     // ई
        '\u0909' to "u",      // उ
        '\u090A' to "oo",     // ऊ
        '\u090B' to "ri",     // ऋ
        '\u090F' to "e",      // ए
        '\u0910' to "ai",     // ऐ
        '\u0913' to "o",      // ओ
        '\u0914' to "au"      // औ
    )

    private val devaMatras: Map<Char, String> = mapOf(
        '\u093E' to "aa",  // ा
        '\u093F' to "i",   // ि
        '\u0940' to "ee",  // ी
        '\u0941' to "u",   // ु
        '\u0942' to "oo",  // ू
        '\u0943' to "ri",  // ृ
        '\u0947' to "e",   // े
        '\u0948' to "ai",  // ै
        '\u094B' to "o",   // ो
        '\u094C' to "au"   // ौ
    )

    /**
     * These are appended as they appear and never take an inherent 'a', since they are not in the
     * consonant map.
     */
    private val devaNasals: Map<Char, String> = mapOf(
        '\u0902' to "n",  // ं anusvara
        '\u0901' to "n",  // ँ candrabindu
        '\u0903' to "h"   // ः visarga
    )

    private const val DEVA_VIRAMA: Char = '\u094D'
    private const val DEVA_NUKTA: Char  = '\u093C'

    // ── Gurmukhi consonant map ────────────────────────────────────────────────
    private val gurmukhiConsonants: Map<Char, String> = buildMap {
        put('\u0A15', "k"); put('\u0A16', "kh"); put('\u0A17', "g"); put('\u0A18', "gh"); put('\u0A19', "n")
        put('\u0A1A', "ch"); put('\u0A1B', "chh"); put('\u0A1C', "j"); put('\u0A1D', "jh"); put('\u0A1E', "n")
        put('\u0A1F', "t"); put('\u0A20', "th"); put('\u0A21', "d"); put('\u0A22', "dh"); put('\u0A23', "n")
        put('\u0A24', "t"); put('\u0A25', "th"); put('\u0A26', "d"); put('\u0A27', "dh"); put('\u0A28', "n")
        put('\u0A2A', "p"); put('\u0A2B', "ph"); put('\u0A2C', "b"); put('\u0A2D', "bh"); put('\u0A2E', "m")
        put('\u0A2F', "y"); put('\u0A30', "r"); put('\u0A32', "l"); put('\u0A35', "v")
        put('\u0A38', "s"); put('\u0A39', "h")
        // This is a single precomposed letter, not a base plus nukta, so it goes through the
        // normal consonant path and can take a matra or virama.
        put('\u0A5C', "r")  // ੜ
    }

    // ── Gurmukhi nukta pairs (decomposed: base + U+0A3C) ─────────────────────
    private val gurmukhiNuktaConsonants: Map<Char, String> = buildMap {
        // Each key must also be a key in gurmukhiConsonants, because the nukta check runs only
        // after a consonant match. A base missing from this map keeps its plain romanization.
        put('\u0A38', "sh"); put('\u0A32', "l"); put('\u0A16', "kh"); put('\u0A17', "gh"); put('\u0A1C', "z"); put('\u0A2B', "f")
    }

    // ── Gurmukhi vowel maps ───────────────────────────────────────────────────
    private val gurmukhiVowels: Map<Char, String> = mapOf(
        '\u0A05' to "a",    // ਅ
        '\u0A06' to "aa",   // ਆ
        '\u0A07' to "i",    // ਇ
        '\u0A08' to "ee",   // ਈ
        '\u0A09' to "u",    // ਉ
        '\u0A0A' to "oo",   // ਊ
        '\u0A0F' to "e",    // ਏ
        '\u0A10' to "ai",   // ਐ
        '\u0A13' to "o",    // ਓ
        '\u0A14' to "au"    // ਔ
    )

    private val gurmukhiMatras: Map<Char, String> = mapOf(
        '\u0A3E' to "aa",  // ਾ
        '\u0A3F' to "i",   // ਿ
        '\u0A40' to "ee",  // ੀ
        '\u0A41' to "u",   // ੁ
        '\u0A42' to "oo",  // ੂ
        '\u0A47' to "e",   // ੇ
        '\u0A48' to "ai",  // ੈ
        '\u0A4B' to "o",   // ੋ
        '\u0A4C' to "au"   // ੌ
    )

    private val gurmukhiNasals: Map<Char, String> = mapOf(
        '\u0A02' to "n",  // ਂ bindi
        '\u0A70' to "n",  // ੰ tippi
        '\u0A03' to "h"   // ਃ visarga
    )

    private const val GURMUKHI_VIRAMA: Char = '\u0A4D'
    private const val GURMUKHI_NUKTA: Char  = '\u0A3C'

    // ── Devanagari ────────────────────────────────────────────────────────────
    fun transliterateDevanagari(text: String): String = transliterate(
        text, devaConsonants, devaVowels, devaMatras, devaNasals,
        DEVA_VIRAMA, DEVA_NUKTA, devaNuktaConsonants
    )

    // ── Gurmukhi ──────────────────────────────────────────────────────────────
    fun transliterateGurmukhi(text: String): String = transliterate(
        text, gurmukhiConsonants, gurmukhiVowels, gurmukhiMatras, gurmukhiNasals,
        GURMUKHI_VIRAMA, GURMUKHI_NUKTA, gurmukhiNuktaConsonants
    )

    // ── Shared engine ─────────────────────────────────────────────────────────
    /**
     * Single-char parser shared by both scripts.
     *
     * Rule:
     *  - After a consonant: inherent 'a'
     *  - Followed by matra: use matra romanization ("aa" for ा, etc.)
     *  - Followed by virama: suppress inherent 'a' (drop it)
     *  - Followed by nukta: use the nukta consonant form, then resume matra/virama logic
     *  - Independent vowel: emit standalone romanization directly
     *
     * Branch priority: consonant → independent vowel → nasal/visarga → passthrough
     */
    private fun transliterate(
        text: String,
        consonants: Map<Char, String>,
        independentVowels: Map<Char, String>,
        matras: Map<Char, String>,
        nasals: Map<Char, String>,
        virama: Char,
        nukta: Char,
        nuktaConsonants: Map<Char, String>
    ): String {
        // The maps are read-only and all state is local, so concurrent calls share nothing
        // mutable.
        val sb = StringBuilder()
        var i = 0
        while (i < text.length) {
            val ch = text[i]
            when {
                consonants.containsKey(ch) -> {
                    // Emit consonant romanization
                    val nextIsNukta = i + 1 < text.length && text[i + 1] == nukta
                    // A nukta is consumed only directly after a base consonant. A nukta elsewhere,
                    // such as after a matra, falls to the passthrough branch and is copied
                    // unchanged.
                    val roman = if (nextIsNukta) {
                        // Use the nukta-form romanization; advance past nukta
                        i++
                        nuktaConsonants[ch] ?: consonants[ch]!!
                    } else {
                        // Safe to force-unwrap because this branch is entered only when consonants
                        // contains ch.
                        consonants[ch]!!
                    }
                    sb.append(roman)
                    // Peek next char for matra / virama
                    if (i + 1 < text.length) {
                        // After a nukta, i already points at the nukta, so this peek sees the
                        // character after it. For example, ज + nukta + ा gives "z" + "aa" = "zaa".
                        val next = text[i + 1]
                        when {
                            // A virama drops the inherent vowel, so क + virama + ष emits "k" then
                            // "sha", giving "ksha". A trailing virama at end of text still drops
                            // the 'a'.
                            next == virama -> {
                                // Conjunct marker — suppress inherent 'a', consume virama
                                i++
                            }
                            matras.containsKey(next) -> {
                                // dependent vowel sign
                                sb.append(matras[next])
                                i++
                            }
                            else -> {
                                // Default inherent 'a'
                                sb.append("a")
                            }
                        }
                    } else {
                        // A consonant at the very end of the text still gets the inherent 'a', so
                        // a final क alone becomes "ka", not "k".
                        sb.append("a")
                    }
                }
                // Only a consonant can take a matra or virama. An independent vowel is emitted as
                // is, and any following matra falls through to the passthrough branch.
                independentVowels.containsKey(ch) -> {
                    sb.append(independentVowels[ch])
                }
                // Nasal signs emit the same text wherever they appear. For example, हिं gives "hi"
                // + "n" = "hin". They never change the vowel before them.
                nasals.containsKey(ch) -> {
                    sb.append(nasals[ch])
                }
                else -> {
                    // Characters outside all four maps, including spaces, digits, Latin text and
                    // stray matras or viramas, are copied unchanged, so mixed-script lines keep
                    // their non-Indic parts.
                    sb.append(ch) // matra-like leftover, number, punctuation, or Latin text
                }
            }
            // Each pass moves at least one character forward. A consonant with both a nukta and a
            // matra moves three characters in total, so the loop always ends, and empty text
            // returns an empty string.
            i++
        }
        return sb.toString()
    }
}
