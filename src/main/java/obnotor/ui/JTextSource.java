package obnotor.ui;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * The text of a text component as the spell checker reads it: markup
 * (elements whose attributes hold "mark-up") is left out.
 */
public class JTextSource
{
    protected JTextComponent source_;
    /** True while this code itself changes the text. */
    protected boolean busy_ = false;

    public JTextSource(JTextComponent source)
    {
        source_ = source;
    }

    /**
     * Returns the character element at offset, or else the nearest one
     * forward (backward when forward is false), that is not markup; null
     * when there is none.
     */
    public Element checkableElement(int offset, boolean forward)
    {
        Document doc = source_.getDocument();
        // offset may equal the length; the last element holds that position.
        while ((offset >= 0) && (offset <= doc.getLength()))
        {
            Element elt = doc.getDefaultRootElement();
            while (!elt.isLeaf()) elt = elt.getElement(elt.getElementIndex(offset));
            if (elt.getAttributes().getAttribute("mark-up") == null) return elt;
            // Skips a markup element: forward to its end, which starts the next, or back to the
            // character before it; stops once offset leaves the document.
            offset = forward ? elt.getEndOffset() : elt.getStartOffset() - 1;
        }
        return null;
    }
}
