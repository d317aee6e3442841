package com.dratelio;

/**
 * Access to the library settings, read from the Java system properties
 * named "com.dratelio." followed by the setting's name.
 */
public final class SysProps
{
  private SysProps()
  {
  } // SysProps( )

  /**
   * @return the library setting of that name, or null when it is unset.
   */
  public static String getLibProperty(final String name)
  {
    return System.getProperty( "com.dratelio." + name );
  } // getLibProperty( )

} // class SysProps
