package obnotor.util;

/**
 * Random access to the bytes of compiled dictionary data.
 *
 * @see CoreReader
 */
public interface DataReader
{
    /** Moves to the given offset. */
    void seek(int ptr);
    /** Moves on by the given number of bytes. */
    void skip(int nbytes);
    /**
     * Reads at the current offset, which seek and skip set.
     */
    byte getByte();
    /** Reads a four-byte little-endian integer. */
    int getInt();
    /** Reads a little-endian integer of 1 to 4 bytes. */
    int getInt(int nbytes);
    int[] getIntArray(int count, int width);
    byte[] getBytes(int nbytes);
    /** Reads a length, then as many two-byte characters. */
    String getString();
    /**
     * Looks for key in the sorted array of count bytes at the current
     * offset, and moves past the array.
     * @return the index of key, or -1
     */
    int sortedArrayFind(byte key, int count);
}
