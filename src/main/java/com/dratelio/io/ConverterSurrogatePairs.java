package com.dratelio.io;

import java.io.CharConversionException;

/**
 * Super class of the converters whose sets map no surrogate pair: it keeps a
 * high surrogate that ends one char stream call for the next one, and writes
 * the unmappable character for surrogates.
 */
public abstract class ConverterSurrogatePairs extends CharacterEncoding
{
  /**
   * Set whenever a character had no mapping.
   */
  protected boolean badMapping = false;

  /**
   * The pending high surrogate, Character.MIN_VALUE when there is none.
   */
  protected char hiSurrogate = Character.MIN_VALUE;

  // Throw CharConversionException for surrogates in the char stream
  private boolean surrogateExceptions = true;

  /**
   * Clear the pending surrogate.
   */
  @Override
  public int charStreamOpen(final byte[] target, final int start)
  {
    hiSurrogate = Character.MIN_VALUE;
    return 0;
  } // charStreamOpen( )

  public int charStreamConvert(final char[] source, final int source_start,
      final byte[] target, final int target_start, final int N)
      throws CharConversionException
  {
    if( surrogateExceptions && parseSurrogates( source, source_start, N ) < 0 )
      throw new CharConversionException( "surrogate pairs are not mapped" );

    // Return number of bytes written to target
    return surrogateCharToByte( hiSurrogate, source, source_start,
        target, target_start, N );
  } // charStreamConvert( )

  public int charStreamFlush(final byte[] target, final int start,
      final boolean completed)
      throws CharConversionException
  {
    int n = start;

    // Enter unmappable character for a pending high surrogate
    if( completed && hiSurrogate != Character.MIN_VALUE )
    {
      n = writeUnmappable( target, n );
      hiSurrogate = Character.MIN_VALUE;
    }

    // Return bytes written to target
    return n - start;
  } // charStreamFlush( )

  public void charStreamClose( )
  {
    hiSurrogate = Character.MIN_VALUE;
  } // charStreamClose( )

  public void disableSurrogatePairExceptions( )
  {
    surrogateExceptions = false;
  } // disableSurrogatePairExceptions( )

  ////////////////////////////////////////////////////////////////////
  // PROTECTED METHODS
  ////////////////////////////////////////////////////////////////////

  /**
   * Count the characters that N chars give when surrogates are replaced.
   * 
   * @return N when the chars hold no surrogate, otherwise the negative of the
   *         number of characters written, a high surrogate directly followed
   *         by a low one counting once.
   */
  protected int parseSurrogates(final char[] source, final int start,
      final int N)
  {
    boolean found = false;
    int n = 0;

    for( int i = start; i < start + N; i++, n++ )
    {
      if( Character.isSurrogate( source[i] ) )
      {
        found = true;
        if( Character.isHighSurrogate( source[i] ) && i + 1 < start + N &&
            Character.isLowSurrogate( source[i + 1] ) )
          i++;
      }
    } // for each character from start to end

    return found
        ? -n
        : N;
  } // parseSurrogates( )

  ////////////////////////////////////////////////////////////////////
  // METHODS FOR OVERRIDING
  ////////////////////////////////////////////////////////////////////

  /**
   * Put the unmappable character into target at start.
   * 
   * @return the index into target one place after it.
   */
  protected abstract int writeUnmappable(byte[] target, int start);

  /**
   * Translate chars that hold no surrogate.
   * 
   * @return the number of bytes written to target.
   */
  protected abstract int surrogateCharToByte(char[] source, int source_start,
      byte[] target, int target_start, int N);

  /**
   * Translate chars, writing the unmappable character for surrogates and
   * keeping a trailing high surrogate in hiSurrogate.
   * 
   * @param last_surr
   *          is the high surrogate pending from the previous pass.
   * @return the number of bytes written to target.
   */
  protected abstract int surrogateCharToByte(char last_surr, char[] source,
      int source_start, byte[] target, int target_start, int N);

} // class ConverterSurrogatePairs
