/*
 * Drives a step-by-step spell check of a text component: next walks the non-markup elements of the
 * JTextSource from an offset, gives each element's text to the SpellControl, and selects the first
 * misspelled word at or after that offset with its suggestions. Replace, Ignore and a language
 * change each call next again from the current selection, so the check moves forward through the
 * text. Commands it does not handle itself, and the language change, go on to the listeners added
 * with addActionListener.
 */
package obnotor.ui;

import obnotor.engine.DictionaryManagerItem;
import obnotor.util.StringCharSeq;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Spell-check tool: shows the next misspelled word after the caret,
 * selected in the text, with its suggestions; Replace, Ignore and Close,
 * and the language.  Fires "spell_done" on Close and "spell_language"
 * when the language changes.
 */
public class JSpellComponent extends JPanel
    implements ActionListener, HierarchyListener
{
    public JSpellComponent(JTextSource source, SpellControl checker)
    {
        super(new BorderLayout());
        source_ = source;
        checker_ = checker;
        add(status_, BorderLayout.NORTH);
        JPanel words = new JPanel(new BorderLayout());
        words.add(replacement_, BorderLayout.NORTH);
        suggestions_.setVisibleRowCount(4);
        words.add(new JScrollPane(suggestions_), BorderLayout.CENTER);
        add(words, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        addButton(buttons, "Replace", "replace");
        addButton(buttons, "Ignore", "ignore");
        addButton(buttons, "Close", "spell_done");
        buttons.add(languages_);
        add(buttons, BorderLayout.EAST);

        // Picking a suggestion copies it into the replacement field, where it can still be edited
        // before Replace.
        suggestions_.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                Object chosen = suggestions_.getSelectedValue();
                if (chosen != null) replacement_.setText((String) chosen);
            }
        });
        // A failure to list languages leaves the combo box empty and shows the message in the
        // status line instead.
        try
        {
            DictionaryManagerItem[] langs = checker.manager_.listLanguages();
            for (int i = 0; i < langs.length; i++) languages_.addItem(langs[i].name);
        } catch (Exception ex) {
            status_.setText(ex.getMessage());
        }
        languages_.setSelectedItem(checker.getSelectedLanguage());
        languages_.setActionCommand("language");
        // The listener is added after the initial selection so that setting it does not run the
        // "language" command.
        languages_.addActionListener(this);
        addHierarchyListener(this);
    }

    public SpellControl getChecker() { return checker_; }

    public void addActionListener(ActionListener listener) { listeners_.add(listener); }

    /** Selects the language. */
    public void selectDictionary(String language)
    {
        checker_.setSelectedLanguage(language);
        languages_.setSelectedItem(language);
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        JTextComponent text = source_.source_;
        if ("replace".equals(cmd))
        {
            // Without a shown word there is no selection to replace.
            if (word_ == null) return;
            source_.busy_ = true;
            text.replaceSelection(replacement_.getText());
            source_.busy_ = false;
            // After replaceSelection the caret sits just past the inserted text, so the search
            // resumes behind the replacement.
            next(text.getCaretPosition());
        }
        else if ("ignore".equals(cmd))
            next(text.getSelectionEnd());
        else if ("language".equals(cmd))
        {
            checker_.setSelectedLanguage((String) languages_.getSelectedItem());
            fire("spell_language");
            // Starting from the selection start lets the word on show be judged again in the new
            // language.
            if (isShowing()) next(text.getSelectionStart());
        }
        else fire(cmd);
    }

    /** Starts at the caret when shown. */
    public void hierarchyChanged(HierarchyEvent e)
    {
        if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) && isShowing())
            next(source_.source_.getSelectionStart());
    }

    /** Shows the next misspelled word from offset, or says that the end is reached. */
    void next(int offset)
    {
        JTextComponent text = source_.source_;
        // Cleared first so that Replace does nothing when no misspelling is found or an error
        // occurs.
        word_ = null;
        try
        {
            for (Element elt = source_.checkableElement(offset, true); elt != null;
                 elt = source_.checkableElement(offset, true))
            {
                int start = elt.getStartOffset();
                // The last element of a Swing document can end one past its length, so the end is
                // clamped before getText.
                int end = Math.min(elt.getEndOffset(), text.getDocument().getLength());
                checker_.setInput(new StringCharSeq(text.getText(start, end - start)));
                while (checker_.checkNext() != 0)
                {
                    // Positions are relative to the element's text, and words starting before
                    // offset are skipped: an element at 100 with offset 150 and a word at 30 gives
                    // 130, which is passed over.
                    int at = start + checker_.getPosition();
                    if (at < offset) continue;
                    String word = checker_.getWord();
                    String[] found = checker_.getCharChecker().suggest(new StringCharSeq(word), 0, word.length());
                    text.select(at, at + word.length());
                    text.getCaret().setSelectionVisible(true);
                    status_.setText("Not in dictionary: " + word);
                    suggestions_.setListData(found);
                    // With no suggestions the misspelled word itself is offered, so Replace then
                    // leaves the text as it is.
                    replacement_.setText(found.length > 0 ? found[0] : word);
                    word_ = word;
                    return;
                }
                // The next element is searched from its start, so every word in it counts.
                offset = elt.getEndOffset();
            }
            status_.setText("End of text.");
        } catch (Exception ex) {
            status_.setText("Error: " + ex.getMessage());
        }
        // Reached only at the end or on an error, since a found word returns early.
        suggestions_.setListData(new String[0]);
        replacement_.setText("");
    }

    //----- Internal -----
    JTextSource source_;
    SpellControl checker_;
    String word_; //the word shown, or null
    JLabel status_ = new JLabel(" ");
    JTextField replacement_ = new JTextField(14);
    JList suggestions_ = new JList();
    JComboBox languages_ = new JComboBox();
    Vector listeners_ = new Vector(); //List<ActionListener>

    void addButton(JPanel panel, String label, String cmd)
    {
        JButton b = new JButton(label);
        b.setActionCommand(cmd);
        b.addActionListener(this);
        panel.add(b);
    }

    void fire(String cmd)
    {
        // One event, with this panel as source, goes to each listener in the order they were
        // added.
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd);
        for (int i = 0; i < listeners_.size(); i++)
            ((ActionListener) listeners_.get(i)).actionPerformed(e);
    }
}
