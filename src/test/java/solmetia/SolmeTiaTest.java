/*
 * Runs the editor's file commands end to end: start-up with a file or with the welcome text, New,
 * Open, Save, Save As, the recent-files list and the preferences that quit stores. Each test
 * starts the app through the fixture, triggers commands by menu action command or by direct calls
 * on the event thread, and answers dialogs found with waitFor. The status label is read from the
 * private message field.
 */
package solmetia;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

/** The editor's commands, driven through SolmeTia under Xvfb. */
public class SolmeTiaTest extends EditorFixture {

    String status() throws Exception { return ((JLabel) field("message")).getText(); }

    @Test public void startShowsFileOrWelcome() throws Exception {
        File f = file("a.txt", "hello world\n");
        // With a file argument, the file's text fills the editor and its path becomes the frame
        // title.
        start(f.getPath());
        assertEquals("hello world\n", text());
        assertEquals(f.getPath(), frame().getTitle());
        JMenuBar bar = frame().getJMenuBar();
        assertEquals("Files", bar.getMenu(0).getText());
        assertEquals("Edit", bar.getMenu(1).getText());

        // The home folder is still empty, so the welcome text says no preferences were found.
        start();
        assertTrue(text().startsWith("Welcome to SolmeTia\n\nNo preferences were found"));
        onEdt(() -> editor().getDocument().insertString(0, "x", null));
        // Any edit adds "(modified)" to the title.
        assertTrue(frame().getTitle().endsWith("(modified)"));

        try {
            // A missing file makes the constructor throw, and onEdt rethrows that here.
            start(new File(tmp.getRoot(), "gone.txt").getPath());
            fail("started without the file");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("argument is not a file"));
        }
    }

    @Test public void newEmptiesTheEditor() throws Exception {
        File f = file("a.txt", "some text\n");
        start(f.getPath());
        onEdt(() -> editor().getDocument().insertString(0, "x", null));
        // With unsaved edits, New asks first: Cancel keeps the text, and No discards it.
        menu("new_", true);
        answer(waitFor(JOptionPane.class), JOptionPane.CANCEL_OPTION);
        onEdt(() -> { });
        assertEquals("xsome text\n", text());
        menu("new_", true);
        answer(waitFor(JOptionPane.class), JOptionPane.NO_OPTION);
        onEdt(() -> { });
        assertEquals("", text());
        // After New, the title is untitled.html resolved against the working folder.
        assertTrue(frame().getTitle().startsWith(new File("untitled.html").getAbsolutePath()));
        onEdt(() -> editor().getDocument().insertString(0, "draft", null));
        // Saving an untitled document opens a chooser, and cancelling it writes nothing, so f
        // keeps its old content.
        menu("save", true);
        JFileChooser chooser = waitFor(JFileChooser.class);
        onEdt(() -> chooser.cancelSelection());
        onEdt(() -> { });
        assertEquals("some text\n", read(f));

        // Yes to saving, then no file chosen: the draft stays
        SwingUtilities.invokeLater(() -> app.open(f.getPath()));
        answer(waitFor(JOptionPane.class), JOptionPane.YES_OPTION);
        JFileChooser again = waitFor(JFileChooser.class);
        onEdt(() -> again.cancelSelection());
        onEdt(() -> { });
        assertEquals("draft\n", text());
    }

    @Test public void openReadsThroughTheFilterOrSaysWhyNot() throws Exception {
        File f = file("b.properties", "# note\nkey=value\n");
        start();
        menu("open", true);
        JFileChooser chooser = waitFor(JFileChooser.class);
        // Every filter must accept a folder, or the chooser could not browse into one.
        for (FileFilter ff : chooser.getChoosableFileFilters())
            assertTrue(ff.getDescription(), ff.accept(tmp.getRoot()));
        choose(chooser, f);
        onEdt(() -> { });
        assertEquals(f.getPath(), frame().getTitle());
        assertEquals("# note\nkey=value\n", text());
        // A .properties file is read through a PropFilter, and cloning the kit keeps that filter.
        assertTrue(kit().filter instanceof PropFilter);
        assertTrue(((XSEditorKit) kit().clone()).filter instanceof PropFilter);
        assertNotNull(new XSEditorKit().createDefaultDocument());

        menu("open", true);
        // Choosing a folder brings up a "Cannot open" message, and the current document and title
        // stay as they were.
        choose(waitFor(JFileChooser.class), tmp.getRoot());
        JOptionPane pane = waitFor(JOptionPane.class);
        assertTrue(pane.getMessage().toString().startsWith("Cannot open " + tmp.getRoot()));
        answer(pane, JOptionPane.OK_OPTION);
        assertEquals(f.getPath(), frame().getTitle());
    }

    XSEditorKit kit() throws Exception { return (XSEditorKit) editor().getEditorKit(); }

    @Test public void saveWritesBackThroughTheFilter() throws Exception {
        // These paths are relative, so the test has to run from the project folder.
        String java = read(new File("src/main/java/solmetia/JavaFilter.java"));
        String props = read(new File("src/main/resources/solmetia/SolmeTiaRes.properties"));
        String html = "<html><body class=\"a>b\" id='c'>\n<p>Caf&eacute; &amp; tea</p>\n<!-- note -->\n</body></html>\n";
        String[][] files = { { "A.java", java }, { "b.properties", props }, { "c.html", html },
                             { "d.txt", "one\ntwo" }, { "f.properties", "a=b\nc=d" },
                             { "g.java", "class G {}\n// end" } };
        start();
        for (String[] nf : files) {
            File f = file(nf[0], nf[1]);
            onEdt(() -> app.open(f.getPath()));
            onEdt(() -> app.save(f.getPath()));
            // Opening and then saving must return each file byte for byte, except that the .txt
            // file without a final newline gains one; the .properties and .java files without one
            // come back unchanged.
            assertEquals(nf[0], nf[0].equals("d.txt") ? "one\ntwo\n" : nf[1], read(f));
        }

        File f = file("e.txt", "first\n");
        onEdt(() -> app.open(f.getPath()));
        onEdt(() -> editor().getDocument().insertString(0, "new ", null));
        assertEquals(f.getPath() + " (modified)", frame().getTitle());
        menu("save", false);
        assertEquals("new first\n", read(f));
        assertEquals(f.getPath(), frame().getTitle());
        // A second save with nothing changed only sets the status message.
        menu("save", false);
        assertEquals("No changes to save.", status());

        File other = file("other.txt", "keep\n");
        menu("saveAs", true);
        choose(waitFor(JFileChooser.class), other);
        // Closing the overwrite question by its window, and answering Cancel, both leave the
        // existing file untouched.
        Window ask = (Window) waitFor(JOptionPane.class).getTopLevelAncestor();
        onEdt(() -> ask.dispatchEvent(new WindowEvent(ask, WindowEvent.WINDOW_CLOSING)));
        onEdt(() -> { });
        assertEquals("keep\n", read(other));
        menu("saveAs", true);
        choose(waitFor(JFileChooser.class), other);
        JOptionPane pane = waitFor(JOptionPane.class);
        assertEquals("The file " + other.getPath() + " exists already. Overwrite it?", pane.getMessage());
        answer(pane, JOptionPane.CANCEL_OPTION);
        onEdt(() -> { });
        assertEquals("keep\n", read(other));
    }

    @Test public void recentFilesReopenAndForgetGoneOnes() throws Exception {
        File a = file("a.txt", "alpha\n"), b = file("b.txt", "beta\n");
        start(a.getPath());
        onEdt(() -> app.open(b.getPath()));
        // Saved preferences make the next start list recent files at the end of the Files menu,
        // with the most recent (b) first.
        onEdt(() -> pref().save());
        start();
        JMenu files = frame().getJMenuBar().getMenu(0);
        int n = files.getItemCount();
        assertEquals(b.getCanonicalPath(), files.getItem(n - 2).getText());
        assertEquals(a.getCanonicalPath(), files.getItem(n - 1).getText());

        // Reopening a moves it to the top of the list, so it now comes just before b.
        onEdt(() -> files.getItem(n - 1).doClick(0));
        assertEquals("alpha\n", text());
        assertEquals(a.getCanonicalPath(), files.getItem(n - 2).getText());

        b.delete();
        // Clicking the deleted b removes it from the menu and from preferences slot 1, and the
        // editor keeps showing alpha.
        onEdt(() -> files.getItem(n - 1).doClick(0));
        assertEquals(n - 1, files.getItemCount());
        assertEquals("alpha\n", text());
        assertNull(pref().openedFileNames[1]);
        onEdt(() -> pref().save());
        assertNull(Preferences.load("solmetia").openedFileNames[1]);
    }

    @Test public void quitAsksToSaveAndStoresPreferences() throws Exception {
        File a = file("a.txt", "alpha\n"), b = file("b.txt", "beta\n");
        start(a.getPath());
        onEdt(() -> editor().getDocument().insertString(0, "x", null));
        // Queued because the edited document raises a "Save document" question; No opens b and
        // leaves a unchanged on disk.
        SwingUtilities.invokeLater(() -> app.open(b.getPath()));
        JOptionPane pane = waitFor(JOptionPane.class);
        assertEquals("Save document", ((JDialog) pane.getTopLevelAncestor()).getTitle());
        answer(pane, JOptionPane.NO_OPTION);
        onEdt(() -> { });
        assertEquals("beta\n", text());
        assertEquals("alpha\n", read(a));

        // what quit() stores, short of its System.exit
        onEdt(() -> {
            frame().setBounds(10, 20, 500, 300);
            pref().geometry = frame().getBounds();
            pref().save();
        });
        Preferences back = Preferences.load("solmetia");
        assertEquals(new Rectangle(10, 20, 500, 300), back.geometry);
        assertEquals(b.getCanonicalPath(), back.openedFileNames[0]);

        // The stored bounds are applied, and now that preferences exist the welcome text no longer
        // says none were found.
        start();
        assertEquals(new Rectangle(10, 20, 500, 300), frame().getBounds());
        assertTrue(text().startsWith("Welcome to SolmeTia\n\nSolmeTia is"));
    }
}
