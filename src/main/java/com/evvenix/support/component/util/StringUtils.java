package com.evvenix.support.component.util;

/**
 * Small text checks.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Length of the text in the units of a 140-word budget: a Chinese (or any non-ASCII) character
     * is one word, an ASCII character half a word, rounded up. "" is 0.
     */
    public static int getWordCount(String text) {
        int halves = 0;
        // Steps by code point, so a surrogate pair such as an emoji counts once, as one word.
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            halves += text.codePointAt(i) < 0x80 ? 1 : 2;
        }
        // Rounded up: "ab中" is 1+1+2 = 4 halves, or 2 words. "a" is 1 half, which makes 1 word.
        return (halves + 1) / 2;
    }
}
