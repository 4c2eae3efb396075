/*
 * Loads an image from a class-path resource by reading all its bytes and passing them to an AWT
 * toolkit.
 */
package solmetia;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;

/** Various miscellaneous utilities. */

public class MiscUtil {
    /**
     * Resolves name against the component's own class and uses that component's toolkit.
     */
    public static Image getImageResource (Component comp, String name) {
	return getImageResource (comp.getClass(), comp, name);
    }
    public static Image getImageResource (Class cls, String name) {
	return getImageResource (cls, null, name);
    }

    public static Image getImageResource (Class cls, Component comp,
					   String name) {
	Image result = null;
	try {
	    FilterInputStream in =
		new BufferedInputStream(cls.getResourceAsStream(name));
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    
	    byte[] buffer = new byte[8192];
	    int count;
	    while ((count = in.read(buffer)) >= 0) {
		bout.write(buffer, 0, count);
	    }
	    in.close();
	    // Without a component the default toolkit is used; any failure while loading is printed
	    // and the result stays null.
	    result = (comp == null ? Toolkit.getDefaultToolkit()
		      : comp.getToolkit()).createImage(bout.toByteArray());
	} catch (Exception ex) {
	    System.err.println("cannot load image '"+name+"': "+ex.getMessage());
	}
	return result;
    }
}
