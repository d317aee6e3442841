package com.dratelio.io;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * JIS X 0208 tables in the form that Converter16TABLE reads, built when the
 * class loads from the JDK's x-JIS0208 charset. JIS codes are the row/cell
 * values 0x2121 to 0x7E7E.
 */
public final class JIS0208Data
{
  /**
   * JIS code to Unicode: translate string and single char fallback lists.
   */
  public static final String xL2U;
  public static final String xL2 = "";
  public static final String x2U = "";

  /**
   * Unicode to JIS code: translate string and single char fallback lists.
   */
  public static final String xU2L;
  public static final String xU2 = "";
  public static final String x2L = "";

  static
  {
    final String[] tables = tables( "x-JIS0208", 0x50, 0xBD );
    xL2U = tables[0];
    xU2L = tables[1];
  } // static

  private JIS0208Data()
  {
  } // JIS0208Data( )

  /**
   * Build the translate strings of a JIS row/cell set from the JDK's charset.
   * 
   * @return the JIS code to Unicode string of nL2U entries, and the Unicode
   *         to JIS code string of nU2L entries.
   */
  static String[] tables(final String charsetName, final int nL2U,
      final int nU2L)
  {
    final Charset charset = Charset.forName( charsetName );
    final TreeMap<Character, Character> l2u = new TreeMap<>( );
    final TreeMap<Character, Character> u2l = new TreeMap<>( );

    // Decode each code, keeping the first code of each Unicode character
    for( char code = 0x2121; code <= 0x7E7E; code++ )
    {
      if( ( code & 0xFF ) < 0x21 || ( code & 0xFF ) > 0x7E )
        continue;
      final String s = new String( new byte[] { (byte)( code >> 8 ), (byte)code },
          charset );
      if( s.length( ) == 1 && s.charAt( 0 ) != '\ufffd' )
      {
        l2u.put( code, s.charAt( 0 ) );
        u2l.putIfAbsent( s.charAt( 0 ), code );
      }
    }
    return new String[] { translate( l2u, nL2U ), translate( u2l, nU2L ) };
  } // tables( )

  /**
   * Cut the sorted codes into nTranslate runs at the widest gaps; each entry
   * holds the first code, the index of its run within the string, and the
   * last code; a run holds one char for each code, U+FFFF where it has none.
   */
  private static String translate(final TreeMap<Character, Character> map,
      final int nTranslate)
  {
    final Character[] codes = map.keySet( ).toArray( new Character[0] );

    // The last code of each run: those before the nTranslate - 1 widest gaps
    final Integer[] gaps = new Integer[codes.length - 1];
    for( int i = 0; i < gaps.length; i++ )
      gaps[i] = i;
    Arrays.sort( gaps, ( a, b ) -> ( codes[b + 1] - codes[b] ) -
        ( codes[a + 1] - codes[a] ) );
    final int[] ends = new int[nTranslate];
    for( int i = 0; i < nTranslate - 1; i++ )
      ends[i] = gaps[i];
    ends[nTranslate - 1] = codes.length - 1;
    Arrays.sort( ends );

    final StringBuilder entries = new StringBuilder( );
    final StringBuilder runs = new StringBuilder( );
    int first = 0;
    for( final int end : ends )
    {
      entries.append( codes[first] )
          .append( (char)( nTranslate * 3 + runs.length( ) ) )
          .append( codes[end] );
      for( char ch = codes[first]; ch <= codes[end]; ch++ )
        runs.append( map.getOrDefault( ch, '\uffff' ) );
      first = end + 1;
    }
    return entries.append( runs ).toString( );
  } // translate( )

} // class JIS0208Data
