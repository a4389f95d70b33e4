/*
 * Forwards run with its code string and roblet to the wrapped client, between raise and lower on
 * the Use; lower sits in finally, so any exception from the client still propagates afterwards.
 */
package ixleNia.genControl.base.client;

import ixleNia.genControl.modules.Use;
import ixleNia.genControl.unit.client.Client;

import org.roblet.Roblet;

public class ClientImpl
  implements Client
{
  private final Use mf_rUse;
  private final ixleNia.genControl.client.Client mf_rClient;

  public ClientImpl (Use rUse, ixleNia.genControl.client.Client rClient)
  {
    mf_rUse = rUse;
    mf_rClient = rClient;
  }

  public Object run (String rstrCode, Roblet rRoblet)
    throws Exception
  {
    mf_rUse.raise ();
    try
    {
      return mf_rClient.run (rstrCode, rRoblet);
    }
    finally
    {
      mf_rUse.lower ();
    }
  }
}
