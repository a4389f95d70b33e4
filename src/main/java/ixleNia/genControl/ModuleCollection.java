package ixleNia.genControl;

import ixleNia.genControl.modules.Module;
import ixleNia.genControl.modules.Registry;
import ixleNia.genControl.modules.Slot;
import ixleNia.genControl.modules.Use;

import org.roblet.Unit;

import java.util.ArrayList;

/**
 * The modules of the server in the order they were added; the base module comes first. Units are
 * asked of the modules in that order, ownership is forwarded to the registry of every module.
 */
public class ModuleCollection extends ArrayList  {

  private final Logger mf_rLogger;
  private final Use mf_rUse;
  private final RobletFind mf_rRobletFind;

  ModuleCollection(Logger rLogger,Use rUse,RobletFind rRobletFind)  {
    mf_rLogger=rLogger;
    mf_rUse=rUse;
    mf_rRobletFind=rRobletFind;
  }

  void initModules()  {
    for(int i=0;i<size();i++)  {
      if (mf_rLogger.module)
        mf_rLogger.module(this,"Initialize module "+get(i));
      ((Module)get(i)).init(mf_rLogger,mf_rRobletFind);
    }
  }

  /**
   * In reverse order, so the base module is done last.
   */
  void doneModules()  {
    for(int i=size()-1;i>=0;i--)  {
      if (mf_rLogger.module)
        mf_rLogger.module(this,"Deinitialize module "+get(i));
      ((Module)get(i)).done();
    }
  }

  /**
   * A unit for the server itself: no slot, the server's Use.
   */
  public Unit getUnit(Class rClass)  {
    return(getUnit4Slot(rClass,mf_rUse,null));
  }

  public Unit getUnit4Slot(Class rClass,Use rUse,Slot rSlot)  {
    for(int i=0;i<size();i++)  {
      final Unit rUnit=((Module)get(i)).getUnit(rClass,rUse,rSlot);
      if (rUnit!=null)  {
        if (mf_rLogger.module)
          mf_rLogger.module(this,"Unit "+rClass.getName()+" for "+rSlot+" from "+get(i));
        return(rUnit);
      }
    }
    if (mf_rLogger.module)
      mf_rLogger.module(this,"No unit "+rClass.getName()+" for "+rSlot);
    return(null);
  }

  public void resetUnit4Slot(Unit rUnit)  {
    for(int i=0;i<size();i++)
      ((Module)get(i)).resetUnit(rUnit);
  }

  public boolean claim(Slot rSlot,Unit rUnit)  {
    for(int i=0;i<size();i++)  {
      final Registry rRegistry=((Module)get(i)).getRegistry();
      if (rRegistry!=null && rRegistry.claim(rSlot,rUnit))
        return(true);
    }
    return(false);
  }

  /**
   * Gives the slot that lost the unit, if any registry names one.
   */
  public Slot force(Slot rSlot,Unit rUnit)  {
    Slot rSlot_Lost=null;
    for(int i=0;i<size();i++)  {
      final Registry rRegistry=((Module)get(i)).getRegistry();
      if (rRegistry!=null)  {
        final Slot rSlot_Forced=rRegistry.force(rSlot,rUnit);
        if (rSlot_Forced!=null)
          rSlot_Lost=rSlot_Forced;
      }
    }
    return(rSlot_Lost);
  }

  public void free(Slot rSlot,Unit rUnit)  {
    for(int i=0;i<size();i++)  {
      final Registry rRegistry=((Module)get(i)).getRegistry();
      if (rRegistry!=null)
        rRegistry.free(rSlot,rUnit);
    }
  }

  public void freeFromDeadSlot(Slot rSlot)  {
    for(int i=0;i<size();i++)  {
      final Registry rRegistry=((Module)get(i)).getRegistry();
      if (rRegistry!=null)
        rRegistry.free(rSlot);
    }
  }

}
