/*
 * Checks that startup leaves the shared game canvas at 176 by 208 pixels in state 2, with its
 * images loaded and a formatted record, and that pausing and then restarting keeps the same canvas
 * object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import launcher.MidletLauncher;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends GameHarness {

    @Test
    public void startReachesTheMainMenuWithItsPicturesAndScores() {
        assertEquals(2, game.state);
        assertEquals(176, game.getWidth());
        assertEquals(208, game.getHeight());
        // Every index from 0 to 65 must be non-null; above that only three slots are checked.
        for (int i = 0; i < 66; ++i) {
            assertNotNull("sprite " + i, game.images[i]);
        }
        assertNotNull(game.images[93]);
        assertNotNull(game.images[96]);
        assertNotNull(game.images[115]);
        assertEquals("AAA--0", game.formatScore(game.records[4]));
    }

    @Test
    public void resumeAfterPauseKeepsTheCanvas() throws Exception {
        MIDletBridge.getMIDletAccess(MidletLauncher.midlet).pauseApp();
        // assertSame checks that the current canvas is the same object, not just an equal one.
        MIDletBridge.getMIDletAccess(MidletLauncher.midlet).startApp();
        assertSame(game, currentCanvas());
    }
}
