package solmetia;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

// Program preferences.
public class Preferences {

  String applName;

  /**
   * Used when no valid geometry is stored or the stored one is rejected in parseProperties.
   */
  public Rectangle geometry     // last program geometry
                 = new Rectangle(0,0,600,400);

  /**
   * Fixed at five slots; the history helpers keep this length and push nulls to the end.
   */
  public String[] openedFileNames  // history of opened files
                  = new String[5];


  /**
   * Holds every key read from the rc file, so keys this class does not know are written back by
   * save().
   */
  public Properties prop = new Properties();
  /**
   * Set only when the preferences were actually read from a file; defaults leave it null.
   */
  public String rcFileName = null;


  private Preferences(String applName) {
    this.applName = applName;
  }//Preferences()


  // Store file to the history.
  public void addOpenedFileName(String fileName) {
    try {
      // The canonical form lets one file opened through different paths collapse into a single
      // history entry; if that fails, the name is kept as given.
      fileName = new File(fileName).getCanonicalPath();
    } catch (IOException e) {
      ;
    }
    openedFileNames = addToHistory(openedFileNames,fileName);
  }//addOpenedFileName()

  // Remove file from the history.
  public void removeOpenedFileName(String fileName) {
    // The name is compared as given, so it must match the stored, usually canonical, form.
    openedFileNames = removeFromHistory(openedFileNames,fileName);
  }//removeOpenedFileName()


  /*******************************************************************
   * Add fileName to the front of history list.
   * @param hist            history list
   * @param fileName        fileName to add
   * @return                new history list
   ******************************************************************/
  public static String[] addToHistory(String[] hist, String fileName) {
    // The result keeps the input length, with the new name always first. Earlier copies of the
    // name are dropped, and the oldest entry falls off when full. Example with five slots:
    // a,b,c,d,e plus c gives c,a,b,d,e; plus f gives f,a,b,c,d. Reading stops at the first null.
    int n = hist.length;
    String[] rv = new String[n];
    int k = 0;
    rv[k++] = fileName;
    for (int i = 0; i < n && hist[i] != null; i++)
    {
      if (!hist[i].equals(fileName) && k < n) 
        rv[k++] = hist[i];
    }
    return rv;
  }//addToHistory()


  /*******************************************************************
   * Remove fileName from history list.
   * @param hist            history list
   * @param fileName        fileName to remove
   * @return                new history list
   ******************************************************************/
  private static String[] removeFromHistory(String[] hist, String fileName) {
    int n = hist.length;
    String[] rv = new String[n];
    int k = 0;
    // Survivors are packed to the front in their old order, with nulls after them.
    for (int i = 0; i < n && hist[i] != null; i++)
    {
      if (!hist[i].equals(fileName)) 
        rv[k++] = hist[i];
    }
    return rv;
  }//removeFromHistory()


  /*******************************************************************
   * Load history list to array from Properties.
   * @param hist    history array to load to
   * @param prefix  prefix for keys
   * @param prop    Properties to load array from
   ******************************************************************/
  private static void loadHistory(String[] hist, String prefix,
                                        Properties prop) {
    // Reads keys prefix.0 up to prefix.(length-1) and packs the ones found to the front, so gaps
    // in the file's numbering disappear.
    int k = 0;
    for (int i = 0; i < hist.length; i++)
    {
      String s = prop.getProperty(prefix+"."+i);
      if (s != null)
        hist[k++] = s;
    }
  }//loadHistory()


  /*******************************************************************
   * Save history list from array to Properties.
   * @param hist    history array to save
   * @param prefix  prefix for keys
   * @param prop    Properties to save array to
   ******************************************************************/
  private static void saveHistory(String[] hist, String prefix,
                                        Properties prop) {
    int k = 0;
    for (int i = 0; i < hist.length; i++)
    {
      // Each key is removed before a key with an equal or lower number is written, so no written
      // key is removed later. Entries are renumbered from 0 without gaps.
      prop.remove(prefix+"."+i);
      String s = hist[i];
      if (s != null)
        prop.put(prefix+"."+k++, s);
    }
  }//saveHistory()


