/*
 * Treats a document as plain text: every line goes in under the text style with a newline
 * appended, even a final line that had none, and writing copies characters unchanged.
 */
package solmetia;

import java.io.IOException;

public class PlainFilter extends Filter {
    protected void read () throws IOException {
        String line = input.readLine();
        while (line != null) {
            append(line, "text");
            append("\n", "text");
            line = input.readLine();
        }
    }

    protected void writePiece (String style, char[] buffer, int start, int end)
        throws IOException {
        output.write(buffer, start, end-start);
    }
}
