/*
 * Holds shared helpers that run a CharacterEncoding through its array and stream methods, and
 * tests name look-up in EncodingConverter and the JDK-backed Shift_JIS converter. The stream
 * helpers keep the order the converters expect: open, convert each chunk at the running output
 * offset, flush, then close. Each returned count is added to that offset.
 */
package com.dratelio.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EncodingConverterTest
{
  /** Decode through the byte stream, chunk bytes at a time. */
  static String decodeInChunks(final CharacterEncoding enc, final byte[] bytes,
      final int chunk) throws CharConversionException
  {
    // Sized for at most one char per byte plus one spare, which is enough for the encodings these
    // tests decode.
    final char[] out = new char[bytes.length + 1];
    int n = enc.byteStreamOpen( out, 0 );
    for( int i = 0; i < bytes.length; i += chunk )
      n += enc.byteStreamConvert( bytes, i, out, n,
          Math.min( chunk, bytes.length - i ) );
    // The flush writes whatever the last chunks left incomplete, such as U+FFFD for a dangling
    // lead byte.
    n += enc.byteStreamFlush( out, n );
    enc.byteStreamClose( );
    return new String( out, 0, n );
  }

  /** Encode through the char stream, chunk chars at a time. */
  static byte[] encodeInChunks(final CharacterEncoding enc, final String text,
      final int chunk) throws CharConversionException
  {
    final char[] chars = text.toCharArray( );
    // Leaves generous room for escape sequences and the closing flush, so no test input runs past
    // the end.
    final byte[] out = new byte[chars.length * 5 + 3];
    int n = enc.charStreamOpen( out, 0 );
    for( int i = 0; i < chars.length; i += chunk )
      n += enc.charStreamConvert( chars, i, out, n,
          Math.min( chunk, chars.length - i ) );
    // completed is true because this is the end of the text, so a pending high surrogate or a
    // final switch back to ASCII gets written.
    n += enc.charStreamFlush( out, n, true );
    enc.charStreamClose( );
    return Arrays.copyOf( out, n );
  }

  static byte[] charToByte(final CharacterEncoding enc, final String text)
  {
    return enc.charToByte( text.toCharArray( ), 0, text.length( ) );
  }

  static String byteToChar(final CharacterEncoding enc, final byte[] bytes)
  {
    return new String( enc.byteToChar( bytes, 0, bytes.length ) );
  }

  @Test
  void namesGiveCanonicalNamesAndConverters() throws Exception
  {
    // Canonical names are the JDK's historical names as InputStreamReader.getEncoding reports
    // them; null and unknown names give null instead of throwing.
    assertEquals( "EUC_JP", EncodingConverter.getCanonicalName( "EUC-JP" ) );
    assertEquals( "ISO2022JP", EncodingConverter.getCanonicalName( "ISO-2022-JP" ) );
    assertEquals( "SJIS", EncodingConverter.getCanonicalName( "Shift_JIS" ) );
    assertEquals( "MS932", EncodingConverter.getCanonicalName( "windows-31j" ) );
    assertEquals( "ASCII", EncodingConverter.getCanonicalName( "US-ASCII" ) );
    assertEquals( "JISAutoDetect", EncodingConverter.getCanonicalName( "JISAutoDetect" ) );
    assertNull( EncodingConverter.getCanonicalName( null ) );
    assertNull( EncodingConverter.getCanonicalName( "no such encoding" ) );

    assertInstanceOf( CE_EUC_JP.class, EncodingConverter.forName( "EUC-JP" ) );
    assertInstanceOf( CE_ISO2022JP.class, EncodingConverter.forName( "ISO2022JP" ) );
    assertInstanceOf( CE_JISAutoDetect.class, EncodingConverter.forName( "JISAutoDetect" ) );
    // ASCII has no CE_ class, so forName gives the JDK-backed converter, which replaces é with
    // '?'.
    assertArrayEquals( new byte[] { 'a', '?' },
        charToByte( EncodingConverter.forName( "ASCII" ), "a\u00e9" ) );
    assertThrows( UnsupportedEncodingException.class,
        ( ) -> EncodingConverter.forName( "no-such-encoding" ) );
  }

  @Test
  void shiftJisRoundTripsWholeAndInChunks() throws Exception
  {
    final String text = "Shift_JIS の日本語ｶﾀｶﾅ";
    final byte[] bytes = text.getBytes( Charset.forName( "Shift_JIS" ) );
    // SJIS also takes the default branch of forName, so bytes that one chunk leaves incomplete
    // wait in the converter until the next call.
    final CharacterEncoding sjis = EncodingConverter.forName( "SJIS" );

    assertArrayEquals( bytes, charToByte( sjis, text ) );
    assertEquals( text, byteToChar( sjis, bytes ) );
    assertArrayEquals( bytes, encodeInChunks( sjis, text, 3 ) );
    // In the cut-down case below, the first 10 bytes are ASCII and byte 11 starts a two-byte
    // character. Chunks of 4 (bytes 0–3, 4–7, 8–10) leave that byte pending until the flush.
    assertEquals( text, decodeInChunks( sjis, bytes, 3 ) );
    // A lead byte left over at the end gives U+FFFD
    assertEquals( "Shift_JIS \ufffd",
        decodeInChunks( sjis, Arrays.copyOf( bytes, 11 ), 4 ) );
  }
}
