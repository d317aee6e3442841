package com.dratelio.io;

import com.dratelio.SysProps;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;

/**
 * CharacterEncoding that detects the Japanese encoding
 * of its input before converting it.
 */

public class CE_JISAutoDetect extends CharacterEncoding {
    // masks for character attribute values returned by methods
    // getAttrib_1st() and getAttrib_2nd()
    private static final char SJIS_1 = 0x0001; // single-byte SJIS char
    private static final char SJIS_2 = 0x0002; // byte of a two-byte SJIS char
    private static final char MS932_1 = 0x0004; // MS932
    private static final char MS932_2 = 0x0008; // first byte of a two-byte MS932 char
    private static final char EUCJP_2 = 0x0010; // byte of a two-byte EUC-JP char
    private static final char EUC0212 = 0x0020; // byte of a JIS X 0212 char following SS3
    //
    // JIS control/escape sequence bytes
    private static final byte ESC = 0x1B;   // escape sequence
    private static final byte SS2 = (byte)0x8E; // not used for JIS detection
    private static final byte SS3 = (byte)0x8F; // EUC-JP JIS X 0212 lead byte
    //
    // arbitrary lower/upper bound on string length required to
    // trigger determination of the string encoding
    private static final int ENCODING_TRIGGER_BYTES = 6;
    //

    //
    // Set up SJIS depending on the configured character set.
    //
    private static String SJIS = "SJIS";
    static {
        if ("MS932".equals(EncodingConverter.getCanonicalName(
                     SysProps.getLibProperty("CharacterSet")))) {
            SJIS="MS932";
        }
    }

    //
    // instance variables
    //
    private CharacterEncoding defaultEncoding = null;
    private CharacterEncoding jisEncoding = null;
    //
    // byte attribute table indexed by byte value;
    // the low byte of each entry holds first byte attributes,
    // the high byte holds second byte attributes
    //
    private static String byteAttribs =
        "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        + "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        + "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        + "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"
        + "\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200"
        + "\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200"
        + "\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200"
        + "\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0200\u0000"
        + "\u0200\u0202\u0202\u0202\u0202\u0200\u0200\u0208\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0202"
        + "\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0202"
        + "\u0200\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235"
        + "\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235"
        + "\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235"
        + "\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235\u3235"
        + "\u3232\u3232\u3232\u3232\u3232\u3232\u3232\u3232\u3232\u3232\u3232\u3230\u3230\u3238\u3238\u3230"
        + "\u3230\u3230\u3230\u3230\u3230\u3230\u3230\u3230\u3230\u3230\u3238\u3238\u3238\u3030\u3030\u0000";

