/*
 * Starts server processes with different log settings and inspects what they print and write. Log
 * switches choose which sources reach the terminal, and "long" switches to a format with date and
 * zone. A log file is read back as a Java serialization stream: an identifying object first, then
 * entries numbered without gaps. Other tests check that an unwritable log file does not stop the
 * server, and that an error thrown by a roblet is reported on stderr and logged.
 */
package ixleNia.genControl;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.roblet.Robot;
import org.roblet.Roblet;

import ixleNia.genControl.client.server.ExecutionException;
import ixleNia.genControl.unit.log.LogEntry2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The log on the terminal and in a file, the banner in the log, and uncaught exceptions. */
public class LoggingIT {

  /**
   * Throws an Error, not an Exception, so the failure reaches the server's handler for uncaught
   * throwables in the executor thread.
   */
  public static class ThrowError implements Roblet {
    public Object execute(Robot robot) {
      throw new AssertionError("error of roblet");
    }
  }

  /**
   * Streams over a synchronized list are not locked by the list itself, so the list is locked here
   * while the reader threads may still add lines.
   */
  private static boolean matches(ServerProcess server, String regex) {
    synchronized (server.out) {
      return server.out.stream().anyMatch(l -> l.matches(regex));
    }
  }

  @Test
  public void terminalShowsTheNamedSwitchesOnly() throws Exception {
    try (ServerProcess server = new ServerProcess(Arrays.asList("-DixleNia.genControl.log=terminal,main"), null)) {
      server.awaitPort();
      assertEquals(0, server.shutdown());
      // The short format starts with the time of day only, for example 12:34:56.789.
      assertTrue(server.out.toString(), matches(server, "\\d\\d:\\d\\d:\\d\\d\\.\\d{3} Main server: main - MainThread - START"));
      assertFalse(ServerProcess.contains(server.out, "server: shell"));
      assertFalse(ServerProcess.contains(server.out, "server: version"));
    }
    try (ServerProcess server = new ServerProcess(Arrays.asList("-DixleNia.genControl.log=terminal,long,version"), null)) {
      server.awaitPort();
      assertEquals(0, server.shutdown());
      // The long format adds the date and the zone offset in front of the time, such as 2024.01.31
      // 12:34:56.789 +0100.
      assertTrue(server.out.toString(), matches(server,
          "\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} [+-]\\d{4} main server: version - null - ixleNia\\(R\\) genControl 5.1 \\(20Aug07\\)"));
      assertFalse(ServerProcess.contains(server.out, "server: main"));
    }
  }

  @Test
  public void logFileHoldsTheIdAndTheEntriesInOrder() throws Exception {
    File file = File.createTempFile("genControl", ".log");
    try (ServerProcess server = new ServerProcess(Arrays.asList("-DixleNia.genControl.log=main",
        "-DixleNia.genControl.log.file=" + file), null)) {
      server.awaitPort();
      assertEquals(0, server.shutdown());
      try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
        // The first object in the file is an identifier that ends with a colon and the server's
        // port.
        assertTrue(in.readObject().toString().endsWith(":" + server.port));
        int sequence = 0;
        StringBuilder all = new StringBuilder();
        try {
          // Reads until the stream ends with EOFException, and each entry's sequence must follow
          // the last one: 0, 1, 2, and so on.
          while (true) {
            LogEntry2 entry = (LogEntry2) in.readObject();
            assertEquals(sequence++, entry.sequence);
            all.append(entry.object).append('\n');
          }
        } catch (EOFException end) {
        }
        assertTrue(all.toString(), all.toString().contains("server: main - MainThread - END normally"));
      }
    } finally {
      file.delete();
    }
  }

  @Test
  public void unwritableLogFileIsLoggedAndTheServerRunsOn() throws Exception {
    try (ServerProcess server = new ServerProcess(Arrays.asList("-DixleNia.genControl.log=terminal",
        "-DixleNia.genControl.log.file=/no/such/folder/genControl.log"), null)) {
      server.awaitPort();
      // The open failure is reported on the terminal, and the server still shuts down with status
      // 0.
      assertTrue(server.out.toString(), ServerProcess.contains(server.out, "FileNotFoundException: /no/such/folder/genControl.log"));
      assertEquals(0, server.shutdown());
    }
  }

  @Test
  public void uncaughtErrorIsPrintedAndLogged() throws Exception {
    try (ServerProcess server = new ServerProcess(Arrays.asList("-DixleNia.genControl.log=terminal"), null)) {
      server.awaitPort();
      try (SocketClient client = new SocketClient(server.port, 0)) {
        // The result is the ExecutionException itself, not a thrown one; runAndWait unmarshals
        // whichever packet came back.
        Object result = client.runAndWait(client.slot(), new ThrowError());
        assertTrue(((ExecutionException) result).getCause() instanceof AssertionError);
      }
      server.await(server.err, "java.lang.AssertionError caught in thread of type ixleNia.genControl.server.slots.Executor");
      // The report on stderr has these four labelled parts, each waited for on its own.
      for (String part : new String[] { "[A] Stack trace:", "[B] Thread and thread group names:  executor", "[C] Date and time:", "[D] create log entry:" })
        server.await(server.err, part);
      server.awaitOut("server: null - MainGroup - java.lang.AssertionError: error of roblet in executor");
      assertEquals(0, server.shutdown());
    }
  }
}
