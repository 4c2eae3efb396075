/*
 * Base for converting between a character stream and a styled Swing document. Reading runs a
 * subclass's read, which pulls characters through get or lines from input and inserts them with
 * append under named styles. Writing walks the document's character runs and passes each run with
 * its style name to the subclass's writePiece. Styles live in this filter's own StyleContext, and
 * a mark-up style carries its own name in a mark-up attribute so that write can recover it.
 */
package solmetia;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public abstract class Filter {
    public Filter () { }

    /** For filters that a assume new-line terminated lines. */
    protected int curChar, lastChar = '\n';

    private StyledDocument doc;
    private int  pos;
    private int  length;

    /* BEGIN READING */
    protected abstract void read() throws IOException;

    /**
     * Shifts curChar into lastChar before reading, so subclasses can look one character back; -1
     * marks end of input.
     */
    protected int get() throws IOException {
        lastChar = curChar;
        return curChar = input.read();
    }

    /**
     * Each insert advances pos, so successive calls lay text down in order from the starting
     * position; a bad position is only printed.
     */
    protected void append (String string, String styleName) {
        try {
	    doc . insertString(pos, string, styles.getStyle(styleName));
	    pos += string.length();
        } catch (BadLocationException ex) {
	    ex.printStackTrace();
	}
    }

    protected BufferedReader input;

    /**
     * Closes the caller's reader once the subclass read finishes, even when it throws.
     */
    void read (Reader in, StyledDocument doc, int position)
        throws IOException
    {
        this.input = new BufferedReader(in);
        this.doc = doc;
        this.pos = position;
        try {
            read();
        } finally {
            in.close();
        }
    }
    /* END READING */

    /* BEGIN WRITING */
    protected abstract void writePiece(String styleName,
			     char[] buffer, int start, int end)
        throws IOException;
    
    protected BufferedWriter output;

    void write(Writer out, StyledDocument doc, int pos, int length)
        throws IOException 
    {
        this.output = new BufferedWriter(out);
        this.doc = doc;
        this.pos = pos;
        this.length = length;
        Segment segment = new Segment();
        int end = pos + length;
        while (pos < end) {
            Element elt
		= doc.getCharacterElement(pos);
            // Each step covers the whole character run at pos, up to that run's own end.
            int end2 = elt.getEndOffset();
            try {
	        doc. getText(pos, end2-pos, segment);
                // Runs in a mark-up style report that style's name; other runs fall back to a text
                // attribute, which may give null.
                String name = (String) 
		    ((AbstractDocument.AbstractElement)elt)
		    .getAttribute("mark-up");
                if (name == null)
		    name = (String) 
			((AbstractDocument.AbstractElement)elt)
			.getAttribute("text");
                writePiece(name, segment.array, 
			   segment.offset, segment.offset+segment.count);
                pos = end2;
            } catch (BadLocationException ex) {
                System.out.println("internal error: "+elt);
                ex.printStackTrace();
                break;
            }
        }
        output.flush();
    }
    /* END WRITING */

    public Style addStyle (String name, Style base, boolean isMarkUp) {
	Style sty = styles.addStyle(name, base);
	if (isMarkUp)
	    sty.addAttribute("mark-up", name);
	return sty;
    }

    /**
     * The markup style is grey and one point smaller than the text style's font size.
     */
    void createStyles (String font, int size) {
        Style defaultStyle = addStyle("text", null, false);

        Style markup = addStyle("markup", null, true);
        StyleConstants.setForeground(markup, Color.gray);
        StyleConstants.setFontSize(markup,
				   StyleConstants.getFontSize(defaultStyle) - 1);
    }

    public StyleContext getStyles() { return styles; }

    private StyleContext styles = new StyleContext();
}
