/*
 * Base class for the editor's UI tests. Each test points user.home at a fresh temporary folder, so
 * preferences are read and written there, and runs all Swing work on the event thread through
 * onEdt, which rethrows a failure in the test thread. Helpers read the app's private fields by
 * reflection, click menu items and buttons, search windows for components and count spell
 * underlines. A command that opens a modal dialog is queued with invokeLater, because the dialog
 * blocks the event thread; the test then polls with waitFor and answers the dialog.
 */
package solmetia;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Starts SolmeTia under a temporary home folder and drives it on the event thread. */
public abstract class EditorFixture {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by start and read by field; a later start replaces it.
     */
    SolmeTia app;

    @Before public void home() throws Exception {
        System.setProperty("user.home", tmp.newFolder("home").getPath());
    }

    @After public void close() throws Exception {
        onEdt(() -> {
            // Disposing every window stops leftover dialogs or frames from being found by waitFor
            // in the next test.
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    interface Action { void run() throws Exception; }

    static void onEdt(Action a) throws Exception {
        // A lambda cannot assign a local variable, so the exception goes through a one-slot array.
        // Errors thrown by the action are not caught here; they reach the caller wrapped by
        // invokeAndWait.
        final Exception[] failed = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { a.run(); } catch (Exception e) { failed[0] = e; }
        });
        if (failed[0] != null) throw failed[0];
    }

    /** Starts the editor and lets it finish what it put on the event queue. */
    SolmeTia start(String... args) throws Exception {
        onEdt(() -> app = new SolmeTia(args));
        // Each empty round trip waits until every event queued before it has run; the second one
        // also covers events queued while the first was waiting.
        onEdt(() -> { });
        onEdt(() -> { });
        return app;
    }

    File file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    Object field(String name) throws Exception {
        // Reads a private field of the current app, which is why start must run first.
        Field f = SolmeTia.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(app);
    }

    JTextPane editor() throws Exception { return (JTextPane) field("editor"); }
    JFrame frame() throws Exception { return (JFrame) field("frame"); }
    Preferences pref() throws Exception { return (Preferences) field("pref"); }

    String text() throws Exception {
        final String[] t = new String[1];
        onEdt(() -> t[0] = editor().getText());
        return t[0];
    }

    /** Clicks the menu item with the given action command; later, when a dialog will block. */
    void menu(String cmd, boolean later) throws Exception {
        JMenuBar bar = frame().getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                final AbstractButton item = menu.getItem(i);
                // getItem returns null for separators; only items placed directly in each
                // top-level menu are searched.
                if (item != null && cmd.equals(item.getActionCommand())) {
                    // Queued clicks return at once, leaving the event thread free to show a modal
                    // dialog that the test then answers.
                    if (later) SwingUtilities.invokeLater(() -> item.doClick(0));
                    else onEdt(() -> item.doClick(0));
                    return;
                }
            }
        }
        fail("no menu item " + cmd);
    }

    /** Clicks the button with the given label inside c. */
    static void button(Container c, String label) throws Exception {
        AbstractButton b = find(c, AbstractButton.class, label);
        assertNotNull("no button " + label, b);
        onEdt(() -> b.doClick(0));
    }

    static <T extends Component> T find(Container c, Class<T> type, String label) {
        for (Component k : c.getComponents()) {
            // With a non-null label the component is cast to AbstractButton, so a label may be
            // passed only for button types.
            if (type.isInstance(k) && (label == null || label.equals(((AbstractButton) k).getText())))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, label);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Waits for a modal dialog showing a component of the given type. */
    static <T extends Component> T waitFor(Class<T> type) throws Exception {
        // Polls up to 100 times, 50 ms apart, which is about five seconds, before failing.
        for (int tries = 0; tries < 100; tries++) {
            for (Window w : Window.getWindows()) {
                T t = w.isShowing() ? find(w, type, null) : null;
                if (t != null) return t;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + type.getSimpleName());
    }

    static void answer(JOptionPane pane, int value) throws Exception {
        // Setting the value closes the option pane's dialog and hands that value to the code that
        // showed it.
        onEdt(() -> pane.setValue(Integer.valueOf(value)));
    }

    static void choose(JFileChooser chooser, File f) throws Exception {
        onEdt(() -> {
            chooser.setSelectedFile(f);
            // Closes the chooser as if Open or Save had been pressed with f selected.
            chooser.approveSelection();
        });
    }

    /** The spell-check underlines in the editor. */
    int underlines() throws Exception {
        final int[] n = new int[1];
        onEdt(() -> {
            for (Highlighter.Highlight h : editor().getHighlighter().getHighlights())
                if (h.getPainter().getClass().getSimpleName().equals("SpellHiliter")) n[0]++;
        });
        return n[0];
    }
}
