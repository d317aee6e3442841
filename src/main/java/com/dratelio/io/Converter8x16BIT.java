package com.dratelio.io;

import java.io.CharConversionException;

/**
 * Private super class of all UNIDBCS objects.
 */
public abstract class Converter8x16BIT extends Converter16TABLE
{
  // Handle partial char translations for the char stream
  private byte[] partialChar = null;
  /**
   * Here a byte is held only when byteToChar reports an unpaired lead byte at the chunk end, not
   * when the count is odd.
   */
  private int partialLen = 0;

  //////////////////////////////////////////////////////////////////////
  // Mapping information
  //////////////////////////////////////////////////////////////////////

  /**
   * Fields to store the Reverse (16BIT to) 8Bit table.
   */
  protected String xL2U8;
  /**
   * Bytes and chars below this map to themselves; from here up, xL2U8 is indexed by byte -
   * firstVariantChar.
   */
  protected int firstVariantChar;

  // Unmappable character for this set
  protected char unmappable = '?';

  /**
   * Constructor for subclasses.
   */
  protected Converter8x16BIT()
  {
  } // Converter8x16BIT( )

  /**
   * Perform any initializations necessary at the start of the byte stream.
   */
  @Override
  public int byteStreamOpen(final char[] target, final int start)
  {
    resetCodeSet();
    return 0;
  } // byteStreamOpen( )

  public int byteStreamMaxWrite(final int N)
  {
    // Each char consumes at least one byte, counting a held byte, so N bytes give at most N chars.
    return N;
  } // byteStreamMaxWrite( )

  public final int byteStreamConvert(final byte[] source,
      int source_start, final char[] target,
      int target_start, int N)
      throws CharConversionException
  {
    int n = 0;

    // Check for a trailing BB from previous conversion
    if( partialLen > 0 && N > 0 )
    {
      partialChar[1] = source[source_start++];
      // A held byte had no single-byte mapping, so it is always treated as a lead byte.
      target_start = xlat16Bit( partialChar, 0, target, target_start );
      ++n;
      --N;

      partialLen = 0;
    }

    // A negative result is -(written + 1): -4 means 3 chars were written and the last byte is
    // held.
    int N2 = byteToChar( source, source_start, target, target_start, N );

    // Check if left over bytes
    if( N2 < 0 )
    {
      // Check Broken Byte (BB) if left over
      partialLen = 1;
      if( partialChar == null )
        partialChar = new byte[2];
      partialChar[0] = source[source_start + N - 1];
      N2 = -( N2 + 1 );
    }

    // Return chars written to target
    return n + N2;
  } // byteStreamConvert( )

  public final int byteStreamFlush(final char[] target, final int start)
      throws CharConversionException
  {
    int n;

    // An unfinished held byte and an invalid shift state together still emit a single U+FFFD.
    if( partialLen > 0 || !isValidState( ) )
    {
      badMapping = true;
      target[start] = '\ufffd';
      n = 1;
    }
    else
      n = 0;

    // Flush all the information
    partialLen = 0;
    partialChar = null;

    // Return chars written to target
    return n;
  } // byteStreamFlush( )

  public final void byteStreamClose( )
  {
    partialLen = 0;
    partialChar = null;
  } // byteStreamClose( )

  /**
   * Reset the code set state.
   * 
   * @return the number of bytes placed in the target.
   */
  @Override
  public final int charStreamOpen(final byte[] target, final int start)
  {
    resetCodeSet( );
    return 0;
  } // charStreamOpen( )

  @Override
  public int charStreamMaxWrite(final int N)
  {
    // Allow for two bytes per character in N bytes of room
    return N / 2;
  } // charStreamMaxWrite( )

  @Override
  public final int charStreamFlush(final byte[] target, final int start,
      final boolean completed)
      throws CharConversionException
  {
    // Converted to an absolute index because closeCodeSet takes and returns one; the count is
    // recovered below.
    int n = start + super.charStreamFlush(target, start, completed);

    // Close any current SO/SI state
    if( completed )
      n = closeCodeSet( target, n );

    return n - start;
  } // charStreamFlush( )

