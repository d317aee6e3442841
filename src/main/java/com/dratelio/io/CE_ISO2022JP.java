package com.dratelio.io;

/**
 * CharacterEncoding for ISO2022_JP.
 */

public class CE_ISO2022JP extends Converter8x16BIT {
    // control bytes
    private static final byte SHIFTOUT = 0x0E;
    private static final byte SHIFTIN  = 0x0F;
    private static final byte ESC      = 0x1B;
    // code set designators
    // high byte is designator, low byte is final character
    private static final char CS_NONE = 0x0000;
    private static final char CS_ASCII = 0x2842;
    private static final char CS_JISX0201_ROMAN = 0x284A;
    private static final char CS_JISX0208_1978 = 0x2440;
    private static final char CS_JISX0208_1983 = 0x2442; // default for JIS
    private static final char CS_HALFWIDTH_KATAKANA = 0x2849;
    //
    // code set variables
    private char activeCS; // one of the CS_ values
    private char shiftedCS; // possible shiftedCS, one of the CS_ values
    private boolean is8BitCS;
    //
    private int cached8Bit;
    private byte escSeq; // escape sequence byte in progress, -1 if none
    //
    private boolean translated;
    //
    // initialization
    //
    public CE_ISO2022JP() {
        super.firstVariantChar = 0x5C; // Yen Sign
        super.xL2U8 = JIS0201Data.xlationMap;
        super.xOffset = 0x0000;
        super.nL2U = 0x50;
        super.xL2U = JIS0208Data.xL2U;
        super.xL2 = JIS0208Data.xL2;
        super.x2U = JIS0208Data.x2U;
        super.nU2L = 0xBD;
        super.xU2L = JIS0208Data.xU2L;
        super.xU2 = JIS0208Data.xU2;
        super.x2L = JIS0208Data.x2L;
        this.resetCodeSet();
    }
    //
    // methods overridden in class Converter8x16BIT
    //
    public int charStreamMaxWrite(int numBytes) {
        return (numBytes - 3) / 5;
    }
    //
    public boolean canConvert(char ucsCode) {
        if (ucsCode < 0x80) {
            return true;
        }
        if (super.xlat8Bit(ucsCode) >= 0) {
            return true;
        }
        return super.canConvert16Bit(ucsCode);
    }
    //
    // methods overridden in class Converter8x16BIT
    //
    protected int xlat8Bit(byte data) {
        if (this.escSeq >= 0) { // an escape sequence is in progress (currently escape and cs designator are in escSeq)
            this.escSeq = -1;
            this.badMapping = true;
            return 0xFFFD;
        }
        if (! this.is8BitCS) { // 8 bit decoding not applicable to double byte active code sets, i.e. CS_JISX0208, CS_JISX0212, etc
            return -1;
        }
        //
        if ((data & 0x80) != 0) { // byte out of valid range
            this.badMapping = true;
            return 0xFFFD;
        }
        //
        int value;
        // map arg byte
        if (this.activeCS == CS_ASCII) {
            value = data; // no need to invoke lookup
        }
        else {
            if (this.activeCS == CS_HALFWIDTH_KATAKANA) {
                data |= 0x80; // JISX0201 right half katakana
            }
            value = super.xlat8Bit(data);
        }
        if (value < 0) {
            this.badMapping = true;
            value = 0xFFFD;
        }
        return value;
    }
    //
    protected int xlat8Bit(char unicode) {
        char myCS = CS_ASCII;
        int asciiVal;
        if (unicode < 0x80) {
            asciiVal = unicode;
            myCS = CS_ASCII;
        }
        else if ((asciiVal = super.xlat8Bit(unicode)) >= 0) {
            // asciiVal high bit set means JIS X 0201 Katakana
            if ((asciiVal & 0x80) != 0) {
                asciiVal &= 0x7F;
                myCS = CS_HALFWIDTH_KATAKANA;
            } else {
                myCS = CS_JISX0201_ROMAN;
            }
        }
        if ((asciiVal >= 0) && (myCS != this.activeCS)) {
            // deferred active code set switch
            this.activeCS = myCS;
            this.cached8Bit = asciiVal;
            asciiVal = -1; // trigger processing from xlat16Bit
        }
        //
        return asciiVal;
    }
    //
    protected int xlat16Bit(char unicode, byte[] data, int ndx) {
        char startingCS = this.activeCS;
        if (this.cached8Bit >= 0) {
            // a code set switch was deferred by xlat8Bit(char)
            ndx = this.switchCS(startingCS, data, ndx);
            // ndx updated
            data[ndx++] = (byte)this.cached8Bit;
            //
            this.cached8Bit = -1;
            return ndx;
        }
        //
        this.translated = true;
        int result = super.xlat16Bit(unicode, data, ndx);
        // data[ndx] and data[ndx + 1] are now filled
        if (this.translated) {
            // translation successful
            if (startingCS != CS_JISX0208_1983) { // switch to JISX0208_1983
                // move the two bytes that were written
                data[ndx + 3] = data[ndx];
                data[ndx + 4] = data[ndx + 1];
                // and write CS designator to data[ndx] and data[ndx + 1]
                ndx = this.switchCS(CS_JISX0208_1983, data, ndx);
                // data[ndx] through data[ndx + 3] are now filled
                result = ndx + 2;
            }
            return result;
        }
        //
        // unmappable: badMapping has been set by writeUnmappable
        return result;
    }
    //
    protected int writeUnmappable(byte[] data, int ndx) {
        this.translated = false;
        this.badMapping = true;
        switch (this.activeCS) {
            case CS_JISX0208_1978 :
            case CS_JISX0208_1983 :
                short refGlyphChar = 0x2129; // JISX0208 fullwidth question mark
                data[ndx++] = (byte)(refGlyphChar >> 8);
                data[ndx++] = (byte)refGlyphChar;
                break;
            case CS_HALFWIDTH_KATAKANA :
                ndx = this.switchCS(CS_ASCII, data, ndx);
                // no break: fall into
            default :
                data[ndx++] = '?';
                break;
        }
        return ndx;
    }
    //
    protected void resetCodeSet() {
        this.activeCS = this.shiftedCS = CS_ASCII;
        this.is8BitCS = true;
        this.cached8Bit = -1;
        this.escSeq = -1;
    }
    //
    protected int maxBytesFromNChars(int numChars) {
        return (numChars * 5) + 3; // max override and CS designator from ASCII
    }
    //
    protected boolean isControlByte(byte b) {
        if (this.escSeq >= 0) {
            // Escape sequence is in progress
            if (this.escSeq == ESC) {
                // Second escape sequence byte.
                if ((b != '(') && (b != '$')) {
                    return false; // Not escape sequence designator char.
                }
                this.escSeq = b; // Save first designator char of ESC sequence.
                return true;
            }
            char newCS = CS_NONE;
            if (this.escSeq == '(') {
                // Third byte in an ESC seq begining with (.
                if (b == 'B') { // this is Ascii escape sequence for 8-bit switch
                    newCS = CS_ASCII;
                }
                else if (b == 'J') { // this is JISX0201_ROMAN seq for 8-bit switch
                    newCS = CS_JISX0201_ROMAN;
                }
                else if (b == 'I') { // this is Hw Katakana seq for 8-bit switch
                    newCS = CS_HALFWIDTH_KATAKANA;
                }
            }
            else if (this.escSeq == '$') {
                // Third byte in an ESC seq begining with $.
                if (b == 'B') { // this is JISX 0208 1983 for 16-bit switch
                    newCS = CS_JISX0208_1983;
                }
                else if (b == '@') { // this is JISX 0208 1978 for 16-bit switch
                    newCS = CS_JISX0208_1978;
                }
            }
            // Third ESC seq byte resulted in invalid code set designator.
            if (newCS == CS_NONE) {
                return false;
            }
            this.activeCS = newCS;
            this.is8BitCS = newCS >> 8 == '(';
            this.escSeq = -1;
            return true;
        }
        // No escape sequence in progress.
        if (b == ESC) {
            this.escSeq = b; // Save first ESC character.
            return true;
        }
        else if (b == SHIFTOUT) {
            this.shiftedCS = this.activeCS; // Temporarily remember active code set.
            this.activeCS = CS_HALFWIDTH_KATAKANA; // Halfwidth Katakana is the only shifted to code set.
            this.is8BitCS = true;
            return true;
        }
        else if (b == SHIFTIN) {
            this.activeCS = this.shiftedCS; // Switch back to temporarily remembered code set.
            this.is8BitCS = this.shiftedCS >> 8 == '(';
            return true;
        }
        return false; // Not a valid control byte at this time.
    }
    //
    protected boolean isValidState() {
        return this.escSeq < 0; // escSeq >= 0 implies unfinished escape sequence
    }
    //
    protected int closeCodeSet(byte[] data, int ndx) {
        if (this.activeCS != CS_ASCII) {
            ndx = this.switchCS(CS_ASCII, data, ndx);
        }
        return ndx;
    }
    //
    // private instance methods
    //
    private int switchCS(char cs, byte[] data, int ndx) {
        data[ndx++] = ESC;
        data[ndx++] = (byte)(cs >> 8);
        data[ndx++] = (byte)cs;
        this.activeCS = cs;
        return ndx;
    }
}
