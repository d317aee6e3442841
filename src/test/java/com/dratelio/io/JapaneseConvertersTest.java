/*
 * Compares the EUC-JP and ISO-2022-JP converters from EncodingConverter with the JDK charsets of
 * those names. It checks that stream conversion in small chunks gives what the array calls give,
 * and fixes the exact bytes written for unmappable characters and surrogates.
 */
package com.dratelio.io;

import static com.dratelio.io.EncodingConverterTest.byteToChar;
import static com.dratelio.io.EncodingConverterTest.charToByte;
import static com.dratelio.io.EncodingConverterTest.decodeInChunks;
import static com.dratelio.io.EncodingConverterTest.encodeInChunks;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class JapaneseConvertersTest
{
  private static final Charset EUC_JP = Charset.forName( "EUC-JP" );
  private static final Charset ISO2022JP = Charset.forName( "ISO-2022-JP" );

  /**
   * Both texts mix ASCII, kanji, half-width katakana, the Yen Sign and a tilde. Only the EUC text
   * holds 丂, which the ISO-2022-JP converter cannot convert.
   */
  private static final String EUC_TEXT = "Aあ漢字ｶﾀｶﾅ¥~丂龠B";
  private static final String ISO_TEXT = "Aあ漢字ｶﾀｶﾅ¥~龠B";

  private static byte[] bytes(final int... values)
  {
    final byte[] b = new byte[values.length];
    for( int i = 0; i < values.length; i++ )
      b[i] = (byte)values[i];
    return b;
  }

  @Test
  void eucJpConvertsLikeTheJdk() throws Exception
  {
    final CharacterEncoding euc = EncodingConverter.forName( "EUC-JP" );
    final byte[] expected = EUC_TEXT.getBytes( EUC_JP );

    // SS2 katakana, SS3 JIS X 0212, the Yen Sign as 0x5C (read back as '\')
    assertArrayEquals( expected, charToByte( euc, EUC_TEXT ) );
    // Decoding is compared with the JDK's own reading of the bytes rather than with EUC_TEXT.
    assertEquals( new String( expected, EUC_JP ), byteToChar( euc, expected ) );
    // A lead byte or an SS2 byte left at the end gives one U+FFFD after the A.
    assertEquals( "A\ufffd", byteToChar( euc, bytes( 0x41, 0xb4 ) ) );
    assertEquals( "A\ufffd", byteToChar( euc, bytes( 0x41, 0x8e ) ) );
    // U+0E01 has no EUC-JP mapping and becomes a single '?', while é can be converted.
    assertArrayEquals( bytes( 'a', '?', 'b' ), charToByte( euc, "a\u0e01b" ) );
    assertTrue( euc.canConvert( '丂' ) );
    assertTrue( euc.canConvert( '\u00e9' ) );
  }

  @Test
  void iso2022JpConvertsLikeTheJdk() throws Exception
  {
    final CharacterEncoding iso = EncodingConverter.forName( "ISO-2022-JP" );
    final byte[] expected = ISO_TEXT.getBytes( ISO2022JP );

    // ESC $ B, ESC ( I, ESC ( J, and back to ESC ( B at the end
    assertArrayEquals( expected, charToByte( iso, ISO_TEXT ) );
    assertEquals( ISO_TEXT, byteToChar( iso, expected ) );
    // SO (0x0E) and SI (0x0F) shift into and out of half-width katakana, and ESC $ @ decodes kanji
    // just as ESC $ B does. The unknown escape ESC Z becomes one U+FFFD without losing x or y.
    assertEquals( "aｶﾀb", byteToChar( iso, bytes( 0x61, 0x0e, 0x36, 0x40, 0x0f, 0x62 ) ) );
    assertEquals( "日", byteToChar( iso, bytes( 0x1b, '$', '@', 0x46, 0x7c, 0x1b, '(', 'B' ) ) );
    assertEquals( "x\ufffdy", byteToChar( iso, bytes( 0x78, 0x1b, 0x5a, 0x79 ) ) );
    assertFalse( iso.canConvert( '丂' ) );
  }

  @Test
  void streamsGiveWhatArraysGive() throws Exception
  {
    final String[][] cases = { { "EUC_JP", EUC_TEXT }, { "ISO2022JP", ISO_TEXT } };
    for( final String[] c : cases )
    {
      final CharacterEncoding enc = EncodingConverter.forName( c[0] );
      final byte[] bytes = charToByte( enc, c[1] );

      // One-byte chunks split every multi-byte character and escape sequence across calls, so all
      // partial input has to be carried between them.
      assertEquals( byteToChar( enc, bytes ), decodeInChunks( enc, bytes, 1 ), c[0] );
      assertArrayEquals( bytes, encodeInChunks( enc, c[1], 3 ), c[0] );
    }
  }

  @Test
  void surrogatesGiveTheUnmappable() throws Exception
  {
    final CharacterEncoding euc = EncodingConverter.forName( "EUC_JP" );
    final CharacterEncoding iso = EncodingConverter.forName( "ISO2022JP" );

    // EUC-JP writes '?' for the lone high surrogate, while ISO-2022-JP writes 0x21 0x29 still
    // inside the kanji mode and only then returns to ASCII.
    assertArrayEquals( bytes( 0xb4, 0xc1, '?' ), charToByte( euc, "漢\ud83d" ) );
    assertArrayEquals( bytes( 0x1b, '$', 'B', 0x34, 0x41, 0x21, 0x29, 0x1b, '(', 'B' ),
        charToByte( iso, "漢\ud83d" ) );
    // After the katakana, the expected bytes return to ASCII with ESC ( B before the '?' that
    // stands for the pair.
    assertArrayEquals( bytes( 0x1b, '(', 'I', 0x36, 0x1b, '(', 'B', '?' ),
        charToByte( iso, "ｶ\ud83d\ude00" ) );
  }
}
