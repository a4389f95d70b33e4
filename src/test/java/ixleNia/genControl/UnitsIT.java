/*
 * Runs small roblets on a server process that starts with logging options and checks what each
 * unit they fetch from their Robot gives back. These units are the version, the thread tree, the
 * logger and log reader, and the owner. Most tests use a fresh SocketClient and slot through run,
 * then compare the roblet's result or wait for lines on the server's output. The last two tests
 * start their own server process, one with TestModule named as a module and one with a class that
 * is not a module.
 */
package ixleNia.genControl;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.roblet.Robot;
import org.roblet.Roblet;
import org.roblet.Unit;

import ixleNia.genControl.client.server.Owner;
import ixleNia.genControl.unit.LocalRegistry;
import ixleNia.genControl.unit.Version;
import ixleNia.genControl.unit.admin.ThreadGroupInfo;
import ixleNia.genControl.unit.admin.Threads;
import ixleNia.genControl.unit.log.LogEntry;
import ixleNia.genControl.unit.log.LogEntry2;
import ixleNia.genControl.unit.log.LogReader;
import ixleNia.genControl.unit.log.Logger2;
import ixleNia.genControl.unit.log.RobletWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The units that roblets get from their Robot, and modules named on the command line. */
public class UnitsIT {

  public static class GetVersion implements Roblet {
    public Object execute(Robot robot) {
      Version v = (Version) robot.getUnit(Version.class);
      return v.getMajor() + "." + v.getMinor() + "." + v.getPatch();
    }
  }

  /** Gives the path of groups down to its own thread, from the root. */
  public static class FindSelf implements Roblet {
    public Object execute(Robot robot) {
      return find(((Threads) robot.getUnit(Threads.class)).get(), Thread.currentThread().getName());
    }

    /**
     * Searches depth first from the root group. The group holding the thread yields its name and
     * the thread's, and each group above prepends its own name, which gives a path like
     * "system/.../thread". The result is null when no group holds the thread.
     */
    static String find(ThreadGroupInfo info, String thread) {
      if (Arrays.asList(info.threads).contains(thread)) return info.name + "/" + thread;
      for (ThreadGroupInfo group : info.groups) {
        String found = find(group, thread);
        if (found != null) return info.name + "/" + found;
      }
      return null;
    }
  }

  /** Logs a line, then reads the log by the rules of LogConverter. */
  public static class ReadLog implements Roblet {
    public Object execute(Robot robot) {
      LogReader reader = (LogReader) robot.getUnit(LogReader.class);
      ((Logger2) robot.getUnit(Logger2.class)).log("marker of ReadLog");
      long size = reader.getSize();
      return new Object[] { size, reader.getEntries(size - 3, 10), reader.getEntries2(size - 3, 10),
          reader.getEntries(-3, 10), reader.getEntries(0, 0) };
    }
  }

  public static class UseOwner implements Roblet {
    public Object execute(Robot robot) {
      Owner owner = (Owner) robot.getUnit(Owner.class);
      Unit version = robot.getUnit(Version.class);
      boolean claimed = owner.claim(version);
      owner.force(version);
      owner.free(version);
      return claimed;
    }
  }

  public interface Unknown extends Unit {
  }

  public static class GetUnknown implements Roblet {
    public Object execute(Robot robot) {
      return Arrays.asList(robot.getUnit(Unknown.class), robot.getUnit(LocalRegistry.class));
    }
  }

  public static class Greet implements Roblet {
    public Object execute(Robot robot) {
      return ((TestModule.TestUnit) robot.getUnit(TestModule.TestUnit.class)).greet("roblet");
    }
  }

  @ClassRule
  public static final ServerProcess.Running running = new ServerProcess.Running("-DixleNia.genControl.log=terminal,base,version");

  private static Object run(Roblet roblet) throws Exception {
    try (SocketClient client = new SocketClient(running.server.port, 0)) {
      return client.runAndWait(client.slot(), roblet);
    }
  }

  @Test
  public void version() throws Exception {
    assertEquals("5.1.0", run(new GetVersion()));
  }

