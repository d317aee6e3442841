package com.dratelio.io;

/**
 * JIS X 0201 mapping of the bytes from firstVariantChar (0x5C, the Yen Sign)
 * to 0xFF, as Converter8x16BIT reads it.
 */
public final class JIS0201Data
{
  /**
   * One char for each byte from 0x5C to 0xFF, U+FFFD where it has no mapping.
   */
  public static final String xlationMap;

  static
  {
    final char[] map = new char[0x100 - 0x5C];
    for( int b = 0x5C; b <= 0xFF; b++ )
    {
      if( b <= 0x7F )
        map[b - 0x5C] = (char)b; // Roman letters
      else if( b >= 0xA1 && b <= 0xDF )
        map[b - 0x5C] = (char)( b - 0xA1 + 0xFF61 ); // half-width katakana
      else
        map[b - 0x5C] = '\ufffd';
    }
    map[0] = '\u00a5'; // Yen Sign
    map[0x7E - 0x5C] = '\u203e'; // Overline
    xlationMap = new String( map );
  } // static

  private JIS0201Data()
  {
  } // JIS0201Data( )

} // class JIS0201Data
