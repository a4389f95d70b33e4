/*
 * Logs an object on behalf of the roblet that RobletFind returns for the current Use. The object
 * is passed on unchanged only when it is null or InstanceChecker accepts it against that roblet's
 * class loader; otherwise its toString text is logged instead. The lookup and the call to
 * logRoblet each run in their own raise/lower bracket, with lower in finally.
 */
package ixleNia.genControl.base.log;

import ixleNia.genControl.Logger;
import ixleNia.genControl.RobletFind;
import ixleNia.genControl.modules.Use;
import ixleNia.genControl.unit.log.Logger2;
import ixleNia.genControl.unit.log.future.InstanceChecker;

import java.io.Serializable;
import java.util.HashSet;

import org.roblet.Roblet;

public class Logger2Impl
implements Logger2
{
  private final Use mf_rUse;
  private final Logger mf_rLogger;
  private final RobletFind mf_rRobletFind;

  public Logger2Impl (Use rUse, Logger rLogger, RobletFind rRobletFind)
  {
    mf_rUse = rUse;
    mf_rLogger = rLogger;
    mf_rRobletFind = rRobletFind;
  }

  public void log (Serializable robSerializable)
  {
    Roblet rRoblet;

    mf_rUse.raise ();
    try
    { rRoblet = mf_rRobletFind.getRoblet (mf_rUse); }
    finally
    { mf_rUse.lower (); }

    // Objekte, die der Klassenlader des Roblets nicht abdeckt, als Text loggen
    Serializable robLoggable;
    // A null object skips the check and is passed on as null, so the check only ever sees a
    // non-null object.
    if (robSerializable == null
        || check (rRoblet.getClass ().getClassLoader (), robSerializable))
      robLoggable = robSerializable;
    else
      robLoggable = robSerializable.toString ();

    // Loggen des lokal gefundenen Roblets
    // todo: das wird mit Use 2x durchgeführt...
    mf_rUse.raise ();
    try
    {
      mf_rLogger.logRoblet (rRoblet, robLoggable);
    }
    finally
    {
      mf_rUse.lower ();
    }
  }

  private static boolean check (ClassLoader roClassLoader, Serializable robSerializable)
  {
    Class rClass;

    rClass = robSerializable.getClass ();
    // Each call starts the check with a new empty HashSet, so no state carries over between log
    // calls.
    return InstanceChecker.check (0, roClassLoader, new HashSet<> (), robSerializable, rClass, true);
  }
}
