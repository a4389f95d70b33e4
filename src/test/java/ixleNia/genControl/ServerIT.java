/*
 * Starts the server as a separate process and checks how it starts and stops. One test reads the
 * protocol offer sent to a new socket and then expects the shutdown steps in the output. Another
 * shows that without log settings only the banner is printed. A third starts a second server on
 * the same port and expects it to exit with an error about binding.
 */
package ixleNia.genControl;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Starting and stopping the server as README says. */
public class ServerIT {

  @Test
  public void startsOffersProtocolsAndShutsDown() throws Exception {
    try (ServerProcess server = new ServerProcess(Arrays.asList("-DixleNia.genControl.log=terminal,main,shell"), null)) {
      server.awaitOut("WAIT forever");
      try (Socket socket = new Socket("127.0.0.1", server.port)) {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // The first byte gives the number of protocols offered, here 2, and the offered protocols
        // 2 and 1 follow.
        assertEquals(2, in.readByte());
        assertEquals(2, in.readByte());
        assertEquals(1, in.readByte());
      }
      assertEquals(0, server.shutdown());
      for (String line : new String[] { "Finish shell", "Deinitialize modules", "END normally" })
        assertTrue(line, ServerProcess.contains(server.out, line));
    }
  }

  @Test
  public void withoutLogSettingsPrintsOnlyTheBanner() throws Exception {
    try (ServerProcess server = new ServerProcess(Collections.emptyList(), null)) {
      server.awaitPort();
      assertEquals(0, server.shutdown());
      assertTrue(ServerProcess.contains(server.out, "genControl 5.1"));
      // Log entries contain " - " between their fields, so its absence means no entry was printed.
      assertFalse(ServerProcess.contains(server.out, " - "));
    }
  }

  @Test
  public void secondServerOnTheSamePortFails() throws Exception {
    try (ServerProcess first = new ServerProcess(Collections.emptyList(), null)) {
      first.awaitPort();
      // Takes the first server's port on purpose, so binding fails and the process ends by itself.
      try (ServerProcess second = new ServerProcess(first.port, Collections.emptyList(), null)) {
        assertTrue(second.process.waitFor(30, TimeUnit.SECONDS));
        assertNotEquals(0, second.process.exitValue());
        second.await(second.err, "BindException");
      }
      assertEquals(0, first.shutdown());
    }
  }
}
