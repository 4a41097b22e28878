package org.draroren.lyrics.transliteration

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TransliteratorTest {
    @Test
    fun `devanagari conjunct, matra, nukta and nasal`() {
        // क्षमा ज़िंदगी, with the nukta written as its own sign
        val text = "\u0915\u094D\u0937\u092E\u093E \u091C\u093C\u093F\u0902\u0926\u0917\u0940 Hello 1"
        // The Latin word and the digit are expected to pass through unchanged.
        assertEquals("kshamaa zindagee Hello 1", Transliterator.transliterateDevanagari(text))
    }

    @Test
    fun `gurmukhi conjunct, matra, nukta and nasal`() {
        // ਪ੍ਰੀਤ ਜ਼ਿੰਦਗੀ, with the nukta written as its own sign
        val text = "\u0A2A\u0A4D\u0A30\u0A40\u0A24 \u0A1C\u0A3C\u0A3F\u0A70\u0A26\u0A17\u0A40 Hi"
        // The Latin word at the end is expected unchanged.
        assertEquals("preeta zindagee Hi", Transliterator.transliterateGurmukhi(text))
    }
}
