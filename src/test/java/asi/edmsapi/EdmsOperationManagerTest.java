/*
 * Grants one operation to a test person, checks it is the only one listed for them, then clears it
 * again.
 */
package asi.edmsapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.edms.data.ResourceRef;
import asi.edms.data.UserSession;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Operation management as its page drives it, against the edms database. */
public class EdmsOperationManagerTest {

  @Test
  void grantsListsAndClearsOperationsOfAPerson() throws Exception {
    EdmsOperationManager ops = EdmsOperationManager.getInstance();
    UserSession s = new UserSession("1", "admin");
    List all = ops.listOperations(s);
    assertTrue(all.size() > 0, "seeded System_Operations");
    ResourceRef first = (ResourceRef) all.get(0);

    // Cleared first, so an operation left by an earlier run cannot make the held list longer than
    // one.
    ops.updateOperation(s, "optest", "P");
    ops.recordOperation(s, first.getId(), "optest", "P");
    List held = ops.listOperationsFor(s, "optest");
    assertEquals(1, held.size());
    assertEquals(first.getName(), ((ResourceRef) held.get(0)).getName());

    ops.updateOperation(s, "optest", "P");
    // Once cleared, the person's list comes back as null rather than as an empty list.
    assertNull(ops.listOperationsFor(s, "optest"));
  }
}
