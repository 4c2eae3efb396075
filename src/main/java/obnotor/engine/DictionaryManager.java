package obnotor.engine;

import obnotor.util.CoreReader;
import obnotor.util.QuickSort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Access to, and descriptive catalog interface for, compiled and supporting dictionary data.
 */
public class DictionaryManager
{

    /**
     * Constructs new manager for dictionaries in standard 'dicts' directory.
     */
    public DictionaryManager() throws IOException { this(null); }

    /**
     * Constructs new manager with dictionaries accessible by given access path.
     * The path can be either a directory path or a resource path.
     *
     * @param dictPath relative or absolute path to some dictionaries.  -Use
     * {@link #setAccessPath} to set after using this constructor.
     */
    public DictionaryManager(String dictPath) throws IOException {
        // A leading slash makes this a class path resource path.
        if (dictPath == null) dictPath = "/dicts";
        setAccessPath(dictPath);
    }

    /**
     * Deprecated. Sets the dictionary location; multiple paths are not supported.
     */
    public synchronized void addAccessPaths(String dictPath) throws IOException {
        // A colon at index 1 is a drive letter, so only a later colon suggests a path list.
        if (dictPath.indexOf(':') > 1) System.err.println(
            "Deprecated method addAccessPaths does not really support multiple paths");
        setAccessPath(dictPath);
    }
    /**
     * Sets database location.  If the path is neither a directory nor a
     * resource, looks for a 'dicts' directory alongside the class path entries.
     *
     * @param dictPath the dictionary resource/directory to use
     *
     * @see DictionaryManager
     */
    public synchronized void setAccessPath(String dictPath)
        throws IOException
    {
        File f = new File(dictPath);
        boolean isDir = false;
        try
        {
            // isDirectory can throw a SecurityException, which counts as not a directory.
            isDir = f.isDirectory();
        } catch (Exception ex) {}
        boolean isResource = ( ! isDir ) && ( getClass().getResource(dictPath) != null );
        if ( isDir || isResource)
        {
            this.dictPath = dictPath;
        } else { //see if we find a real 'dicts' directory along java.class.path
            try {
                String classPath = System.getProperty("java.class.path");
                StringTokenizer ptok = new StringTokenizer(classPath, File.pathSeparator);
                // Takes the first class path entry with a 'dicts' directory beside it; a jar entry
                // is replaced by its folder. A bare jar name has no parent, so 'dicts' is then
                // looked up relative to the working directory.
                do
                {
                    // With no match, the earlier path and the cache are kept.
                    if (!ptok.hasMoreElements()) return;
                    String p = ptok.nextToken();
                    f = new File(p);
                    if (!f.isDirectory()) f = f.getParentFile();
                    f = new File(f, "dicts"); //alongside jar(s)
                } while (!f.isDirectory());
                this.dictPath = f.getCanonicalPath();
                // A new path invalidates the catalog and the cached dictionaries.
                unloadDictionaries();
            } catch (IOException ex) {
                //keep previous path
            }
            return;
        }
        unloadDictionaries();
    }

    /** Returns access location. */
    public String getAccessPath() { return dictPath; }

    /**
     * Returns the given language catalog information.
     *
     * @see #listLanguages
     */
    public synchronized DictionaryManagerItem getLanguageInfo(String langID) throws IOException
    {
        if (langItems_ == null) buildCatalog();
        for (int k = 0; k < langItems_.size(); k++)
        {
            DictionaryManagerItem lang = (DictionaryManagerItem) langItems_.get(k);
            if (lang.name.equals(langID)) return lang;
        }
        return null;
    }

