/*
 * Runs the server in RMI mode and acts as its client from this JVM. Roblet classes reach the
 * server through an HTTP codebase that this JVM serves. One server and one codebase are shared by
 * every test of the class: they are started in start() and stopped in stop(). Tests look Slots up
 * in the server's RMI registry and run roblets in slots. They check that names bound through the
 * LocalRegistry unit disappear once the slot ends, and that the server's own codebase serves its
 * class files.
 */
package ixleNia.genControl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.AlreadyBoundException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.roblet.Robot;
import org.roblet.Roblet;

import ixleNia.genControl.client.server.ExecutionException;
import ixleNia.genControl.client.server.Slots;
import ixleNia.genControl.client.util.httpd.HttpOutput;
import ixleNia.genControl.client.util.httpd.HttpServer;
import ixleNia.genControl.unit.LocalRegistry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

/** RMI mode: a client in this JVM, its roblet classes loaded by the server from its codebase. */
public class RmiIT {

  /**
   * The name under which the server binds its Slots in its registry.
   */
  static final String SLOTS = "ixleNia.genControl.client.server.Slots";

  /** Binds the server's Slots under another name, twice. */
  public static class BindTwice implements Roblet {
    final int port;
    BindTwice(int port) { this.port = port; }

    /**
     * Runs inside the server. It fetches the server's own Slots stub and binds it under a new name
     * through the LocalRegistry unit. A second bind under the same name must throw
     * AlreadyBoundException. The registry's names are then returned while the binding still
     * exists.
     */
    public Object execute(Robot robot) throws Exception {
      LocalRegistry local = (LocalRegistry) robot.getUnit(LocalRegistry.class);
      Remote slots = LocateRegistry.getRegistry("127.0.0.1", port).lookup(SLOTS);
      local.bindLocalRegistry("bound by roblet", slots);
      try {
        local.bindLocalRegistry("bound by roblet", slots);
        return "bound twice";
      } catch (AlreadyBoundException expected) {
        return Arrays.asList(LocateRegistry.getRegistry("127.0.0.1", port).list());
      }
    }
  }

  static ServerProcess server;
  static HttpServer codebase;

  @BeforeClass
  public static void start() throws Exception {
    HttpOutput quiet = new HttpOutput() {
      public void inform(String message) { }
      public void explain(String message) { }
      public void hint(String message) { }
    };
    // Port 0: the HTTP server picks a free port, read back with getLocalPort.
    codebase = new HttpServer(quiet, 0, 5);
    // The slot ends once the server's RMI thread that ran it ends: when this side drops the idle
    // connection (after 15 s unless said otherwise) and the server's pool lets the thread go
    // (after 60 s).
    System.setProperty("sun.rmi.transport.connectionTimeout", "500");
    System.setProperty("java.rmi.server.codebase", "http://127.0.0.1:" + codebase.getLocalPort() + "/");
    // useCodebaseOnly=false lets the server load classes from the codebase this JVM annotates. The
    // keep-alive of 500 ms shortens the thread pool wait described above.
    server = new ServerProcess(Arrays.asList("-DixleNia.genControl.server.RMI=true",
        "-Djava.rmi.server.useCodebaseOnly=false", "-Dsun.rmi.transport.tcp.threadKeepAliveTime=500",
        "-DixleNia.genControl.log=terminal,main,shell"), null);
    // Shown once startup is complete, so the registry is ready for lookups.
    server.awaitOut("WAIT forever");
  }

  @AfterClass
  public static void stop() throws Exception {
    // Shuts the server down with status 0 before forcing the process down and stopping the
    // codebase server.
    assertEquals(0, server.shutdown());
    server.close();
    codebase._HttpServer();
  }

  private static Registry registry() throws Exception {
    return LocateRegistry.getRegistry("127.0.0.1", server.port);
  }

  @Test
  public void runsRobletsThroughTheRegistry() throws Exception {
    Slots slots = (Slots) registry().lookup(SLOTS);
    int slot = slots.getSlot();
    // Each getSlot call gives a new slot, and one slot runs several roblets in turn.
    assertNotEquals(slot, slots.getSlot());
    // Reuses the roblets of SocketRunIT, whose classes are loaded from this JVM's codebase.
    assertEquals("sum 5", slots.run(slot, new SocketRunIT.Sum(2, 3)));
    assertEquals("sum 30", slots.run(slot, new SocketRunIT.Sum(10, 20)));
    try {
      slots.run(slot, new SocketRunIT.Thrower());
      fail("no exception");
    } catch (ExecutionException e) {
      assertEquals("thrown by roblet", e.getCause().getMessage());
    }
  }

  @Test
  public void localRegistryBindsForTheSlotOnly() throws Exception {
    Slots slots = (Slots) registry().lookup(SLOTS);
    Object names = slots.run(slots.getSlot(), new BindTwice(server.port));
    // Sorted, because list() gives no order.
    assertEquals(Arrays.asList("bound by roblet", SLOTS), ((java.util.List<?>) names).stream().sorted().toList());
    // Polls up to 30 s, since the binding only goes once the slot ends, which waits on the
    // timeouts set in start().
    for (int i = 0; i < 300 && Arrays.asList(registry().list()).contains("bound by roblet"); i++) Thread.sleep(100);
    assertFalse(Arrays.asList(registry().list()).contains("bound by roblet"));
  }

  @Test
  public void httpdServesTheServersClasses() throws Exception {
    String line = server.out.stream().filter(l -> l.contains("RMI server codebase is")).findFirst().get();
    String url = line.substring(line.indexOf("'") + 1, line.lastIndexOf("'"));

    HttpURLConnection found = (HttpURLConnection) new URL(url + "ixleNia/genControl/client/server/Slots.class").openConnection();
    assertEquals(200, found.getResponseCode());
    try (InputStream in = found.getInputStream(); InputStream own = Slots.class.getResourceAsStream("Slots.class")) {
      // The served bytes must equal the class file on this test's own class path.
      assertArrayEquals(own.readAllBytes(), in.readAllBytes());
    }
    HttpURLConnection missing = (HttpURLConnection) new URL(url + "no/such/Thing.class").openConnection();
    assertEquals(404, missing.getResponseCode());
  }
}
