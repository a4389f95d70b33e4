/*
 * Checked server error that carries a message and no cause.
 */
package ixleNia.genControl;

public class ServerException extends Exception  {

  public ServerException(String strMessage)  {
    super(strMessage);
  }

}
