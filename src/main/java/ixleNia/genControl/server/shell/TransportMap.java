package ixleNia.genControl.server.shell;

/**
 * The transports of a listener by their numbers; new numbers count from 1.
 */
class TransportMap extends java.util.HashMap
{

  synchronized int newID ()
  {
    return ++m_nLastID;
  }


  private int m_nLastID = 0;

}
