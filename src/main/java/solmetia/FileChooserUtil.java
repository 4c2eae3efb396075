/*
 * Shows Swing file and directory choosers and returns the chosen path as a string, or null when
 * the user cancels. Every get*File and get*Dir overload ends in getFile, differing only in whether
 * the dialog opens or saves and whether it picks directories. Dialog text goes through localized,
 * backed by a resource bundle that the first dialog loads. truncateFileName and split shorten long
 * paths for display.
 */
package solmetia;

import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class FileChooserUtil {
    /**
     * Stays null until getFile first loads it, and stays null if the bundle cannot be found.
     */
    private static ResourceBundle resourceBundle = null;

    public static String getOpenFile (Frame parent) {
	return getOpenFile(parent, null);
    }
    public static String getOpenFile (Frame parent, String title) {
	return getOpenFile(parent, title, null);
    }
    public static String getOpenFile (Frame parent, String title, String dflt)
    {
	return getFile(parent, title, dflt, true, false);
    }
    public static String getSaveFile (Frame parent) {
	return getSaveFile(parent, null);
    }
    public static String getSaveFile (Frame parent, String title)
    {
	return getSaveFile(parent, title, null);
    }
    public static String getSaveFile (Frame parent, String title, String dflt)
    {
	return getFile(parent, title, dflt, false, false);
    }

    public static String getOpenDir (Frame parent) {
	return getOpenDir(parent, null);
    }
    public static String getOpenDir (Frame parent, String title) {
	return getOpenDir(parent, title, null);
    }
    public static String getOpenDir (Frame parent, String title, String dflt)
    {
	return getFile(parent, title, dflt, true, true);
    }
    public static String getSaveDir (Frame parent) {
	return getSaveDir(parent, null);
    }
    public static String getSaveDir (Frame parent, String title)
    {
	return getSaveDir(parent, title, null);
    }
    public static String getSaveDir (Frame parent, String title, String dflt)
    {
	return getFile(parent, title, dflt, false, true);
    }

    /**
     * Returns msg itself when no bundle is loaded or the bundle lacks that key, so each key
     * doubles as its own fallback text.
     */
    public static String localized(String msg)
    {
	if (resourceBundle == null)
	    return msg;
	try {
	    return resourceBundle.getString(msg);
	} catch (MissingResourceException ex) {
	    return msg;
	}
    }

    private static
    String getFile(Frame parent, String title, String name,
		   boolean open, boolean directoryOnly)
    {
	JFileChooser dialog = new JFileChooser();

	if (resourceBundle == null)
	    try {
		resourceBundle = ResourceBundle.
		    getBundle("solmetia.FileChooserUtilRes");
	    } catch (MissingResourceException ex) {
		resourceBundle = null;
	    }
	if (title == null)
	    title = localized(open ? "open" : "save");
	dialog.setDialogTitle(title);
	dialog.setDialogType(open?JFileChooser.OPEN_DIALOG : JFileChooser.SAVE_DIALOG);
	dialog.setFileSelectionMode(directoryOnly ? JFileChooser.DIRECTORIES_ONLY
				    : JFileChooser.FILES_ONLY);
	dialog.setApproveButtonText(localized("ok"));
	dialog.setApproveButtonToolTipText(null);

	if (name != null && name.length() > 0) {
	    File file = new File (name);
	    String parentName = file.getParent();
	    String fileName = file.getName();
	    File dir;
	    // A default name positions the dialog only when its parent directory exists: open dialogs
	    // start in that directory, while save dialogs preselect the whole file.
	    if (parentName != null && (dir = new File (parentName)).isDirectory())
	    {
		if (open) dialog.setCurrentDirectory(dir);
		else
		    dialog.setSelectedFile(file);
	    }
	    int lastDot = fileName.lastIndexOf('.');
	    // Requiring lastDot > 0 leaves names that merely begin with a dot, such as .profile,
	    // without a filter.
	    if (lastDot > 0) {
		String ext = fileName.substring(lastDot);
		final String lext = ext.toLowerCase();
		final String uext = ext.toUpperCase();
		// Accepts directories so the user can still navigate, plus names ending in the extension
		// in all lower or all upper case; for data.txt the filter is described as TXT Files.
		dialog.addChoosableFileFilter(new FileFilter() {
		    public boolean accept (File file) {
			String path = file.getName();
			return file.isDirectory() || path.endsWith(lext)
			    || path.endsWith(uext);
		    }
		    public String getDescription() {
			return new StringBuffer().append(uext.substring(1)).append(" Files")
			    .toString();
		    }
		});
	    }
	}

	// A null button text keeps the localized ok text set above.
	int ret = dialog.showDialog(parent, null);
	File file = null;
	if (ret == JFileChooser.APPROVE_OPTION
	    && (file = dialog.getSelectedFile()) != null)
	{
	    // Saving over an existing file asks first; declining returns null, just like cancelling
	    // the chooser.
	    if (! open && file.exists()) {
		String title2 = localized("overwrite.title");
		String question = MessageFormat.format(localized("overwrite.question"), file.getPath());
		if (JOptionPane.showConfirmDialog(parent, question, title2,
						  JOptionPane.OK_CANCEL_OPTION)
		    != JOptionPane.OK_OPTION)
		    return null; // canceled
	    }
	    return file.getPath();
	}
	return null; // canceled
    }

    public static String truncateFileName(String fileName) {
	return truncateFileName(fileName, 40);
    }

    /**
     * Keeps the first and last path parts, then alternately adds a part from the end and one from
     * the start, joined by separator, three dots, separator (the five characters counted in the
     * estimate), until the estimate reaches length. The part that crosses the limit is kept, so
     * the result can run over: /home/user/projects/demo/src/Main.java with length 20 gives
     * /home/.../src/Main.java, 23 characters.
     */
    public static String truncateFileName(String fileName, int length) {
	if (fileName.length() <= length)
	    return fileName;
	String[] parts = split(fileName, File.separatorChar);
	if (parts.length <= 2) // separatorChar not found, or only one
	    return fileName;
	int i0 = 0;
	StringBuffer leading = new StringBuffer(length);
	leading.append(parts[i0++]);
	int i1 = parts.length - 1;
	StringBuffer trailing = new StringBuffer(length);
	trailing.append(parts[i1--]);

	boolean leadingTurn = true;
	int i = leading.length() + 1 + 3 + 1 + trailing.length();
	while (i0 < i1 && i < length) {
	    if (leadingTurn) {
		trailing.insert(0, File.separatorChar);
		trailing.insert(0, parts[i1]);
		i1--;
		leadingTurn = false;
	    } else {
		leading.append(File.separatorChar);
		leading.append(parts[i0]);
		i0++;
		leadingTurn = true;
	    }
	    i = leading.length() + 1 + 3 + 1 + trailing.length();
	}
	leading.append(File.separatorChar);
	leading.append("...");
	leading.append(File.separatorChar);
	leading.append(trailing.toString());

	return leading.toString();
    }

    /**
     * Unlike String.split, keeps every empty part, leading and trailing ones included: /a//b gives
     * empty, a, empty, b, and a/ gives a plus an empty string. The first pass counts separators so
     * the array is sized exactly.
     */
    public static String[] split(String str, char splitChar) {
	int num = 0;
	int pos = 0;
	for (;;) {
	    pos = str.indexOf(splitChar, pos);
	    if (pos < 0)
		break;
	    num++;
	    pos++;
	}
	num++;
	String[] parts = new String[num];
	pos = 0;
	int i = 0;
	for (;;)
	{
	    int newPos = str.indexOf(splitChar, pos);
	    if (newPos < 0) break;
	    parts[i++] = pos == newPos ? "" : str.substring(pos, newPos);
	    pos = newPos + 1;
	}
	parts[i++] = str.substring(pos);
	return parts;
    }
}
