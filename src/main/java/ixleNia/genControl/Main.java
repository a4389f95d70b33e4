/*
 * Starts the server. It prints a banner to standard output, wires together the log book,
 * converter, server identity and logger, and records the version lines in the log when enabled. It
 * then hands the rest of startup to a MainThread running in its own thread group.
 */
package ixleNia.genControl;

import ixleNia.genControl.client.server.ID;

import java.net.UnknownHostException;

import org.roblet.Version;

public class Main {
  
  //
  // c o n s t a n t   m e m b e r
  //
  
  private static final String mfs_strCorps    ="ixleNia(R)";
  private static final String mfs_strProgram  ="genControl 5.1 (20Aug07)";
  private static final String mfs_strCopy     ="Copyright (C) 2002-2007  Example Vendor, Alex Example";
  private static final String mfs_strDomains  ="http://vendor.example";
  
  private static final void outStaticOrigin()  {
    System.out.println("\n"+mfs_strCorps+" "+mfs_strProgram+"\n"+Version.getProductNotice()+"\n"+mfs_strCopy+"\n"+mfs_strDomains+"\n");
    System.out.flush();
  }  
  
  /**
   * Runs only when the version flag is set, and repeats the banner lines as log entries.
   */
  private static final void outLogOrigin(Logger rLogger) {
    if (rLogger.version)  {
      rLogger.version(mfs_strCorps+" "+mfs_strProgram);
      rLogger.version(Version.getProductNotice());
      rLogger.version(mfs_strCopy);
      rLogger.version(mfs_strDomains);
    }
  }
  
  //
  //  m a i n
  //

  public static void main(String[] args) throws UnknownHostException,ServerException {
    
    outStaticOrigin();

    // The order matters: the converter reads from the book, and the Logger needs both of them plus
    // the ID, which it writes at the head of any log file.
    final LogBook rLogBook=new LogBook();    
    final LogConverter rLogConverter=new LogConverter(rLogBook);

    final ServerID rServerID=new ServerID();
    final ID rID=new ID(rServerID.m_InetAddress,rServerID.m_iServerPort);
    final Logger rLogger=new Logger(rLogBook,rLogConverter,rID);

    outLogOrigin(rLogger);
    
    final MainGroup rMainGroup=new MainGroup(rLogger);
    final MainThread rMainThread=new MainThread(args,rLogConverter,rServerID,rLogger,rMainGroup,rID);
    // main returns after this. The VM keeps running as long as the non-daemon MainThread lives.
    rMainThread.start();
    
    // parent main thread now exits
  }  

}