  /*******************************************************************
   * Load Preferences from given "apprc" file.
   * In case of failure, default Preferences are returned.
   * @param applName        application name
   ******************************************************************/
  public static Preferences load(String applName) {
    try {
      String rcf = rcFileName(applName);
			// no rc file:
      if (!(new File(rcf)).isFile()) 
        return new Preferences(applName);
			// read rc file:
      Properties prop = new Properties();
      InputStream is = new FileInputStream(rcf);
      try {
        prop.load(is);
      } finally {
        is.close();
      }
			// parse rc file:
      Preferences rv = parseProperties(applName,prop);
      rv.rcFileName = rcf;
      return rv;
    }//try
    catch (Exception ex) { 
      // Any failure, including a bad number in the geometry keys, discards the whole file and
      // returns the defaults.
      System.err.println(applName+": cannot load Preferences: "+
                         ex.getMessage());
      return new Preferences(applName);  // default Preferences
    }
  }//load()
  

  /*******************************************************************
   * Parse Preferences from given "apprc" file.
   * @param applName        application name
   ******************************************************************/
  private static Preferences parseProperties(String applName, 
                                             Properties prop)
    throws Exception 
  {
    Preferences pref = new Preferences(applName);
    // get geometry:
    String x  = prop.getProperty("geometry.x");
    String y  = prop.getProperty("geometry.y");
    String w  = prop.getProperty("geometry.width");
    String h  = prop.getProperty("geometry.height");
    if (x!=null && y!=null && w!=null && h!=null)
    {
      int X = Integer.parseInt(x);
      int Y = Integer.parseInt(y);
      int W = Integer.parseInt(w);
      int H = Integer.parseInt(h);
      // The geometry is applied only if all four values are present, with a non-negative origin
      // and a positive size; otherwise the default stays.
      if (X>=0 && Y>=0 && W>0 && H>0)
        pref.geometry = new Rectangle(X,Y,W,H);
    }
    // get openedFileNames:
    loadHistory(pref.openedFileNames,"openedFileNames",prop);

    // Keeps the loaded Properties so save() rewrites every key, not only the ones parsed here.
    pref.prop = prop;

    return pref;
  }//parseProperties()


  /**
   * Writes geometry and history into prop and rewrites the whole rc file. Failures are reported on
   * stderr and in a dialog.
   */
  public void save() {
    String rcf = null;
    try { 
      rcf = rcFileName(applName);
			// store geometry:
      prop.put("geometry.x", Integer.toString(geometry.x));
      prop.put("geometry.y", Integer.toString(geometry.y));
      prop.put("geometry.width", Integer.toString(geometry.width));
      prop.put("geometry.height", Integer.toString(geometry.height));
			// store openedFileNames;
      saveHistory(openedFileNames,"openedFileNames",prop);
			// write rc file:
      OutputStream os = new FileOutputStream(rcf);
      try {
        prop.store(os,applName);
      } finally {
        os.close();
      }
    }
    catch (Exception ex) {
      System.err.println("SolmeTia: cannot save '"+rcf+"': "+ex.getMessage());
      JOptionPane.showMessageDialog(null,"cannot save Preferences");
    }
  }//save()

  
  /*******************************************************************
   * Return name of Preferences file for given application name.
   * Path is "$HOME/.appname" in Linux, "$HOME/appname.ini" in Win32.
   * @param app     application name
   * @return        name of rc file
   ******************************************************************/
  private static String rcFileName(String app) {
    String homeDir = homeDir();
    if (homeDir == null)
      return null;
  	String rv;
    // A ';' path separator is taken as the sign of Windows. With home /home/u and app solmetia the
    // result is /home/u/.solmetia.
    if (File.pathSeparatorChar == ';')  // OS is Windows
      rv = homeDir+File.separatorChar+app+".ini"; 
    else
      rv = homeDir+File.separatorChar+"."+app;
    return rv;
  }//rcFileName()


  /*******************************************************************
   * Return name of user home directory.
   * @return        name of user home directory; 
   *                or null, if no directory found.
   ******************************************************************/
  public static String homeDir() {
    // The system property HOME is checked before user.home. The result is null when it is not an
    // existing directory.
    String rv = System.getProperty("HOME");
    if (rv==null || rv.length()==0)
      rv = System.getProperty("user.home");
    if (!(new File(rv)).isDirectory())
      rv = null;
    return rv;
  }//homeDir()

}//class Preferences
