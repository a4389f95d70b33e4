/*
 * Starts an HttpServer on a port the system picks and sends the server's messages to the Logger's
 * httpd channel, each tagged by severity.
 */
package ixleNia.genControl.rmi;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.util.httpd.HttpOutput;
import ixleNia.genControl.client.util.httpd.HttpServer;

import java.io.IOException;

class HttpD {
  private final Logger log;

  private final HttpServer httpServer;

  HttpD(Logger log)
      throws IOException {
    this.log = log;
    // Port 0 lets the system choose any free port, so the bound port can only be learned
    // afterwards through getLocalPort.
    httpServer = new HttpServer(new DefaultHttpOutput(), 0, 5);
  }

  void _HttpD() {
    httpServer._HttpServer();
  }

  int getLocalPort() {
    return (httpServer.getLocalPort());
  }

  /**
   * Inner class so it can reach the enclosing log field. It maps inform, explain and hint to the
   * Warning, Info and Detail prefixes.
   */
  private class DefaultHttpOutput
      implements HttpOutput {

    public void inform(String message) {
      if (log.httpd) {
	log.httpd(this, new StringBuffer().append("Warning: ").append(message).toString());
      }
    }

    public void explain(String message) {
      if (log.httpd) {
	log.httpd(this, new StringBuffer().append("Info: ").append(message).toString());
      }
    }

    public void hint(String message) {
      if (log.httpd) {
	log.httpd(this, new StringBuffer().append("Detail: ").append(message).toString());
      }
    }
  }
}
