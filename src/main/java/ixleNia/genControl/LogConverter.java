/*
 * Turns the LogBook's raw lines into entries for readers, in two forms: LogEntry carries a
 * one-line text summary built from the wrapped message, and LogEntry2 carries the original
 * serializable message. Each form has its own cache list, indexed by sequence number, which is
 * filled only when a range is requested and only up to the book's size at that moment. Each form
 * also has a weak map, so every LogThreadInfo is converted once into a shared thread-info object.
 * Logger calls newLogEntry2 directly when it writes the log file, so that path shares the
 * LogEntry2 thread-info map with getEntries2.
 */
package ixleNia.genControl;

import ixleNia.genControl.unit.log.LogEntry;
import ixleNia.genControl.unit.log.LogEntry2;
import ixleNia.genControl.unit.log.LogReader;
import ixleNia.genControl.unit.log.ModuleWrapper;
import ixleNia.genControl.unit.log.RobletWrapper;
import ixleNia.genControl.unit.log.ServerWrapper;
import ixleNia.genControl.unit.log.ThreadInfo;
import ixleNia.genControl.unit.log.ThreadInfo2;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class LogConverter implements LogReader  {

  /**
   * Shared with Logger, which appends the lines. Both caches read it by position.
   */
  private final LogBook mf_rLogBook;

  public LogConverter(LogBook rLogBook)  {
    mf_rLogBook=rLogBook;    
  }

  public long getSize()  {
    return(mf_rLogBook.getSize());
  }
  
  //
  //  LogEntry
  //
  
  private static final LogEntry[] mfs_aLogEntry_Empty=new LogEntry[0];  

  /**
   * Holds converted LogEntry objects. Index i holds the entry for the book's line i, and
   * getEntries appends them strictly in order.
   */
  private final ArrayList mf_rArrayList=new ArrayList();
  
  /**
   * Weak keys let a converted thread info be dropped once its LogThreadInfo is no longer
   * referenced elsewhere.
   */
  private final WeakHashMap mf_rWeakHashMap_LogThreadInfo_ThreadInfo=new WeakHashMap();
  
  /**
   * Returns up to iLogEntryMaxCount entries starting at sequence lStartSequence, clipped to the
   * range from 0 to the current size. A negative start uses up part of the count: start -3 with
   * count 10 becomes start 0 with count 7. The result is an empty shared array when nothing falls
   * in range.
   */
  public LogEntry[] getEntries(long lStartSequence,int iLogEntryMaxCount) {

    if (iLogEntryMaxCount<=0)
      return(mfs_aLogEntry_Empty);
      
    // With the start at or above Integer.MIN_VALUE and the count at most Integer.MAX_VALUE, the
    // sum below always fits in an int, so the narrowing in the compound assignment stays exact.
    if (lStartSequence<Integer.MIN_VALUE)
      return(mfs_aLogEntry_Empty);
    if (lStartSequence<0)  {  
      iLogEntryMaxCount+=lStartSequence;
      lStartSequence=0;
    }

    if (iLogEntryMaxCount<=0)
      return(mfs_aLogEntry_Empty);

    // The size is sampled once, so the clipping here and the cache fill below agree even if Logger
    // adds lines meanwhile.
    final long sample_lSize=mf_rLogBook.getSize();
    
    if (sample_lSize-lStartSequence<=0)
      return(mfs_aLogEntry_Empty);
    
    // For example, size 100, start 95 and count 10 give count 5, so the copy loop reads sequences
    // 95 to 99.
    if (sample_lSize-lStartSequence<iLogEntryMaxCount)
      iLogEntryMaxCount=(int)(sample_lSize-lStartSequence);
    
    // The cache only grows, and list position equals sequence number, so it is filled in order up
    // to the sampled size, and read, under its own lock.
    synchronized(mf_rArrayList)  {
    
      // Converts only lines not yet cached, so each line is turned into text once.
      while(mf_rArrayList.size()<sample_lSize)  {
         final LogLine rLogLine=mf_rLogBook.getLine(mf_rArrayList.size());
         String strInfo;
         // Server and module lines become "kind: part - type - message". The type is the class
         // name after its last dot, so "a.b.Conn" gives "Conn", and a name without a dot stays
         // whole because lastIndexOf returns -1. A null part or type prints as "null", and a null
         // message prints as an empty string.
         if (rLogLine.mf_rSerializable instanceof ServerWrapper) {
           final ServerWrapper rServerWrapper=(ServerWrapper)rLogLine.mf_rSerializable;
           String strPart;
           if (rServerWrapper.part!=null)
             strPart=rServerWrapper.part.toString();
           else
             strPart=null;
           String strType;
           if (rServerWrapper.objectinfo!=null && rServerWrapper.objectinfo.type!=null)
             strType=rServerWrapper.objectinfo.type.substring(rServerWrapper.objectinfo.type.lastIndexOf(".")+1);
           else
             strType=null;
           String strMessage;
           if (rServerWrapper.message!=null)
             strMessage=rServerWrapper.message.toString();
           else
             strMessage="";
           strInfo=("server: "+strPart+" - "+strType+" - "+strMessage);
         }  else
         if (rLogLine.mf_rSerializable instanceof ModuleWrapper) {
           final ModuleWrapper rModuleWrapper=(ModuleWrapper)rLogLine.mf_rSerializable;
           String strPart;
           if (rModuleWrapper.part!=null)
             strPart=rModuleWrapper.part.toString();
           else
             strPart=null;
           String strType;
           if (rModuleWrapper.objectinfo!=null && rModuleWrapper.objectinfo.type!=null)
             strType=rModuleWrapper.objectinfo.type.substring(rModuleWrapper.objectinfo.type.lastIndexOf(".")+1);
           else
             strType=null;
           String strMessage;
           if (rModuleWrapper.message!=null)
             strMessage=rModuleWrapper.message.toString();
           else
             strMessage="";
           strInfo=("module: "+strPart+" - "+strType+" - "+strMessage);
        }  else
         if (rLogLine.mf_rSerializable instanceof RobletWrapper) {
           final RobletWrapper rRobletWrapper=(RobletWrapper)rLogLine.mf_rSerializable;
           String strMessage;
           if (rRobletWrapper.message!=null)
             strMessage=rRobletWrapper.message.toString();
           else
             strMessage="";
           strInfo=("roblet: "+strMessage);
         } else
           strInfo=rLogLine.mf_rSerializable.toString();
        final LogEntry rLogEntry=new LogEntry(rLogLine.mf_lSequence,rLogLine.mf_rDate,getThreadInfo(rLogLine.mf_rLogThreadInfo),strInfo);
        mf_rArrayList.add(rLogEntry);
      }
      
      final LogEntry[] aLogEntry=new LogEntry[iLogEntryMaxCount];
      for (int i=0;i<iLogEntryMaxCount;i++)  {
        // The cast and index are in range because start plus count is at most the sampled size,
        // and the list now holds at least that many entries.
        aLogEntry[i]=(LogEntry)mf_rArrayList.get((int)lStartSequence);
        lStartSequence++;
      }

      return(aLogEntry);
    }
    
  }

  /**
   * Not synchronized itself. Its only caller, getEntries, holds mf_rArrayList's lock, which
   * serializes access to the map.
   */
  private ThreadInfo getThreadInfo(LogThreadInfo rLogThreadInfo) {
    ThreadInfo rThreadInfo=(ThreadInfo)mf_rWeakHashMap_LogThreadInfo_ThreadInfo.get(rLogThreadInfo);
    if (rThreadInfo!=null)
      return(rThreadInfo);
    rThreadInfo=new ThreadInfo(rLogThreadInfo.mf_strName,rLogThreadInfo.mf_strClass,rLogThreadInfo.mf_iPriority,rLogThreadInfo.mf_strGroup);
    mf_rWeakHashMap_LogThreadInfo_ThreadInfo.put(rLogThreadInfo,rThreadInfo);
    return(rThreadInfo);
  }
  
  //
  //  LogEntry2
  //
  

  LogEntry2 newLogEntry2(LogLine rLogLine) {
    // Keeps the message object itself instead of text. It is called both from getEntries2 and from
    // Logger's log method, which is why the thread-info lookup it uses is synchronized.
    return(new LogEntry2(rLogLine.mf_lSequence,rLogLine.mf_rDate,getThreadInfo2(rLogLine.mf_rLogThreadInfo),rLogLine.mf_rSerializable));
  }

 
  
  private static final LogEntry2[] mfs_aLogEntry2_Empty=new LogEntry2[0];  

  /**
   * Cache for LogEntry2, following the same rule as mf_rArrayList: position equals sequence
   * number.
   */
  private final ArrayList mf_rArrayList2=new ArrayList();
  
  private final WeakHashMap mf_rWeakHashMap_LogThreadInfo_ThreadInfo2=new WeakHashMap();
  
  /**
   * Same clipping rules and worked numbers as getEntries. It differs only in how each line is
   * converted.
   */
  public LogEntry2[] getEntries2(long lStartSequence,int iLogEntryMaxCount) {

    if (iLogEntryMaxCount<=0)
      return(mfs_aLogEntry2_Empty);
      
    if (lStartSequence<Integer.MIN_VALUE)
      return(mfs_aLogEntry2_Empty);
    if (lStartSequence<0)  {  
      iLogEntryMaxCount+=lStartSequence;
      lStartSequence=0;
    }

    if (iLogEntryMaxCount<=0)
      return(mfs_aLogEntry2_Empty);

    final long sample_lSize=mf_rLogBook.getSize();
    
    if (sample_lSize-lStartSequence<=0)
      return(mfs_aLogEntry2_Empty);
    
    if (sample_lSize-lStartSequence<iLogEntryMaxCount)
      iLogEntryMaxCount=(int)(sample_lSize-lStartSequence);
    
    synchronized(mf_rArrayList2)  {
    
      // Lines already written to the log file by Logger are converted again here. They share
      // thread-info objects through the same map.
      while(mf_rArrayList2.size()<sample_lSize)  {
        final LogEntry2 rLogEntry2=newLogEntry2(mf_rLogBook.getLine(mf_rArrayList2.size()));
        mf_rArrayList2.add(rLogEntry2);
      }
      
      final LogEntry2[] aLogEntry2=new LogEntry2[iLogEntryMaxCount];
      for (int i=0;i<iLogEntryMaxCount;i++)  {
        aLogEntry2[i]=(LogEntry2)mf_rArrayList2.get((int)lStartSequence);
        lStartSequence++;
      }

      return(aLogEntry2);
    }
    
  }

  // Synchronized: Logger calls this for the log file under its own lock, getEntries2 under the list's.
  private synchronized ThreadInfo2 getThreadInfo2(LogThreadInfo rLogThreadInfo) {
    ThreadInfo2 rThreadInfo2=(ThreadInfo2)mf_rWeakHashMap_LogThreadInfo_ThreadInfo2.get(rLogThreadInfo);
    if (rThreadInfo2!=null)
      return(rThreadInfo2);
    rThreadInfo2=new ThreadInfo2(rLogThreadInfo.mf_strName,rLogThreadInfo.mf_strClass,rLogThreadInfo.mf_iPriority,rLogThreadInfo.mf_strGroup);
    mf_rWeakHashMap_LogThreadInfo_ThreadInfo2.put(rLogThreadInfo,rThreadInfo2);
    return(rThreadInfo2);
  }
  
}
