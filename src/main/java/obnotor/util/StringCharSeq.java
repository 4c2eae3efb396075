/*
 * Wraps a String for the spell checker, passing index and length straight through.
 */
package obnotor.util;

/** A CharSequence over a String. */
public class StringCharSeq implements CharSequence
{
    String str_;
    public StringCharSeq(String str) { str_ = str; }
    public char charAt(int index) { return str_.charAt(index); }
    public int length() { return str_.length(); }
}