    /**
     * Returns information on installed languages and dictionaries.
     *
     * @see DictionaryManagerItem
     */
    public synchronized DictionaryManagerItem[] listLanguages()
        throws IOException
    {
        if (langItems_ == null) buildCatalog();
        DictionaryManagerItem[] out = new DictionaryManagerItem[langItems_.size()];
        for (int k = 0; k < langItems_.size(); k++)
        {
            out[k] = (DictionaryManagerItem) langItems_.get(k);
            //put the defaults (if any) first
            QuickSort.sort(out[k].dicts, new QuickSort.Compare()
            {
                public int compare(Object o1, Object o2)
                {
                    String f1 = (String) o1, f2 = (String) o2;
                    String a = f1.substring(f1.lastIndexOf('/') + 1);
                    String b = f2.substring(f2.lastIndexOf('/') + 1);
                    if (a.equals(DictionaryManager.DEFAULT_DICT)) return -1;
                    if (b.equals(DictionaryManager.DEFAULT_DICT)) return +1;
                    return a.compareTo(b);
                }
            });
        }
        //sort languages by name
        QuickSort.sort(out, new QuickSort.Compare()
        {
            public int compare(Object o1, Object o2)
            {
                DictionaryManagerItem a = (DictionaryManagerItem) o1;
                DictionaryManagerItem b = (DictionaryManagerItem) o2;
                return a.name.compareTo(b.name);
            }
        });
        return out;
    }

    /** Discards any cached loaded dictionary/ies and the catalog.
     */
    public synchronized void unloadDictionaries() {
        loaded_ = new HashMap();
        langItems_ = null;
    }
    /**
     * Frees resources.
     */
    public synchronized void clear() {
        unloadDictionaries();
        dictPath = null;
    }
	
