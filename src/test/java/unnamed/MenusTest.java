/*
 * Walks the main menu and the screens it opens: the soft-key commands, cursor wrap, Settings for
 * difficulty and sound, Help and Credits scrolling, and the read-only score table. @Before only
 * waits for the main menu, so each test must end with -7 back in state 2 to leave the next test
 * where it expects.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

public class MenusTest extends GameHarness {

    @Before
    public void inTheMainMenu() {
        waitFor("the main menu", () -> game.state == 2 && game.inputEnabled, 20000);
    }

    @Test
    public void softKeysCarryOkAndExitAndOkOpensTheShipSelect() {
        Command ok = null;
        Vector labels = new Vector();
        // Collects the labels of the commands held by the device's soft buttons. Buttons without a
        // command are skipped, and exactly two remain, Ok and Exit.
        Vector buttons = DeviceFactory.getDevice().getSoftButtons();
        for (int i = 0; i < buttons.size(); ++i) {
            Command command = ((SoftButton) buttons.elementAt(i)).getCommand();
            if (command != null) {
                labels.addElement(command.getLabel());
                if (command.getLabel().equals("Ok")) {
                    ok = command;
                }
            }
        }
        assertEquals(2, labels.size());
        assertEquals(true, labels.contains("Exit"));
        assertNotNull(ok);
        final Command chosen = ok;
        // Sending Ok to commandAction opens the ship select (state 8) without any key press.
        onEventThread(() -> game.commandAction(chosen, game));
        assertEquals(8, game.state);
        press(-7);
        assertEquals(2, game.state);
    }

    @Test
    public void mainMenuWrapsAndOpensEachEntry() {
        // Key 1 wraps from entry 0 up to the last entry, 5, and key 6 wraps from there back to 0.
        press(1);
        assertEquals(5, game.cursor);
        press(6);
        assertEquals(0, game.cursor);
        int[] opened = new int[4];
        // Entry n is reached by n presses of 6. This relies on the cursor being at 0 again after
        // each -7 back to the menu.
        for (int entry = 1; entry <= 4; ++entry) {
            for (int i = 0; i < entry; ++i) {
                press(6);
            }
            press(-6);
            opened[entry - 1] = game.state;
            press(-7);
            waitFor("the main menu", () -> game.state == 2 && game.inputEnabled, 20000);
        }
        // Entries 1 to 4 open Settings (6), Help (5), the scores (4) and Credits (60).
        assertArrayEquals(new int[] {6, 5, 4, 60}, opened);
    }

    @Test
    public void settingsSetDifficultyAndSound() {
        // Settings' first item opens the difficulty screen (3) with the cursor on 0. Choosing item
        // 1 there sets fireSpeedUp to 25 and goes straight back to the main menu.
        press(6);
        press(-6);
        assertEquals(6, game.state);
        press(-6);
        assertEquals(3, game.state);
        assertEquals(0, game.cursor);
        press(6);
        press(-6);
        assertEquals(25, game.fireSpeedUp);
        assertEquals(2, game.state);
        press(6);
        press(-6);
        press(-6);
        // The cursor shows the difficulty in force.
        assertEquals(1, game.cursor);
        // Key 1 moves from Hard's row 1 to row 0, and choosing it sets fireSpeedUp to 6.
        press(1);
        press(-6);
        assertEquals(6, game.fireSpeedUp);
        press(6);
        press(-6);
        // Settings' second item opens the sound screen, state 25. Choosing its item 1 returns to
        // Settings with the cursor still on the sound item.
        press(6);
        press(-6);
        assertEquals(25, game.state);
        press(6);
        press(-6);
        assertEquals(6, game.state);
        press(-6);
        // Sound is Off: its screen opens on [Off].
        assertEquals(1, game.cursor);
        // Item 0 is chosen before leaving, so the sound is not left Off.
        press(1);
        press(-6);
        press(-7);
        assertEquals(2, game.state);
    }

    @Test
    public void helpScrollsAndWraps() {
        // In Help, key 6 moves the cursor to 2. Scrolling up past the top wraps to
        // helpLines.length - 9, and 6 from there wraps back to 0.
        press(6);
        press(6);
        press(-6);
        assertEquals(5, game.state);
        press(-6);
        press(6);
        assertEquals(2, game.cursor);
        press(1);
        press(1);
        press(1);
        assertEquals(game.helpLines.length - 9, game.cursor);
        press(6);
        assertEquals(0, game.cursor);
        press(-7);
        assertEquals(2, game.state);
    }

    @Test
    public void creditsScrollAndWrap() {
        press(1);
        press(1);
        press(-6);
        assertEquals(60, game.state);
        // Credits scroll in the same way: 1 from the top wraps to creditLines.length - 9, 6 wraps
        // back to 0, and here -6 moves down one line to 1.
        press(1);
        assertEquals(game.creditLines.length - 9, game.cursor);
        press(6);
        press(-6);
        assertEquals(1, game.cursor);
        press(-7);
        assertEquals(2, game.state);
    }

    @Test
    public void scoresShowTheStoredTableReadOnly() {
        // Entry 3 shows the table read-only (rankIndex 6): keys 1 and -6 change no row, and every
        // row is still AAA with a score of 0.
        press(6);
        press(6);
        press(6);
        press(-6);
        assertEquals(4, game.state);
        assertEquals(6, game.rankIndex);
        press(1);
        press(-6);
        for (int i = 0; i < 5; ++i) {
            assertEquals("AAA--0", game.formatScore(game.records[i]));
        }
        press(-7);
        assertEquals(2, game.state);
    }
}
