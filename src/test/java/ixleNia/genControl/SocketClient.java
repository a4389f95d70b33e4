package ixleNia.genControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The remote client's part of the socket protocol, with plain data streams. It answers the
 * server's RESOURCE requests from its own class path and its WRITE requests by keeping the bytes.
 */
public class SocketClient implements AutoCloseable {

  /** A packet of the server: type, count (or slot), bytes. */
  public static class Packet {
    public final int type;
    public final int count;
    public final byte[] bytes;

    Packet(int type, int count, byte[] bytes) {
      this.type = type;
      this.count = count;
      this.bytes = bytes;
    }

    /** The marshalled object of a RUN_RESULT or RUN_EXCEPTION. */
    public Object unmarshal() throws Exception {
      return ((MarshalledObject<?>) deserialize(bytes)).get();
    }
  }

  public final Socket socket;
  public final DataInputStream in;
  public final DataOutputStream out;
  public final String serverId;
  public final int transport;
  /** What the server had received when this socket reconnected. */
  public int serverReceived;

  public int received;
  private int runCount, resourceCount, writeCount;
  /** Class path names that this client refuses to give. */
  public final Set<String> refused = new HashSet<>();
  /** What the server asked for: class loader id, colon, name. */
  public final List<String> asked = new ArrayList<>();
  /** What the server wrote, and whether to refuse it. */
  public final ByteArrayOutputStream written = new ByteArrayOutputStream();
  public boolean refuseWrites;

  /** Connects with protocol 2 to a new transport (0) or reconnects a known one. */
  public SocketClient(int port, int transport) throws Exception {
    this(port, transport, 0, 2);
  }

  public SocketClient(int port, int transport, int received, int protocol) throws Exception {
    socket = new Socket("127.0.0.1", port);
    in = new DataInputStream(socket.getInputStream());
    out = new DataOutputStream(socket.getOutputStream());
    byte[] offer = new byte[in.readByte()];
    in.readFully(offer);
    assertEquals("[2, 1]", java.util.Arrays.toString(offer));
    out.writeByte(protocol);
    out.flush();
    serverId = String.valueOf(deserialize(readBytes()));
    out.writeInt(transport);
    out.flush();
    this.transport = in.readInt();
    this.received = received;
    if (transport != 0 && this.transport == transport) {
      out.writeInt(received);
      out.flush();
      serverReceived = in.readInt();
    }
  }

  public int slot() throws Exception {
    out.writeByte(1);
    out.flush();
    return next(2).count;
  }

  /** Sends RUN and gives its count. */
  public int run(int slot, int classLoader, Object roblet) throws IOException {
    byte[] bytes = serialize(new MarshalledObject<>(roblet));
    out.writeByte(3);
    out.writeInt(runCount);
    out.writeInt(slot);
    out.writeInt(classLoader);
    writeBytes(bytes);
    return runCount++;
  }

  /** Runs a roblet and gives what came back: the value or the exception. */
  public Object runAndWait(int slot, Object roblet) throws Exception {
    int count = run(slot, 1, roblet);
    Packet p = next(4, 5);
    assertEquals(count, p.count);
    return p.unmarshal();
  }

  public int resource(int classLoader, String name) throws IOException {
    out.writeByte(6);
    out.writeInt(resourceCount);
    out.writeInt(classLoader);
    writeBytes(name.getBytes("UTF-8"));
    return resourceCount++;
  }

  public int write(int slot, byte[] bytes) throws IOException {
    out.writeByte(9);
    out.writeInt(writeCount);
    out.writeInt(slot);
    writeBytes(bytes);
    return writeCount++;
  }

  /** The next packet of one of these types; requests of the server are answered on the way. */
  public Packet next(int... types) throws Exception {
    while (true) {
      Packet p = read();
      for (int t : types) if (p.type == t) return p;
    }
  }

  private Packet read() throws Exception {
    int type = in.readByte();
    Packet p;
    switch (type) {
      case 2: case 10: p = new Packet(type, in.readInt(), null); break;
      case 6: p = new Packet(type, in.readInt(), null); answerResource(p.count, in.readInt() + ":" + new String(readBytes(), "UTF-8")); break;
      case 9: p = new Packet(type, in.readInt(), null); in.readInt(); answerWrite(p.count, readBytes()); break;
      default: p = new Packet(type, in.readInt(), readBytes());
    }
    received++;
    return p;
  }

  private void answerResource(int count, String request) throws IOException {
    asked.add(request);
    String name = request.substring(request.indexOf(':') + 1);
    InputStream resource = refused.contains(name) ? null : getClass().getClassLoader().getResourceAsStream(name);
    if (resource == null) {
      answer(8, count, serialize(new IOException("no " + name)));
    } else {
      answer(7, count, resource.readAllBytes());
    }
  }

  private void answerWrite(int count, byte[] bytes) throws IOException {
    if (refuseWrites) {
      answer(11, count, serialize(new IOException("refused")));
    } else {
      written.write(bytes);
      out.writeByte(10);
      out.writeInt(count);
      out.flush();
    }
  }

  private void answer(int type, int count, byte[] bytes) throws IOException {
    out.writeByte(type);
    out.writeInt(count);
    writeBytes(bytes);
  }

  private void writeBytes(byte[] bytes) throws IOException {
    out.writeInt(bytes.length);
    out.write(bytes);
    out.flush();
  }

  private byte[] readBytes() throws IOException {
    byte[] bytes = new byte[in.readInt()];
    in.readFully(bytes);
    return bytes;
  }

  public static byte[] serialize(Object o) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ObjectOutputStream s = new ObjectOutputStream(b)) {
      s.writeObject(o);
    }
    return b.toByteArray();
  }

  public static Object deserialize(byte[] bytes) throws Exception {
    try (ObjectInputStream s = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
      return s.readObject();
    }
  }

  /** The server closed the connection. */
  public void assertClosed() throws IOException {
    assertTrue(in.read() < 0);
  }

  public void close() throws IOException {
    socket.close();
  }
}
