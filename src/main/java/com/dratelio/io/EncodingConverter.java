package com.dratelio.io;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Look-up of the CharacterEncoding converters by name.
 */
public final class EncodingConverter
{
  private EncodingConverter()
  {
  } // EncodingConverter( )

  /**
   * @return the canonical name for an encoding name or alias: the CE_ class
   *         suffix, which is Java's historical name of the encoding (EUC_JP,
   *         ISO2022JP, JISAutoDetect, SJIS, MS932, ASCII), or null when the
   *         name is null or unknown.
   */
  public static String getCanonicalName(final String name)
  {
    final Charset charset = lookup( name );
    return ( charset == null )
        ? null
        : new InputStreamReader( InputStream.nullInputStream( ), charset )
            .getEncoding( );
  } // getCanonicalName( )

  /**
   * @return a new converter for the encoding: the CE_ class of its canonical
   *         name where there is one, else one that hands the work to the
   *         JDK's own charset.
   */
  public static CharacterEncoding forName(final String name)
      throws UnsupportedEncodingException
  {
    final String canonicalName = getCanonicalName( name );
    if( canonicalName == null )
      throw new UnsupportedEncodingException( name );

    switch( canonicalName )
    {
      case "EUC_JP":
        return new CE_EUC_JP( );
      case "ISO2022JP":
        return new CE_ISO2022JP( );
      case "JISAutoDetect":
        return new CE_JISAutoDetect( );
      default:
        return new CharsetEncoding( Charset.forName( name ) );
    }
  } // forName( )

  /**
   * @return the JDK's charset of that name, or null when there is none.
   */
  private static Charset lookup(final String name)
  {
    try
    {
      return ( name == null )
          ? null
          : Charset.forName( name );
    }
    catch( final IllegalArgumentException e )
    {
      return null;
    }
  } // lookup( )

  /**
   * CharacterEncoding that hands the work to a JDK charset; bytes or chars
   * that a stream call leaves incomplete are kept for the next call.
   */
  private static final class CharsetEncoding extends CharacterEncoding
  {
    private final Charset charset;
    private final CharsetDecoder decoder;
    private final CharsetEncoder encoder;
    private byte[] partialBytes = new byte[0];
    private char[] partialChars = new char[0];

    CharsetEncoding(final Charset charset)
    {
      this.charset = charset;
      decoder = charset.newDecoder( )
          .onMalformedInput( CodingErrorAction.REPLACE )
          .onUnmappableCharacter( CodingErrorAction.REPLACE );
      encoder = charset.newEncoder( )
          .onMalformedInput( CodingErrorAction.REPLACE )
          .onUnmappableCharacter( CodingErrorAction.REPLACE );
    } // CharsetEncoding( )

    public int byteStreamMaxWrite(final int N)
    {
      return (int)( N / decoder.maxCharsPerByte( ) );
    } // byteStreamMaxWrite( )

    public int byteStreamConvert(final byte[] source, final int source_start,
        final char[] target, final int target_start, final int N)
    {
      final ByteBuffer in = ByteBuffer.allocate( partialBytes.length + N );
      in.put( partialBytes ).put( source, source_start, N ).flip( );
      final CharBuffer out = CharBuffer.wrap( target, target_start,
          target.length - target_start );
      decoder.decode( in, out, false );
      partialBytes = new byte[in.remaining( )];
      in.get( partialBytes );
      return out.position( ) - target_start;
    } // byteStreamConvert( )

    public int byteStreamFlush(final char[] target, final int start)
    {
      final CharBuffer out = CharBuffer.wrap( target, start,
          target.length - start );
      decoder.decode( ByteBuffer.wrap( partialBytes ), out, true );
      decoder.flush( out );
      byteStreamClose( );
      return out.position( ) - start;
    } // byteStreamFlush( )

    public void byteStreamClose( )
    {
      decoder.reset( );
      partialBytes = new byte[0];
    } // byteStreamClose( )

    public int charStreamMaxWrite(final int N)
    {
      return (int)( N / encoder.maxBytesPerChar( ) );
    } // charStreamMaxWrite( )

    public int charStreamConvert(final char[] source, final int source_start,
        final byte[] target, final int target_start, final int N)
    {
      final CharBuffer in = CharBuffer.allocate( partialChars.length + N );
      in.put( partialChars ).put( source, source_start, N ).flip( );
      final ByteBuffer out = ByteBuffer.wrap( target, target_start,
          target.length - target_start );
      encoder.encode( in, out, false );
      partialChars = new char[in.remaining( )];
      in.get( partialChars );
      return out.position( ) - target_start;
    } // charStreamConvert( )

    public int charStreamFlush(final byte[] target, final int start,
        final boolean completed)
    {
      if( !completed )
        return 0;
      final ByteBuffer out = ByteBuffer.wrap( target, start,
          target.length - start );
      encoder.encode( CharBuffer.wrap( partialChars ), out, true );
      encoder.flush( out );
      charStreamClose( );
      return out.position( ) - start;
    } // charStreamFlush( )

    public void charStreamClose( )
    {
      encoder.reset( );
      partialChars = new char[0];
    } // charStreamClose( )

    public char[] byteToChar(final byte[] source, final int start, final int N)
    {
      return new String( source, start, N, charset ).toCharArray( );
    } // byteToChar( )

    public byte[] charToByte(final char[] source, final int start, final int N)
    {
      return new String( source, start, N ).getBytes( charset );
    } // charToByte( )

    public boolean canConvert(final char ch)
    {
      return charset.newEncoder( ).canEncode( ch );
    } // canConvert( )

    // The JDK charset writes its replacement for surrogates it can't map
    public void disableSurrogatePairExceptions( )
    {
    } // disableSurrogatePairExceptions( )

  } // class CharsetEncoding

} // class EncodingConverter
