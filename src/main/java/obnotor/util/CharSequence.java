package obnotor.util;

/** Text that the spell checker searches. */
public interface CharSequence
{
    /**
     * Not java.lang.CharSequence; files here import this one under the same simple name.
     */
    char charAt(int index);
    int length();
}