    //
    // byteStreamConvert and byteStreamFlush
    // are overriden because the encoding must be determined
    // before conversion can begin
    //
    // byteStreamMaxWrite
    //
    public int byteStreamMaxWrite(int maxChars) {
        return maxChars;
    }
    //
    // byteStreamConvert
    //
    public int byteStreamConvert(byte[] src, int srcNdx, char[] dest,
                                 int destNdx, int numBytes)
                                 throws CharConversionException {
        CharacterEncoding enc = this.jisEncoding;
        if (enc == null) {
            enc = this.selectEncoding(src, srcNdx, numBytes);
        }
        return enc.byteStreamConvert(src, srcNdx, dest, destNdx, numBytes);
    }
    //
    // byteStreamFlush
    //
    public int byteStreamFlush(char[] dest, int destNdx)
                               throws CharConversionException {
        return this.selectEncoding().byteStreamFlush(dest, destNdx);
    }
    //
    // byteStreamClose
    //
    public void byteStreamClose() {
        this.selectEncoding().byteStreamClose();
    }
    //
    // charStreamConvert and charStreamFlush
    // are overriden to not allow unicode to a "logical" common encoding
    //
    // charStreamMaxWrite
    //
    public int charStreamMaxWrite(int maxBytes) {
        return 0;
    }
    //
    // charStreamConvert -- throw exception
    //
    public int charStreamConvert(char[] src, int srcNdx, byte[] dest,
                                 int destNdx, int numChars)
                                 throws CharConversionException {
        throw new CharConversionException("translation not supported");
    }
    //
    // charStreamFlush -- throw exception
    //
    public int charStreamFlush(byte[] dest, int destNdx, boolean flushing)
                           throws CharConversionException  {
        throw new CharConversionException("translation not supported");
    }
    //
    // charStreamClose -- do nothing
    //
    public void charStreamClose() {}
    //
    //
    // methods originally defined in the CharacterEncoding class
    //
    // convenience methods to convert a byte array
    //
    // byteToChar
    //
    public char[] byteToChar(byte[] b, int ndx, int length) {
        CharacterEncoding enc = this.jisEncoding;
        if (enc == null) {
            enc = this.selectEncoding(b, ndx, length);
        }
        return enc.byteToChar(b, ndx, length);
    }
    // charToByte -- return null
    public byte[] charToByte(char[] cbuf, int offset, int length) {
        return null;
    }
    //
    // canConvert -- return false
    public boolean canConvert(char ch) {
        return false;
    }
    //
    // disableSurrogatePairExceptions -- do nothing
    public void disableSurrogatePairExceptions() {
    }
    //
    // private instance methods
    //
    private CharacterEncoding getDefaultEncoding() {
        if (this.defaultEncoding == null) {
            this.defaultEncoding = this.getEncoding("ASCII");
        }
        return this.defaultEncoding;
    }
    //
    private CharacterEncoding setJISEncoding(String encodingName) {
        CharacterEncoding enc = this.getEncoding(encodingName);
        this.jisEncoding = enc;
        this.defaultEncoding = null;
        return enc;
    }
    //
    private CharacterEncoding getEncoding(String name) {
        try {
            return EncodingConverter.forName(name);
        }
        catch (UnsupportedEncodingException e) {
            throw new InternalError("missing encoding: " + name);
        }
    }
    //
    private CharacterEncoding selectEncoding() {
        CharacterEncoding encoding = this.jisEncoding;
        if (encoding == null) {
            encoding = this.getDefaultEncoding();
        }
        return encoding;
    }
    //
    private CharacterEncoding selectEncoding(byte[] b, int ndx, int length) {
        int sjisEnd = 0; // end of the last two-byte SJIS/MS932 char
        int eucEnd = 0; // end of the last EUC-JP char
        int eucRun = 0; // EUC-JP bytes in the current run
        int sjisRun = 0; // SJIS bytes in the current run
        int mixedRun = 0; // SJIS and MS932 bytes in the current run
        int eucTotal = 0; // EUC-JP total count
        int sjisTotal = 0; // SJIS total count
        int ms932Total = 0; // MS932 total count
        boolean allAscii = true;

        // scan byte buffer
        for (; length > 0; ndx++, length--) {
            if (b[ndx] >= 0) { // this is a valid 7-bit JISX0201 char
                // check for JIS ESC sequence
                if (b[ndx] == ESC) {
                    // check for JIS X0208 ESC sequences
                    boolean jisChars = false;
                    if (length > 1) {
                        int b1 = b[ndx + 1];
                        if ((b1 == '(') || (b1 == '$')) {
                            if (length > 2) {
                                int b2 = b[ndx + 2];
                                if ((b2 == 'B') || (b2 == 'J') ||
                                    (b2 == '@') || (b2 == 'I')) {
                                    jisChars = true;
                                }
                            }
                            else {
                                // even if the next char is unknown
                                // ESC plus either ( or $ triggers
                                // JIS determination
                                jisChars = true;
                            }
                        }
                    }
                    else {
                        // even if the next char is unknown
                        // ESC triggers JIS determination
                        jisChars = true;
                    }
                    //
                    if (jisChars) {
                        // first ESC sequence found
                        return this.setJISEncoding("ISO2022JP");
                    }
                }
                continue; // valid ascii char
            }
            allAscii = false;
            // not 7-bit headed by ESC; must determine JIS variant
            int char1Attribs = this.getAttrib_1st(b[ndx]);
            // test current character for SJIS and MS932
            if (ndx >= sjisEnd) {
                if ((char1Attribs & SJIS_1) != 0) {
                    // single-byte SJIS char
                    sjisRun++;
                    mixedRun++;
                    sjisTotal++;
                }
                else {
                    boolean isLeadByte = true;
                    boolean isMs932First = false;
                    if ((char1Attribs & SJIS_2) == 0) {
                        sjisRun = 0;
                        if ((char1Attribs & MS932_2) == 0) {
                            mixedRun = 0;
                            isLeadByte = false;
                        }
                        else {
                            isMs932First = true;
                        }
                    }
                    if (isLeadByte && (length > 1)) {
                        byte b1 = b[ndx + 1];
                        if ((this.getAttrib_2nd(b1) & SJIS_2) != 0) {
                            mixedRun += ((b1 < 0) ? 2 : 1);
                            if (isMs932First) {
                                ms932Total += 2;
                            }
                            else {
                                sjisRun += ((b1 < 0) ? 2 : 1);
                                sjisTotal += 2;
                            }
                        }
                        sjisEnd = ndx + 2; // skip the second byte
                    }
                }
            }
            //
            // test current character for EUC-JP
            if (ndx >= eucEnd) {
                if (b[ndx] != SS3) { // JIS X 0208 range
                    if ((char1Attribs & EUCJP_2) == 0) {
                        eucRun = 0;
                    }
                    else if (length > 1) {
                        if ((this.getAttrib_2nd(b[ndx + 1])
                                & EUCJP_2) == 0) {
                            eucRun = 0;
                        }
                        else {
                            eucRun += 2;
                            eucTotal += 2;
                            eucEnd = ndx + 2;
                        }
                    }
                }
                else if (length > 1) { // JIS X 0212 range
                    if ((this.getAttrib_1st(b[ndx + 1])
                            & EUC0212) == 0) {
                        eucRun = 0;
                    }
                    else if (length > 2) {
                        if ((this.getAttrib_2nd(b[ndx + 2])
                                & EUC0212) == 0) {
                            eucRun = 0;
                        }
                        else {
                            eucRun += 3;
                            eucTotal += 3;
                            eucEnd = ndx + 3;
                        }
                    }
                    else { // probably valid
                        eucEnd = ndx + 3;
                    }
                }
            }
            //
            if (eucRun > mixedRun + 2) {
                if (eucRun > ENCODING_TRIGGER_BYTES) {
                    return this.setJISEncoding("EUC_JP");
                }
            }
            else if (mixedRun > eucRun + 1) {
                if (mixedRun > sjisRun) {
                    if (mixedRun > ENCODING_TRIGGER_BYTES) {
                        return this.setJISEncoding("MS932");
                    }
                }
                else {
                    if (sjisRun > ENCODING_TRIGGER_BYTES) {
                        return this.setJISEncoding(SJIS);
                    }
                }
            }
        }
        CharacterEncoding enc = null;
        if (allAscii) {
            // don't add any tables to the heap
            enc = this.getDefaultEncoding();
        }
        else if (eucTotal > sjisTotal + ms932Total) {
            enc = this.setJISEncoding("EUC_JP");
        }
        else if (ms932Total > 0) {
            enc = this.setJISEncoding("MS932");
        }
        else {
            enc = this.setJISEncoding(SJIS);
        }
        return enc;
    }
    //
    // byteAttribs methods
    //
    private int getAttrib_1st(byte b) {
        return CE_JISAutoDetect.byteAttribs.charAt(b & 0xFF) & 0xFF;
    }
    //
    private int getAttrib_2nd(byte b) {
        return CE_JISAutoDetect.byteAttribs.charAt(b & 0xFF) >> 8;
    }
}
