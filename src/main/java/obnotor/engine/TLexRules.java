package obnotor.engine;

import obnotor.util.CharSequence;

/**
 * Rules that lexicons share: how a character folds to a trie byte,
 * and the capitals of a word.
 */
public class TLexRules
{
    /** Folds a character to lower case and to a lexicon byte; 0 when it has none. */
    byte fold(char c)
    {
        // Both apostrophes then reach the same entry.
        if (c == '\u2019') c = '\''; //typographic apostrophe
        c = Character.toLowerCase(c);
        // Every character above 255 folds to 0, so such characters match only each other, and
        // unfold cannot give them back.
        return c < 256 ? (byte) c : 0;
    }

    /** The character of a lexicon byte. */
    char unfold(byte b) { return (char) (b & 0xFF); }

    /**
     * Returns the capitals of a word: 0 all lower case, 1 first letter
     * capital, 2 all capitals.
     */
    public static int capType(CharSequence text, int start, int len)
    {
        boolean first = false, lower = false;
        for (int i = 0; i < len; i++)
        {
            char c = text.charAt(start + i);
            if (Character.isLowerCase(c)) lower = true;
            else if (i == 0 && Character.isUpperCase(c)) first = true;
        }
        // A capital first and no lower case letter counts as all capitals: "A" and "X1" both give
        // 2.
        if (first && !lower) return 2;
        return first ? 1 : 0;
    }

    /** Writes a lower case word with the capitals of the given type. */
    static String withCaps(String word, int capType)
    {
        if (capType >= 2) return word.toUpperCase();
        if (capType == 1 && word.length() > 0)
            return Character.toUpperCase(word.charAt(0)) + word.substring(1);
        return word;
    }
}
