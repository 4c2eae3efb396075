package obnotor.ui;

import obnotor.engine.DictionaryManager;
import obnotor.engine.SpellException;
import obnotor.engine.TLex;
import obnotor.util.CharSequence;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Finds the misspelled words of a text in the selected language.  Words
 * are runs of letters with inner apostrophes or hyphens.
 */
public class SpellControl
{
    /** Preferences key of the selected language. */
    static final String LANGUAGE_KEY = "spell.language";

    public SpellControl(DictionaryManager manager)
    {
        manager_ = manager;
    }

    public void setSelectedLanguage(String language) { language_ = language; }

    public String getSelectedLanguage() { return language_; }

    /** Returns the selected language's lexicon, loaded on first use and kept. */
    public TLex getCharChecker() throws IOException, SpellException
    {
        // Without a language this throws rather than answer null.
        if (language_ == null) throw new SpellException("no language selected");
        TLex lex = (TLex) lexicons_.get(language_);
        if (lex == null)
        {
            // Each lexicon is loaded once per language and kept, so switching back does not
            // reload.
            lex = manager_.load(language_, null);
            lexicons_.put(language_, lex);
        }
        return lex;
    }

    /** Sets the text to check, from its start. */
    public void setInput(CharSequence input)
    {
        input_ = input;
        // New input always restarts at its first character.
        next_ = 0;
    }

    /**
     * Moves to the next misspelled word of the input.
     * @return non-zero, or 0 at the end
     */
    public int checkNext() throws IOException, SpellException
    {
        // Fetched on every call, so a language change applies from the next word.
        TLex lex = getCharChecker();
        int len = input_.length();
        while (next_ < len)
        {
            if (!Character.isLetter(input_.charAt(next_)))
            {
                next_ ++;
                continue;
            }
            int start = next_;
            // A joiner counts only when a letter follows, so "don't" and "well-known" are one word
            // and a trailing apostrophe or hyphen is left out.
            while ((next_ < len) && (Character.isLetter(input_.charAt(next_))
                   || (isJoiner(input_.charAt(next_)) && (next_ + 1 < len)
                       && Character.isLetter(input_.charAt(next_ + 1)))))
                next_ ++;
            // next_ is already past the word, so the next call resumes after it.
            if (!lex.check(input_, start, next_ - start))
            {
                position_ = start;
                StringBuffer word = new StringBuffer();
                for (int i = start; i < next_; i++) word.append(input_.charAt(i));
                word_ = word.toString();
                return 1;
            }
        }
        return 0;
    }

    /** Where the misspelled word starts in the input. */
    public int getPosition() { return position_; }

    /** The misspelled word. */
    public String getWord() { return word_; }

    public void loadOptions(Properties prop)
    {
        String language = prop.getProperty(LANGUAGE_KEY);
        if (language != null) setSelectedLanguage(language);
    }

    public void saveOptions(Properties prop)
    {
        if (language_ != null) prop.put(LANGUAGE_KEY, language_);
    }

    //----- Internal -----
    DictionaryManager manager_;
    String language_;
    HashMap lexicons_ = new HashMap(); //language->TLex
    CharSequence input_;
    int next_;
    int position_;
    String word_;

    static boolean isJoiner(char c)
    {
        // Both apostrophes join; the lexicon folds the typographic one to the plain one.
        return (c == '\'') || (c == '\u2019') || (c == '-');
    }
}
