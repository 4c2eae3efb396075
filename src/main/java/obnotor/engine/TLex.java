package obnotor.engine;

import obnotor.util.CharSequence;
import obnotor.util.DataReader;

import java.io.IOException;

/**
 * A lexicon trie.  Nodes are ints: step answers -1 for no such child,
 * 0 for a leaf (whose flags getFlags(0) then answers), else the child
 * node; getFlags answers -1 where no word ends.
 *
 * @see DictionaryManager#load
 */
public abstract class TLex
{
    /** Flag bits: a word ends at the node; it is a prefix ("un-"); its word type above them. */
    static final int WORD = 1, PREFIX = 2, TYPE_SHIFT = 2;
    /**
     * At most this many suggestions are kept.
     */
    static final int MAX_SUGGESTIONS = 10;
    /**
     * Suggestions are at most two edits away; an adjacent transposition counts as one.
     */
    static final int MAX_COST = 2;

    TLex(String location) { location_ = location; }

    public String getLocation() { return location_; }

    void setCopyright(String copyright) { copyright_ = copyright; }

    /** Takes the rules of the given lexicon. */
    void shareRules(TLex lex) { rules_ = lex.rules_; }

    /** Reads what TLex keeps at the start of a compiled lexicon: its copyright. */
    void load(DataReader reader) throws IOException, SpellException
    {
        copyright_ = reader.getString();
    }

    /**
     * Whether the word at start, len in text is spelled right: a word of
     * the lexicon with the capitals it needs, or a hyphenated, compound or
     * prefixed word.  A prefix alone is not a word.
     */
    public boolean check(CharSequence text, int start, int len) throws SpellException
    {
        if (validWord(simpleSearch(text, start, len), TLexRules.capType(text, start, len)))
            return true;
        // A word that fails as typed is tried as hyphenated, compound or prefixed.
        return compoundSearch(text, start, len, true, true);
    }

    /** Returns the suggestions for the word at start, len in text, best first. */
    public String[] suggest(CharSequence text, int start, int len) throws SpellException
    {
        SuggestionBox box = new SuggestionBox(MAX_SUGGESTIONS);
        approximateSearch(text, start, len, box, MAX_COST);
        return box.getWords();
    }

    /** TLex interface: shortest member of a compound; 0 when there are none. */
    int getCompoundMin() { return 0; }
    /** TLex interface: the child of node by ch. */
    int step(int node, byte ch) { return -1; }
    /** TLex interface: the flags of the word ending at node, or -1. */
    int getFlags(int node) { return -1; }
    /** TLex interface: the children of node. */
    KEnum newKEnum(int node) { return null; }

    /** TLex interface: the flags of the word, or -1. */
    int simpleSearch(CharSequence accent, int start, int len)
        throws SpellException
    {
        int node = rootNode_;
        for (int i = 0; i < len; i++)
        {
            // A leaf or missing node has no children, so further characters cannot match.
            if (node <= 0) return -1;
            node = step(node, rules_.fold(accent.charAt(start + i)));
        }
        // getFlags(0) answers for a leaf reached on the last character.
        return getFlags(node);
    }

    /** TLex interface: puts the words within maxCost edits of the given one into box. */
    void approximateSearch(CharSequence cacc, int start, int len, SuggestionBox box, int maxCost)
        throws SpellException
    {
        // rootNode_ is -1 until a lexicon has a root; then nothing is suggested.
        if (rootNode_ <= 0) return;
        byte[] target = new byte[len];
        int[] row = new int[len + 1];
        for (int i = 0; i < len; i++) target[i] = rules_.fold(cacc.charAt(start + i));
        // Against an empty path, reaching target position i costs i deletions: len 3 gives 0, 1,
        // 2, 3.
        for (int i = 0; i <= len; i++) row[i] = i;
        approximate(rootNode_, target, null, row, (byte) 0, new StringBuffer(),
                    TLexRules.capType(cacc, start, len), box, maxCost);
    }

    /**
     * Follows the children of node with a row of edit distances to target
     * a character; an adjacent transposition costs one edit.
     */
    private void approximate(int node, byte[] target, int[] before, int[] prev, byte prevCh,
                             StringBuffer path, int capType, SuggestionBox box, int maxCost)
    {
        int n = target.length;
        KEnum kids = newKEnum(node);
        while (kids.next())
        {
            byte ch = kids.getCurrentChar();
            int kid = kids.getCurrentNode();
            int flags = getFlags(kid);
            int[] row = new int[n + 1];
            // The path is one character longer against an empty target: one more insertion.
            row[0] = prev[0] + 1;
            int least = row[0];
            for (int j = 1; j <= n; j++)
            {
                // Match or substitution from the diagonal, then deletion or insertion.
                int cost = prev[j - 1] + (target[j - 1] == ch ? 0 : 1);
                cost = Math.min(cost, Math.min(prev[j], row[j - 1]) + 1);
                // The last two path characters are target's two swapped, as "teh" against "the";
                // before is the row two characters back.
                if ((before != null) && (j > 1) && (target[j - 1] == prevCh) && (target[j - 2] == ch))
                    cost = Math.min(cost, before[j - 2] + 1);
                row[j] = cost;
                least = Math.min(least, cost);
            }
            path.append(rules_.unfold(ch));
            // Type 3 lets a word of any capitals through; withCaps then writes it with the larger
            // of its own capitals and those typed.
            if ((row[n] <= maxCost) && validWord(flags, 3))
                box.add(TLexRules.withCaps(path.toString(), Math.max(getWordType(flags), capType)), row[n]);
            // Descends only into real nodes, and only while some cell of the row is within
            // maxCost.
            if ((kid > 0) && (least <= maxCost))
                approximate(kid, target, prev, row, ch, path, capType, box, maxCost);
            // Restores the path for the next sibling.
            path.setLength(path.length() - 1);
        }
    }

    /** TLex interface: hyphenated, compound and prefixed words, by CompositeTLex's rules. */
    boolean compoundSearch(CharSequence accent, int start, int len, boolean allowHyph, boolean allowPre)
        throws SpellException
    {
        // A one-member composite applies the compound rules to a lone lexicon; it is built anew on
        // every call.
        CompositeTLex single = new CompositeTLex(location_);
        single.addMember(this);
        return single.compoundSearch(accent, start, len, allowHyph, allowPre);
    }

    /** Whether a word or prefix ends here. */
    static boolean actualWord(int flags) { return (flags >= 0) && ((flags & WORD) != 0); }
    /** The capitals the word needs, as TLexRules.capType gives them. */
    static int getWordType(int flags) { return (flags >> TYPE_SHIFT) & 3; }
    /** Whether a word (not a prefix) ends here that text of the given capitals may spell. */
    static boolean validWord(int flags, int capType)
    {
        // A word stored as "Paris" (type 1) passes typed "Paris" (1) or "PARIS" (2), but not
        // "paris" (0).
        return actualWord(flags) && !isaPrefix(flags) && (getWordType(flags) <= capType);
    }
    static boolean isaPrefix(int flags) { return (flags >= 0) && ((flags & PREFIX) != 0); }

    /** Walks the children of a node. */
    interface KEnum
    {
        boolean next();
        int getCurrentNode();
        byte getCurrentChar();
    }

    /**
     * -1 until a subclass makes a root.
     */
    int rootNode_ = -1;
    int stepCnt_ = 0;
    TLexRules rules_ = new TLexRules();
    String location_;
    String copyright_;
}
