/*
 * Drives a game to its end and checks the score table it opens: the rank given to the new score,
 * editing its name, writing it to the record store "striker", and reading the table back after the
 * MIDlet starts again. Rows are seven bytes, three name characters and then the score, high byte
 * first, as row builds them. Every test first returns to the main menu, since all tests share one
 * canvas.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import launcher.MidletLauncher;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class GameOverTest extends GameHarness {

    private static byte[] row(String name, int score) {
        // For example, row("DDD", 400) gives the bytes D, D, D, 0, 0, 1 and 0x90.
        return new byte[] {(byte) name.charAt(0), (byte) name.charAt(1), (byte) name.charAt(2), (byte) (score >> 24), (byte) (score >> 16), (byte) (score >> 8), (byte) score};
    }

    /**
     * Starts ship 0 with the given fireSpeedUp, sets one life and a score of 4321, and lets a kind
     * 33 shot end the game so that the score table (state 4) opens.
     */
    private static void playAndLoseTheLastLife(int fireSpeedUp) {
        toMainMenu();
        // 25 and up is Hard, as the Settings menu sets it.
        onEventThread(() -> game.fireSpeedUp = fireSpeedUp);
        launch(0);
        // isolate stops spawns, so nothing but the test's own shot can reach the ship.
        isolate();
        onEventThread(() -> {
            game.lives = 1;
            game.score = 4321;
        });
        // A shielded ship takes no harm (RulesTest shows this), so the shot waits until the shield
        // is down.
        waitFor("the shield to drop", () -> !game.shielded, 20000);
        shootPlayer(33);
        waitFor("the score table", () -> game.state == 4, 20000);
    }

    @Test
    public void hardGameOverPlacesTheScoreAndSavesTheName() {
        playAndLoseTheLastLife(25);
        // On Hard, 4321 ranks first, and its row opens for a name that starts as AAA.
        assertEquals(0, game.rankIndex);
        assertEquals("AAA--4321", game.formatScore(game.records[0]));
        press(1);
        assertEquals('Z', game.records[0][0]);
        // Key 6 turns the first letter from Z to A and then to B. Key 5 moves to the second
        // letter, and two presses of 2 move to 0 and then wrap to 2.
        press(6);
        press(6);
        press(5);
        press(2);
        press(2);
        assertEquals(2, game.cursor);
        // Key 6 turns the third letter to B. After -6 confirms, rankIndex 6 shows the table is no
        // longer in edit.
        press(6);
        press(-6);
        assertEquals(6, game.rankIndex);
        // The one-element array carries the record's bytes out of the event-thread task.
        final byte[][] stored = new byte[1][];
        onEventThread(() -> {
            try {
                RecordStore store = RecordStore.openRecordStore("striker", false);
                stored[0] = store.getRecord(1);
                store.closeRecordStore();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("BAB--4321", game.formatScore(stored[0]));
        press(-7);
        assertEquals(2, game.state);
    }

    @Test
    public void normalGameOverOpensTheTableReadOnly() {
        // Below Hard the table opens read-only: rankIndex is 6, and key 1 leaves the top row as it
        // was.
        playAndLoseTheLastLife(6);
        assertEquals(6, game.rankIndex);
        final String top = game.formatScore(game.records[0]);
        press(1);
        assertEquals(top, game.formatScore(game.records[0]));
        press(-7);
        assertEquals(2, game.state);
        // The next game on Normal starts from Normal's own value, not from where the last one ended.
        launch(0);
        assertEquals(8, game.fireSpeedUp);
    }

    @Test
    public void aScoreTakesThePlaceOfTheFirstLowerRow() {
        toMainMenu();
        onEventThread(() -> {
            // 350 falls between 400 and 300, so insertScore returns 2 and pushes out the last row,
            // AAB with 100. 50 beats no row, so it returns 6.
            game.records = new byte[][] {row("EEE", 500), row("DDD", 400), row("CCC", 300), row("BBB", 200), row("AAB", 100)};
            game.score = 350;
            assertEquals(2, game.insertScore());
            game.score = 50;
            assertEquals(6, game.insertScore());
        });
        String[] table = new String[5];
        for (int i = 0; i < 5; ++i) {
            table[i] = game.formatScore(game.records[i]);
        }
        assertArrayEquals(new String[] {"EEE--500", "DDD--400", "AAA--350", "CCC--300", "BBB--200"}, table);
    }

    @Test
    public void aSavedTableReadsBackAfterANewStart() {
        toMainMenu();
        onEventThread(() -> {
            // A table that differs from the defaults proves the reload reads the saved rows.
            game.records = new byte[][] {row("QQQ", 900), row("RRR", 800), row("SSS", 700), row("TTT", 600), row("UUU", 500)};
            game.saveScores();
        });
        final Strikers first = MidletLauncher.midlet;
        // Exit from the main menu, as in ExitTest, ends the first MIDlet.
        press(1);
        press(-6);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != first, 20000);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("a new MIDlet", () -> MidletLauncher.midlet != first, 20000);
        game = currentCanvas();
        waitFor("the main menu", () -> game.state == 2 && game.inputEnabled, 40000);
        assertNotSame(first, MidletLauncher.midlet);
        assertEquals("QQQ--900", game.formatScore(game.records[0]));
        assertEquals("UUU--500", game.formatScore(game.records[4]));
    }
}
