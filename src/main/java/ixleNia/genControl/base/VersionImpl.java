/*
 * Reports the fixed version 5.1.0 through the Version interface, taken from three compile-time
 * constants.
 */
package ixleNia.genControl.base;

import ixleNia.genControl.unit.Version;

class VersionImpl
  implements Version
{
  final static int mfs_iMajor = 5;
  final static int mfs_iMinor = 1;
  final static int mfs_iPatch = 0;

  public int getMajor () { return mfs_iMajor; }

  public int getMinor () { return mfs_iMinor; }

  public int getPatch () { return mfs_iPatch; }
}
