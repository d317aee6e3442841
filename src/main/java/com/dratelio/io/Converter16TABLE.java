package com.dratelio.io;

/**
 * This class does the character translation for all 16BIT character sets.
 */
public abstract class Converter16TABLE extends ConverterSurrogatePairs
{
  //////////////////////////////////////////////////////////////////////
  // Mapping information
  //////////////////////////////////////////////////////////////////////

  /**
   * Fields to store the Unicode to this 16BIT table.
   */
  protected int nU2L;
  /**
   * xU2L holds nU2L range entries of three chars each; xU2 and x2L are parallel lists of single
   * chars that are searched when no range matches.
   */
  protected String xU2L;
  protected String xU2;
  protected String x2L;

  /**
   * Fields to store the Reverse (16BIT to) Unicode table.
   */
  protected int nL2U;
  protected String xL2U;
  protected String xL2;
  protected String x2U;

  /**
   * This is the offset added to the 16BIT value when it is written as bytes.
   */
  protected char xOffset = 0;

  ////////////////////////////////////////////////////////////////////
  // TRANSLATION METHODS
  ////////////////////////////////////////////////////////////////////

  /**
   * Convert a Unicode character to the 16BIT bytes of this set.
   * 
   * @param ch
   *          is the Unicode character to convert.
   * @param target
   *          receives the two bytes.
   * @param start
   *          is the index into target to write at.
   * @return The integer index into target in one place after the character
   *         written.
   */
  protected int xlat16Bit(final char ch, final byte[] target, final int start)
  {
    // Look up the character in the Unicode to 16BIT table
    final int res = xlat16Bit( ch, nU2L, xU2L, xU2, x2L );
    if( res < 0 )
      return writeUnmappable( target, start );

    // Write the mapped value with the offset as two bytes
    final int ach = res + xOffset;
    // Written high byte first; the bytes take the low 16 bits of res + xOffset.
    target[start] = (byte)( ach >> 8 );
    target[start + 1] = (byte)ach;
    return start + 2;
  } // xlat16Bit( )

  /**
   * Convert 16-bit character from two bytes to a Unicode "char."
   * 
   * @param bstr
   *          contains the native characters to convert.
   * @param start
   *          is the index in bstr of the 16BIT character to get.
   * @param target
   *          receives the Unicode character, or 0xFFFD if no translation
   *          exists.
   * @param t_start
   *          is the index into target to write at.
   * 
   * @return The index into target one place after the character written.
   */
  protected int xlat16Bit(final byte[] bstr, final int start,
      final char[] target, final int t_start)
  {
    // Check for Unicode character translation
    char ch = (char)( bstr[start] << 8 );
    // The & binds tighter than |, so only the second byte is masked and its sign cannot fill the
    // high bits. For example, bytes 0x81 0x40 give 0x8140 before xOffset is subtracted, with wrap.
    final char uch = (char)( ( ch | bstr[start + 1] & 0x00FF ) - xOffset );
    int res = xlat16Bit( uch, nL2U, xL2U, xL2, x2U );

    // Whenever empty, enter replacement character
    if( res < 0 )
    {
      res = 0xFFFD;
      badMapping = true;
    }
    target[t_start] = (char)res;
    return t_start + 1;
  } // xlat16Bit

  public boolean canConvert(final char ch)
  {
    return xlat16Bit( ch, nU2L, xU2L, xU2, x2L ) >= 0;
  } // canConvert( )

  /**
   * Convert a char to its 16Bit equivalent following the 16Bit table lookup
   * rules.
   * 
   * @param ch
   *          is the non-escaped character to "convert" into the set
   * @param nTranslate
   *          is the number of entries in translate
   * @param translate
   *          is the table of character ranges, three chars per entry
   * @param unicode
   *          is the list of Unicode characters to check against
   * @param character
   *          is the list of characters this charsets maps the Unicode to
   * 
   * @return the mapped value from ch in this set, or -1 if no mapping
   *         is available.
   */
  private int xlat16Bit(final char ch, int nTranslate,
      final String translate, final String unicode, final String character)
  {
    // Outlined binary search of table for first character
    int n1 = -1;
    int n2 = nTranslate;
    // n1 and n2 are exclusive bounds and n3 is the probe. step halves but never drops below 1, and
    // the loop ends once the probe meets a bound. With nTranslate 0 the probe starts on n2, so
    // only the single-char lists are searched.
    int step = ( n2 + 1 ) / 2;
    int n3 = step;
    for( ;; )
    {
      // Stop once the probe leaves the search bounds
      if( n3 <= n1 || n3 >= n2 )
        break;

      // Get the range describing this character
      final int idx = n3 * 3;
      // Each entry is min, index, max. Entries must be ordered by range and must not overlap for
      // the search to find them.
      final char minChar = translate.charAt( idx );

      // check the lower bound
      if( ch < minChar )
      {
        n2 = n3;
        if( step > 1 )
          step = step >>> 1;
        n3 -= step;
      }

      else
      {
        // check the upper bound
        final char maxChar = translate.charAt( idx + 2 );
        if( ch > maxChar )
        {
          n1 = n3;
          if( step > 1 )
            step = step >>> 1;
          n3 += step;
        }

        // Check if this is a range
        else if( maxChar == '\uffff' )
        {
          // A max of 0xFFFF means the entry's real upper bound is at idx2, with a base value at
          // idx2 + 1. For example, min 0x4E00 and base B give B + 5 for 0x4E05.
          final char idx2 = translate.charAt( idx + 1 );
          if( ch > translate.charAt( idx2 ) )
          {
            n1 = n3;
            if( step > 1 )
              step = step >>> 1;
            n3 += step;
          }
          else
          {
            return (char)( translate.charAt( idx2 + 1 ) + ( ch - minChar ) );
          }
        }

        else
        {
          // Direct lookup: the middle char indexes a run of mapped values.
          // A value of 0xFFFF there marks an unmapped character.
          final char c = translate.charAt( translate.charAt( idx + 1 ) +
              ( ch - minChar ) );
          // The run is indexed by ch - minChar, so it must be maxChar - minChar + 1 chars long.
          return ( c == '\uffff' )
              ? -1
              : c;
        } // if character was found in translate table
      } // if character had been found yet

    } // while we can't find the mapping in table yet

    // Fall back to the list of single characters
    final int idx2 = unicode.indexOf( ch );
    // A linear scan where the first match wins; the same position in character gives the mapped
    // value.
    return ( idx2 < 0 )
        ? -1
        : character.charAt( idx2 );
  } // xlat16Bit( )

  
} // class Converter16TABLE
