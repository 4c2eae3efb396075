/*
 * Presents several lexicons as one. Each added member takes this composite's rules and is appended
 * in order. Exact lookup keeps the best word type across members, approximate lookup feeds every
 * member into one SuggestionBox, and compound checks split the word and look up each part through
 * the composite's own simpleSearch. The compound minimum comes from the first member only.
 */
package obnotor.engine;

import obnotor.util.CharSequence;

import java.util.Vector;

public class CompositeTLex extends TLex
{
    CompositeTLex(String location) {
        super(location);
    }

    void addMember(TLex lexicon)
    {
        shareRules(lexicon);
        members_.add(lexicon);
    }
    TLex getMember(int i) {
        // An empty composite gives null for any index; otherwise an out-of-range index throws from
        // the Vector.
        return members_.size() == 0 ? null : (TLex) members_.get(i);
    }
    /** TLex interface. */
    int getCompoundMin() {
        return members_.size() == 0 ? 0 : getMember(0).getCompoundMin();
    }
    /** TLex interface. */
    int simpleSearch(CharSequence accent, int start, int len)
        throws SpellException
    {
        // Only results with type below 4 are taken and a lower type wins; ties keep the earlier
        // member. With types 2 then 0, the second replaces the first and the loop stops.
        int bestType = 4;
        int tlexWord = -1;
        for (int i = 0; i < members_.size(); i++)
        {
            int searchRet = getMember(i).simpleSearch(accent, start, len);
            if (TLex.actualWord(searchRet) && (TLex.getWordType(searchRet) < bestType)) {
                bestType = TLex.getWordType(searchRet);
                tlexWord = searchRet;
            }
            if (bestType == 0) break; //exact done
        }
        return tlexWord;
    }
    /** TLex interface. */
    void approximateSearch(CharSequence cacc, int start, int len, SuggestionBox box, int maxCost)
        throws SpellException
    {
        for (int i = 0; i < members_.size(); i++) {
            getMember(i).approximateSearch(cacc, start, len, box, maxCost);
        }
    }
    /** TLex interface. */
    boolean compoundSearch(CharSequence accent, int start, int len, boolean allowHyph, boolean allowPre)
        throws SpellException
    {
        int wtyp = TLexRules.capType(accent, start, len);
        if (allowHyph)
        {
            //hyphenated compounds within this letter-case type of word
            for (int i = 1; i < len - 1; i++) if (accent.charAt(start + i) == '-')
            {
                int wr1 = simpleSearch(accent, start, i);
                if ((!TLex.actualWord(wr1)) || (TLex.getWordType(wr1) > wtyp)) continue;
                int wr2 = simpleSearch(accent, start + i + 1, len - (i + 1));
                if ((!TLex.actualWord(wr2)) || (TLex.getWordType(wr2) > TLexRules.capType(accent, start + i + 1, len - (i + 1))))
                    continue;
                return true;
            }
            //compounds, if suppported, precisely within supported [compoundMin_..]
            int compoundMin = getCompoundMin();
            // Closed compounds are tried only when allowHyph is set and compoundMin is positive;
            // each part has at least compoundMin characters, so len 10 with compoundMin 3 tries
            // splits 3 to 7.
            if (compoundMin > 0)
                for (int i = compoundMin; i <= len - compoundMin; i++)
            {
                int em1 = simpleSearch(accent, start, i);
                if (TLex.actualWord(em1)) if (TLex.getWordType(em1) <= wtyp)
                {
                    int em2 = simpleSearch(accent, start + i, len - i);
                    if (TLex.validWord(em2, 1)) return true;
                }
            }
        }
        if (allowPre)
        {
            //prefix compounds
            //remainder must represent word (by all necessary raw rules), prefix must POS
            for (int i = 2; i < len - 2; i++)
            {
                int em1 = simpleSearch(accent, start, i);
                if (!TLex.actualWord(em1)) continue;
                if (!TLex.isaPrefix(em1)) continue;
                int em2 = simpleSearch(accent, start + i, len - i);
                if (!TLex.validWord(em2, 1)) continue;
                return true;
            }
        }
        return false;
    }

    //-----Internal-----
    Vector members_ = new Vector();
}
