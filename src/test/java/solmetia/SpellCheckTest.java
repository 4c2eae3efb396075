/*
 * Runs the spell-check commands through the editor's own menu actions: the step-by-step dialog,
 * the check tool shown in the bottom bar, automatic underlining and the stored spell options. It
 * builds on EditorFixture for start-up, reflection, clicks and the underline count.
 */
package solmetia;

import static org.junit.Assert.*;

import obnotor.engine.DictionaryManager;
import obnotor.ui.JSpellComponent;
import obnotor.ui.JSpellDialog;
import obnotor.ui.SpellControl;

import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Test;

/** The spell-check commands, through SolmeTia's own menu actions under Xvfb. */
public class SpellCheckTest extends EditorFixture {

    @Test public void dialogReplacesIgnoresAndSkipsMarkup() throws Exception {
        File f = file("t.txt", "Teh speling is rong.\n");
        start(f.getPath());
        // The dialog selects the first unknown word and lists the best suggestion first.
        menu("spell", false);
        JSpellDialog dialog = (JSpellDialog) field("spellDialog");
        assertTrue(dialog.isShowing());
        assertEquals("Teh", editor().getSelectedText());
        assertEquals("The", find(dialog, JList.class, null).getModel().getElementAt(0));
        // Replace puts in the chosen word and moves on to the next unknown word; Ignore skips the
        // current one.
        button(dialog, "Replace");
        assertEquals("The speling is rong.\n", text());
        assertEquals("speling", editor().getSelectedText());
        button(dialog, "Ignore");
        assertEquals("rong", editor().getSelectedText());
        button(dialog, "Ignore");
        // After the last word, the dialog's label reads "End of text.".
        assertEquals("End of text.", find(dialog, JLabel.class, null).getText());

        button(dialog, "Close");
        assertFalse(dialog.isShowing());
        // In HTML, tags and attribute values are not checked, so the misspelled words inside the
        // markup are never selected.
        start(file("p.html", "<p title=\"speling\">Good <b class='teh'>text</b></p>\n").getPath());
        menu("spell", false);
        dialog = (JSpellDialog) field("spellDialog");
        assertNull(editor().getSelectedText());
        assertEquals("End of text.", find(dialog, JLabel.class, null).getText());
    }

    @Test public void checkToolShowsClosesAndChangesLanguage() throws Exception {
        File dicts = tmp.newFolder("dicts");
        // Builds two one-file languages, en and xx, in a folder that is passed with -dictpath.
        for (String[] l : new String[][] { { "en", "good\ntext\n" }, { "xx", "bon\ntexte\n" } }) {
            new File(dicts, l[0]).mkdir();
            file("dicts/" + l[0] + "/language", "UTF-8\n" + l[0] + "\n" + l[0] + "\n");
            file("dicts/" + l[0] + "/default", l[1]);
        }
        start("-dictpath", dicts.getPath(), file("g.txt", "good text bon\n").getPath());
        JSpellComponent tool = (JSpellComponent) field("spellTool");
        JCheckBoxMenuItem item = (JCheckBoxMenuItem) field("checktool");
        menu("checktool", false);
        assertTrue(item.getState());
        assertSame(field("bottomBar"), tool.getParent());
        // The tool selects "bon", the one word the en dictionary lacks.
        assertEquals("bon", editor().getSelectedText());

        menu("autoCheck", false);
        assertEquals(1, underlines());
        JComboBox languages = find(tool, JComboBox.class, null);
        onEdt(() -> languages.setSelectedItem("xx"));
        // Under xx, "good" and "text" are unknown, giving two underlines instead of one.
        assertEquals(2, underlines());

        button(tool, "Close");
        assertNull(tool.getParent());
        // Closing the tool removes it from the bottom bar and unchecks its menu item.
        assertFalse(item.getState());
    }

    @Test public void autoCheckUnderlinesFollowsAndStops() throws Exception {
        File f = file("t.txt", "Teh speling is rong.\n");
        start(f.getPath());
        menu("autoCheck", false);
        assertEquals(3, underlines());
        // Inserting "w" at offset 15 turns "rong" into "wrong", so its underline goes.
        onEdt(() -> editor().getDocument().insertString(15, "w", null));
        assertEquals("Teh speling is wrong.\n", text());
        assertEquals(2, underlines());

        onEdt(() -> app.save(f.getPath()));
        onEdt(() -> app.open(file("u.txt", "Good and bda.\n").getPath()));
        // Opening another file checks it afresh; only "bda" is marked, and turning auto-check off
        // clears every underline.
        assertEquals(1, underlines());
        menu("autoCheck", false);
        assertEquals(0, underlines());
    }

    @Test public void spellOptionsComeBack() throws Exception {
        start();
        SpellControl checker = ((JSpellComponent) field("spellTool")).getChecker();
        assertEquals("en", checker.getSelectedLanguage());
        checker.setSelectedLanguage("xx");
        // what quit() stores, short of its System.exit
        checker.saveOptions(pref().prop);
        pref().save();

        SpellControl again = new SpellControl(new DictionaryManager());
        again.loadOptions(Preferences.load("solmetia").prop);
        assertEquals("xx", again.getSelectedLanguage());
    }
}