  public final char[] byteToChar(final byte[] source, final int start, final int N)
  {
    // Reset the translation state
    resetCodeSet( );

    // Perform the translation
    final char[] target = new char[N];
    int n = byteToChar( source, start, target, 0, N );
    if( n < 0 )
    {
      // Negating -(written + 1) gives written + 1, so slot n - 1 is the broken byte's U+FFFD.
      n = -n;
      target[n - 1] = '\ufffd';
    }
    else
    {
      if( !isValidState( ) )
        target[n++] = '\ufffd';
    }
    // Single-byte chars and double-byte pairs usually leave fewer chars than N, so the array is
    // trimmed.
    if( n < N )
    {
      final char[] tmp = new char[n];

      System.arraycopy( target, 0, tmp, 0, n );
      return tmp;
    }
    return target;
  } // byteToChar( )

  public final byte[] charToByte(final char[] source, final int start, final int N)
  {
    final byte[] target; // string translated to target character set

    // Reset the translation state
    resetCodeSet( );

    // Calculate maximum bytes needed to translate
    final int n2 = super.parseSurrogates( source, start, N );
    // The sign from parseSurrogates is kept while the byte estimate is taken on its magnitude.
    int nByte = ( n2 < 0 )
        ? -maxBytesFromNChars( -n2 )
        : maxBytesFromNChars( n2 );

    int nStart;
    if( nByte >= 0 )
    {
      // Assign space for surrogate characters
      target = new byte[nByte];

      // Do the translation
      nStart = surrogateCharToByte( source, start, target, 0, N );
    }
    else
    {
      nByte = -nByte;

      // Assign space for surrogate characters
      target = new byte[nByte];

      // Do the translation
      nStart = surrogateCharToByte( Character.MIN_VALUE, source, start, target, 0, N );

      if( hiSurrogate != Character.MIN_VALUE )
      {
        // This may write one byte or two, depending on writeUnmappable.
        nStart = writeUnmappable( target, nStart );
        hiSurrogate = Character.MIN_VALUE;
      }
    }

    // Close any current SO/SI state
    nStart = closeCodeSet( target, nStart );

    // Check whether we need to trim the size, or whether it was miscalculated
    if( nStart < nByte )
    {
      // Single-byte chars take less than the estimate, so the result is trimmed to the bytes
      // written, including those from closeCodeSet.
      final byte[] tmp = new byte[nStart];
      System.arraycopy( target, 0, tmp, 0, nStart );
      // Return the translated characters
      return tmp;
    }
    // Return the translated characters
    return target;
  } // charToByte( )

  public boolean canConvert(final char ch)
  {
    // Map as single byte
    if( xlat8Bit( ch ) >= 0 )
      return true;
    // Else point to super( ) for remaining 16-bit tables
    return canConvert16Bit( ch );
  } // canConvert( )

  ////////////////////////////////////////////////////////////////////
  // PROTECTED METHODS
  ////////////////////////////////////////////////////////////////////

  /**
   * The protected method surrogateCharToByte( ) assumes all surrogates are
   * mangled to form valid unicode characters.
   */
  protected final int surrogateCharToByte(final char[] source, int source_start,
      final byte[] target, final int target_start, int N)
  {
    int t_start;

    for( t_start = target_start; N-- > 0; )
    {
      // Get the next Unicode character from what's passed in
      final char ch = source[source_start++];

      // Check for 8BIT character translation
      final int res;
      // A single-byte mapping takes precedence over the 16-bit tables and uses one byte.
      if( ( res = xlat8Bit( ch ) ) < 0 )
        t_start = xlat16Bit( ch, target, t_start );
      else
        target[t_start++] = (byte)res;
    } // for each character from start to end

    // Return number of bytes written to target
    return t_start - target_start;
  } // surrogateCharToByte( )

