package com.dratelio.io;

import java.io.CharConversionException;

/**
 * This class does the character translation for most 16BIT character sets.
 */
public abstract class Converter16BIT extends Converter16TABLE
{
  // Handle partial char translations for the char stream
  private byte[] partialChar = null;
  /**
   * partialLen is only ever 0 or 1. partialChar keeps the first byte of a pair split between two
   * byteStreamConvert calls, and slot 1 is filled by the next call.
   */
  private int partialLen = 0;

  /**
   * This is the unmappable character for this instantiation.
   */
  protected char unmappable;

  /**
   * Constructor for subclasses.
   */
  protected Converter16BIT()
  {
  } // Converter16BIT( )

  /**
   * Write limit for the byte stream conversion of N units.
   */
  public final int byteStreamMaxWrite(final int N)
  {
    return N * 2;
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
      // Pairs the held byte with the first byte of this chunk and moves source_start past it, so
      // the rest stays pair-aligned. For example, 3 bytes then 3 bytes: the first call writes 1
      // char and holds byte 3, and the second call writes 2 chars.
      partialChar[1] = source[source_start++];
      target_start = super.xlat16Bit( partialChar, 0, target, target_start );
      ++n;
      --N;

      partialLen = 0;
    }

    // Only the even count goes in, so the odd last byte is held rather than replaced by U+FFFD.
    // The mask clears the low bit, so 7 becomes 6.
    n += byteToChar( source, source_start, target, target_start, N & 0xFFFFFFFE );

    // Check Broken Byte (BB) if left over
    if( ( N & 0x00000001 ) != 0 )
    {
      if( partialChar == null )
        partialChar = new byte[2];
      partialLen = 1;
      // This is the last byte of this chunk; source_start and N were already adjusted if a held
      // byte was used above.
      partialChar[0] = source[source_start + N - 1];
    }

    return n;
  } // byteStreamConvert( )

  public final int byteStreamFlush(final char[] target, final int start)
      throws CharConversionException
  {
    int n;

    if( partialLen > 0 )
    {
      badMapping = true;
      // A byte still held at flush has no partner, so it becomes one U+FFFD. target needs room for
      // one char at start.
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

  // charStreamOpen( ) uses default

  /**
   * Write limit for the char stream conversion of N units.
   */
  public final int charStreamMaxWrite(final int N)
  {
    // Every char is written as exactly two bytes, so N bytes of room hold N / 2 chars (5 gives 2).
    return N / 2;
  } // charStreamMaxWrite( )

  // charStreamFlush( ) uses default

  public final char[] byteToChar(final byte[] source, int start, int N)
  {
    // (N + 1) / 2 leaves room for the U+FFFD written for an odd trailing byte, so 5 bytes need 3
    // chars.
    final char[] target = new char[( N + 1 ) / 2];

    // Do the (easy!) translation
    byteToChar( source, start, target, 0, N );

    // Return the translated characters
    return target;
  } // byteToChar( )

  public final byte[] charToByte(final char[] source, int start, final int N)
  {
    final byte[] target; // string translated to target character set

    // The sign of the result picks the path, and its magnitude times two sizes the buffer.
    final int nByte = super.parseSurrogates( source, start, N ) * 2;

    if( nByte >= 0 )
    {
      // Assign space for surrogate characters
      target = new byte[nByte];

      // Do the translation
      surrogateCharToByte( source, start, target, 0, N );
    }
    else
    {
      // Assign space for surrogate characters
      target = new byte[-nByte];

      // Do the translation
      surrogateCharToByte( Character.MIN_VALUE, source, start, target, 0, N );

      // A high surrogate still pending at the end has no partner. It goes into the last two bytes
      // as unmappable and is cleared so it does not carry into the next call.
      if( hiSurrogate != Character.MIN_VALUE )
      {
        writeUnmappable( target, -nByte - 2 );
        hiSurrogate = Character.MIN_VALUE;
      }
    }

    // Return the translated characters
    return target;
  } // charToByte( )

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

      // Translate to charset encoding
      t_start = super.xlat16Bit( ch, target, t_start );
    } // for each character from start to end

    // Return number of bytes written to target
    return t_start - target_start;
  } // surrogateCharToByte

  /**
   * The protected method surrogateCharToByte( ) translates the characters,
   * writing the unmappable character in place of surrogates.
   * 
   * @param last_surr
   *          is the most recent high surrogate seen in this & previous pass.
   */
  protected final int surrogateCharToByte(char last_surr,
      final char[] source, int source_start,
      final byte[] target, final int target_start, int N)
  {
    int t_start;

    // A low surrogate always yields one unmappable, which also covers a held high one. A full pair
    // costs 2 bytes, and a lone high surrogate followed by another char costs 2 more.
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
          // The high surrogate is written nothing yet; the next char decides whether it stands
          // alone.
          last_surr = ch;
        }
        else
        {
          // Translate the unicode character to this character set
          t_start = super.xlat16Bit( ch, target, t_start );
        }
      }
    } // for each character from start

    // Save trailing surrogates until next time
    hiSurrogate = last_surr;

    // Return number of bytes written to target
    return t_start - target_start;
  } // surrogateCharToByte

  /**
   * The protected method writeUnmappable( ) just puts the unmappable
   * character into the byte stream at the indicated point.
   * It adds xOffset as xlat16Bit( ) does.
   */
  protected final int writeUnmappable(final byte[] target, final int start)
  {
    // Write the unmappable character as two bytes
    final char ch = (char)( unmappable + super.xOffset );
    // Written high byte first. The char cast wraps unmappable + xOffset to 16 bits.
    target[start] = (byte)( ch >> 8 );
    target[start + 1] = (byte)ch;
    badMapping = true;
    return start + 2;
  } // writeUnmappable( )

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
   *          is the offset in target to add the characters to
   * @param N
   *          is the number of bytes in the source string to translate
   * 
   * @return the number of characters written to target.
   */
  private int byteToChar(final byte[] source, int s_start,
      final char[] target, int t_start, final int N)
  {
    // Even part 2*(N/2) of N stored in eN
    final int eN = N & 0xFFFFFFFE;
    int n = eN / 2;

    // Translate each pair of bytes
    for( int i = n; i-- > 0; s_start += 2 )
    {
      t_start = super.xlat16Bit( source, s_start, target, t_start );
    } // for each byte from start to end

    // Enter the replacement character for a trailing odd byte
    if( eN != N )
    {
      // Flag the bad mapping
      badMapping = true;

      // Only reachable with odd N. byteStreamConvert always passes an even count.
      target[t_start] = '\ufffd';
      ++n;
    }

    // Return the number of characters written
    return n;
  } // byteToChar( )

} // class Converter16BIT( )
