/*
 * Reads little-endian integers, byte arrays and strings from an in-memory byte array through one
 * cursor that every getter advances.
 */
package obnotor.util;

public class CoreReader implements DataReader
{
    byte[] data_;
    int ptr_;
    public CoreReader(byte[] data) { data_ = data; ptr_ = 0; }
    public void seek(int ptr) { ptr_ = ptr; }
    public void skip(int nbytes) { ptr_ += nbytes; }
    public byte getByte() { return data_[ptr_++]; }
    /**
     * Assembles up to four bytes low byte first: bytes 0x01, 0x02 with nbytes 2 give 0x0201, which
     * is 513.
     */
    public int getInt(int nbytes)
    {
	int r = data_[ptr_++] & 0xFF;
	if (nbytes > 1) r += (data_[ptr_++] & 0xFF) << 8;
	if (nbytes > 2) r += (data_[ptr_++] & 0xFF) << 16;
	if (nbytes > 3) r += (data_[ptr_++] & 0xFF) << 24;
	return r;
    }
    public int[] getIntArray(int count, int width)
    {
	int[] r = new int[count];
	for (int i = 0;  i < count;  i++)
	{ r[i] = getInt(width); }
	return r;
    }
    public int getInt()
    { return getInt(4); }
    public int getVarInt()
    {
	throw new RuntimeException("not implemented");
    }
    public byte[] getBytes(int nbytes)
    {
	byte[] r = new byte[nbytes];
	System.arraycopy(data_, ptr_, r, 0, nbytes);
	ptr_ += nbytes;
	return r;
    }
    /**
     * Expects a 4-byte length followed by that many 2-byte character codes.
     */
    public String getString() {
	int len = getInt(4);
	char[] chars = new char[len];
	for (int i = 0;  i < len;  i++)
	    chars[i] = (char) getInt(2);
	return new String(chars);
    }

    /**
     * Binary-searches the next count bytes for key, comparing signed byte values, and always moves
     * the cursor past them; returns the key's index within that run, or -1 if absent.
     */
    public int sortedArrayFind(byte key, int count)
    {
	int first = ptr_;
	int last = ptr_+count;
	int i = ptr_;
	ptr_ += count;
	if (count == 1)
	    return data_[i] == key ? 0 : -1;
	for (; ;) {
	    if (first >= last)
		return -1;
	    int middle = (first + last) / 2;
	    int x = data_[middle];
	    if (x == key)
		return middle-i;
	    else if (x > key)
		last = middle;
	    else
		first = middle+1;
	}
    }
}
