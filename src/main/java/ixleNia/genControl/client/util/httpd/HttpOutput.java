package ixleNia.genControl.client.util.httpd;

/**
 * Where HttpServer reports: warnings, information and details.
 */
public interface HttpOutput
{
  public void inform (String message);

  public void explain (String message);

  public void hint (String message);
}
