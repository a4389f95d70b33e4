/*
 * Runs the server's life cycle on a thread of the main group. It sets up the RMI part, adds the
 * base module and the modules named by the program arguments, initializes them and creates the
 * shell. It then blocks until a shutdown is requested and tears everything down in reverse order.
 * A shutdown request arrives through shutdown or endWait, which set a flag under this object's
 * monitor. The thread also serves RobletFind by delegating to the shell group.
 */
package ixleNia.genControl;

import ixleNia.genControl.base.BaseModule;
import ixleNia.genControl.client.server.ID;
import ixleNia.genControl.modules.Module;
import ixleNia.genControl.rmi.RMI;
import ixleNia.genControl.server.shell.ShellGroup;

import org.roblet.Roblet;

public class MainThread extends Thread implements Control,RobletFind {
 
  private final String[] mf_args;
  private final LogConverter mf_rLogConverter; 
  private final ServerID mf_rServerID; 
  private final Logger mf_rLogger;
  private final ID mf_rID;
  
  MainThread(String[] args,LogConverter rLogConverter,ServerID rServerID,Logger rLogger,MainGroup rMainGroup,ID rID)  {
    super(rMainGroup,"Main");
    // Just below the maximum. The Shutdown thread started later gets the maximum.
    setPriority(MAX_PRIORITY-1);
    mf_args=args;    
    mf_rLogConverter=rLogConverter;
    mf_rServerID=rServerID;
    mf_rLogger=rLogger;
    mf_rID=rID;
  }

  //
  //  Control
  //

  public void shutdown() {
    endWait();
  }

  //
  //  Thread
  //  
  
  public void run()  {
    
    if (mf_rLogger.main)
      mf_rLogger.main(this,"START");
    
    // Any exception from setup or teardown is logged and printed to standard output, then ends the
    // whole VM with exit code -1.
    try  {
      runInner(mf_args);
    }
    catch(Exception rException)  {
      if (mf_rLogger.main)
        mf_rLogger.main(this,rException);
      rException.printStackTrace(System.out);
      if (mf_rLogger.main)
        mf_rLogger.main(this,"END virtual maschine due to exception");
      System.exit(-1);
    }

    if (mf_rLogger.main)
      mf_rLogger.main(this,"END normally");

  }
  
  private void runInner(final String[] args) throws Exception {
    
    if (mf_rLogger.main)
      mf_rLogger.main(this,"My name is '"+mf_rServerID.m_strServerName+"'");
  
    // Boolean.getBoolean is true only when the property equals "true", ignoring case. The base
    // module receives the RMI object only in RMI mode.
    final boolean bRMI=Boolean.getBoolean("ixleNia.genControl.server.RMI");
    if (mf_rLogger.main)
      mf_rLogger.main(this,"Slots server:  "+(bRMI?"RMI":"socket"));
    
    final RMI rRMI=new RMI(mf_rLogger,mf_rServerID,bRMI);
    
    final ixleNia.genControl.modules.Use rUse=new ixleNia.genControl.modules.Use();

    if (mf_rLogger.main)
      mf_rLogger.main(this,"Add modules");
    
    final ModuleCollection rModuleCollection=new ModuleCollection(mf_rLogger,rUse,this);
    final BaseModule rBaseModule=new BaseModule(mf_rLogConverter,mf_rLogger,(bRMI?rRMI:null),mf_rServerID,this);
    // The base module is always added first, before any module named in the arguments.
    rModuleCollection.add(rBaseModule);
    for(int i=0;i<args.length;i++)  {
  
      final String strClassName=args[i];
      if (mf_rLogger.main)
        mf_rLogger.main(this,"Argument "+i+" is '"+strClassName+"'");
      // Empty arguments are skipped. Every other argument must name a class with an accessible
      // no-argument constructor that implements Module. Otherwise Class.forName, newInstance or
      // the type check throws, and run exits the VM.
      if (strClassName.length()==0)
        continue;

      final Object rObject=Class.forName(strClassName).newInstance();
      if (!(rObject instanceof Module))
        throw new ServerException("Unknown type of module "+strClassName);
      rModuleCollection.add(rObject);
    }
    
    if (mf_rLogger.main)
      mf_rLogger.main(this,"Initialize modules");
    rModuleCollection.initModules();
    
    if (mf_rLogger.main)
      mf_rLogger.main(this,"Create shell");
    m_rShellGroup=new ShellGroup(mf_rLogger,rUse,rModuleCollection,bRMI,mf_rServerID,mf_rID);
    
    // Blocks here for the server's whole running time.
    waitForShutdownRequest();
    
    if (mf_rLogger.main)
      mf_rLogger.main(this,"Finish shell");
    // Teardown runs in the reverse order of setup: shell, then modules, then RMI.
    m_rShellGroup._ShellGroup();

    if (mf_rLogger.main)
      mf_rLogger.main(this,"Deinitialize modules");
    rModuleCollection.doneModules();
    rRMI._RMI();
  }

  /**
   * Shutdown receives this object as its Control. As a daemon it does not keep the VM alive on its
   * own.
   */
  private void waitForShutdownRequest() throws InterruptedException {
    final Shutdown rShutdown=new Shutdown(mf_rLogger,this);
    rShutdown.setPriority(MAX_PRIORITY);
    rShutdown.setDaemon(true);
    rShutdown.start();
    synchronized(this)  {
      // Waits until endWait has set the flag, also when it came before this wait.
      while (!m_bShutdownRequested)
        wait();
    }
  }
  
  public void endWait() {
    synchronized(this)  {
      m_bShutdownRequested=true;
      notify();
    }
  }

  /**
   * Guarded by this object's monitor. It is set once and never reset.
   */
  private boolean m_bShutdownRequested;

  //
  //  shell
  //
  
  private ShellGroup m_rShellGroup;
  
  // RobletFind 
  
  public Roblet getRoblet(final ixleNia.genControl.modules.Use rUse) {
    // m_rShellGroup is assigned only in runInner after the modules are initialized, so this relies
    // on being called after the shell exists.
    return(m_rShellGroup.getRoblet(rUse));
  }
  
}
