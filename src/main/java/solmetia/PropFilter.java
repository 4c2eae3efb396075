package solmetia;

import java.awt.Color;
import java.io.IOException;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

class PropFilter extends MLFilter {
  /**
   * The markup and comment styles derive from "text" and change only colour; comments are also one
   * point smaller.
   */
  public void createStyles(String baseFontFamily, int baseFontSize) {
    Style foreStyle, markupStyle, commentStyle;
    // default:
    foreStyle = addStyle("text",null,false);
    StyleConstants.setFontFamily(foreStyle, baseFontFamily);
    StyleConstants.setFontSize(foreStyle, baseFontSize);
    StyleConstants.setForeground(foreStyle, new Color(0f,0.1f,0f));
    // markup:
    markupStyle = addStyle("markup",foreStyle,true);
    StyleConstants.setForeground(markupStyle, new Color(0.3f,0.7f,0.3f));
    // comment:
    commentStyle = addStyle("comment",foreStyle,true);
    StyleConstants.setForeground(commentStyle, new Color(0.2f,0.5f,0.5f));
    StyleConstants.setFontSize(commentStyle, baseFontSize-1);
  }//createStyles()


  // Read input file.
  protected void read() throws IOException {
    curChar = '\n';
    get();
    StringBuffer sb = new StringBuffer();

    while (true)
    {
			// get one piece:
      sb.setLength(0);
      if (curChar < 0)  // EOF
        break;
      // Each branch consumes through the line's newline, so every new piece starts a line.
      if (lastChar == '\n') // next label
      {
        // Only '#' at line start marks a comment; the newline belongs to the comment piece.
        if (curChar == '#') // comment to the end of line
        {
          do
          {
            sb.append((char)curChar);
            get();
          } while (curChar>=0 && curChar!='\n');
          if (curChar >= 0) sb.append((char)curChar);
          get();
          append(sb.toString(),"comment");
        }
        else if (curChar == '\n') // empty lines
        {
          sb.append((char)curChar);
          get();
          append(sb.toString(),"comment");
        }
        else // key/value line
        {
          // The key runs up to and including the first '='; only '=' is a delimiter. A line
          // without '=' is styled entirely as markup.
          do
          {
            sb.append((char)curChar);
            get();
          } while (curChar>=0 && curChar!='=' && curChar!='\n');
          if (curChar >= 0) sb.append((char)curChar);
          get();  // delimiter "=" or "\n"
          append(sb.toString(),"markup");
          // The file ended right after the key.
          if (curChar < 0) break; // a last line without '='
					// empty value? add the line end as comment:
          if (curChar == '\n') 
          {
            sb.setLength(0);
            sb.append((char)curChar);
            get();
            append(sb.toString(),"comment");
            continue;
          }
					// value up to the end of line
          sb.setLength(0);
          do
          {
            sb.append((char)curChar);
            get();
          } while (curChar>=0 && curChar!='\n');
          if (curChar >= 0) sb.append((char)curChar);
          get();
          append(sb.toString(),"text");
        }//else (key/value line)
      }//if (lastChar=='\n')
    }//while(true)
  }//read()


  // Write one piece to the output stream.
  protected void writePiece(String type, char[] c, int a, int b)
    throws IOException 
  {
    // Text is written back unchanged whatever its type; c[a..b) is copied.
    output.write(c,a,b-a);
  }//writePiece()


}//class PropFilter
