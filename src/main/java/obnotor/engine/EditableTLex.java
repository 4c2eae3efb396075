package obnotor.engine;

import obnotor.util.StringCharSeq;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

/**
 * A lexicon trie held in memory, built from a plain text dictionary.
 */
public class EditableTLex extends TLex
{
    /**
     * @param lex lexicon whose rules to share, or null
     */
    public EditableTLex(String location, TLex lex)
    {
        super(location);
        if (lex != null) shareRules(lex);
        // The Vector index is the node number, so slot 0 is filled first to keep the root and
        // every real node above 0; step and getFlags treat 0 as a leaf and anything below 1 as no
        // node.
        nodes_.add(null); //node 0 is the leaf of the protocol, never used here
        // The root is always node 1.
        rootNode_ = newNode();
    }

    /**
     * Reads one word a line; its capitals give its type, and a trailing
     * '-' makes it a prefix.  Blank lines are skipped, and so are lines
     * starting with '#' when comments is true.
     */
    public void load(BufferedReader in, boolean comments) throws IOException
    {
        String line;
        while ((line = in.readLine()) != null)
        {
            line = line.trim();
            if (line.length() == 0) continue;
            if (comments && (line.charAt(0) == '#')) continue;
            boolean prefix = (line.length() > 1) && line.endsWith("-");
            if (prefix) line = line.substring(0, line.length() - 1);
            add(line, prefix);
        }
    }

    /** Adds a word; one already there keeps the fewer capitals, and is a prefix only if both are. */
    void add(String word, boolean prefix)
    {
        int node = rootNode_;
        for (int i = 0; i < word.length(); i++)
        {
            // Characters fold by the shared rules, so a word is stored under the same bytes that
            // check and suggest later look up.
            byte ch = rules_.fold(word.charAt(i));
            int kid = step(node, ch);
            // A new child goes at the end of both arrays, which grow together so chars_[i] stays
            // the byte of kids_[i].
            if (kid < 0)
            {
                kid = newNode();
                Node n = (Node) nodes_.get(node);
                int k = n.chars_.length;
                byte[] chars = new byte[k + 1];
                int[] kids = new int[k + 1];
                System.arraycopy(n.chars_, 0, chars, 0, k);
                System.arraycopy(n.kids_, 0, kids, 0, k);
                chars[k] = ch;
                kids[k] = kid;
                n.chars_ = chars;
                n.kids_ = kids;
            }
            node = kid;
        }
        Node last = (Node) nodes_.get(node);
        int type = TLexRules.capType(new StringCharSeq(word), 0, word.length());
        int flags = WORD | (prefix ? PREFIX : 0);
        // A word added twice keeps the smaller capital type: "Paris" then "paris" gives min(1, 0)
        // = 0, so both spellings pass.
        if (actualWord(last.flags_))
        {
            type = Math.min(type, getWordType(last.flags_));
            // Only the low flag bits meet here, so PREFIX survives only when both additions had
            // it.
            flags &= last.flags_;
        }
        last.flags_ = flags | (type << TYPE_SHIFT);
    }

    /** TLex interface. */
    int step(int node, byte ch)
    {
        // Counts every lookup; each one scans the children in order.
        stepCnt_ ++;
        Node n = (Node) nodes_.get(node);
        for (int i = 0; i < n.chars_.length; i++)
        {
            if (n.chars_[i] == ch) return n.kids_[i];
        }
        return -1;
    }
    /** TLex interface. */
    int getFlags(int node)
    {
        // Node 0 and -1 never hold a word in this trie.
        return (node > 0) ? ((Node) nodes_.get(node)).flags_ : -1;
    }
    /** TLex interface. */
    TLex.KEnum newKEnum(int node)
    {
        final Node n = (Node) nodes_.get(node);
        return new TLex.KEnum()
        {
            int i_ = -1;
            // The index starts before the first child, so next() must come before the getters.
            public boolean next() { return ++i_ < n.chars_.length; }
            public int getCurrentNode() { return n.kids_[i_]; }
            public byte getCurrentChar() { return n.chars_[i_]; }
        };
    }

    //----- Internal -----
    Vector nodes_ = new Vector(); //List<Node>, by node number

    int newNode()
    {
        nodes_.add(new Node());
        return nodes_.size() - 1;
    }

    static class Node
    {
        byte[] chars_ = new byte[0];
        int[] kids_ = new int[0];
        /**
         * -1 means no word ends here.
         */
        int flags_ = -1;
    }
}