  protected final int surrogateCharToByte(char last_surr,
      final char[] source, int source_start,
      final byte[] target, final int target_start, int N)
  {
    int t_start;

    for( t_start = target_start; N-- > 0; )
    {
      // Get the next Unicode character from what's passed in
      final char ch = source[source_start++];

      // Check to see if there is a low surrogate
      if( ( ch >= Character.MIN_LOW_SURROGATE ) &&
          ( ch <= Character.MAX_LOW_SURROGATE ) )
      {
        // Enter unmappable character for the low surrogate
        t_start = writeUnmappable( target, t_start );
        last_surr = Character.MIN_VALUE;
      }
      else
      {
        // Enter unmappable character for a pending high surrogate
        if( last_surr != Character.MIN_VALUE )
        {
          t_start = writeUnmappable( target, t_start );
          last_surr = Character.MIN_VALUE;
        }

        // Hold a high surrogate until the next character
        if( ( ch >= Character.MIN_HIGH_SURROGATE ) &&
            ( ch <= Character.MAX_HIGH_SURROGATE ) )
        {
          last_surr = ch;
        }
        else
        {
          // Translate the unicode character to this character set
          // Check for 8BIT character translation
          final int res;
          if( ( res = xlat8Bit( ch ) ) < 0 )
            t_start = xlat16Bit( ch, target, t_start );
          else
            target[t_start++] = (byte)res;
        }
      }
    } // for each character from start to end

    // Save trailing surrogates until next time
    hiSurrogate = last_surr;

    // Return number of bytes written to target
    return t_start - target_start;
  } // surrogateCharToByte

  /**
   * The protected method writeUnmappable( ) just puts the unmappable
   * character into the byte stream at the indicated point.
   * In the two-byte form it adds xOffset as xlat16Bit( ) does.
   */
  protected int writeUnmappable(final byte[] target, final int start)
  {
    // Check for 8-bit character translation
    if( ( ( unmappable & 0x00FF ) == unmappable ) &&
        ( xlat8Bit( (byte)unmappable ) >= 0 ) )
    {
      // Specify the single byte unmappable
      target[start] = (byte)unmappable;
      // One byte only when unmappable fits a byte and that byte has a single-byte mapping.
      return start + 1;
    }

    // Otherwise write the two-byte unmappable with the offset
    final char ch = (char)( unmappable + super.xOffset );
    // Otherwise high byte first with xOffset, as xlat16Bit writes it.
    target[start] = (byte)( ch >> 8 );
    target[start + 1] = (byte)ch;
    badMapping = true;
    return start + 2;
  } // writeUnmappable( )

  ////////////////////////////////////////////////////////////////////
  // METHODS FOR OVERRIDING
  ////////////////////////////////////////////////////////////////////

  /**
   * This is called from the various public char/byte translation methods
   * to clean up their state variables at the start of any conversion.
   */
  protected void resetCodeSet( )
  {
  } // resetCodeSet( )

  /**
   * Calculate the number of bytes needed for a given number of characters.
   * Subclasses may override this for sets with special encodings.
   */
  protected int maxBytesFromNChars(final int N)
  {
    // By default every char is assumed to take the two-byte form.
    return N * 2;
  } // maxBytesFromNChars( )

  /**
   * Whether a byte is a control byte to skip when converting bytes to chars.
   */
  protected boolean isControlByte(final byte b)
  {
    return false;
  } // isControlByte( )

  /**
   * During conversion, the current character state for this set can be invalid.
   * After the conversion, this function allows all special cases to be
   * detected - such as having SO without SI after conversion.
   */
  protected boolean isValidState( )
  {
    return true;
  } // isValidState( )

  /**
   * After the translation is done - make sure that the code set is closed.
   * This provides special "fixup" for some of the Double Byte/Single Byte
   * enabled sets.
   */
  protected int closeCodeSet(final byte[] target, final int start)
  {
    return start;
  } // closeCodeSet( )

