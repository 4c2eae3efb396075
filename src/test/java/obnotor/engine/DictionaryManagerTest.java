/*
 * Tests a dictionary manager that finds languages in plain folders, in .dar zip archives and in
 * its own class resources, loads text and compiled dictionaries into lexicons, and checks words
 * and suggestions against them. The ok helper checks a whole word, and write creates nested files
 * under the temporary folder. The writeCompiled, writeNode and writeInt helpers build a compiled
 * dictionary from a trie of TreeMaps, so the multilink test has a compiled member to combine with
 * a text one. Nodes are written children first, so a parent can refer back to offsets that are
 * already known; the header offset is patched in at the end.
 */
package obnotor.engine;

import static org.junit.Assert.*;

import obnotor.util.StringCharSeq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DictionaryManagerTest {
    /**
     * Each test gets a fresh root folder, which is removed afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Checks the full word, from offset 0 to its length, so a match on only part of the text does
     * not count.
     */
    static boolean ok(TLex lex, String word) throws SpellException {
        return lex.check(new StringCharSeq(word), 0, word.length());
    }

    File write(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        // Creating the parent folders lets callers pass names such as sv/zz or dicts/xx/default.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test public void catalogListsFoldersArchivesAndResource() throws Exception {
        File root = tmp.getRoot();
        // A language file holds the charset, the English name and the local name, one per line, as
        // the getLanguageInfo asserts below show; the other files in the folder are its
        // dictionaries.
        write(root, "sv/language", "UTF-8\nSwedish\nSvenska\n");
        write(root, "sv/zz", "hej\n");
        write(root, "sv/default", "och\n");
        // The archive uses the same folder layout as the disk, so fr is listed alongside sv, and
        // its dictionary loads from inside the zip.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "more.dar")));
        zip.putNextEntry(new ZipEntry("fr/language"));
        zip.write("UTF-8\nFrench\nFrançais\n".getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("fr/default"));
        zip.write("bonjour\n".getBytes(StandardCharsets.UTF_8));
        zip.close();

        DictionaryManager dm = new DictionaryManager(root.getPath());
        DictionaryManagerItem[] langs = dm.listLanguages();
        // The asserts expect languages and each language's dictionaries in name order: fr before
        // sv, and default before zz.
        assertEquals(2, langs.length);
        assertEquals("fr", langs[0].name);
        assertEquals("sv", langs[1].name);
        assertEquals("default", langs[1].getDictionary(0));
        assertEquals("zz", langs[1].getDictionary(1));
        assertEquals("Français", dm.getLanguageInfo("fr").local);
        assertEquals("Swedish", dm.getLanguageInfo("sv").english);
        assertNull(dm.getLanguageInfo("de"));
        assertTrue(ok(dm.load("fr", null), "bonjour"));

        // The no-argument manager reads from the class's own resources, and an English language
        // with a default dictionary is expected there.
        DictionaryManagerItem en = new DictionaryManager().getLanguageInfo("en");
        assertEquals("English", en.english);
        assertEquals("default", en.getDictionary(0));

        // a resource folder whose path has a space in it
        File spaced = new File(root, "a b");
        write(spaced, "dicts/xx/language", "UTF-8\nTest\nTest\n");
        write(spaced, "dicts/xx/default", "apple\n");
        // The loader has a null parent, so the manager class is loaded again and asks the folder
        // whose path contains a space first; the assert expects exactly its one language.
        URLClassLoader loader = new URLClassLoader(new URL[] { spaced.toURI().toURL(),
            DictionaryManager.class.getProtectionDomain().getCodeSource().getLocation() }, null);
        Object dm2 = loader.loadClass(DictionaryManager.class.getName()).getConstructor().newInstance();
        assertEquals(1, ((Object[]) dm2.getClass().getMethod("listLanguages").invoke(dm2)).length);
    }

    @Test public void englishFollowsTheCapitalsRule() throws Exception {
        TLex en = new DictionaryManager().load("en", null);
        // Lower-case words pass in lower, capitalised or all-capital form, and proper names pass
        // capitalised or in all capitals.
        for (String w : new String[] { "you", "the", "The", "THE", "Paris", "PARIS",
                                       "well-known", "unsaved", "don't" })
            assertTrue(w, ok(en, w));
        // A proper name in lower case fails, like "paris"; a misspelling fails, like "Teh", as
        // does a bare prefix like "un".
        for (String w : new String[] { "paris", "speling", "un", "Teh" })
            assertFalse(w, ok(en, w));
    }

    @Test public void multilinkJoinsTextAndCompiledMembers() throws Exception {
        File dir = new File(tmp.getRoot(), "xx");
        write(dir, "language", "UTF-8\nTest\nTest\n");
        // Lines starting with # and blank lines are not words, so "pear" is rejected; "re-" is a
        // prefix, so "rekiwi" passes while "re" alone fails.
        write(dir, "words", "apple\n# pear\n\nRome\nNATO\nre-\n");
        writeCompiled(new File(dir, "fruit.cdi"), new String[] { "kiwi", "Mango", "fig" });
        // A default file that starts with @multilink: names its member dictionaries, one per line,
        // and they load as one CompositeTLex.
        write(dir, "default", "@multilink:\nwords\nfruit.cdi\n");
        DictionaryManager dm = new DictionaryManager(tmp.getRoot().getPath());
        TLex lex = dm.load("xx", null);
        assertTrue(lex instanceof CompositeTLex);
        // "fig-apple" joins words from two different members, and "Kiwi" passes because kiwi is
        // stored in lower case.
        for (String w : new String[] { "apple", "Rome", "NATO", "kiwi", "Kiwi", "Mango",
                                       "fig-apple", "rekiwi" })
            assertTrue(w, ok(lex, w));
        for (String w : new String[] { "pear", "rome", "Nato", "mango", "kiw", "kiwis", "re" })
            assertFalse(w, ok(lex, w));
        assertEquals("kiwi", lex.suggest(new StringCharSeq("kiwk"), 0, 4)[0]);

        // Loading by the URL of a .cdi file returns the compiled lexicon itself, not a composite.
        TLex cdi = dm.load(new File(dir, "fruit.cdi").toURI().toURL(), null);
        assertTrue(cdi instanceof CompiledTLex);
        assertTrue(ok(cdi, "fig"));
        assertFalse(ok(cdi, "figs"));
        // The suggestion keeps the capital stored in the word's flags.
        assertEquals("Mango", cdi.suggest(new StringCharSeq("mngo"), 0, 4)[0]);

        // A language the manager cannot find ends in a SpellException.
        try {
            dm.load("yy", null);
            fail("unknown language loaded");
        } catch (SpellException expected) {
        }
    }

    @Test public void suggestionsComeBestFirst() throws Exception {
        TLex en = new DictionaryManager().load("en", null);
        // Suggestions are checked for best-first order, for duplicates, and for case fitted to the
        // input: "Teh" gives "The" and "WRONGG" gives "WRONG".
        String[] s = en.suggest(new StringCharSeq("speling"), 0, 7);
        assertEquals("spelling", s[0]);
        assertEquals(s.length, Arrays.asList(s).stream().distinct().count());
        assertEquals("The", en.suggest(new StringCharSeq("Teh"), 0, 3)[0]);
        assertEquals("WRONG", en.suggest(new StringCharSeq("WRONGG"), 0, 6)[0]);
    }

    /** Writes a compiled dictionary: magic, version 1.3, header pointer, compoundMin, nodes, lexicon, header. */
    static void writeCompiled(File f, String[] words) throws IOException {
        // Keys are lower-case chars leading to child maps, plus the FLAGS key holding the flags of
        // a word that ends at that node; TreeMap keeps children in char order.
        TreeMap trie = new TreeMap();
        for (String w : words) {
            TreeMap node = trie;
            for (char c : w.toLowerCase().toCharArray()) {
                if (!node.containsKey(c)) node.put(c, new TreeMap());
                node = (TreeMap) node.get(c);
            }
            // The capital type goes into the flags above TYPE_SHIFT, so "Mango" is stored on the
            // path m-a-n-g-o but still needs its capital.
            node.put(FLAGS, TLex.WORD | (TLexRules.capType(new StringCharSeq(w), 0, w.length()) << TLex.TYPE_SHIFT));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(CompiledTLex.MAGIC);
        out.write(1);
        out.write(3);
        out.write(new byte[8]); // header pointer and compoundMin, set below
        // Returns the root node's offset, which the header stores.
        int root = writeNode(out, trie);
        int lexStart = out.size();
        writeInt(out, 0); // empty copyright
        int sharedStart = out.size();
        writeInt(out, 0); // no shared suffixes
        // The header records the offsets of the root node, the lexicon and the shared-suffix
        // table.
        int header = out.size();
        writeInt(out, root);
        writeInt(out, lexStart);
        writeInt(out, sharedStart);
        byte[] data = out.toByteArray();
        // Writes the header offset little-endian into bytes 10 to 13 of the eight reserved ones.
        for (int i = 0; i < 4; i++) data[10 + i] = (byte) (header >> (8 * i));
        Files.write(f.toPath(), data);
    }

    /**
     * Char 0 sorts before every letter in the TreeMap and is skipped when children are listed.
     */
    static final Character FLAGS = Character.valueOf((char) 0); // key of a trie node's flags

    /**
     * Writes every child subtree first, then this node, and returns this node's offset. A node is
     * a count byte, one byte per child char (its low eight bits), a flags byte, and then one
     * four-byte entry per child.
     */
    static int writeNode(ByteArrayOutputStream out, TreeMap node) {
        StringBuilder chars = new StringBuilder();
        int[] kids = new int[node.size()];
        int k = 0;
        for (Iterator it = node.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getKey().equals(FLAGS)) continue;
            TreeMap kid = (TreeMap) e.getValue();
            chars.append(e.getKey());
            Integer flags = (Integer) kid.get(FLAGS);
            // A child that holds only flags is stored inline as (flags << 2) | 1; any other child
            // is written now and its offset kept negated, so it can be told apart from inline
            // entries.
            kids[k++] = (kid.size() == 1 && flags != null) ? (flags << 2) | 1 : -writeNode(out, kid);
        }
        int at = out.size();
        out.write(chars.length());
        for (int i = 0; i < chars.length(); i++) out.write(chars.charAt(i));
        Integer flags = (Integer) node.get(FLAGS);
        out.write(((flags == null ? 0 : flags) << 2) | 3); // four-byte child pointers
        // A written child becomes its distance back from this node, shifted left by one; for a
        // node at 40 and a child at 12, that is (40 - 12) << 1 = 56, leaving the low bit 0.
        for (int i = 0; i < k; i++) writeInt(out, kids[i] < 0 ? (at + kids[i]) << 1 : kids[i]);
        return at;
    }

    /**
     * Writes little-endian; write(int) keeps only the low eight bits of each shift.
     */
    static void writeInt(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) out.write(v >> (8 * i));
    }
}