  @Test
  public void threadsShowTheRobletsSlotAndThread() throws Exception {
    try (SocketClient client = new SocketClient(running.server.port, 0)) {
      int slot = client.slot();
      String path = (String) client.runAndWait(slot, new FindSelf());
      assertTrue(path, path.startsWith("system/"));
      assertTrue(path, path.contains("/SlotGroup#" + slot + "/"));
      assertTrue(path, path.contains("/executor ixleNia.genControl.UnitsIT$FindSelf@"));
    }
  }

  @Test
  public void loggerAndLogReader() throws Exception {
    Object[] result = (Object[]) run(new ReadLog());
    // Waits until the marker shows on the server's output before the entries are checked.
    running.server.awaitOut("roblet: marker of ReadLog");

    long size = (Long) result[0];
    LogEntry[] last = (LogEntry[]) result[1];
    assertEquals(3, last.length);
    // The newest entry has the sequence size - 1, so sequences count from 0.
    assertEquals(size - 1, last[2].sequence);
    assertEquals("roblet: marker of ReadLog", last[2].info);
    LogEntry2[] last2 = (LogEntry2[]) result[2];
    assertEquals(3, last2.length);
    assertEquals("marker of ReadLog", ((RobletWrapper) last2[2].object).message);

    LogEntry[] negative = (LogEntry[]) result[3];
    // A start of -3 with a count of 10 ends at 7, so only the entries 0 to 6 come back.
    assertEquals(7, negative.length);
    assertEquals(0, negative[0].sequence);
    assertEquals(6, negative[6].sequence);
    assertEquals(0, ((LogEntry[]) result[4]).length);
  }

  @Test
  public void ownerGoesToTheRegistry() throws Exception {
    int slot;
    try (SocketClient client = new SocketClient(running.server.port, 0)) {
      slot = client.slot();
      // The roblet returns what claim gave, and the server must print claim, force and free for
      // this slot's group.
      assertEquals(false, client.runAndWait(slot, new UseOwner()));
    }
    String group = "SlotGroup#" + slot + " [";
    running.server.awaitOut("claim (" + group);
    running.server.awaitOut("force (" + group);
    running.server.awaitOut("free (" + group);
    // Polls up to 100 times, 100 ms apart, which is about ten seconds, for a free line of this
    // slot that ends in "])".
    for (int i = 0; i < 100 && !freedSlot(group); i++) Thread.sleep(100);
    assertTrue(running.server.out.toString(), freedSlot(group));
  }

  private static boolean freedSlot(String group) {
    // Reads the server's output lines while holding their monitor.
    synchronized (running.server.out) {
      return running.server.out.stream().anyMatch(l -> l.contains("free (" + group) && l.endsWith("])"));
    }
  }

  @Test
  public void unitThatNoModuleOffersIsNull() throws Exception {
    // Neither the unit that no module offers nor LocalRegistry reaches the roblet.
    assertEquals(Arrays.asList(null, null), run(new GetUnknown()));
  }

  @Test
  public void moduleNamedOnTheCommandLine() throws Exception {
    try (ServerProcess withModule = new ServerProcess(Collections.emptyList(), "target/test-classes", "", "ixleNia.genControl.TestModule")) {
      // The module's init line comes before the test waits for the port.
      withModule.awaitOut("TestModule init");
      withModule.awaitPort();
      try (SocketClient client = new SocketClient(withModule.port, 0)) {
        assertEquals("hello roblet", client.runAndWait(client.slot(), new Greet()));
      }
      // The module's done runs only at shutdown, and shutdown must end with exit code 0.
      assertFalse(ServerProcess.contains(withModule.out, "TestModule done"));
      assertEquals(0, withModule.shutdown());
      assertTrue(ServerProcess.contains(withModule.out, "TestModule done"));
    }
  }

  @Test
  public void classThatIsNoModuleEndsTheStart() throws Exception {
    try (ServerProcess wrong = new ServerProcess(Collections.emptyList(), "target/test-classes", "java.lang.String")) {
      // With java.lang.String named as the module, the server exits on its own within 30 seconds,
      // with a nonzero code and a message naming the class.
      assertTrue(wrong.process.waitFor(30, TimeUnit.SECONDS));
      assertNotEquals(0, wrong.process.exitValue());
      wrong.awaitOut("Unknown type of module java.lang.String");
    }
  }
}
