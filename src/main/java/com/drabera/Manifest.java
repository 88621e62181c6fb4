/*
 * Holds the Android permission name for writing external storage as a constant.
 */
package com.drabera;

public final class Manifest 
{
  public static final class permission 
  {
    public static final String WRITE_EXTERNAL_STORAGE="android.permission.WRITE_EXTERNAL_STORAGE";
  }
}
