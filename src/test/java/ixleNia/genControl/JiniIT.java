/*
 * Checks that the server registers its Slots service with a lookup service running in this JVM and
 * removes it when it shuts down. The test serves this JVM's classes over HTTP and starts the
 * lookup service from a temporary config. It then starts a server process with jini logging and
 * waits until one Slots match appears. Through that proxy it takes a slot and matches the logged
 * service ID against the registered one. Last, it shuts the server down and expects no match left.
 */
package ixleNia.genControl;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.sun.jini.reggie.TransientRegistrarImpl;
import com.sun.jini.start.LifeCycle;

import ixleNia.genControl.client.server.Slots;
import ixleNia.genControl.client.util.httpd.HttpOutput;
import ixleNia.genControl.client.util.httpd.HttpServer;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server publishes its slots to a real lookup service and withdraws them at shutdown. */
public class JiniIT {

  /**
   * Lookup service configuration, kept on the loopback address; port 0 in the exporter endpoint
   * lets the system pick a free port.
   */
  static final String CONFIG = String.join("\n",
      "import net.jini.jeri.BasicILFactory;",
      "import net.jini.jeri.BasicJeriExporter;",
      "import net.jini.jeri.tcp.TcpServerEndpoint;",
      "com.sun.jini.reggie {",
      "  initialMemberGroups = new String[] { \"\" };",
      "  unicastDiscoveryHost = \"127.0.0.1\";",
      "  serverExporter = new BasicJeriExporter(TcpServerEndpoint.getInstance(\"127.0.0.1\", 0), new BasicILFactory());",
      "}");

  private static int count(ServiceRegistrar registrar) throws Exception {
    // Matches any service that implements Slots. totalMatches counts every match, even though at
    // most 10 items are returned.
    return registrar.lookup(new ServiceTemplate(null, new Class[] { Slots.class }, null), 10).totalMatches;
  }

  private static void awaitCount(ServiceRegistrar registrar, int count) throws Exception {
    // Polls up to 300 times at 100 ms, about 30 s, then asserts once more so that a timeout fails
    // with the count actually found.
    for (int i = 0; i < 300 && count(registrar) != count; i++) Thread.sleep(100);
    assertEquals(count, count(registrar));
  }

  @Test
  public void publishesToReggieAndWithdrawsAtShutdown() throws Exception {
    // The lookup service's proxy classes reach the server from this JVM's class path.
    HttpServer codebase = new HttpServer(new HttpOutput() {
      public void inform(String message) { }
      public void explain(String message) { }
      public void hint(String message) { }
    }, 0, 5);
    // Set before the lookup service is created, so its proxies carry this URL for the server to
    // load them from.
    System.setProperty("java.rmi.server.codebase", "http://127.0.0.1:" + codebase.getLocalPort() + "/");
    File config = File.createTempFile("reggie", ".config");
    Files.writeString(config.toPath(), CONFIG);
    // The constructor is not public, so it is reached by reflection and made accessible first.
    Constructor<TransientRegistrarImpl> constructor =
        TransientRegistrarImpl.class.getDeclaredConstructor(String[].class, LifeCycle.class);
    constructor.setAccessible(true);
    TransientRegistrarImpl reggie = constructor.newInstance(new String[] { config.getPath() },
        (LifeCycle) impl -> true);
    try (ServerProcess server = new ServerProcess(Arrays.asList("-DixleNia.genControl.log=terminal,jini"), null)) {
      // Unicast discovery on loopback at the default port, where the configuration above makes the
      // lookup service answer.
      ServiceRegistrar registrar = new LookupLocator("jini://127.0.0.1").getRegistrar();
      awaitCount(registrar, 1);
      ServiceMatches matches = registrar.lookup(new ServiceTemplate(null, new Class[] { Slots.class }, null), 10);
      Slots slots = (Slots) matches.items[0].service;
      assertTrue(slots.getSlot() >= 0);
      // The ID the server logs must be the one under which the lookup service holds the service.
      server.awaitOut("Published with service ID " + matches.items[0].serviceID);

      assertEquals(0, server.shutdown());
      // Checked right after exit, with no polling, so the withdrawal must be complete before the
      // server process ends.
      assertEquals(0, count(registrar));
    } finally {
      // Runs even when an assertion fails, so the lookup service, the HTTP server and the config
      // file do not outlive the test.
      reggie.destroy();
      codebase._HttpServer();
      config.delete();
    }
  }
}
