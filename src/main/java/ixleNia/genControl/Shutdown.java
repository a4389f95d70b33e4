package ixleNia.genControl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads lines from standard input; the line "shutdown" shuts the server down. The end of the
 * input only ends this thread, so a server started in the background keeps running.
 */
class Shutdown extends Thread  {

  private final Logger mf_rLogger;
  private final Control mf_rControl;

  Shutdown(Logger rLogger,Control rControl)  {
    super("Shutdown");
    mf_rLogger=rLogger;
    mf_rControl=rControl;
  }

  public void run()  {
    try  {
      final BufferedReader rBufferedReader=new BufferedReader(new InputStreamReader(System.in));
      String strLine;
      while((strLine=rBufferedReader.readLine())!=null)  {
        if (strLine.trim().equals("shutdown"))  {
          if (mf_rLogger.main)
            mf_rLogger.main(this,"Shutdown requested");
          mf_rControl.shutdown();
          return;
        }
      }
      if (mf_rLogger.main)
        mf_rLogger.main(this,"End of standard input");
    }
    catch(IOException rIOException)  {
      if (mf_rLogger.main)
        mf_rLogger.main(this,rIOException);
    }
  }

}
