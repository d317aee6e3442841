/*
 * Checks that the JISAutoDetect converter from EncodingConverter.forName reads text written in
 * several Japanese encodings and in plain ASCII, both as one array and in 8-byte chunks, and that
 * it refuses every kind of encoding.
 */
package com.dratelio.io;

import static com.dratelio.io.EncodingConverterTest.byteToChar;
import static com.dratelio.io.EncodingConverterTest.decodeInChunks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.CharConversionException;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class CE_JISAutoDetectTest
{
  private static final String TEXT = "日本語のテキストです。";
  private static final String MS932_TEXT = "①②③ＮＥＣ特殊文字です。髙﨑";

  /**
   * Each pair is a JDK charset name and a text that charset can encode; the bytes it produces are
   * what the detector has to recognise.
   */
  private static final String[][] CASES = {
      { "ISO-2022-JP", TEXT }, { "EUC-JP", TEXT }, { "Shift_JIS", TEXT },
      { "windows-31j", MS932_TEXT }, { "US-ASCII", "plain ASCII text" } };

  @Test
  void detectsAndDecodes() throws Exception
  {
    for( final String[] c : CASES )
    {
      final byte[] bytes = c[1].getBytes( Charset.forName( c[0] ) );

      assertEquals( c[1], byteToChar( EncodingConverter.forName( "JISAutoDetect" ), bytes ), c[0] );
      // Chunks of 8 bytes split multi-byte characters and escape sequences across calls, yet must
      // give the same text as the whole-array call.
      assertEquals( c[1], decodeInChunks( EncodingConverter.forName( "JISAutoDetect" ), bytes, 8 ), c[0] );
    }
  }

  @Test
  void refusesToEncode() throws Exception
  {
    final CharacterEncoding auto = EncodingConverter.forName( "JISAutoDetect" );

    // All three encode paths are expected to refuse: the stream call throws, the array call gives
    // null, and canConvert gives false.
    assertThrows( CharConversionException.class,
        ( ) -> auto.charStreamConvert( new char[] { 'a' }, 0, new byte[4], 0, 1 ) );
    assertNull( auto.charToByte( new char[] { 'a' }, 0, 1 ) );
    assertFalse( auto.canConvert( 'a' ) );
  }
}