    //---internal
    protected String dictPath;
    protected HashMap loaded_ = new HashMap(); //location->Entry
    protected Vector langItems_ = null; //List<DictionaryManagerItem> once built
    //--- catalog functions
    private void buildCatalog() throws IOException
    {
        langItems_ = new Vector();
        /* Catalog contains lines of various forms:
        EN<TAB>somedict
        Could also include tab-delimited info:
        EN<TAB>somedict[<TAB>Francais][<TAB>Texte]
        */
        if (dictPath == null) return; //null = no dict access set
        URL dpu = getClass().getResource(dictPath);
        if (dpu != null)
        {
            // A file: resource is turned into a plain path and scanned as a directory below, and
            // dictPath keeps that path.
            if ( "file".equals(dpu.getProtocol())) {
                dictPath = new File(URI.create(dpu.toString())).getPath();
            }
            else
            {
                InputStream is = getClass().getResourceAsStream(dictPath);
                if (is != null) {
                    // Any other resource, such as one inside a jar, is read as a catalog text
                    // file.
                    readCatalog(is, null);
                    is.close();
                    return;
                }
            }
        }
        File f = new File(dictPath);
        if (f.isDirectory())
        {
            File[] files = f.listFiles();
            for (int k = 0; k < files.length; k++)
            {
                try {
                    // A subdirectory counts as a language only if it holds a 'language' file. All
                    // its files then go to catAdd, which skips the special ones.
                    if (files[k].isDirectory())
                    {
                        String lang = files[k].getName();
                        // Gives locations like "file:/x/dicts/EN/med".
                        String prefix = "file:" + f.getCanonicalPath();
                        File ld = new File(new File(dictPath, lang), LANGUAGE_FILE);
                        if (ld.isFile())
                        {
                            parseLang(lang, new FileInputStream(ld));
                            //scan for directory contents in the usual place
                            String[] dicts = files[k].list();
                            for (int d = 0; d < dicts.length; d++) {
                                catAdd(lang, dicts[d], prefix);
                            }
                        }
                    }
                    else {
                        if (files[k].getName().endsWith(DICT_ARCHIVE_EXT))
                            scanArchive(files[k]);
                    }
                } catch (IOException ex) {
                    // One bad entry is reported and skipped so the rest of the catalog still
                    // loads.
                    System.err.println("error reading " + files[k] + ": " + ex.getMessage());
                }
            }
            return;
        }
    }
    protected void scanArchive(File f) throws IOException
    {
        ZipFile zf = new ZipFile(f);
        Enumeration entries = zf.entries();
        ZipEntry ze;
        String ldsuf = "/" + LANGUAGE_FILE;
        // Together with catAdd this yields jar URLs like "jar:file:/x/a.dar!/EN/med".
        String prefix = "jar:file:" + f.getCanonicalPath() + "!";
        while (entries.hasMoreElements())
        {
            ze = (ZipEntry) entries.nextElement();
            String zn = ze.getName();
            if (zn.endsWith(ldsuf))
            {
                parseLang(zn.substring(0, zn.length() - ldsuf.length()),
                          zf.getInputStream(ze));
            }
            else if (zn.endsWith(COMPILED_DICT_EXT) || zn.startsWith("META-"))
            ; //ignore dictionary and manifest
            else {
                int sl = zn.indexOf('/');
                // Skips entries with no slash and directory entries ending in one.
                if ((sl >= 0) && (sl != zn.length() - 1))
                {
                    catAdd(zn.substring(0, sl), zn.substring(sl + 1), prefix);
                }
            }
        }
        zf.close();
    }
    protected void readCatalog(InputStream is, String prefix) throws IOException
    {
        //read missing Catalog info
        LineNumberReader r = new LineNumberReader(new InputStreamReader(is, "UTF8"));
        for (;;)
        {
            String line = r.readLine();
            if (line == null) break;
            // Tabs and colons both separate fields, so "EN/med:Medical" reads the same as the tab
            // form.
            StringTokenizer tok = new StringTokenizer(line, "\t:");
            String lang = null, dict = null;
            if (tok.hasMoreElements())
            {
                String key = tok.nextToken();
                if (key.charAt(0) == '#') continue; //ignore comments
                if ("language".equals(key))
                {
                    if (!tok.hasMoreElements()) continue;
                    DictionaryManagerItem info = findLanguage(tok.nextToken(), true);
                    if (tok.hasMoreElements()) info.english = tok.nextToken();
                    if (tok.hasMoreElements()) info.local = tok.nextToken();
                    continue;
                }
                // The second field is descriptive and is dropped.
                if (tok.hasMoreElements()) tok.nextToken();
                //ignore descriptive info to avoid conflicts/ambiguities
                int sl = key.lastIndexOf('/');
                // A key with no slash names a language's default dictionary.
                if (sl > 0) {
                    lang = key.substring(0, sl);
                    dict = key.substring(sl + 1);
                } else {
                    lang = key;
                    dict = DEFAULT_DICT;
                }
                catAdd(lang, dict, prefix);
            }
        }
    }

