/*
 * A Swing text editor that opens, edits and saves files, keeps a recent-files list and offers
 * spell checking. Menu items carry the name of a public method as their action command, and
 * actionPerformed calls that method by reflection. Open, save, quit and the document listener
 * share the needSave, openedFileName and readOnly flags. The constructor reads options, the
 * message bundle and preferences, and builds the window. It then queues two later tasks: loading
 * the file or welcome text, and then creating the spell checkers.
 */
package solmetia;

import obnotor.ui.JSpellComponent;
import obnotor.ui.JSpellDialog;
import obnotor.ui.JTextAutoSpellCheck;
import obnotor.ui.JTextSource;
import obnotor.ui.ThinBorder;
import obnotor.util.CLOptions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * A single instance owns the frame and listens to its document, its caret and every menu item it
 * creates.
 */
public class SolmeTia
    implements DocumentListener, CaretListener, ActionListener {

    /**
     * Holds window geometry, recent file names and the property set the spell checker's options
     * are loaded from; it is written back only in quit.
     */
    private Preferences pref;

    private JFrame        frame;
    private JTextPane     editor;
    private JPanel        bottomBar;
    private JLabel        message;
    private JMenu         filesMenu;
    /**
     * Their check states are read by the methods of the same names, which run when the items are
     * toggled.
     */
    private JCheckBoxMenuItem checktool, autoCheck;

    /**
     * Null means untitled; getEditedFileName substitutes a default path.
     */
    private String  openedFileName = null;
    /**
     * Set when the preferences have no rc file name; its only effect here is the extra welcome
     * paragraph.
     */
    private boolean accessDenied = false;
    /**
     * Taken from File.canWrite at open; when true, save() goes to saveAs instead of overwriting.
     */
    private boolean readOnly     = false;
    /**
     * Set on the first insert or removal after a load or save, and cleared by a successful save or
     * open; checkNeedSave depends on it.
     */
    private boolean needSave     = false;
    /**
     * Created lazily by setMessage and shared by all timed status messages.
     */
    private Timer   messageTimer = null;

    private XSEditorKit kit;

    private JSpellDialog    spellDialog;
    private JSpellComponent spellTool;
    private JTextAutoSpellCheck autoChecker = null;
    private String defaultDict = "en";
    private String dictPath    = null;

    /**
     * Returned by open(String); recent beeps when it gets OPEN_FAILED.
     */
    private static final int OPEN_DONE = 0;    // the file has been opened
    private static final int OPEN_CANCELED = 1;    // canceled by user
    private static final int OPEN_FAILED = 2;    // failed to open the file
    
    /**
     * Static, so the bundle is loaded by the first constructor only; every msg overload reads it.
     */
    private static ResourceBundle resourceBundle = null;
    
    /**
     * Used for the second reflective lookup in actionPerformed, for commands whose method takes no
     * arguments.
     */
    private static final Class[] noParamTypes = new Class[0];
    private static final Object[] noArgs      = new Object[0];
    // parameter types of action methods that take the event
    private static       Class[]  actionProto = new Class[] { ActionEvent.class };

    public static void main(String[] args) {
        new SolmeTia(args);
    }

    public SolmeTia(String[] args) {
        CLOptions opts = new CLOptions(args, " solmetia <options> < file>");
        // "-dictpath" and "-d" each take the following argument. Any other token is a file name
        // that must exist as a regular file, and a later one replaces an earlier one.
        while (opts.more()) {
            if      (opts.withArg("-dictpath")) this.dictPath = opts.getArg();
            else if (opts.withArg("-d"))        this.defaultDict = opts.getArg();
            else {
                openedFileName = opts.next();
                if (!new File(openedFileName).isFile())
                    throw new RuntimeException(
                        "argument is not a file: " + openedFileName);
            }
        }
        // A final copy lets the anonymous Runnable below capture it; open() later reassigns
        // openedFileName itself.
        final String openFileName = openedFileName;

        // load the appropriate resource bundle
        if (resourceBundle == null) {
            try {
                resourceBundle = ResourceBundle.getBundle ("solmetia.SolmeTiaRes");
            } catch (MissingResourceException e) {
                System.err.println("internal error: "+e.toString());
                // Without the bundle no menu text or message can be built, so the program exits
                // with status 2.
                System.exit(2);
            }
        }

        try {
            pref = Preferences.load("solmetia");
        } catch (Exception e) {
        }

        // A null rc file name is treated as having no access to local preference storage.
        accessDenied = pref.rcFileName == null;
        frame = new JFrame("SolmeTia");
        // Closing is routed to quit(null) so unsaved changes can be offered for saving; the null
        // event makes that prompt a plain yes/no choice.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        frame.addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent e) {
                quit(null);
            }
        });

        Container content = frame.getContentPane();

        editor = new JTextPane();
        content.add(new JScrollPane(editor), BorderLayout.CENTER);

        kit = new XSEditorKit();
        // The filter starts unset; setNewDocument later sets it from the extension of each opened
        // file.
        kit.setFilter(null);
        editor.setEditorKit(kit);

        editor.addCaretListener(this);

        bottomBar = new JPanel();
        bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.Y_AXIS));
        content.add(bottomBar, BorderLayout.SOUTH);
        initStatusBar(bottomBar);

        JMenuBar menubar = new JMenuBar();
        frame.setJMenuBar(menubar);
        addActions(menubar);
        updateFileMenu();

        frame.setBounds(
            pref.geometry.x, pref.geometry.y,
            pref.geometry.width, pref.geometry.height);
        frame.show();

        // Runs after the frame is shown. It loads the command-line file if one was given, and
        // otherwise inserts the welcome text, which also attaches the document listener.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (openFileName != null)
                    SolmeTia.this.open(openFileName);
                else
                    SolmeTia.this.welcome();
                editor.requestFocus();
            }
        });

        // Queued after the open task, so spellDialog and spellTool stay null until this runs;
        // spell() catches the resulting exception if used earlier.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createSpellCheckers();
            }
        });
    }

    /**
     * Fixes the label's preferred size from a long placeholder text before clearing it, so the
     * status bar keeps its width when the message is empty.
     */
    private void initStatusBar(JPanel p) {
        Color panelBg = p.getBackground();

        // use a long text to determine the width
        message = new JLabel("mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm");
        message.setBorder(new ThinBorder(panelBg, false));
        message.setPreferredSize(message.getPreferredSize());
        message.setText("");
        p.add(message);
    }

    /**
     * Looks up a public method named by the action command. It first tries one taking the
     * ActionEvent, as with "recent" or "quit", and then a no-argument one, as with "save" or
     * "open". Failures are printed rather than thrown, so a bad command never escapes to Swing.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            try {
                getClass().getMethod(e.getActionCommand(), actionProto)
                    .invoke(this, new Object[]{e});
            } catch (NoSuchMethodException ex1) {
                try {
                    getClass().getMethod(e.getActionCommand(), noParamTypes)
                        .invoke(this, noArgs);
                } catch (NoSuchMethodException ex2) {
                    System.err.println(ex2);
                }
            }
        } catch (InvocationTargetException ex) {
            ex.getTargetException().printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // "File/New" command
    public void new_() {
        // Returns without clearing if the user cancels the save prompt or the save fails.
        if (!checkNeedSave(true)) return;
        editor.setText("");
        openedFileName = null;
        updateTitle();
    }

    // "File/Open" command
    public void open() {
        // The chooser starts at the most recently opened file, or else at the current or untitled
        // path.
        String fileName = pref.openedFileNames[0];
        if (fileName == null) fileName = getEditedFileName();
        fileName = FileChooserUtil.getOpenFile(frame, null, fileName);
        if (fileName != null) open(fileName);
    }

    /**
     * Returns OPEN_CANCELED when the save prompt stops it; the editor is left untouched in that
     * case.
     */
    public int open(String fileName) {
        if (!checkNeedSave(true)) return OPEN_CANCELED;

        String shortName = FileChooserUtil.truncateFileName(fileName);
        // The untimed message stays visible while the blocking read runs.
        setMessage(msg("loadingFile", shortName), false);
        // On failure the old document stays in the editor and the error dialog has already been
        // shown.
        if (setNewDocument(fileName)) {
            setMessage("");         
            openedFileName = fileName;
            readOnly = !new File(fileName).canWrite();
            if (readOnly) setMessage(msg("fileIsReadOnly", shortName));
            // The new document's listener was attached only after it was read, so the load itself
            // never set the flag; this resets any earlier value.
            needSave = false;
            updateTitle();
            // Records the file at the front of the recent list and then rebuilds the menu entries
            // from it.
            pref.addOpenedFileName(fileName);
            updateFileMenu();
            return OPEN_DONE;
        } else {
            setMessage("");
            return OPEN_FAILED;
        }
    }

    // "File/Save" command
    public void save() {
        // Three cases: overwrite a known writable file, ask for a name when untitled or read-only,
        // or just report that nothing changed.
        if (needSave) {
            if (openedFileName != null && !readOnly)
                save(openedFileName);
            else {
                saveAs();
            }
        } else setMessage(msg("noChangesToSave"));
    }

    /**
     * Writes through the editor kit so the document is saved in the format its filter loaded. On
     * any exception it shows a dialog, returns false and leaves needSave set, which checkNeedSave
     * reads as a failed save.
     */
    public boolean save(String fileName) {
        setMessage(msg("savingFile", FileChooserUtil.truncateFileName(fileName)), false);
        Document doc = editor.getDocument();
        try {
            FileWriter fw = new FileWriter(fileName);
            try {
                editor.getEditorKit().write(fw, doc, 0, doc.getLength());
            } finally {
                // Closing in finally releases the file even when the kit's write throws.
                fw.close();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame,
                msg("cannotSaveFile", fileName, e.getMessage()),
                msg("error"), JOptionPane.ERROR_MESSAGE);
            setMessage("");
            return false;
        }
        needSave = false;
        updateTitle();
        setMessage("");
        return true;
    }

    // "File/SaveAs" command
    public void saveAs() {
        String fileName = FileChooserUtil.getSaveFile(frame, null, getEditedFileName());
        if (fileName != null) saveAs(fileName);
    }

    public void saveAs(String fileName) {
        // The name and menu are updated only after a successful write; readOnly is cleared because
        // the file was just written.
        if (!save(fileName)) return;
        openedFileName = fileName;
        readOnly = false;
        updateTitle();
        pref.addOpenedFileName(fileName);
        updateFileMenu();
    }

    /**
     * Each insert goes at offset 0, so the final order is reversed from the calls: title, then the
     * optional note, then help. The listener is added last so the welcome text does not mark the
     * document modified.
     */
    public void welcome() {
        try {
            StyleContext sc = new StyleContext();
            Style std = sc.addStyle("normal", null);
            Style title = sc.addStyle("big", null);
            StyleConstants.setFontSize(title, 18);
            StyleConstants.setForeground(title, new Color(0xe06000));
            Style em = sc.addStyle("emph", null);
            StyleConstants.setForeground(em, new Color(0xe06000));
            editor.getDocument().insertString
                (0, msg("welcome_help"), std);
            if (accessDenied)
                editor.getDocument().insertString
                    (0, msg("welcome_webstart"), em);
            editor.getDocument().insertString(0, msg("Welcome"), title);
        } catch (Exception e) {
            e.printStackTrace();
        }                
        editor.getDocument().addDocumentListener(this);
    }

    // "File/Quit" command
    public void quit(ActionEvent e) {
        // A null event (window closing) gives the prompt no cancel option. Geometry and spell
        // options are stored into the preferences before they are saved and the process exits.
        if (!checkNeedSave(e!=null)) return;
        pref.geometry = frame.getBounds();
        if (spellTool != null)
            spellTool.getChecker().saveOptions(pref.prop);
        pref.save();
        System.exit(0);
    }

    // "File/Recent/BLABLA" command (BLABLA == file name of recently opened document)
    public void recent(ActionEvent e) {
        // Removes the clicked entry before opening; a successful open rebuilds the list through
        // updateFileMenu with the file at the front.
        for (int i=filesMenu.getItemCount(); --i >= 0; ) {
            if (filesMenu.getItem(i) == e.getSource()) {
                filesMenu.remove(i);
                break;
            }
        }
        String fileName = ((JMenuItem)e.getSource()).getText();
        // A file that no longer exists is dropped from the stored recent list as well, and the
        // user hears a beep.
        if (!new File(fileName).exists()) pref.removeOpenedFileName(fileName);
        if (!new File(fileName).exists() ||
            open(fileName) == OPEN_FAILED)
            frame.getToolkit().beep();
    }

    // "Spellcheck/Spellcheck" command
    public void spell() {
      try {
         spellDialog.popup(true);
      } catch (Exception e) {
         e.printStackTrace();
      }
    }

   private void createSpellCheckers() {
      // instantiate the spell dialog and the spell-check tool
      try {
         // The tool shares the dialog's checker, so the options loaded here and saved in quit
         // cover both. Action events from the tool reach actionPerformed and are dispatched by
         // command name like menu items.
         spellDialog = new JSpellDialog(frame, editor,
                                        dictPath, defaultDict);
         spellDialog.getChecker().loadOptions(pref.prop);
         spellTool = new JSpellComponent(new JTextSource(editor),
                                         spellDialog.getChecker());
         spellTool.addActionListener(this);
         if (defaultDict != null) spellTool.selectDictionary(defaultDict);
      } catch (Exception e) {
         JOptionPane.showMessageDialog(frame, "Error: "+e);
         e.printStackTrace();
      }
   }

    public void help() {
    }

    /**
     * Shows or hides the spell tool in the bottom bar and grows or shrinks the frame by 10 pixels
     * to match; validate re-lays out the content pane.
     */
    public void checktool() {
        if (checktool.getState())
            bottomBar.add(spellTool, BorderLayout.SOUTH);
        else
            bottomBar.remove(spellTool);
        Rectangle r = frame.getBounds();
        frame.setBounds(r.x, r.y, r.width, r.height + (checktool.getState() ? +10 : -10));
        frame.getContentPane().validate();
    }

    /**
     * Unchecks the menu item and reuses checktool to remove the tool.
     */
    public void spell_done() {
        checktool.setState(false);
        checktool();
    }

    /**
     * Follows the menu state. setNewDocument calls this after each document change, so automatic
     * checking is restarted on the new document only when the item is checked.
     */
    public void autoCheck() {
        if (autoCheck.getState())
            autoChecker = new JTextAutoSpellCheck
                (editor, spellDialog.getChecker(), null, true);
        else {
            JTextAutoSpellCheck.stopChecking(editor);
            autoChecker = null;
        }
    }

    /**
     * Rechecks the whole text with the current checker when automatic checking is on.
     */
    public void spell_language() {
        if (autoChecker != null)
            autoChecker.checkAll();
    }

    /**
     * Both inserts and removals mark the document modified; attribute changes do not.
     */
    public void insertUpdate(DocumentEvent e) {
        setNeedSave();
    }

    public void removeUpdate(DocumentEvent e) {
        setNeedSave();
    }

    public void changedUpdate(DocumentEvent e) {
        // not used
    }

    public void caretUpdate(CaretEvent e) {
        // not used
    }

    // INTERNALS

    private void updateFileMenu() {
        // Scans from the end and stops at the first separator, for which getItem returns null, so
        // only the recent-file entries after the last separator are removed.
        for (int i=filesMenu.getItemCount(); --i >= 0;) {
            if (filesMenu.getItem(i) == null) break;
            filesMenu.remove(i);
        }
        // Stops at the first null slot, which marks the end of the stored list.
        for (int i=0; i<pref.openedFileNames.length; i++) {
            String fileName = pref.openedFileNames[i];
            if (fileName == null) break;
            JMenuItem m = new JMenuItem(fileName);
            m.addActionListener(this);
            m.setActionCommand("recent");
            filesMenu.add(m);
        }
    }

    /**
     * For example, "/home/a/notes.txt (modified)", with the suffix text taken from the bundle.
     */
    private void updateTitle() {
        StringBuffer title = new StringBuffer();
        title.append(getEditedFileName());
        if (needSave)
            title.append(" (").append(msg("modified")).append(')');
        frame.setTitle(title.toString());
    }
    
    /**
     * The untitled name is resolved against the working directory, for example
     * "<cwd>/Untitled.html" if the bundle maps "untitled" to "Untitled".
     */
    private String getEditedFileName() {
        return (openedFileName == null) ?
            (new File(msg("untitled")+".html").getAbsolutePath()) :
            openedFileName;
    }

    /**
     * Detaches the listener and stops auto-checking on the current document before reading. The
     * extension after the last dot chooses the kit's filter: "notes.txt" gives "txt", and "README"
     * gives "".
     */
    private boolean setNewDocument(String fileName) {
        editor.getDocument().removeDocumentListener(this);
        JTextAutoSpellCheck.stopChecking(editor);
        String ext = "";
        if (fileName.lastIndexOf('.') >= 0)
            ext = fileName.substring(1+fileName.lastIndexOf('.'));
        XSEditorKit kit = (XSEditorKit) editor.getEditorKit();
        kit.setFilter(ext);
        // Reads into a fresh document so a failed read leaves the editor's current document in
        // place.
        Document newdoc = kit.createDefaultDocument();
        if (fileName != null)
            try {
                BufferedReader fr = new BufferedReader(new FileReader(fileName));
                kit.read(fr, newdoc, 0);
                fr.close();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(frame,
                    msg("cannotOpenFile", fileName, e.getMessage()),
                    msg("error"), JOptionPane.ERROR_MESSAGE);
                // On failure the listener and auto-checking are restored on the old document,
                // which is still shown.
                editor.getDocument().addDocumentListener(this);
                autoCheck();
                return false;
            }
        // Swapped in before the listener is attached, so the loaded text does not set needSave.
        editor.setDocument(newdoc); 
        newdoc.addDocumentListener(this);
        autoCheck();
        return true;
    }

    /**
     * Only the first change rewrites the title; later edits cost nothing.
     */
    private void setNeedSave() {
        if (!needSave) {
            needSave = true;
            updateTitle();
        }
    }

    /**
     * Returns true when the caller may discard the current text. Yes saves, and returns false if
     * needSave is still set because the chooser was canceled or the write failed. No returns true.
     * Cancel or closing the dialog gives the default branch and returns false.
     */
    private boolean checkNeedSave(boolean allowCancel) {
        if (needSave) {
            switch (JOptionPane.showConfirmDialog(
                frame,
                msg("saveDocument.message", getEditedFileName()),
                msg("saveDocument.title"),
                allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION)) {
            case JOptionPane.YES_OPTION:
                save();
                if (needSave) return false;   // save canceled or failed
                // fall through...
            case JOptionPane.NO_OPTION:
                return true;
            default:
                return false;
            }
        } else return true;
    }

    private void setMessage(String msg) {
        setMessage(msg, true);
    }

    /**
     * The single timer is stopped before each new message, so an old timeout cannot clear a newer
     * message. Timed messages clear after 10 seconds; untimed ones stay until the next call.
     */
    private void setMessage(String msg, boolean timed) {
        if (messageTimer == null) {
            messageTimer = new Timer(10000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    message.setText("");
                }
            });
            messageTimer.setRepeats(false);
        } else messageTimer.stop();
        message.setText(msg);
        // repaint right away, using an area larger than the label
        message.paintImmediately(0,0,10000,10000);
        // An empty message never starts the timer.
        if (msg.equals("")) return;
        if (timed) {
            messageTimer.start();
        }
    }

    /**
     * A missing key is returned as the message itself, so an untranslated key still shows as
     * readable text.
     */
    public static String msg(String key) {
        String result = null;
        try {
            result = resourceBundle.getString(key);
        } catch(MissingResourceException e) {
            // return the message string as is.
            result = key;
        }
        return result;
    }

    /**
     * The bundle text is used as a MessageFormat pattern with a1 as {0}; a missing key returns the
     * key without formatting, and the argument is dropped.
     */
    public static String msg(String key, Object a1) {
	String result = null;
        String pattern = null;
        try {
            pattern = resourceBundle.getString(key);
        } catch(MissingResourceException e) {
            // return the message string as is.
            return key;
        }
        MessageFormat mf = new MessageFormat(pattern);
        Object[] args = {a1};
        result = mf.format(args);
        return result;
    }

    /**
     * Same as the one-argument form, with a2 as {1}.
     */
    public static String msg(String key, Object a1, Object a2) {
	String result = null;
        String pattern = null;

        try {
            pattern = resourceBundle.getString(key);
        } catch(MissingResourceException e) {
            // return the message string as is.
            return key;
        }
        MessageFormat mf = new MessageFormat(pattern);
        Object[] args = {a1, a2};
        result = mf.format(args);
        return result;
    }

    /**
     * Same pattern, with arguments {0} to {2}.
     */
    public static String msg(String key, Object a1, Object a2, Object a3) {
	String result = null;
        String pattern = null;

        try {
            pattern = resourceBundle.getString(key);
        } catch(MissingResourceException e) {
            // return the message string as is.
            return key;
        }
        MessageFormat mf = new MessageFormat(pattern);
        Object[] args = {a1, a2, a3};
        result = mf.format(args);
        return result;
    }

    /**
     * Same pattern, with arguments {0} to {3}.
     */
    public static String msg(String key, Object a1, Object a2, Object a3, Object a4) {
	String result = null;
        String pattern = null;

        try {
            pattern = resourceBundle.getString(key);
        } catch(MissingResourceException e) {
            // return the message string as is.
            return key;
        }
        MessageFormat mf = new MessageFormat(pattern);
        Object[] args = {a1, a2, a3, a4};
        result = mf.format(args);
        return result;
    }

    // "5" arguments
    public static String msg(String key, Object a1, Object a2, Object a3, Object a4, Object a5) {
	// Same pattern, with arguments {0} to {4}.
	String result = null;
        String pattern = null;

        try {
            pattern = resourceBundle.getString(key);
        } catch(MissingResourceException e) {
            // return the message string as is.
            return key;
        }
        MessageFormat mf = new MessageFormat(pattern);
        Object[] args = {a1, a2, a3, a4, a5};
        result = mf.format(args);
        return result;
    }

    /**
     * Each command string is both the bundle key for the item text and the method actionPerformed
     * calls. The trailing null separator marks where updateFileMenu appends recent-file entries.
     */
    private void addActions(JMenuBar bar) {
        filesMenu = new JMenu(msg("files"));
        addCmd(filesMenu, "new_",     KeyEvent.VK_N);
        addCmd(filesMenu, "open",     KeyEvent.VK_O);
        addCmd(filesMenu, "save",     KeyEvent.VK_S);
        addCmd(filesMenu, "saveAs",   0);
        addCmd(filesMenu, null,       0);
        addCmd(filesMenu, "quit",     KeyEvent.VK_Q);
        addCmd(filesMenu, null,       0);
        bar.add(filesMenu);

        JMenu edit = new JMenu(msg("edit"));
        addCmd(edit, "spell",          KeyEvent.VK_L);
        autoCheck = new JCheckBoxMenuItem(msg("autoCheck"));
        autoCheck.setActionCommand("autoCheck");
        autoCheck.addActionListener(this);
        autoCheck.setState(false);
        edit.add(autoCheck);
        checktool = new JCheckBoxMenuItem(msg("checktool"));
        checktool.setActionCommand("checktool");
        checktool.addActionListener(this);
        checktool.setState(false);
        edit.add(checktool);
        bar.add(edit);
    }

    /**
     * A null command adds a separator. A nonzero key becomes both the mnemonic and a Ctrl+key
     * accelerator, while 0 gives a plain item.
     */
    private void addCmd(JMenu menu, String cmd, int key) {
        if (cmd == null)
            menu.addSeparator();
        else {
            JMenuItem item = (key == 0) ?
                new JMenuItem(msg(cmd)) :
                new JMenuItem(msg(cmd), key);
            if (key != 0)
                item.setAccelerator(KeyStroke.getKeyStroke(key, InputEvent.CTRL_MASK));
            item.addActionListener(this);
            item.setActionCommand(cmd);
            menu.add(item);
        }
    }

}
