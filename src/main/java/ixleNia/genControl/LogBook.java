package ixleNia.genControl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every line the server logs, in order. The sequence number of a line is its position, counted
 * from 0.
 */
public class LogBook  {

  private final ArrayList mf_rArrayList=new ArrayList();

  public synchronized LogLine add(Date rDate,LogThreadInfo rLogThreadInfo,Serializable rSerializable)  {
    final LogLine rLogLine=new LogLine(mf_rArrayList.size(),rDate,rLogThreadInfo,rSerializable);
    mf_rArrayList.add(rLogLine);
    return(rLogLine);
  }

  public synchronized long getSize()  {
    return(mf_rArrayList.size());
  }

  public synchronized LogLine getLine(long lSequence)  {
    return((LogLine)mf_rArrayList.get((int)lSequence));
  }

}
