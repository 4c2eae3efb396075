/*
 * Reads a compiled lexicon through a DataReader. setReader checks the signature bytes and format
 * version, reads the header pointer and compound minimum, then load follows the header to the root
 * node, the base lexicon data and the shared-suffix table. Nodes are byte offsets into the reader:
 * step moves to one character's child, getFlags reads a node's word flags, and KEnum lists all
 * children. step and KEnum.getCurrentNode decode child pointers alike and set curNodeFlags_ when
 * returning node 0, so getFlags(0) reads the flags of the last such result.
 */
package obnotor.engine;

import obnotor.util.DataReader;

import java.io.IOException;

public class CompiledTLex extends TLex
{
    static final int HEADER_SIZE = 0x100;//256 bytes

    static final byte[] MAGIC = { (byte) 0xa0, 0x41, 0x5a, 0x63, 0x68, 0x65, 0x63, 0x6b };
    static final byte MAJOR_VERSION = 1;
    static final byte MINOR_VERSION = 3;

    public CompiledTLex(String location) {
        super(location);
    }

    public CompiledTLex setReader(DataReader reader) throws IOException, SpellException
    {
        reader_ = reader;
        // A null reader clears reader_ and returns null before anything is read.
        if (reader_ == null) return null;
        int i;
        for (i = 0; i < MAGIC.length; i++)
        {
            if (reader.getByte() != MAGIC[i]) throw new SpellException("bad magic number");
        }
        byte major = reader.getByte();
        byte minor = reader.getByte();
        // Versions compare as major*100+minor against 103, so older files pass: 1.2 gives 102 and
        // is accepted, while 1.4 (104) or 2.0 (200) is rejected.
        if (major * 100 + minor > MAJOR_VERSION * 100 + MINOR_VERSION) {
            throw new SpellException("version " + major + "." + minor + " not supported");
        }
        int headerPtr = reader.getInt();
        compoundMin_ = reader.getInt();

        load(headerPtr);

        return this;
    }

    /** TLex interface. */
    int getCompoundMin() { return compoundMin_; }
    /** TLex interface. */
    int step(int curNode, byte ch) {
        // Negative nodes mean no child and node 0 is a flags-only leaf, so neither can be stepped
        // from.
        if (curNode <= 0) throw new RuntimeException("bad node " + curNode);
        stepCnt_ ++;
        reader_.seek(curNode);
        byte nodeChar = reader_.getByte();
        int idx = reader_.sortedArrayFind(ch, nodeChar);
        // A negative index means the node has no child for ch.
        if (idx < 0) return -1;
        // The low two bits of the byte after the child characters give each child pointer's width,
        // 1 to 4 bytes; skipping idx entries reaches the chosen pointer.
        int kbytes = (reader_.getByte() & 0x3) + 1;
        reader_.skip(idx * kbytes);
        int ptr = reader_.getInt(kbytes);

        // Bit 0 clear: the child lies ptr>>1 bytes before this node, e.g. ptr 20 at node 500 gives
        // 490. Bits 0 and 1 set: ptr>>2 indexes the shared-suffix table. Bit 0 alone: a leaf whose
        // flags are ptr>>2, reported as node 0.
        if ((ptr & FAKE_CHILD) == 0) return curNode - (ptr >> 1); //int node then
        if ((ptr & SHARED_CHILD) != 0) return sharedSuffixes_[ptr >> 2];  //look up shared node
        curNodeFlags_ = ptr >> 2; //offset
        return 0;
    }
    /** TLex interface. */
    int getFlags(int node) {
        if (node < 0) return -1;
        int flags;
        if (node > 0)
        {
            reader_.seek(node);
            byte nodeChar = reader_.getByte();
            // The first byte is the child count, so that many character bytes precede the
            // width-and-flags byte.
            if (nodeChar > 0 ) reader_.skip(nodeChar); //compressed
            flags = reader_.getByte() >> 2;
        } else {
            flags = curNodeFlags_;
        }
        return TLex.actualWord(flags) ? flags : -1;
    }

    /**TLex interface. */
    TLex.KEnum newKEnum(int node) {
        return new KEnum(node);
    }

    /** Reimplementation of idea Enumerator/Iterator */
    class KEnum implements TLex.KEnum {
        int node_;
        int kidCnt_;
        int kidPtr_;
        byte[] chars_;
        int[] kids_;
        /**
         * Reads all characters and pointers up front; kidPtr_ starts at -1 so the first next()
         * selects child 0.
         */
        public KEnum(int node) {
            node_ = node;
            reader_.seek(node);
            kidCnt_ = reader_.getByte();
            chars_ = reader_.getBytes(kidCnt_);
            int kbytes = (reader_.getByte() & 0x3) + 1;
            kids_ = reader_.getIntArray(kidCnt_, kbytes);
            kidPtr_ = -1;
        }
        public boolean next() {
            return ++ kidPtr_ < kidCnt_;
        }
        public int getCurrentNode() {
            int ptr = kids_[kidPtr_];
            if ((ptr & FAKE_CHILD) == 0) return node_ - (ptr >> 1); //int node then
            if ((ptr & SHARED_CHILD) != 0) return sharedSuffixes_[ptr >> 2];  //look up shared node
            curNodeFlags_ = ptr >> 2; //offset
            return 0;
        }
        public byte getCurrentChar() {
            return chars_[kidPtr_];
        }
    }

    DataReader reader_;
    int compoundMin_ = 0;
    int curNodeFlags_;
    int[] sharedSuffixes_;
    //----- Internal -----
    /** Child pointer flags. */
    static final int FAKE_CHILD = 1, SHARED_CHILD = 2;
    
    /**
     * The header at pos holds three ints: root node, start of the base lexicon data, and start of
     * the shared-suffix table, which is a count followed by that many 4-byte entries.
     */
    void load(int pos) throws IOException, SpellException
    {
        reader_.seek(pos);
        rootNode_ = reader_.getInt();
        int lexStart = reader_.getInt();
        int sharedStart = reader_.getInt();

        reader_.seek(lexStart);
        super.load(reader_);

        reader_.seek(sharedStart);
        int sharedCount = reader_.getInt();
        sharedSuffixes_ = new int[sharedCount];
        for (int k = 0; k < sharedCount; k++) {
            sharedSuffixes_[k] = reader_.getInt(4);
        }
    }
}
