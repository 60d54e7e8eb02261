/*
 * Plays through the harness to cover the ship select, moving to the edge of the field, firing, the
 * special, the first enemy row, the pause menu and its screens, and when the music player runs.
 * Checks read the canvas's fields directly, and the private music field is reached by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import launcher.MidletLauncher;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest extends GameHarness {

    @Test
    public void shipSelectWrapsAndLaunchesTheChosenShip() {
        toMainMenu();
        press(-6);
        assertEquals(8, game.state);
        // Keys 5 and 2 step the cursor over three ships with wrap, and playerImages[2] follows it:
        // images[15] for cursor 0, 14 for cursor 1 and 0 for cursor 2.
        press(5);
        assertSame(game.images[14], game.playerImages[2]);
        press(5);
        press(5);
        assertEquals(0, game.cursor);
        assertSame(game.images[15], game.playerImages[2]);
        press(2);
        assertEquals(2, game.cursor);
        assertSame(game.images[0], game.playerImages[2]);
        press(-6);
        // Choosing a ship goes through state 24 and the stage intro (20) to play (9), on stage 1
        // with three lives.
        assertEquals(24, game.state);
        waitFor("the stage intro", () -> game.state == 20, 20000);
        waitFor("play", () -> game.state == 9, 20000);
        assertEquals(2, game.ship);
        assertEquals(1, game.stage);
        assertEquals(3, game.lives);
    }

    @Test
    public void theShipMovesStaysInTheFieldFiresAndMeetsTheStagesEnemies() {
        launch(0);
        final int x = game.player.x;
        // No frame runs between the press and the release, so key 2 moves the ship by exactly one
        // step, to x - 1.
        onEventThread(() -> {
            game.keyPressed(2);
            game.keyReleased(2);
        });
        assertEquals(x - 1, game.player.x);
        // Held, 4 speeds up to the edge of the field and stops there.
        press(52);
        // halfWidth is the lowest x the ship reaches. Three more frames show that it stays there
        // at maxSpeed.
        waitFor("the left edge", () -> game.player.x == game.player.halfWidth, 20000);
        frames(3);
        assertEquals(game.player.halfWidth, game.player.x);
        assertEquals(game.player.maxSpeed, game.player.speed);
        release(52);
        // Key 51 toggles autofire between 5 and 0. While it is on, a player shot of kind 30
        // appears in slot 0.
        press(51);
        assertEquals(5, game.player.autofire);
        waitFor("a shot", () -> game.playerShots[0][0] == 1 && game.playerShots[0][1] == 30, 20000);
        press(51);
        assertEquals(0, game.player.autofire);
        // Key 49 spends the only bomb a new ship has, and the special starts.
        press(49);
        assertEquals(0, game.bombs);
        assertTrue(game.specialRunning);
        // The first row of stage 1's table comes at frame 40.
        waitFor("the first enemy", () -> game.frameCount > 40, 20000);
        // An enemy is a live row (column 0 is 1) of kind 2.
        boolean enemy = false;
        for (int i = 0; i < game.sprites.length; ++i) {
            enemy |= game.sprites[i][0] == 1 && game.sprites[i][1] == 2;
        }
        assertTrue(enemy);
    }

    @Test
    public void pauseMenuResumesTogglesSoundHelpsAndLeaves() {
        launch(1);
        // In play, -6 opens the pause menu (7) and stores play in previousState. -7 resumes play.
        press(-6);
        assertEquals(7, game.state);
        assertEquals(9, game.previousState);
        press(-7);
        assertEquals(9, game.state);
        // A host pauseApp and a hideNotify each move play into the pause menu.
        onEventThread(() -> MIDletBridge.getMIDletAccess(MidletLauncher.midlet).pauseApp());
        assertEquals(7, game.state);
        press(-6);
        assertEquals(9, game.state);
        onEventThread(() -> game.hideNotify());
        assertEquals(7, game.state);
        // Item 1 opens state 55 and item 2 opens 56. From 56, -6 leads to help text that wraps
        // just as the main menu's Help does.
        press(6);
        press(-6);
        assertEquals(55, game.state);
        press(-7);
        press(6);
        press(6);
        press(-6);
        assertEquals(56, game.state);
        press(-6);
        press(1);
        press(1);
        assertEquals(game.helpLines.length - 9, game.cursor);
        press(-7);
        assertEquals(7, game.state);
        // Item 3 leaves for the main menu, which resets the score of 700 to 0 and sets images[70]
        // to null. A new game loads that image again.
        onEventThread(() -> game.score = 700);
        press(6);
        press(6);
        press(6);
        press(-6);
        assertEquals(2, game.state);
        assertEquals(0, game.score);
        assertNull(game.images[70]);
        press(-6);
        press(-6);
        waitFor("play", () -> game.state == 9, 30000);
        assertTrue(game.images[70] != null);
    }

    @Test
    public void musicPlaysOnlyInPlayWithSoundOn() throws Exception {
        // music is private, so it is read, and later replaced, through reflection.
        Field field = StrikersCanvas.class.getDeclaredField("music");
        field.setAccessible(true);
        final Player music = (Player) field.get(game);
        toMainMenu();
        // The player is PREFETCHED in the menu, STARTED in play and PREFETCHED again in the pause
        // menu.
        assertEquals(Player.PREFETCHED, music.getState());
        launch(0);
        waitFor("the tune", () -> music.getState() == Player.STARTED, 20000);
        press(-6);
        waitFor("silence in the pause menu", () -> music.getState() == Player.PREFETCHED, 20000);
        // These keys go through state 55 and switch sound off before play resumes, so ten frames
        // later the tune still has not started. Pressing the same keys again switches it back on.
        press(6);
        press(-6);
        press(-6);
        press(-7);
        press(-6);
        frames(10);
        assertEquals(Player.PREFETCHED, music.getState());
        press(-6);
        press(6);
        press(-6);
        press(-6);
        press(-7);
        press(-6);
        waitFor("the tune again", () -> music.getState() == Player.STARTED, 20000);
        // Where the device cannot make the player, music stays null and the game plays on silent.
        field.set(game, null);
        try {
            launch(0);
        } finally {
            field.set(game, music);
        }
    }
}
