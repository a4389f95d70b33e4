package ixleNia.genControl.unit.admin;

import org.roblet.Unit;

/**
 * A view of the threads of the server.
 */
public interface Threads extends Unit
{
  public ThreadGroupInfo get ();

  public void done ();
}
