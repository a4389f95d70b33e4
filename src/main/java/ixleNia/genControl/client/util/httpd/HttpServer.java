/*
 * Small HTTP/1.0 server that answers GET requests with resources found by its own class loader.
 * The constructor binds the socket and starts the thread itself, so it serves as soon as it
 * exists; _HttpServer closes the socket, which makes accept fail and run return. Connections are
 * handled one after another on that single thread.
 */
package ixleNia.genControl.client.util.httpd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Serves the resources of its class path over HTTP: "GET /a/b/C.class" answers the bytes of the
 * resource "a/b/C.class", anything else 404. It answers one request a connection, on a daemon
 * thread, so that RMI clients can load classes from it.
 */
public class HttpServer
  extends Thread
{
  private final HttpOutput output;

  private final ServerSocket serverSocket;

  /**
   * Port 0 takes any free port.
   */
  public HttpServer (HttpOutput output, int port, int backlog)
      throws IOException {
    super ("HttpServer");
    this.output = output;
    serverSocket = new ServerSocket (port, backlog);
    // Must be set before start; a daemon thread does not keep the VM alive.
    setDaemon (true);
    output.explain ("Listening at port " + serverSocket.getLocalPort ());
    start ();
  }

  public int getLocalPort () {
    return (serverSocket.getLocalPort ());
  }

  public void _HttpServer () {
    try {
      serverSocket.close ();
    }
    catch (IOException exc) {
      output.inform ("Closing: " + exc);
    }
  }

  public void run () {
    while (true) {
      // try-with-resources closes each socket after its one answer; a slow client holds up the
      // connections behind it.
      try (Socket socket = serverSocket.accept ()) {
        answer (socket);
      }
      catch (IOException exc) {
        // A closed socket is the normal way to stop; any other error is reported and the loop goes
        // on.
        if (serverSocket.isClosed ()) {
          output.explain ("Closed");
          return;
        }
        output.inform (exc.toString ());
      }
    }
  }

  private void answer (Socket socket)
      throws IOException {
    final BufferedReader reader = new BufferedReader (new InputStreamReader (socket.getInputStream (), StandardCharsets.ISO_8859_1));
    final String request = reader.readLine ();
    output.hint ("Request '" + request + "' from " + socket.getRemoteSocketAddress ());
    // the header lines end with an empty line
    for (String line = request; line != null && line.length () > 0; line = reader.readLine ()) {
    }

    // Example: "GET /a/B.class HTTP/1.0" splits into GET, /a/B.class and HTTP/1.0; a null request
    // gives no parts and so a 404.
    final String[] parts = (request == null ? new String[0] : request.split (" "));
    InputStream resource = null;
    if (parts.length >= 2 && parts[0].equals ("GET") && parts[1].startsWith ("/")) {
      // The leading slash is dropped to form the resource name; the class loader of HttpServer is
      // used, not the context loader.
      resource = HttpServer.class.getClassLoader ().getResourceAsStream (parts[1].substring (1));
    }
    final OutputStream out = socket.getOutputStream ();
    if (resource == null) {
      output.explain ("Not found: " + request);
      out.write ("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes (StandardCharsets.ISO_8859_1));
    }
    else {
      // The whole resource is read into memory so that Content-Length is known before the header
      // is written.
      final byte[] bytes = resource.readAllBytes ();
      resource.close ();
      out.write (("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                  + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes (StandardCharsets.ISO_8859_1));
      out.write (bytes);
    }
    out.flush ();
  }
}
