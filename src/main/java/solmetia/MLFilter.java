package solmetia;

import java.io.IOException;

/**
 * Filter for markup files (.html, .htm, .xml): tags in the "markup"
 * style, the rest in "text", written back unchanged.  Its string and
 * entity readers serve the filters built on it.
 */
public class MLFilter extends Filter {

    /** Splits markup into tags and text. */
    protected void read () throws IOException {
        get();
        // One buffer is reused, emptied before each piece.
        StringBuffer buf = new StringBuffer();
        while (curChar >= 0) {
            buf.setLength(0);
            // A tag runs to '>', and quoted strings are read whole, so a '>' inside quotes does
            // not end it.
            if (curChar == '<') {
                do {
                    if (curChar == '"' || curChar == '\'')
                        parseString(buf, (char) curChar);
                    else {
                        buf.append((char) curChar);
                        get();
                    }
                } while (curChar >= 0 && curChar != '>');
                // A tag cut off by the end of input is still appended as markup, without its '>'.
                if (curChar == '>') {
                    buf.append((char) curChar);
                    get();
                }
                append(buf.toString(), "markup");
            } else {
                // The first character is taken before the test, so a text piece is never empty.
                do {
                    buf.append((char) curChar);
                    get();
                } while (curChar >= 0 && curChar != '<');
                append(buf.toString(), "text");
            }
        }
    }

    /** Appends a quoted string, both quotes included, to buf and reads past it. */
    protected void parseString (StringBuffer buf, char quote) throws IOException {
        // The first character appended is the opening quote.
        do {
            buf.append((char) curChar);
            get();
        } while (curChar >= 0 && curChar != quote);
        // A string left open at the end of input stops there, with no closing quote.
        if (curChar == quote) {
            buf.append((char) curChar);
            get();
        }
    }

    /** Reads an entity reference from '&' through ';' and returns its text unchanged. */
    protected String parseEntity (StringBuffer buf) throws IOException {
        StringBuffer entity = new StringBuffer();
        // Stops at the first character that is not a letter, digit or '#'.
        do {
            entity.append((char) curChar);
            get();
        } while (curChar >= 0
                 && (Character.isLetterOrDigit((char) curChar) || curChar == '#'));
        // The ';' is kept only when it comes right after; otherwise the entity ends without it.
        if (curChar == ';') {
            entity.append((char) curChar);
            get();
        }
        return entity.toString();
    }

    protected void writePiece (String style, char[] buffer, int start, int end)
        throws IOException {
        // Every piece is written back unchanged, whatever its style; end is exclusive.
        output.write(buffer, start, end-start);
    }
}
