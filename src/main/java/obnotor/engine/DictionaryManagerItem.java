package obnotor.engine;

import java.util.Vector;

/**
 * Describes a language catalog entry.
 *
 * @see DictionaryManager
 */
public class DictionaryManagerItem {
    /** English or language name */
    public String english = "?";
    /** local (native) name */
    public String local = "?";
    /**
     * Null until a language file is read.
     */
    public String encoding;

    /** Returns number of installed dictionaries. */
    public int getDictionaryCount() { return dicts.size(); }

    /**
     * Returns name of this language's dictionary item.
     *
     * @param i index
     * @return name of dictionary or null if index is bad
     *
     * @see DictionaryManager#listLanguages
     */
    public String getDictionary(int i) {
        if ( i < 0 || i >= dicts.size() ) return null;
        String name = (String) dicts.get(i);
        // gets dict name from path/language/dict
        int sl = name.lastIndexOf('/');
        // A name with no slash is returned whole, since lastIndexOf gives -1.
        return name.substring(sl+1);
    }

    /**
     * Returns URL to this language's dictionary item.
     *
     * @param i index
     * @return urlspec or null if bad index
     *
     * @see DictionaryManager#listLanguages
     */
    public String getURL(int i) {
        if ( i < 0 || i >= dicts.size() ) return null;
        return (String) dicts.get(i);
    }

    /**
     * Returns index of given dictionary name (suffix or "default" if unspecified),
     * or -1 if not a valid one.
     */
    public int find(String name) {
        // Matches by final path segment, searching from the last entry, so a full location never
        // matches.
        for (int i = dicts.size(); --i >= 0;) {
            if (getDictionary(i).equals(name)) return i;
        }
        return -1;
    }

    //--- constructor
    DictionaryManagerItem(String name) { english = local = this.name = name; }
    //dictionary locations
    Vector dicts = new Vector(); //List<String>
    /** the two-letter web-standard abbreviation or English name */
    public String name;
}