    protected void parseLang(String lang, InputStream is)
        throws IOException
    {
        DictionaryManagerItem info = findLanguage(lang, true);
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF8"));
        // The language file needs three lines: encoding, English name and native name. A missing
        // line makes readLine return null.
        info.encoding = br.readLine().trim();
        info.english = br.readLine().trim();
        info.local = br.readLine().trim();
        br.close();
    }
    //add default or multi-dictionaries catalog info
    protected void catAdd(String lang, String dict, String prefix)
    {
        if ( ( LANGUAGE_FILE.equals(dict) ) ||
             ( dict.endsWith(COMPILED_DICT_EXT) ) ) return; //skip special files
        if (dict.startsWith("Copyright")) return;
        DictionaryManagerItem l = findLanguage(lang, true);
        int di = l.find(dict);
        if (prefix == null) prefix = ""; //direct access
        // A null prefix gives "/EN/med", which actualURL loads from the class path.
        dict = prefix + "/" + lang + "/" + dict;
        // Dictionaries are keyed by final name, so a later source replaces an earlier one's
        // location.
        if (di < 0) {
            l.dicts.add(dict);
        } else {
            l.dicts.set(di, dict);
        }
    }
    //--- catalog manager functions
    private DictionaryManagerItem findLanguage(String lang, boolean createNew)
    {
        // Searches from the end; with createNew an unknown language is appended.
        for (int k = langItems_.size(); --k >= 0; )
        {
            if (lang.equals(((DictionaryManagerItem) langItems_.get(k)).name))
            {
                return (DictionaryManagerItem) langItems_.get(k);
            }
        }
        if (createNew) {
            DictionaryManagerItem out = new DictionaryManagerItem(lang);
            langItems_.add(out);
            return out;
        }
        return null;
    }
    /**
     * Load the named dictionary.
     *
     * <B>Warning</B>: This method
     * may use significant amounts of memory and time to load the object!
     * Compiled dictionary data is cached while in use.
     * (Use {@link #unloadDictionaries} first to unload if recompiled.)
     *
     * @param lex dictionary passed on when loading text dictionaries
     *
     * @return loaded dictionary, or throw an exception
     */
    public synchronized TLex load(String name, TLex lex) throws IOException, SpellException
    {
        if (langItems_ == null) buildCatalog();
        String lang, dict;
        // Splits at the last slash: "EN/med" gives language EN and dictionary med, while a bare
        // "EN" asks for the default.
        int sli = name.lastIndexOf('/');
        if (sli >= 0)
        {
            lang = name.substring(0, sli);
            dict = name.substring(sli + 1);
        } else {
            lang = name;
            dict = DEFAULT_DICT; //catalog picks up the first found
        }
        DictionaryManagerItem l;
        l = findLanguage(lang, false);
        if (l == null) throw new SpellException("unreachable language: " + name);
        // A dictionary not in the catalog gives index -1 and a null location, and the name itself
        // is then used as the location.
        String loc = l.getURL(l.find(dict));
        if (loc != null) name = loc;
        return load(actualURL(name), lex);
    }

    private URL actualURL(String locationSpec) throws IOException {
        //Either from class path or IO location
        if (( locationSpec.length() > 0 ) &&
            ( locationSpec.charAt(0) == '/' ))
        {
            // A leading slash means a class path resource, and getResource gives null if none is
            // found. Other specs must be full URLs.
            return getClass().getResource(locationSpec);
        } else {
            return new URL(locationSpec);
        }        
    }

    /**
     * Loads a dictionary at a local path or anywhere on the 'net.
     * Can load compiled (.cdi), multi-dictionary (starts with
     * "@multilink:" on first line), and text dictionaries.
     *
     * @param url resource name or full path

     * @return loaded dictionary, or throw an exception
     */
    public synchronized TLex load(URL url, TLex lex) throws IOException, SpellException
    {
        String locSpec = url.toString();
        if (locSpec.endsWith(COMPILED_DICT_EXT))
        {
            CompiledTLex clex = new CompiledTLex(locSpec);
            reloadCompiledDictionary(clex);
            return clex; //loaded
        } else {
            InputStream is = url.openStream();
            if (is == null) throw new IOException("empty dictionary");
            //check for multi-dictionary magic
            byte ma = (byte) is.read();
            byte mb = (byte) is.read();
            byte mc = (byte) is.read();
            if ((ma == MULTILINK_MAGIC[0]) &&
                (mb == MULTILINK_MAGIC[1]) &&
                (mc == MULTILINK_MAGIC[2]) )
            {
                CompositeTLex dict = new CompositeTLex(locSpec);
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                // Discards the rest of the id line after the three bytes already read.
                r.readLine(); //id line
                String line;
                while ((line = r.readLine()) != null)
                {
                    line = line.trim();
                    if (line.length() == 0) continue;
                    if (line.charAt(0) == '#')
                    { //embedded comment
                        if (line.startsWith("##Copyright: "))
                            dict.setCopyright(line.substring(13));
                        continue;
                    }
                    // Member lines may be relative. Each resolves against this file's URL and
                    // loads recursively, so a member can be compiled, text or composite.
                    dict.addMember(load(new URL(url, line), lex));
                }
                is.close();
                return dict;
            } else { //plain text dictionary
                is.close();
                is = url.openStream(); //read again from the first byte
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                EditableTLex tlex = new EditableTLex(locSpec, lex);
                tlex.load(r, true);
                is.close();
                return tlex;
            }
        }
    }
    protected boolean checkMagic(byte[] known, byte[] read)
    {
        for (int k = 0; k < known.length; k++)
        {
            if (read[k] != known[k]) return false;
        }
        return true;
    }
    
