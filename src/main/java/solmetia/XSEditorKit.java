/*
 * An editor kit that hands styled reading and writing to a filter object chosen by file extension.
 * The constructor loads an extension-to-class table from a classpath resource. setFilter looks up
 * the class, creates it and has it build its styles from the base font stored at that moment.
 * createDefaultDocument builds a document from that filter's styles, and read and write pass to
 * the same filter, so setFilter should run before a document is created.
 */
package solmetia;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

public class XSEditorKit extends StyledEditorKit {
  private String baseFontFamily;
  private int baseFontSize;
  private Properties filters = new Properties();
  Filter filter = new PlainFilter();


  public XSEditorKit() {
    this("SansSerif",12);
  }//XSEditorKit()


  public XSEditorKit(String baseFontFamily, int baseFontSize) {
    try
    {
      // If the resource is absent, loading fails and is caught, leaving the table empty so every
      // setFilter call falls back to PlainFilter.
      InputStream is = getClass().getResourceAsStream("Filters.properties");
      filters.load(is);
      is.close();
    }
    catch (Exception ex)
    {
      System.err.println("** cannot read filter configuration: "+
                         ex.getMessage());
    }
    setBaseFont(baseFontFamily,baseFontSize);
  }//XSEditorKit()


  public void setBaseFont(String baseFontFamily, int baseFontSize) {
    this.baseFontFamily = baseFontFamily;
    this.baseFontSize = baseFontSize;
  }//setBaseFont()


  public String getBaseFontFamily() {
    return baseFontFamily;
  }//getBaseFontFamily()


  public int getBaseFontSize() {
    return baseFontSize;
  }//getBaseFontSize()


  public Document createDefaultDocument() {
    return new DefaultStyledDocument(filter.getStyles());
  }//createDefaultDocument()


  public Object clone()  {
    XSEditorKit kit = new XSEditorKit(baseFontFamily,baseFontSize);
    // The copy reloads its own table but shares this kit's filter instance.
    kit.filter = filter;
    return kit;
  }//clone()


  public String getContentType() {
    return "text/richtext";
  }//getContentType()


  public boolean setFilter(String ext) {
    // For example "prop" looks up key "ext_prop"; an unknown extension yields null, the class
    // lookup throws, and the catch below applies.
    String filterClass = filters.getProperty("ext_"+ext);
    try
    {
      filter = (Filter)Class.forName(filterClass).newInstance();
      filter.createStyles(baseFontFamily,baseFontSize);
      return true;
    }
    catch (Exception ex)
    {
			// on any exception reset to PlainFilter:
      filter = new PlainFilter();
      return false;
    }
  }//setFilter()


  public void read(Reader in, Document doc, int pos) 
    throws IOException, BadLocationException 
  {
    if (!(doc instanceof StyledDocument)) 
      throw new IllegalArgumentException("improper document");

    filter.read(in,(StyledDocument)doc,pos);
  }//read()


  public void write(Writer out, Document doc, int pos, int con) 
    throws IOException, BadLocationException 
  {
    if (!(doc instanceof StyledDocument)) 
      throw new IllegalArgumentException("improper document");

    filter.write(out,(StyledDocument)doc,pos,con);
  }//write()

}//class XSEditorKit
