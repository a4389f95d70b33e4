/*
 * Runs roblets on a server process that starts once for the class, and talks to it through
 * SocketClient over a socket. Echo and Slow are the roblets. The echo helper starts Echo in a
 * slot, feeds it a line and returns the roblet's unmarshalled result. The tests cover the
 * upper-cased text the client collects, a client that refuses writes, a transport that reconnects
 * after its roblet finished without it, and a transport number the server does not know.
 */
package ixleNia.genControl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.ClassRule;
import org.junit.Test;
import org.roblet.Robot;
import org.roblet.Roblet;

import ixleNia.genControl.client.server.ExecutionException;
import ixleNia.genControl.unit.Streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The streams of a slot, and a transport that reconnects. */
public class StreamsReconnectIT {

  /** Reads a line from its client, writes it back upper-cased, gives its length. */
  public static class Echo implements Roblet {
    public Object execute(Robot robot) throws IOException {
      Streams streams = (Streams) robot.getUnit(Streams.class);
      InputStream in = streams.getInputStream();
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      // Reads up to the newline but does not copy it, so for "hello\n" the buffer holds HELLO and
      // the result is 5.
      for (int c; (c = in.read()) != '\n'; ) line.write(Character.toUpperCase(c));
      OutputStream out = streams.getOutputStream();
      out.write(line.toByteArray());
      return line.size();
    }
  }

  /** Says that it started, then works on for a while. */
  public static class Slow implements Roblet {
    public Object execute(Robot robot) throws Exception {
      ((Streams) robot.getUnit(Streams.class)).getOutputStream().write('s');
      // Keeps the roblet running after its first byte, so the client can drop its transport while
      // the roblet still works.
      Thread.sleep(1500);
      return "done";
    }
  }

  @ClassRule
  public static final ServerProcess.Running running = new ServerProcess.Running();

  /**
   * The count that write reports must equal the count in the packet from next(10). The packet from
   * next(4, 5) carries the roblet's result, which is an ExecutionException when the roblet failed.
   */
  private static Object echo(SocketClient client, int slot, String text) throws Exception {
    client.run(slot, 1, new Echo());
    int count = client.write(slot, text.getBytes());
    assertEquals(count, client.next(10).count);
    return client.next(4, 5).unmarshal();
  }

  @Test
  public void robletEchoesWhatTheClientWrites() throws Exception {
    try (SocketClient client = new SocketClient(running.server.port, 0)) {
      int slot = client.slot();
      assertEquals(5, echo(client, slot, "hello\n"));
      assertEquals("HELLO", client.written.toString());
      // Clears the collected output so the second echo in the same slot is checked on its own.
      client.written.reset();
      assertEquals(7, echo(client, slot, "abc def\n"));
      assertEquals("ABC DEF", client.written.toString());
    }
  }

  @Test
  public void refusedWriteFailsTheRobletsWrite() throws Exception {
    try (SocketClient client = new SocketClient(running.server.port, 0)) {
      client.refuseWrites = true;
      Object result = echo(client, client.slot(), "x\n");
      assertTrue(result instanceof ExecutionException);
      assertTrue(((ExecutionException) result).getCause() instanceof IOException);
    }
  }

  @Test
  public void reconnectedTransportGetsTheResultOnce() throws Exception {
    SocketClient first = new SocketClient(running.server.port, 0);
    int count = first.run(first.slot(), 1, new Slow());
    first.next(9);
    first.close();
    // 2500 ms outlasts the roblet's 1500 ms sleep, so its result is ready while no transport is
    // connected.
    Thread.sleep(2500);

    try (SocketClient again = new SocketClient(running.server.port, first.transport, first.received, 2)) {
      assertEquals(first.transport, again.transport);
      SocketClient.Packet result = again.next(4, 5, 9);
      assertEquals(4, result.type);
      assertEquals(count, result.count);
      assertEquals("done", result.unmarshal());
      // After the client writes a 1, the next packet must be of type 2, so the result is not sent
      // a second time.
      again.out.writeByte(1);
      again.out.flush();
      assertEquals(2, again.next(2, 4, 5, 9).type);
    }
  }

  @Test
  public void unknownTransportIsRefused() throws Exception {
    try (SocketClient client = new SocketClient(running.server.port, 999)) {
      assertEquals(-1, client.transport);
      client.assertClosed();
    }
    // A fresh transport still gets a slot after the refusal.
    try (SocketClient client = new SocketClient(running.server.port, 0)) {
      assertTrue(client.slot() >= 0);
    }
  }
}
