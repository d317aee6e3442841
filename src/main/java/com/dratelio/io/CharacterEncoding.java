package com.dratelio.io;

import java.io.CharConversionException;

/**
 * The type of every character encoding converter: whole arrays are converted
 * by byteToChar( ) and charToByte( ), streams in chunks by the byteStream and
 * charStream methods.
 */
public abstract class CharacterEncoding
{
  /**
   * Perform any initializations necessary at the start of the byte stream.
   * 
   * @return the number of chars placed in the target.
   */
  public int byteStreamOpen(final char[] target, final int start)
  {
    return 0;
  } // byteStreamOpen( )

  /**
   * @return the number of bytes that may be converted into N chars.
   */
  public abstract int byteStreamMaxWrite(int N);

  /**
   * @return the number of chars written to target.
   */
  public abstract int byteStreamConvert(byte[] source, int source_start,
      char[] target, int target_start, int N)
      throws CharConversionException;

  /**
   * @return the number of chars written to target for what is left over.
   */
  public abstract int byteStreamFlush(char[] target, int start)
      throws CharConversionException;

  public abstract void byteStreamClose( );

  /**
   * Perform any initializations necessary at the start of the char stream.
   * 
   * @return the number of bytes placed in the target.
   */
  public int charStreamOpen(final byte[] target, final int start)
  {
    return 0;
  } // charStreamOpen( )

  /**
   * @return the number of chars that may be converted into N bytes.
   */
  public abstract int charStreamMaxWrite(int N);

  /**
   * @return the number of bytes written to target.
   */
  public abstract int charStreamConvert(char[] source, int source_start,
      byte[] target, int target_start, int N)
      throws CharConversionException;

  /**
   * @return the number of bytes written to target; completed is true at the
   *         end of the stream.
   */
  public abstract int charStreamFlush(byte[] target, int start,
      boolean completed)
      throws CharConversionException;

  public abstract void charStreamClose( );

  public abstract char[] byteToChar(byte[] source, int start, int N);

  public abstract byte[] charToByte(char[] source, int start, int N);

  public abstract boolean canConvert(char ch);

  /**
   * Write the unmappable character for surrogates instead of throwing
   * CharConversionException from the char stream.
   */
  public abstract void disableSurrogatePairExceptions( );

} // class CharacterEncoding
