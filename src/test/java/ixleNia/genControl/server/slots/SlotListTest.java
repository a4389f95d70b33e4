/*
 * Checks that SlotList.getSlot hands out distinct numbers while four threads call it at once,
 * 200000 times each. The list is built with null arguments because the test calls only getSlot.
 */
package ixleNia.genControl.server.slots;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SlotListTest {

  /** Remote clients ask for slot numbers on separate call threads at the same time. */
  @Test
  public void concurrentCallsGetDifferentSlots() throws Exception {
    SlotList slotList = new SlotList(null, null, null, null);
    int[][] slots = new int[4][200000];
    Thread[] threads = new Thread[slots.length];
    for (int i = 0; i < threads.length; i++) {
      int[] own = slots[i];
      threads[i] = new Thread(() -> { for (int j = 0; j < own.length; j++) own[j] = slotList.getSlot(); });
      threads[i].start();
    }
    Set<Integer> different = new HashSet<>();
    for (int i = 0; i < threads.length; i++) {
      threads[i].join();
      for (int slot : slots[i]) different.add(slot);
    }
    // Each thread fills only its own array, so any duplicate anywhere leaves the set short of
    // 800000.
    assertEquals(4 * 200000, different.size());
  }
}
