package com.dratelio.io;

/**
 * JIS X 0212 tables in the form that Converter16TABLE reads, built when the
 * class loads from the JDK's JIS_X0212-1990 charset. JIS codes are the
 * row/cell values 0x2121 to 0x7E7E.
 */
public final class JIS0212Data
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
    final String[] tables = JIS0208Data.tables( "JIS_X0212-1990", 0x47, 0xE3 );
    xL2U = tables[0];
    xU2L = tables[1];
  } // static

  private JIS0212Data()
  {
  } // JIS0212Data( )

} // class JIS0212Data