  ////////////////////////////////////////////////////////////////////
  // METHODS FOR OVERRIDING - 8BIT
  ////////////////////////////////////////////////////////////////////

  /**
   * Convert a byte (always one character) to its Unicode equivalent.
   * 
   * @return the Unicode value, or -1 if the byte has no single-byte mapping.
   */
  protected int xlat8Bit(final byte ch)
  {
    // A table value of 0xFFFD means no single-byte mapping, so the byte is read as a lead byte.
    // For example, with firstVariantChar 0x80, byte 0x85 reads xL2U8.charAt(5).
    final int res = ( ( ch & 0x00FF ) < firstVariantChar )
        ? ch & 0x00FF
        : xL2U8.charAt( ( ch & 0x00FF ) - firstVariantChar );
    return ( res == 0xFFFD )
        ? -1
        : res;
  } // xlat8Bit( )

  /**
   * Convert a Unicode value (as a char) to its 8BIT equivalent.
   * 
   * @return the byte value, or -1 if the char has no single-byte mapping.
   */
  protected int xlat8Bit(final char ch)
  {
    if( ch < firstVariantChar )
      return ch;
    int res = ch;
    // U+FFFD itself is never mapped to a single byte.
    if( res != 0xFFFD )
    {
      // The first match in xL2U8 wins; the position plus firstVariantChar gives the byte.
      final int idx = xL2U8.indexOf( ch );
      res = ( idx >= 0 )
          ? ( idx + firstVariantChar ) & 0x00FF
          : 0xFFFD;
    }
    return ( res == 0xFFFD )
        ? -1
        : res;
  }
  // xlat8Bit( )

  ////////////////////////////////////////////////////////////////////
  // PROTECTED METHODS - 16BIT
  ////////////////////////////////////////////////////////////////////

  /**
   * Checks the character against the 16-bit tables only.
   */
  protected final boolean canConvert16Bit(final char ch)
  {
    // Calls Converter16TABLE's check directly, skipping this class's single-byte test.
    return super.canConvert( ch );
  } // canConvert16Bit( )

  ////////////////////////////////////////////////////////////////////
  // PRIVATE METHODS
  ////////////////////////////////////////////////////////////////////

  /**
   * The byteToChar( ) method does the simple (?!?)
   * conversion of byte integers to unicode chars for this set.
   * 
   * @param source
   *          is the byte string to convert
   * @param s_start
   *          is the offset in source to the first byte to translate
   * @param target
   *          is the char string to hold the unicodes translated to
   * @param t_start
   *          is the offset in target to start adding the characters to
   * @param N
   *          is the number of bytes in the source string to translate
   * 
   * @return the number of characters written to target, or
   *         -(written + 1) if the last character is broken
   */
  private int byteToChar(final byte[] source, int s_start,
      final char[] target, int t_start, int N)
  {
    // Control bytes give no output, mapped single bytes give one char, and any other byte leads a
    // pair.
    int t_written = 0;
    while( N > 0 )
    {
      // Skip control bytes
      if( isControlByte( source[s_start] ) )
      {
        s_start++;
        N--;
      }
      else
      {
        // Try to translate character as single-byte character
        int n2;
        if( ( n2 = xlat8Bit( source[s_start] ) ) >= 0 )
        {
          target[t_start++] = (char)n2;
          t_written++;
          s_start++;
          N--;
        }

        // Check for Broken Bytes (BB) - if at end of string
        else if( N == 1 )
          return -( t_written + 1 ); // for double byte code pages

        // Otherwise translate a double-byte character
        else
        {
          // The byte after the lead byte is taken as the second half without a control or
          // single-byte check.
          t_start = xlat16Bit( source, s_start, target, t_start );
          t_written++;
          s_start += 2;
          N -= 2;
        }
      }
    } // while more bytes

    // Return number of characters written to target
    return t_written;
  } // byteToChar( )

} // class Converter8x16BIT( )
