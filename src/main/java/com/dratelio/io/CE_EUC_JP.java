/*
 * Converts between Unicode and EUC-JP by switching the lookup tables of Converter8x16BIT. Bytes
 * below 0x80 map directly. SS2 (0x8E) prefixes one JIS X 0201 katakana byte, SS3 (0x8F) prefixes a
 * two-byte JIS X 0212 character, and other two-byte characters use the JIS X 0208 tables. The
 * field activeCS carries the prefix state across calls: isControlByte sets it and the xlat methods
 * clear it after the character that follows. Every switch to the 0212 tables is undone at once, so
 * the 0208 tables stay the default.
 */
package com.dratelio.io;

/**
 * CharacterEncoding for EUC_JP.
 */

public class CE_EUC_JP extends Converter8x16BIT {
    // code set control bytes
    private static final byte CS0or1 = 0x00;
    private static final byte CS2 = (byte)0x8E; // SS2
    private static final byte CS3 = (byte)0x8F; // SS3
    //
    private byte activeCS = CS0or1;
    //
    private byte katakanaValue;
    //
    // initialization
    //
    public CE_EUC_JP() {
        super.firstVariantChar = 0x5C; // Yen Sign
        super.xL2U8 = JIS0201Data.xlationMap;
        super.xOffset = 0x8080;
        this.resetCodeSet();
    }
    //
    public int charStreamMaxWrite(int numBytes) {
        // A JIS X 0212 character takes three bytes (SS3 plus two), so this is the worst case; for
        // example, 10 bytes always hold 3 characters.
        return numBytes / 3; // JISX0212 is 1:3
    }
    //
    public boolean canConvert(char ucsCode) {
        if (ucsCode < 0x80) {
            return true;
        }
        if (super.xlat8Bit(ucsCode) >= 0) {
            return true;
        }
        if (super.canConvert16Bit(ucsCode)) {
            return true;
        }
        // The JIS X 0212 tables are tried only for this check, and the 0208 tables are restored
        // before returning.
        this.setCS3_U2L();
        boolean result = super.canConvert16Bit(ucsCode);
        this.setCS1_U2L();
        return result;
    }
    //
    // methods overridden in class Converter8x16BIT
    //
    protected int xlat8Bit(byte data) {
        int value = -1;
        if (this.activeCS == CS0or1) {
            // A byte with the high bit set gets -1 here, so it is not taken as a single-byte
            // character.
            if ((data & 0x80) == 0) {
                value = (data & 0xFF);
            }
        }
        else if (this.activeCS == CS2) {
            // After SS2 the byte must have its high bit set and map through JIS X 0201; otherwise
            // it yields U+FFFD and sets badMapping.
            if (((data & 0x80) != 0)
                && ((value = super.xlat8Bit(data)) >= 0)) {
                // use base class value
            }
            else {
                value = 0xFFFD;
                this.badMapping = true;
            }
            // SS2 applies to exactly one following byte.
            this.activeCS = CS0or1;
        }
        return value;
    }
    //
    protected int xlat8Bit(char unicode) {
        int asciiVal;
        if (unicode < 0x80) {
            asciiVal = unicode;
        }
        else if ((asciiVal = super.xlat8Bit(unicode)) >= 0) { // JISX0201 Katakana
            // Katakana needs an SS2 prefix. It is returned as -1 and kept in katakanaValue, and
            // xlat16Bit(char, ...) writes the pair once it sees CS2.
            if ((asciiVal & 0x80) == 0x80) {
                this.activeCS = CS2;
                this.katakanaValue = (byte)asciiVal;
                asciiVal = -1;
            }
        }
        return asciiVal;
    }
    //
    protected int xlat16Bit(byte[] data, int ndx, char[] chars, int charNdx) {
        // The two bytes after SS3 decode with the 0212 tables, then the 0208 tables and the plain
        // state return.
        if (this.activeCS == CS3) {
            this.setCS3_L2U();
            charNdx = super.xlat16Bit(data, ndx, chars, charNdx);
            this.setCS1_L2U();
            this.activeCS = CS0or1;
        }
        else {
            charNdx = super.xlat16Bit(data, ndx, chars, charNdx);
        }
        return charNdx;
    }
    //
    private boolean translated;
    //
    protected int xlat16Bit(char unicode, byte[] data, int ndx) {
        if (this.activeCS == CS2) {
            this.activeCS = CS0or1;
            data[ndx++] = CS2;
            data[ndx++] = this.katakanaValue;
            return ndx;
        }
        //
        // save our current "status" for restoration
        // after we check CS3
        boolean oldstatus = this.badMapping;
        // writeUnmappable clears this flag, so it is still true only when the lookup succeeded.
        this.translated = true;
        //
        // first try CS1
        int result = super.xlat16Bit(unicode, data, ndx);
        if (this.translated) {
            return result;
        }
        //
        // try CS3, leaving room for the CS3 byte
        this.translated = true;
        this.setCS3_U2L();
        // The offset leaves a slot for SS3; for example, with ndx 10 the SS3 goes at 10 and the
        // 0212 bytes at 11 and 12.
        result = super.xlat16Bit(unicode, data, ndx + 1);
        this.setCS1_U2L();
        if (this.translated) {
            data[ndx] = CS3;
            // The failed 0208 attempt set badMapping, but the 0212 lookup succeeded, so the
            // earlier status comes back.
            this.badMapping = oldstatus;
        }
        else {
            // move the substitute byte into place
            result = ndx + 1;
            // Both lookups failed and writeUnmappable put '?' at ndx + 1. It moves to ndx, so
            // exactly one byte is emitted.
            data[ndx] = data[result];
        }
        return result;
    }
    //
    protected int writeUnmappable(byte[] data, int ndx) {
        this.translated = false;
        this.badMapping = true;
        data[ndx++] = '?';
        return ndx;
    }
    //
    protected void resetCodeSet() {
        this.setCS1_L2U();
        this.setCS1_U2L();
        this.activeCS = CS0or1;
    }
    //
    protected int maxBytesFromNChars(int numChars) {
        return numChars * 3;
    }
    //
    protected boolean isControlByte(byte b) {
        // SS2 or SS3 counts as a prefix only when no other prefix is pending.
        if ((this.activeCS == CS0or1)
                && ((b == CS2)
                || (b == CS3))) {
            this.activeCS = b;
            return true;
        }
        return false;
    }
    //
    protected boolean isValidState() {
        // The state is complete only when no SS2 or SS3 still awaits its character.
        return this.activeCS == CS0or1;
    }
    //
    // private instance methods
    //
    // translation maps and other instance variables
    // for working with JISX0208 and JISX0212
    //
    private void setCS1_L2U() { // JISX0208
        super.nL2U = 0x50;
        super.xL2U = JIS0208Data.xL2U;
        super.xL2 = JIS0208Data.xL2;
        super.x2U = JIS0208Data.x2U;
    }
    //
    private void setCS1_U2L() { // JISX0208
        super.nU2L = 0xBD;
        super.xU2L = JIS0208Data.xU2L;
        super.xU2 = JIS0208Data.xU2;
        super.x2L = JIS0208Data.x2L;
    }
    //
    private void setCS3_L2U() { // JISX0212
        super.nL2U = 0x47;
        super.xL2U = JIS0212Data.xL2U;
        super.xL2 = JIS0212Data.xL2;
        super.x2U = JIS0212Data.x2U;
    }
    //
    private void setCS3_U2L() { // JISX0212
        super.nU2L = 0xE3;
        super.xU2L = JIS0212Data.xU2L;
        super.xU2 = JIS0212Data.xU2;
        super.x2L = JIS0212Data.x2L;
    }
    //
}
