/*
 * Runs roblets over the socket protocol against one server shared by the class, with SocketClient
 * acting as the remote client. Roblet classes are not on the server's class path, so the server
 * asks the client for them with a class loader ID. The tests run results and exceptions and refuse
 * classes to provoke loading errors. They also have the client ask the server for resources, and
 * they connect with a protocol the server does not offer.
 */
package ixleNia.genControl;

import java.io.IOException;
import java.io.NotSerializableException;

import org.junit.ClassRule;
import org.junit.Test;
import org.roblet.Robot;
import org.roblet.Roblet;

import ixleNia.genControl.client.server.ExecutionException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Roblets run over the socket protocol, their classes loaded back from the client. */
public class SocketRunIT {

  /** Not on the server's class path: its class comes from the client. */
  public static class Sum implements Roblet {
    final int a, b;
    Sum(int a, int b) { this.a = a; this.b = b; }
    /**
     * The result depends on the fields, so each run shows that the sent instance arrived: 2 and 3
     * give "sum 5".
     */
    public Object execute(Robot robot) { return "sum " + (a + b); }
  }

  public static class Thrower implements Roblet {
    public Object execute(Robot robot) { throw new IllegalArgumentException("thrown by roblet"); }
  }

  /** Its superclass Sum is refused by the client in a test. */
  public static class Derived extends Sum {
    /**
     * Loading Derived also needs Sum, so a refused Sum breaks Derived only while its superclass is
     * resolved.
     */
    Derived() { super(1, 2); }
  }

  /** Its field cannot be serialized, so neither can the exception. */
  public static class Unserializable extends RuntimeException {
    /**
     * Object is not serializable, so marshalling this exception fails.
     */
    final Object mf_rObject = new Object();
  }

  public static class ThrowsUnserializable implements Roblet {
    public Object execute(Robot robot) { throw new Unserializable(); }
  }

  /**
   * A class rule starts one server before all tests of this class and shuts it down after them.
   */
  @ClassRule
  public static final ServerProcess.Running running = new ServerProcess.Running();

  @Test
  public void runsARobletWithClassesFromTheClient() throws Exception {
    try (SocketClient client = new SocketClient(running.server.port, 0)) {
      // Asking for transport 0 gets a newly assigned transport, numbered from 1.
      assertTrue(client.transport >= 1);
      int slot = client.slot();
      assertNotEquals(slot, client.slot());

      // Class loader 7 is chosen by the client, and the server puts it before each class request
      // it sends back.
      int count = client.run(slot, 7, new Sum(2, 3));
      SocketClient.Packet result = client.next(4, 5);
      assertEquals(4, result.type);
      assertEquals(count, result.count);
      assertEquals("sum 5", result.unmarshal());
      // The server asked for Sum's class file by path, with the loader ID in front.
      assertTrue(client.asked.toString(), client.asked.contains("7:ixleNia/genControl/SocketRunIT$Sum.class"));

      // The same slot runs a second roblet.
      assertEquals("sum 30", client.runAndWait(slot, new Sum(10, 20)));
    }
  }

  @Test(timeout = 30000)
  public void robletExceptionComesBackAsExecutionException() throws Exception {
    try (SocketClient client = new SocketClient(running.server.port, 0)) {
      Object result = client.runAndWait(client.slot(), new Thrower());
      assertEquals(ExecutionException.class, result.getClass());
      assertEquals("thrown by roblet", ((ExecutionException) result).getCause().getMessage());

      result = client.runAndWait(client.slot(), new ThrowsUnserializable());
      // When the exception cannot be marshalled, the result is the NotSerializableException
      // itself, not wrapped in an ExecutionException.
      assertEquals(NotSerializableException.class, result.getClass());
    }
  }

  @Test(timeout = 30000)
  public void refusedClassEndsTheRunAndTheNextRunWorks() throws Exception {
    try (SocketClient client = new SocketClient(running.server.port, 0)) {
      client.refused.add("ixleNia/genControl/SocketRunIT$Sum.class");
      int slot = client.slot();
      // The roblet's own class is refused, so the server cannot unmarshal it, and the error comes
      // back unwrapped as type 5.
      int count = client.run(slot, 1, new Sum(1, 1));
      SocketClient.Packet result = client.next(4, 5);
      assertEquals(5, result.type);
      assertEquals(count, result.count);
      assertTrue(result.unmarshal() instanceof ClassNotFoundException);

      // Under a new class loader, Derived loads but its superclass Sum is still refused. The error
      // then arises while the roblet runs and arrives wrapped in an ExecutionException.
      count = client.run(slot, 2, new Derived());
      result = client.next(4, 5);
      assertEquals(5, result.type);
      assertEquals(count, result.count);
      assertTrue(((ExecutionException) result.unmarshal()).getCause() instanceof NoClassDefFoundError);

      client.refused.clear();
      // Loader 1, whose request for Sum was refused earlier, gets it now, and the same slot still
      // works.
      assertEquals("sum 4", client.runAndWait(slot, new Sum(1, 3)));
    }
  }

  @Test
  public void clientAsksTheServerForResources() throws Exception {
    try (SocketClient client = new SocketClient(running.server.port, 0)) {
      // Here the client asks, and the server answers from its own class path: type 7 with the
      // bytes, type 8 with a serialized IOException.
      int count = client.resource(1, "org/roblet/Roblet.class");
      SocketClient.Packet result = client.next(7, 8);
      assertEquals(7, result.type);
      assertEquals(count, result.count);
      try (java.io.InputStream own = Roblet.class.getClassLoader().getResourceAsStream("org/roblet/Roblet.class")) {
        assertArrayEquals(own.readAllBytes(), result.bytes);
      }

      count = client.resource(1, "no/such/Resource.txt");
      result = client.next(7, 8);
      assertEquals(8, result.type);
      assertEquals(count, result.count);
      assertTrue(SocketClient.deserialize(result.bytes) instanceof IOException);
    }
  }

  @Test
  public void unknownProtocolIsDisconnectedAndTheServerGoesOn() throws Exception {
    // Protocol 3 is not offered, so the server closes the connection and the constructor's next
    // read throws.
    try (SocketClient client = new SocketClient(running.server.port, 0, 0, 3)) {
      fail("connected with protocol 3");
    } catch (IOException expected) {
    }
    // A new connection still works, so the refused client did not affect the server.
    try (SocketClient client = new SocketClient(running.server.port, 0)) {
      assertEquals("sum 2", client.runAndWait(client.slot(), new Sum(1, 1)));
    }
  }
}
