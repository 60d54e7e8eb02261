/*
 * Checks stage flow by setting frameCount just short of waveFrame and letting the game's own loop
 * finish the stage: the stage clear and the next intro, the bosses that end stages 4 and 8, stage
 * 5's second tile set and scenery, and the warnings on stages 2 and 3. Boss fights are won by
 * zeroing column 7, the hit points, in the boss's sprite rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StagesTest extends GameHarness {

    /** Jumps to the end of the current stage from the given one and waits for the next to play. */
    private static void clearStage(int from) {
        onEventThread(() -> {
            // With frameCount two short of waveFrame, stage from ends within two frames. The 60
            // seconds cover the clear, the fly-off and the next intro.
            game.stage = from;
            game.frameCount = game.waveFrame - 2;
        });
        waitFor("stage " + (from + 1), () -> game.stage == from + 1 && game.state == 9, 60000);
    }

    private static void startBoss(int bossState) {
        onEventThread(() -> game.frameCount = game.waveFrame - 2);
        // The boss is built anew on each of the first 20 frames of the fight.
        waitFor("the boss", () -> game.state == bossState && game.frameCount >= game.waveFrame + 20, 20000);
    }

    private static void emptyBossRows(int from, int to) {
        onEventThread(() -> {
            // Rows from up to but not including to have their hit points set to 0.
            for (int j = from; j < to; ++j) {
                game.sprites[j][7] = 0;
            }
        });
    }

    private static void reachStageFive() {
        // An earlier test in this class may already have stage 5 in play.
        if (game.state == 9 && game.stage == 5) {
            return;
        }
        launch(1);
        // Enemy fire is random: spare lives keep the ship in the game.
        onEventThread(() -> game.lives = 12);
        // Stage 4's boss is state 11, and emptying its rows 0 to 5 ends stage 4 and opens stage 5.
        clearStage(3);
        startBoss(11);
        emptyBossRows(0, 6);
        waitFor("stage 5", () -> game.stage == 5 && game.state == 9, 60000);
    }

    @Test
    public void stageClearFliesOffAndOpensTheNextStage() {
        launch(1);
        onEventThread(() -> {
            // Score and power are set before the clear to show what the next stage keeps:
            // savedScore 9000 and power 3. The ship starts again at x 88.
            game.score = 9000;
            game.player.power = 3;
            game.frameCount = game.waveFrame - 2;
        });
        waitFor("stage clear", () -> game.state == 10, 20000);
        // Input stays off during the stage clear (state 10).
        assertFalse(game.inputEnabled);
        waitFor("the next stage's intro", () -> game.state == 20, 30000);
        assertEquals(2, game.stage);
        assertEquals(9000, game.savedScore);
        waitFor("play", () -> game.state == 9, 20000);
        assertEquals(3, game.player.power);
        assertEquals(88, game.player.x);
    }

    @Test
    public void bossesEndStagesFourAndEightWhenEveryRowIsSpent() {
        launch(1);
        onEventThread(() -> game.lives = 12);
        clearStage(3);
        assertNotNull(game.images[66]);
        startBoss(11);
        // Row 0 holds the boss, kind 10, and row 6 holds debris of kind 24.
        assertEquals(10, game.sprites[0][1]);
        // The falling debris beside the boss is drawn where it is: the sprite sheet's colour.
        assertEquals(24, game.sprites[6][1]);
        waitFor("the debris on screen", () -> game.sprites[6][4] > 8, 20000);
        onEventThread(() -> {
            // paint draws into an off-screen 176 by 208 image, and the pixel at the debris's x, y
            // is read back with the alpha bits masked off.
            Image screen = Image.createImage(176, 208);
            int x = game.sprites[6][3];
            int y = game.sprites[6][4];
            game.paint(screen.getGraphics());
            int[] pixel = new int[1];
            screen.getRGB(pixel, 0, 1, x, y, 1, 1);
            assertEquals(0xf0c828, pixel[0] & 0xffffff);
        });
        emptyBossRows(0, 6);
        // With one hit point restored in row 1, the fight goes on: five frames later the state is
        // still 11. Emptying that row alone then ends the fight.
        onEventThread(() -> game.sprites[1][7] = 1);
        frames(5);
        assertEquals(11, game.state);
        emptyBossRows(1, 2);
        waitFor("stage clear", () -> game.state == 10, 20000);
        waitFor("stage 5", () -> game.stage == 5 && game.state == 9, 60000);
        // From stage 5, clearStage(7) reaches stage 8, whose boss is state 12 with rows 0 to 6.
        // Beating it leads through game clear (15) to a read-only score table.
        clearStage(7);
        assertNotNull(game.images[67]);
        startBoss(12);
        emptyBossRows(0, 7);
        waitFor("game clear", () -> game.state == 15, 30000);
        waitFor("the score table", () -> game.state == 4, 30000);
        assertEquals(6, game.rankIndex);
    }

    @Test
    public void stageFiveBringsTheSecondTileSetAndScenery() {
        reachStageFive();
        // Stage 5's map starts with tile 83, and images 89 and 90 are the same objects as images
        // 32 and 3. Spawns start again at cursor 0, with the first one due at frame 77.
        assertEquals(83, game.tileMap[0][0]);
        assertSame(game.images[32], game.images[89]);
        assertSame(game.images[3], game.images[90]);
        assertEquals(77, game.nextSpawnTime);
        assertEquals(0, game.spawnCursor);
    }

    @Test
    public void sceneryInRowZeroComesDownAndIsFreedBelowTheGround() {
        reachStageFive();
        isolate();
        // Moving nextSpawnTime to two frames ahead brings the next row at once. In stage 5 that
        // row is scenery of kind 24, with 20 in column 2 and x 48.
        onEventThread(() -> game.nextSpawnTime = game.frameCount + 2);
        waitFor("scenery", () -> game.sprites[0][0] == 1, 20000);
        assertEquals(24, game.sprites[0][1]);
        assertEquals(20, game.sprites[0][2]);
        assertEquals(48, game.sprites[0][3]);
        final int[] seen = new int[2];
        // Frame and y are read in one task so that they belong together. Five frames later, y has
        // grown by exactly the number of frames that passed.
        onEventThread(() -> {
            seen[0] = game.frameCount;
            seen[1] = game.sprites[0][4];
        });
        frames(5);
        onEventThread(() -> assertEquals(game.frameCount - seen[0], game.sprites[0][4] - seen[1]));
        // At y 180 the scenery lies below the ground, and its row is freed (column 0 back to 0).
        onEventThread(() -> game.sprites[0][4] = 180);
        waitFor("the scenery to be freed", () -> game.sprites[0][0] == 0, 20000);
    }

    @Test
    public void warningsSpeedTheScrollOnStageTwoAndRaiseDropsOnStageThree() {
        launch(0);
        isolate();
        onEventThread(() -> {
            game.stage = 2;
            // 301 frames before waveFrame, stage 2's warning sets scrollSpeed to 2 and stage 3's
            // sets dropRate to 150. Once the next stage starts, both are back at 1 and 20.
            game.frameCount = game.waveFrame - 301;
        });
        frames(2);
        assertEquals(2, game.scrollSpeed);
        onEventThread(() -> game.stage = 3);
        frames(2);
        assertEquals(150, game.dropRate);
        clearStage(3);
        assertEquals(1, game.scrollSpeed);
        assertEquals(20, game.dropRate);
    }
}
