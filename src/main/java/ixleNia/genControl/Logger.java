/*
 * Records server, module and roblet events. Each public entry method wraps the source's class info
 * and the message in a wrapper object, then passes it to one synchronized log method. That method
 * appends the line to the shared LogBook, optionally prints it to the terminal, and optionally
 * writes it as a LogEntry2 to an object-stream file. The constructor reads the settings from
 * system properties once, which fixes the terminal output, the file and the category flags.
 * Callers check the public category flags before calling the matching method, because the methods
 * themselves log unconditionally.
 */
package ixleNia.genControl;

import ixleNia.genControl.client.server.ID;
import ixleNia.genControl.client.util.Out;
import ixleNia.genControl.unit.log.LogEntry2;
import ixleNia.genControl.unit.log.ModuleWrapper;
import ixleNia.genControl.unit.log.ObjectInfo;
import ixleNia.genControl.unit.log.RobletWrapper;
import ixleNia.genControl.unit.log.ServerWrapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.WeakHashMap;

import org.roblet.Roblet;

public class Logger  {
  
  /**
   * Each flag is set by the constructor when its word appears anywhere in the property
   * ixleNia.genControl.log. All flags stay false when that property is unset or empty.
   */
  public boolean base;
  public boolean call;
  public boolean confirm;
  public boolean client;
  public boolean connect;
  public boolean httpd;
  public boolean jini;
  public boolean link;
  public boolean load;
  public boolean main;
  public boolean module;
  public boolean queues;
  public boolean shell;
  public boolean slots;
  public boolean stream;
  public boolean transport;
  public boolean tube;
  public boolean version;
  
  /**
   * Logs with a null part name. The constructor and MainGroup use it for lines that belong to no
   * category.
   */
  public void log(Object rSource,Serializable rMessage)  {
    logServer(null,rSource,rMessage);
  }
    
  public void base(Object rSource,Serializable rMessage)  {
    logServer("base",rSource,rMessage);
  }
    
  public void call(Object rSource,Serializable rMessage)  {
    logServer("call",rSource,rMessage);
  }
    
  public void confirm(Object rSource,Serializable rMessage)  {
    logServer("confirm",rSource,rMessage);
  }
    
  public void client(Object rSource,Serializable rMessage)  {
    logServer("client",rSource,rMessage);
  }
    
  public void connect(Object rSource,Serializable rMessage)  {
    logServer("connect",rSource,rMessage);
  }
    
  public void httpd(Object rSource,Serializable rMessage)  {
    logServer("httpd",rSource,rMessage);
  }
    
  /**
   * Takes a Class as source. getObjectInfo records Class sources with identity code 0.
   */
  public void jini(Class rClass,Serializable rMessage)  {
    logServer("jini",rClass,rMessage);
  }
    
  public void link(Object rSource,Serializable rMessage)  {
    logServer("link",rSource,rMessage);
  }
    
  public void load(Object rSource,Serializable rMessage)  {
    logServer("load",rSource,rMessage);
  }
    
  public void main(Object rSource,Serializable rMessage)  {
    logServer("main",rSource,rMessage);
  }
    
  public void module(Object rSource,Serializable rMessage)  {
    logServer("module",rSource,rMessage);
  }
    
  public void queues(Object rSource,Serializable rMessage)  {
    logServer("queues",rSource,rMessage);
  }
    
  public void shell(Object rSource,Serializable rMessage)  {
    logServer("shell",rSource,rMessage);
  }
    
  public void slots(Object rSource,Serializable rMessage)  {
    logServer("slots",rSource,rMessage);
  }
    
  public void stream(Object rSource,Serializable rMessage)  {
    logServer("stream",rSource,rMessage);
  }
    
  public void transport(Object rSource,Serializable rMessage)  {
    logServer("transport",rSource,rMessage);
  }
    
  public void tube(Object rSource,Serializable rMessage)  {
    logServer("tube",rSource,rMessage);
  }
    
  /**
   * Has no source object, so the wrapper gets null object info.
   */
  public void version(Serializable rMessage)  {
    logServer("version",null,rMessage);
  }

  private void logServer(Serializable strPart,Object rService,Serializable rMessage)  {
    log(new ServerWrapper(strPart,getObjectInfo(rService),rMessage));
  }

  /**
   * Unlike the server methods, the caller supplies both the part and the module name.
   */
  public void logModule(String strPart,Serializable strName,Object rSource,Serializable rMessage)  {
    log(new ModuleWrapper(strPart,strName,getObjectInfo(rSource),rMessage));
  }
  
  public void logRoblet(Roblet rSource,Serializable rMessage)  {
    log(new RobletWrapper(getObjectInfo(rSource),rMessage));
  }
  
  //
  //  life cycle
  //
  
  private final LogBook mf_rLogBook;
  private final LogConverter mf_rLogConverter;
  private final Out mf_rOut;
  /**
   * Not final: it is set in the constructor when a file opens and cleared by log after the first
   * write failure, which stops all later file output.
   */
  private ObjectOutputStream m_rObjectOutputStream;

