/*
 * Starts the server jar as a child process and gives tests ways to wait on it. The child's stdout
 * and stderr are copied line by line into two synchronized lists by daemon threads. Tests poll
 * these lists with await and contains, or poll the port with awaitPort. shutdown() types the
 * shutdown command on stdin and returns the exit status; close() kills the process. Running wraps
 * one such process as a JUnit rule for a whole test class.
 */
package ixleNia.genControl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The server started as README says, in a process of its own: java -jar target/genControl.jar, or
 * with -cp and module class names when the class path is given.
 */
public class ServerProcess implements AutoCloseable {

  /** A server for all tests of a class: started before them, shut down after them. */
  public static class Running extends ExternalResource {
    private final String[] options;
    public ServerProcess server;

    public Running(String... options) {
      this.options = options;
    }

    /**
     * Waits for the port, so tests start only once the server takes connections.
     */
    protected void before() throws Exception {
      server = new ServerProcess(Arrays.asList(options), null);
      server.awaitPort();
    }

    /**
     * A non-zero exit status fails the class, and the finally block kills the process even when
     * shutdown failed.
     */
    protected void after() {
      try {
        assertEquals(0, server.shutdown());
      } catch (Exception e) {
        throw new AssertionError(e);
      } finally {
        server.close();
      }
    }
  }

  public final int port;
  public final Process process;
  /**
   * Filled by the reader threads, so readers must lock a list while they iterate it.
   */
  public final List<String> out = Collections.synchronizedList(new ArrayList<>());
  public final List<String> err = Collections.synchronizedList(new ArrayList<>());

  /**
   * Binds port 0 to get a free port from the system, then releases it for the server to use.
   */
  public static int freePort() throws IOException {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** Options are -D settings; with a class path, args are module class names. */
  public ServerProcess(List<String> options, String classPath, String... args) throws IOException {
    this(freePort(), options, classPath, args);
  }

  /**
   * The -D options come before -jar or the main class, so they reach the JVM. The args come last
   * and reach the server as arguments. The port is passed as a system property, and target/boot is
   * appended to the boot class path.
   */
  public ServerProcess(int port, List<String> options, String classPath, String... args) throws IOException {
    this.port = port;
    List<String> command = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-Xbootclasspath/a:target/boot",
        "-DixleNia.genControl.server.port=" + port));
    command.addAll(options);
    if (classPath == null) {
      command.addAll(Arrays.asList("-jar", "target/genControl.jar"));
    } else {
      command.addAll(Arrays.asList("-cp", "target/genControl.jar:" + classPath, "ixleNia.genControl.Main"));
    }
    command.addAll(Arrays.asList(args));
    // The readers start at once, so the child is never blocked by a full output pipe.
    process = new ProcessBuilder(command).start();
    collect(process.getInputStream(), out);
    collect(process.getErrorStream(), err);
  }

  /**
   * Daemon threads do not keep the test JVM alive. A read failure is stored as a line, so it shows
   * in failure messages.
   */
  private static void collect(InputStream in, List<String> lines) {
    Thread t = new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
        for (String line; (line = r.readLine()) != null; ) lines.add(line);
      } catch (IOException e) {
        lines.add(e.toString());
      }
    });
    t.setDaemon(true);
    t.start();
  }

  /** Waits until a line of the output contains the text. */
  public void awaitOut(String text) throws InterruptedException {
    await(out, text);
  }

  /**
   * Polls 300 times at 100 ms, about 30 s. The failure message lists the searched lines and
   * stderr.
   */
  public void await(List<String> lines, String text) throws InterruptedException {
    for (int i = 0; i < 300; i++) {
      if (contains(lines, text)) return;
      Thread.sleep(100);
    }
    fail("no line with '" + text + "' in " + lines + " / " + err);
  }

  /**
   * Locks the list, because streaming a synchronized list does not lock it by itself.
   */
  public static boolean contains(List<String> lines, String text) {
    synchronized (lines) {
      return lines.stream().anyMatch(l -> l.contains(text));
    }
  }

  /** Waits until the port takes connections. */
  public void awaitPort() throws InterruptedException {
    for (int i = 0; i < 300; i++) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        return;
      } catch (IOException e) {
        // If the process has already ended, the test fails at once with its output instead of
        // polling for the full 30 s.
        assertTrue("server ended: " + out + " / " + err, process.isAlive());
        Thread.sleep(100);
      }
    }
    fail("port " + port + " never opened");
  }

  /** Types shutdown and gives the exit status. */
  public int shutdown() throws Exception {
    // The child's standard input, which the server reads its commands from.
    OutputStream in = process.getOutputStream();
    in.write("shutdown\n".getBytes());
    in.flush();
    // Fails if the process has not exited within 30 s, so exitValue below never throws for a
    // running process.
    assertTrue("no exit after shutdown: " + out, process.waitFor(30, TimeUnit.SECONDS));
    return process.exitValue();
  }

  public void close() {
    process.destroyForcibly();
  }
}