    protected synchronized void reloadCompiledDictionary(CompiledTLex dict)
        throws IOException, SpellException
    {
        String loc = dict.getLocation();
        //provide for retrieving dictionary data only once (ref count)
        Entry e = (Entry) loaded_.get(loc);
        if (e == null) {
            loaded_.put(loc, e = new Entry());
        }
        e.refs ++;
        byte[] data = e.data;
        // After release the soft reference may still hold the bytes, saving a reread until the
        // collector clears it.
        if (data == null) {
            data = (e.softref == null) ? null : (byte[]) e.softref.get();
        }
        if (data == null) {
            URL url = actualURL(loc);
            Vector qb = new Vector();
            int total = 0, qbtotal = 0;
            InputStream is = url.openStream(); //local or cross 'net
            for (;;)
            {
                byte[] buf = new byte[65536]; //64 kbytes
                int red = 0;
                // Fills the 64 KB chunk until it is full or the stream ends; only the last chunk
                // can be partly filled.
                for (int n = is.read(buf, red, buf.length); n > 0;
                    n = is.read(buf, red, buf.length - red))
                {
                    red += n;
                    if (red >= buf.length) break;
                }
                // A chunk that got no bytes marks the end of the stream and is not kept.
                if (red <= 0) break;
                total += red;
                qb.add(buf);
            }
            data = new byte[total];
            //join the buffered chunks; the last one may be partly filled
            for (int qbnum = 0; qbnum < qb.size(); qbnum ++)
            {
                byte[] qbb = (byte[]) qb.get(qbnum);
                // Copies at most the bytes still owed: 150000 bytes fill two 65536-byte chunks and
                // 18928 bytes of the third.
                System.arraycopy(qbb, 0, data, qbtotal, Math.min(total, qbb.length));
                total -= qbb.length;
                qbtotal += qbb.length;
            }
            is.close();
        }
        e.softref = new SoftReference(data); //softref cache
        e.data = data; //until unused
        dict.setReader(new CoreReader(e.data));
    }
    synchronized boolean releaseCompiledDictionary(String loc)
    {
        Entry e = (Entry) loaded_.get(loc);
        // False for an unknown location or one already released to zero.
        if ((e == null) || (e.refs == 0)) return false;
        // Only the strong reference is dropped; the soft one stays so a reload can reuse the
        // bytes.
        if (--e.refs == 0) e.data = null; //release for gc; softref may persist
        return true;
    }
    private static class Entry
    {
        int refs;
        byte[] data;
        SoftReference softref;
    }
    static String defaultDict(String lang)
    {
        // Accepts "EN" or "EN/" and gives "EN/default" either way; lang must not be empty.
        if (lang.charAt(lang.length() - 1) == '/') return lang + DEFAULT_DICT;
        return lang + "/" + DEFAULT_DICT;
    }
    static String dictLanguage(String name)
    {
        // Uses the first slash, while load(String) splits at the last.
        int sl = name.indexOf('/');
        if (sl < 0) return name;
        return name.substring(0, sl);
    }
    static final String DEFAULT_DICT = "default";
    static final String LANGUAGE_FILE = "language";
    static final String DICT_ARCHIVE_EXT = ".dar";
    static final String COMPILED_DICT_EXT = ".cdi";
    //--- multi-dictionary form
    static final byte[] MULTILINK_MAGIC = {
        '@', 'm', 'u', 'l', 't', 'i', 'l', 'i', 'n', 'k', ':'
    };
}