  /**
   * For example, the setting "long terminal call main" prints to the terminal with the full date
   * format and turns on the call and main flags. Without the setting, nothing is printed or
   * written, but the "none" line is still added to the book.
   */
  Logger(LogBook rLogBook,LogConverter rLogConverter,ID rID) {
    mf_rLogBook=rLogBook;
    mf_rLogConverter=rLogConverter;
    boolean bUseLog=true;
    final String strLog=System.getProperty("ixleNia.genControl.log");
    if (strLog==null)
      bUseLog=false;
    else
    if (strLog.length()==0)
      bUseLog=false;
    if (bUseLog)  {
      final SimpleDateFormat rSimpleDateFormat;
      if (contains(strLog,"long"))
        rSimpleDateFormat=new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS Z");
      else
        rSimpleDateFormat=new SimpleDateFormat("HH:mm:ss.SSS");
      if (contains(strLog,"terminal"))
         mf_rOut=new Out(rSimpleDateFormat);
      else
         mf_rOut=null;
      base=contains(strLog,"base");
      call=contains(strLog,"call");
      confirm=contains(strLog,"confirm");
      client=contains(strLog,"client");
      connect=contains(strLog,"connect");
      httpd=contains(strLog,"httpd");
      jini=contains(strLog,"jini");
      link=contains(strLog,"link");
      load=contains(strLog,"load");
      main=contains(strLog,"main");
      module=contains(strLog,"module");
      queues=contains(strLog,"queues");
      shell=contains(strLog,"shell");
      slots=contains(strLog,"slots");
      stream=contains(strLog,"stream");
      transport=contains(strLog,"transport");      
      tube=contains(strLog,"tube");
      version=contains(strLog,"version");
      // The file starts with the server ID object, followed by one LogEntry2 per logged line, so a
      // reader must read the ID first. An IOException while opening is only logged, and logging
      // continues without a file.
      try  {
        final String strLogFile=System.getProperty("ixleNia.genControl.log.file");
        if (strLogFile!=null) {
          if (!strLogFile.equals("")) {
            final File rFile=new File(strLogFile);
            final FileOutputStream rFileOutputStream=new FileOutputStream(rFile);
            final BufferedOutputStream rBufferedOutputStream=new BufferedOutputStream(rFileOutputStream);
            final ObjectOutputStream rObjectOutputStream=new ObjectOutputStream(rBufferedOutputStream);
            rObjectOutputStream.writeObject(rID);
            m_rObjectOutputStream=rObjectOutputStream;
            // Logged after the stream is stored, so this line is also the first entry written
            // after the ID.
            log(this,"Logging to file '"+rFile.getAbsolutePath()+"'");
          }
        }
      }
      catch(IOException rIOException)  {
        log(this,rIOException);
      }
      log(this,"Server logging enabled with settings '"+strLog+"'");
      log(this,"Server has ID "+rID);
    }  else  {
      mf_rOut=null;
      m_rObjectOutputStream=null;
      log(this,"Logging settings - none");
    }
  }
  
  /**
   * A plain substring test, so the settings need no separators: "callmain" turns on both call and
   * main.
   */
  private boolean contains(String str,String strPart) {
    return(str.indexOf(strPart)!=-1);
  }
    
  /**
   * Synchronized so that book order, terminal order and file order match for concurrent callers.
   * The date is taken once, so the book and the terminal show the same time.
   */
  private synchronized void log(Serializable rMessage) {
    final Date rDate=new Date();
    final Thread rThread=Thread.currentThread();
    // The returned LogLine carries the book's sequence number, so the entry written to the file
    // matches the book.
    final LogLine rLogLine=mf_rLogBook.add(rDate,getLogThreadInfo(rThread),rMessage);
    if (mf_rOut!=null)
      mf_rOut.out(rDate,rThread,rMessage);
    if (m_rObjectOutputStream!=null)  {
      try  {
        final LogEntry2 rLogEntry2=mf_rLogConverter.newLogEntry2(rLogLine);
        m_rObjectOutputStream.writeObject(rLogEntry2);
        m_rObjectOutputStream.flush();
      }
      catch(IOException rIOException)  {
        // The stream is cleared before the failure is logged, so the nested call skips the file
        // branch and cannot loop. The monitor is reentrant, so the nested call does not block.
        m_rObjectOutputStream=null;
        log(this,rIOException);
      }
    }
  }
  
  
  /**
   * Weak keys drop an object's entry once the object becomes unreachable.
   */
  private final WeakHashMap mf_rWeakHashMap_Object_ObjectInfo=new WeakHashMap();
  
  /**
   * Returns null for null. Repeated calls with the same object return the cached ObjectInfo. A
   * Class gives its own name with identity code 0. Any other object gives its class name and
   * System.identityHashCode, so two instances of one class can be told apart.
   */
  public synchronized ObjectInfo getObjectInfo(Object rObject)  {
    if (rObject==null)
      return(null);
  	ObjectInfo rObjectInfo=(ObjectInfo)mf_rWeakHashMap_Object_ObjectInfo.get(rObject);
    if (rObjectInfo!=null)
      return(rObjectInfo);
    final String strClass;
    final int iIdentityHashCode;
    if (rObject instanceof Class)  {
      strClass=((Class)rObject).getName();
      iIdentityHashCode=0;
    }  else  {
      strClass=rObject.getClass().getName();
      iIdentityHashCode=System.identityHashCode(rObject);
    }
    rObjectInfo=new ObjectInfo(strClass,iIdentityHashCode);
    mf_rWeakHashMap_Object_ObjectInfo.put(rObject,rObjectInfo);
    return(rObjectInfo);
  }

  private final WeakHashMap mf_rWeakHashMap_Thread_LogThreadInfo=new WeakHashMap();
  
  /**
   * Caches one LogThreadInfo per thread. Reusing the same object lets LogConverter's weak maps
   * convert each thread's info once.
   */
  public synchronized LogThreadInfo getLogThreadInfo(Thread rThread)  {
    LogThreadInfo rLogThreadInfo=(LogThreadInfo)mf_rWeakHashMap_Thread_LogThreadInfo.get(rThread);
    if (rLogThreadInfo!=null)
      return(rLogThreadInfo);
    rLogThreadInfo=new LogThreadInfo(rThread);
    mf_rWeakHashMap_Thread_LogThreadInfo.put(rThread,rLogThreadInfo);
    return(rLogThreadInfo);
  }

};
