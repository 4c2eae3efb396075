package obnotor.engine;

import java.util.Vector;

/**
 * Collects the words an approximate search finds with their cost, and
 * keeps the best few, cheapest first, without repeats.
 */
class SuggestionBox
{
    int max_;
    Vector words_ = new Vector(); //List<String>
    Vector costs_ = new Vector(); //List<Integer>

    SuggestionBox(int max) { max_ = max; }

    void add(String word, int cost)
    {
        // A repeat keeps its cheaper cost; a cheaper repeat is moved to its new place.
        int at = words_.indexOf(word);
        if (at >= 0)
        {
            if (getCost(at) <= cost) return;
            words_.remove(at);
            costs_.remove(at);
        }
        //after those of the same cost: the first found stays first
        int i = words_.size();
        while ((i > 0) && (getCost(i - 1) > cost)) i--;
        // At or past max_ the word would fall off the end anyway.
        if (i >= max_) return;
        words_.add(i, word);
        costs_.add(i, Integer.valueOf(cost));
        // An insert into a full box leaves max_ + 1 entries; the dearest, last one goes.
        if (words_.size() > max_)
        {
            words_.setSize(max_);
            costs_.setSize(max_);
        }
    }

    int getCost(int i) { return ((Integer) costs_.get(i)).intValue(); }

    String[] getWords() { return (String[]) words_.toArray(new String[words_.size()]); }
}
