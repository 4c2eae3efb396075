/*
 * Splits Java source into runs of code, line comments, block comments and javadoc, inserts each
 * into the document under its own style, and writes the text back unchanged. read scans one
 * character at a time through the inherited get and hands block comments to parseComment.
 * parseComment further splits javadoc, storing HTML tags and @ tags as markup.
 */
package solmetia;

import java.awt.Color;
import java.io.IOException;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

class JavaFilter extends MLFilter {

    /**
     * Every style derives from javadoc, so the family and size reach all of them; comment and code
     * are one point smaller, and code uses the courier family.
     */
    public void createStyles (String family, int size) {
        Style javadoc = addStyle("javadoc", null, false);
        StyleConstants.setFontFamily(javadoc, family);
        StyleConstants.setFontSize(javadoc, size);
        StyleConstants.setForeground(javadoc, new Color(0.0f,0.1f,0.0f));
        Style bigtext = addStyle("bigtext", javadoc, false);
        StyleConstants.setFontSize(bigtext,
				   StyleConstants.getFontSize(javadoc) + 3);
        Style markup = addStyle("markup", javadoc, true);
        StyleConstants.setForeground(markup, new Color(0.3f,0.7f,0.3f));

        Style comment = addStyle("comment", javadoc, true);
        StyleConstants.setForeground(comment, new Color(0.2f,0.5f,0.5f));
        StyleConstants.setFontSize(comment, size-1);

        Style code = addStyle("code", javadoc, true);
        StyleConstants.setForeground(code, new Color(0.6f,0.7f,0.6f));
        StyleConstants.setFontSize(code, size-1);
        StyleConstants.setFontFamily(code, "courier");
    }

    /** Splits Java source into code, comment and javadoc pieces. */
    protected void read () throws IOException {
        get();
        StringBuffer buf = new StringBuffer();
        for (;;) {
	    buf.setLength(0);
            if (curChar < 0)
		break;
            else if (curChar == '/') {
                // A slash then a star starts a block comment; the star is consumed, so
                // parseComment sees the next character, which is a second star for javadoc.
                if (get() == '*') {
                    get(); // skip '*'
                    parseComment(buf);
                    continue;
                } else if (curChar == '/') {
                    // Restores the first slash; the do loop then adds the second one and reads
                    // through the newline, which stays with the comment.
                    buf.append('/');
                    do {
                        buf.append((char) curChar);
                        get();
                    } while (curChar >= 0 && curChar != '\n');
                    if (curChar >= 0) buf.append((char) curChar);
                    get();
                    append(buf.toString(), "comment");
                    continue;
                } else
		    buf.append('/');
            }
            // A lone slash stays at the head of this code run; code runs stop at every slash so it
            // can be tested as a comment start, which splits a / b into two code runs.
            do {
                buf.append((char) curChar);
                get();
            } while (curChar >= 0 && curChar != '/');
            append(buf.toString(), "code");
        }
    }

    private void parseComment (StringBuffer buf) throws IOException {
        boolean javadoc = curChar == '*';
	append("/*", javadoc ? "javadoc" : "comment");
	for (;;) {
	    buf.setLength(0);
	    if (curChar < 0)
		return;
	    else if (javadoc && curChar == '<') {
		// A tag inside javadoc runs to the next > this loop meets, with quote characters handed to
		// parseString, and is stored as markup.
		do {
		    if (curChar == '\'')
			parseString(buf, '\'');
		    else if (curChar == '"')
			parseString(buf, '"');
		    else {
			buf.append((char) curChar);
			get();
		    }
		} while (curChar >= 0 && curChar != '>');
		if (curChar == '>') {
		    buf.append((char) curChar);
		    get();
		}
		append(buf.toString(), "markup");
		continue;
	    }
	    else if (javadoc && curChar == '@') {
		// An @ tag is stored as markup together with its name, the single character after it and
		// the following word, as in @param name.
		buf.append((char) curChar);
		get();
		skipWord(buf);
		if (curChar >= 0) buf.append((char) curChar);
		get();
		skipWord(buf);
		append(buf.toString(), "markup");
		continue;
	    } else if (curChar == '*') {
		buf.append((char) curChar);
		while (get() == '*') buf.append((char) curChar);
		if (curChar == '/') {
		    buf.append((char) curChar);
		    get();
		    append(buf.toString(), javadoc ? "javadoc" : "comment");
		    break;
		}
	    }
	    for (;;) {
		if (curChar == '&')
		    buf.append(parseEntity(buf));
		else {
		    buf.append((char) curChar);
		    get();
		}		
                // Body text breaks before each star, < or @ so the branches above can test them;
                // in plain comments this only splits the text into more comment runs.
                if (curChar < 0 || curChar == '*'
		    || curChar == '<' || curChar == '@')
                    break;
	    }
	    append(buf.toString(), javadoc ? "javadoc" : "comment");
	}
    }

    void skipWord (StringBuffer buf) throws IOException {
	while (curChar >= 0 && curChar != '}'
	       && ! Character.isWhitespace((char) curChar)) {
	    buf.append((char) curChar);
	    get();
	}
    }

    protected void writePiece(String style, char[] buffer, int start, int end)
        throws IOException {
        output.write(buffer, start, end-start);
    }
}
