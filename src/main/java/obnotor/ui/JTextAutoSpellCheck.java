/*
 * Keeps spelling errors in a text component underlined while the user edits. The constructor
 * listens on the component's document and stores itself under a client property, so the static
 * stopChecking can find it, detach it and erase its marks. Inserts and removals re-check the
 * elements around the selection start, and checkAll walks every checkable element. Both paths end
 * in checkElement, which feeds the text to the SpellControl and records each underline in
 * hilights.
 */
package obnotor.ui;

import obnotor.util.StringCharSeq;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

public class JTextAutoSpellCheck extends JTextSource
    implements DocumentListener
{
    SpellControl checker;
    /**
     * Language the checker is switched to while checking; when null, the checker's current
     * language is used.
     */
    String       dictionary;
    Object       hiliTag;

    private static final String PKEY = "=auto=spell=checker=";

    public JTextAutoSpellCheck(JTextComponent source, SpellControl checker,
			       String dictionary,
			       boolean checkNow) {
	super (source);
	this.checker = checker;
	this.dictionary = dictionary;
	source.getDocument().addDocumentListener(this);
	source.putClientProperty(PKEY, this);
	if (checkNow)
	    checkAll();
    }

    /**
     * Does nothing for a component that holds no checker under PKEY; otherwise the listener is
     * detached before its highlights are removed, so later edits add no new ones.
     */
    public static void stopChecking(JTextComponent source) {
	JTextAutoSpellCheck listener =
	    (JTextAutoSpellCheck) source.getClientProperty(PKEY);
	if (listener != null) {
	    source.getDocument().removeDocumentListener(listener);
	    listener.eraseHighlights();
	}
    }

    public void checkAll() {
	try {
	    int offset = 0;
	    for (;;) {
		Element elt = checkableElement(offset, true);
		if (elt == null)
		    break;
		checkElement(elt);
		// Adding one moves past this element's end, so the next lookup starts in the following
		// element.
		offset =  elt.getEndOffset() + 1;
	    }
	} catch (Exception x) { x.printStackTrace(); }
    }

    /**
     * Highlights this instance added; other highlights on the same highlighter are never removed
     * here.
     */
    Vector hilights = new Vector();

    public void eraseHighlights() {
	// Walks backwards so that removing an entry does not shift the entries not yet visited.
	for (int i = hilights.size();  --i >= 0; ) {
	    Highlighter.Highlight h = (Highlighter.Highlight) hilights.get(i);
	    source_.getHighlighter().removeHighlight(h);
	    hilights.remove(h);
	}
    }

    public void insertUpdate(DocumentEvent event) {
	// Edits made while the inherited busy_ flag is set are not re-checked.
	if (busy_)
	    return;
	checkAround();
    }
    public void removeUpdate(DocumentEvent event) {
	if (busy_)
	    return;
	checkAround();
    }
    public void changedUpdate(DocumentEvent event) {
    }

    void checkAround()
    {
	try {
	    checker.getCharChecker();
	    int pos1 = source_.getSelectionStart();

	    Element ce = checkableElement(pos1, true);
	    Element pe = checkableElement(pos1, false);
	    if (ce != null)
		checkElement(ce);
	    // Both lookups can return the same element, which is then checked only once.
	    if (pe != null && pe != ce)
		checkElement(pe);

	} catch (Exception x) { x.printStackTrace(); }
    }

    void checkElement(Element ce) throws Exception {
	int start = ce.getStartOffset();
	int end = ce.getEndOffset();
	// Drops earlier marks lying wholly inside this element before re-checking it, so words
	// corrected since the last pass lose their underline.
	for (int i = hilights.size();  --i >= 0; ) {
	    Highlighter.Highlight h = (Highlighter.Highlight) hilights.get(i);
	    if (h.getStartOffset() >= start && h.getEndOffset() <= end) {
		source_.getHighlighter().removeHighlight(h);
		hilights.remove(h);
	    }
	}
	int textLen = source_.getDocument().getLength();
	// An element's end offset can run past the document length, so it is clamped before the text
	// is read.
	end = Math.min(end, textLen);
	if (start >= end)
	    return;
	String str = source_.getText(start, end-start);
	String oldLanguage = checker.getSelectedLanguage();
	try {
	    if (dictionary != null)
		checker.setSelectedLanguage(dictionary);
            
	    checker.setInput (new StringCharSeq(str));
        
	    for (;;) {
		int err = checker.checkNext();
		if (err == 0)
		    break;
		// Positions are relative to the element text: with the element at 100 and a word at
		// position 7 of length 5, the underline spans 107 to 112.
		int wstart = start + checker.getPosition();
		int wend = wstart + checker.getWord().length();
		Object h = source_.getHighlighter().
		    addHighlight(wstart, wend, hiPainter);
		hilights.add(h);
	    }
	} finally {
	    // Restores the previous language even if checking throws, so the checker is left as it was
	    // found.
	    checker.setSelectedLanguage(oldLanguage);
	}
    }

    static class SpellHiliter
	extends DefaultHighlighter.DefaultHighlightPainter
    {
	SpellHiliter() {
	    super(Color.red);
	}
	/**
	 * Draws a 2-pixel bar along the bottom of the range's box instead of filling it, and returns
	 * that box as the area to repaint; a range that cannot be mapped paints nothing and returns
	 * null.
	 */
	public Shape paintLayer (Graphics g, int offs0, int offs1,
				 Shape bounds, JTextComponent c, View view) {
	    g.setColor(getColor());
	    Rectangle bounds1;
	    try {
		Shape shape = view.
		    modelToView(offs0, Position.Bias.Forward,
				offs1, Position.Bias.Backward,
				bounds);
		bounds1 = shape instanceof Rectangle ? (Rectangle) shape
		    :shape.getBounds();
	    } catch (BadLocationException e) {
		return null;
	    }
	    g.fillRect(bounds1.x, bounds1.y+bounds1.height-2,
		       bounds1.width, 2);
	    return bounds1;
	}
    }

    DefaultHighlighter.DefaultHighlightPainter hiPainter =
	new SpellHiliter();
}
