/*
 * Tests Converter16BIT through a small subclass that loads the JIS X 0208 tables. It checks
 * conversion both ways against the JDK's x-JIS0208 charset, both whole and in chunks, and the
 * unmappable pair written for unknown characters. It also checks the handling of surrogates, with
 * surrogate exceptions on and then off.
 */
package com.dratelio.io;

import static com.dratelio.io.EncodingConverterTest.byteToChar;
import static com.dratelio.io.EncodingConverterTest.charToByte;
import static com.dratelio.io.EncodingConverterTest.decodeInChunks;
import static com.dratelio.io.EncodingConverterTest.encodeInChunks;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.CharConversionException;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class Converter16BITTest
{
  /** JIS X 0208 as row/cell bytes, with the full-width question mark as its unmappable. */
  private static final class JIS0208 extends Converter16BIT
  {
    JIS0208()
    {
      // 0x50 and 0xBD are the run counts that JIS0208Data builds its xL2U and xU2L strings with,
      // so each count must match its string.
      nL2U = 0x50;
      xL2U = JIS0208Data.xL2U;
      xL2 = JIS0208Data.xL2;
      x2U = JIS0208Data.x2U;
      nU2L = 0xBD;
      xU2L = JIS0208Data.xU2L;
      xU2 = JIS0208Data.xU2;
      x2L = JIS0208Data.x2L;
      // The JIS code of the full-width question mark, written as the bytes 0x21 0x29 for any char
      // without a mapping.
      unmappable = 0x2129;
    }
  }

  private static final String TEXT = "日本語のテキスト、ＪＩＳ";
  private static final byte[] BYTES = TEXT.getBytes( Charset.forName( "x-JIS0208" ) );

  @Test
  void convertsBothWaysAndInChunks() throws Exception
  {
    final JIS0208 jis = new JIS0208( );

    assertArrayEquals( BYTES, charToByte( jis, TEXT ) );
    assertEquals( TEXT, byteToChar( jis, BYTES ) );
    // 丂 has no JIS X 0208 code, so it becomes the unmappable. A trailing single byte 0x4b is read
    // as U+FFFD, whether the bytes are converted whole or in one-byte chunks.
    assertArrayEquals( new byte[] { 0x46, 0x7c, 0x21, 0x29 }, charToByte( jis, "日丂" ) );
    assertEquals( "日\ufffd", byteToChar( jis, new byte[] { 0x46, 0x7c, 0x4b } ) );
    assertEquals( TEXT, decodeInChunks( jis, BYTES, 3 ) );
    assertEquals( "日\ufffd", decodeInChunks( jis, new byte[] { 0x46, 0x7c, 0x4b }, 1 ) );
  }

  @Test
  void surrogatesGiveTheUnmappable() throws Exception
  {
    final JIS0208 jis = new JIS0208( );
    final byte[] unmappable = { 0x21, 0x29 };

    // With exceptions on, the 3-char chunk holds the whole pair, so the surrogate scan finds it
    // and charStreamConvert throws. The array calls below never throw.
    assertThrows( CharConversionException.class,
        ( ) -> encodeInChunks( jis, "日\ud83d\ude00", 3 ) );
    assertArrayEquals( new byte[] { 0x46, 0x7c, 0x21, 0x29 },
        charToByte( jis, "日\ud83d" ) );
    // The pair counts once and the lone low surrogate counts once, so two unmappables come before
    // 日.
    assertArrayEquals( new byte[] { 0x21, 0x29, 0x21, 0x29, 0x46, 0x7c },
        charToByte( jis, "\ud83d\ude00\ude00日" ) );

    // With chunks of 2, the first call gets 日 and the high surrogate, and the second gets the low
    // surrogate and 本.
    jis.disableSurrogatePairExceptions( );
    // A pair split over two calls gives one unmappable
    assertArrayEquals( new byte[] { 0x46, 0x7c, 0x21, 0x29, 0x4b, 0x5c },
        encodeInChunks( jis, "日\ud83d\ude00本", 2 ) );
    // A high surrogate left at the end is flushed as the unmappable
    assertArrayEquals( unmappable, encodeInChunks( jis, "\ud83d", 1 ) );
  }
}
