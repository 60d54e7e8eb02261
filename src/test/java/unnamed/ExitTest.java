/*
 * Checks that choosing the last main-menu entry ends the MIDlet: the host stops reporting it as
 * current and drops its context.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import launcher.MidletLauncher;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {

    @Test
    public void exitInTheMainMenuEndsTheMidlet() {
        // From entry 0, key 1 wraps the cursor to the last entry, 5, and -6 selects it.
        press(1);
        press(-6);
        // The host lets the MIDlet go and shows its own launcher instead.
        waitFor("the host to let the MIDlet go", () -> MIDletBridge.getCurrentMIDlet() != MidletLauncher.midlet, 20000);
        assertNotSame(MidletLauncher.midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(MIDletBridge.getMIDletContext(MidletLauncher.midlet));
    }
}
