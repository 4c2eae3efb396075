package obnotor.ui;

import obnotor.engine.DictionaryManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

/** The spell-check dialog: a JSpellComponent over its own SpellControl. */
public class JSpellDialog extends JDialog implements ActionListener
{
    /**
     * @param dictPath dictionary folder or resource; null for the default /dicts
     * @param defaultDict the language to select
     */
    public JSpellDialog(Frame owner, JTextComponent text, String dictPath, String defaultDict)
        throws IOException
    {
        super(owner, "Spell check");
        // Each dialog has its own manager and control, so lexicons loaded here are kept for it
        // alone.
        SpellControl checker = new SpellControl(new DictionaryManager(dictPath));
        // Set before the component is built, so its language box starts on this language.
        checker.setSelectedLanguage(defaultDict);
        spell_ = new JSpellComponent(new JTextSource(text), checker);
        spell_.addActionListener(this);
        getContentPane().add(spell_);
        pack();
    }

    public SpellControl getChecker() { return spell_.getChecker(); }

    /** Shows the dialog, which starts at the first misspelling after the caret, or hides it. */
    public void popup(boolean show) { setVisible(show); }

    public void actionPerformed(ActionEvent e)
    {
        // Close only hides the dialog; showing it again starts anew at the caret.
        if ("spell_done".equals(e.getActionCommand())) popup(false);
    }

    JSpellComponent spell_;
}
