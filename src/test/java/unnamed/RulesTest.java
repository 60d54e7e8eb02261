/*
 * Checks game rules by writing straight into the canvas's sprite tables and counters on the event
 * thread: extra lives, pickups, shot damage, the shield, each ship's setup, table growth and spawn
 * rows. A row is an int array in which column 0 is 1 for live and 0 for free, and 2 or 3 mark a
 * table's end. Column 1 is the kind, 3 and 4 the position, 7 the hit points and 8 a fire timer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest extends GameHarness {

    /** Plays on with the given ship, launching it only when another is in play. */
    private static void inPlay(int ship) {
        // Tests can share one game, which is launched again only when the ship differs, play has
        // stopped or the ship is dying (deathTimer above 0).
        if (game.state != 9 || game.ship != ship || game.deathTimer > 0) {
            launch(ship);
        }
        isolate();
    }

    /** Puts a sprite of the given kind on the ship, or at (x, y), and returns its row. */
    private static int[] place(int kind, int x, int y) {
        final int[][] row = new int[1][];
        onEventThread(() -> {
            // A negative x or y puts the sprite on the ship, offset by 6 and 5. Column 8 is set to
            // -1 after initSprite, so that value takes the place of whatever initSprite wrote
            // there.
            row[0] = game.sprites[game.findFreeSlot(game.sprites)];
            row[0][0] = 1;
            row[0][1] = kind;
            row[0][2] = 8;
            row[0][3] = x < 0 ? game.player.x + 6 : x;
            row[0][4] = y < 0 ? game.player.y + 5 : y;
            row[0][5] = 0;
            row[0][6] = 0;
            game.initSprite(row[0]);
            row[0][8] = -1;
        });
        return row[0];
    }

    private static void pickUp(int kind) {
        final int[] row = place(kind, -1, -1);
        // Collecting a pickup frees its row, so a 0 in column 0 shows it was taken.
        waitFor("the pickup", () -> row[0] == 0, 20000);
    }

    /** Fires one of the player's shots of the given kind straight onto the sprite. */
    private static void hit(int[] target, int kind) {
        // The wait ends on any change to the target's column 7, its hit points.
        final int before = target[7];
        onEventThread(() -> {
            int[] shot = game.playerShots[game.findFreeSlot(game.playerShots)];
            shot[0] = 1;
            shot[1] = kind;
            shot[2] = 90;
            shot[3] = target[3];
            shot[4] = target[4];
            shot[6] = 0;
            shot[7] = 1;
            shot[8] = 3;
        });
        waitFor("the hit", () -> target[7] != before, 20000);
    }

    @Test
    public void anExtraLifeComesAtEach20000UpToTheMost() {
        inPlay(0);
        // A score of 20001 passes nextLifeScore, which is 20000: lives go from 3 to 4 and the mark
        // moves to 40000. At 12 lives, passing 40000 adds no life, yet the mark still moves to
        // 60000.
        onEventThread(() -> game.score = 20001);
        frames(2);
        assertEquals(4, game.lives);
        assertEquals(40000, game.nextLifeScore);
        onEventThread(() -> {
            game.lives = 12;
            game.score = 40001;
        });
        frames(2);
        assertEquals(12, game.lives);
        assertEquals(60000, game.nextLifeScore);
    }

    @Test
    public void pickupsRaisePowerLivesAndBombsUpToTheirLimitsThenScore() {
        inPlay(0);
        // Each value starts just below or at its cap: power 3 of 4, lives 11 of 12 and bombs 11 of
        // 12.
        onEventThread(() -> {
            game.score = 0;
            game.player.power = 3;
            game.lives = 11;
            game.bombs = 11;
        });
        pickUp(20);
        assertEquals(4, game.player.power);
        assertEquals(0, game.score);
        // A second kind 20 at power 4 gives 200 points instead.
        pickUp(20);
        assertEquals(4, game.player.power);
        assertEquals(200, game.score);
        pickUp(21);
        pickUp(21);
        assertEquals(12, game.lives);
        pickUp(23);
        pickUp(23);
        assertEquals(12, game.bombs);
        // Only the total of 1200 is checked. It comes after lives and bombs have reached 12 and a
        // kind 22 has been collected.
        pickUp(22);
        assertEquals(1200, game.score);
    }

    @Test
    public void shotsHurtByKindAndTheBigShipsSpecialHurtsMost() {
        inPlay(0);
        int[] enemy = place(2, 40, 40);
        onEventThread(() -> enemy[7] = 20);
        // A kind 30 shot takes 1 hit point (20 to 19), and kind 34 takes 2 (19 to 17).
        hit(enemy, 30);
        assertEquals(19, enemy[7]);
        hit(enemy, 34);
        assertEquals(17, enemy[7]);
        inPlay(2);
        int[] tough = place(2, 40, 40);
        onEventThread(() -> tough[7] = 20);
        // With ship 2's special running, a kind 30 shot takes 6 (20 to 14).
        press(49);
        assertTrue(game.specialRunning);
        hit(tough, 30);
        assertEquals(14, tough[7]);
    }

    @Test
    public void theShieldKeepsTheShipFromHarm() {
        inPlay(0);
        // The shield is set by hand with 25 on its timer. A kind 31 shot then ends without a death
        // or a lost life, and the same shot after the shield drops costs one of the three lives.
        onEventThread(() -> {
            game.shielded = true;
            game.shieldTimer = 25;
        });
        final int[] shot = shootPlayer(31);
        waitFor("the shot to end", () -> shot[0] == 0, 20000);
        assertEquals(0, game.deathTimer);
        assertEquals(3, game.lives);
        waitFor("the shield to drop", () -> !game.shielded, 20000);
        shootPlayer(31);
        waitFor("a lost life", () -> game.lives == 2, 20000);
    }

    @Test
    public void eachShipIsSetUpAtLaunchAndAfterADeath() {
        // The values are {power, maxSpeed, hitPoints} for ships 0, 1 and 2. For example, ship 2
        // has power 1, maxSpeed 4 and hitPoints 6. Every ship starts with one bomb.
        int[][] expected = {{2, 4, 1}, {1, 6, 1}, {1, 4, 6}};
        for (int ship = 0; ship < 3; ++ship) {
            launch(ship);
            isolate();
            int[] setUp = {game.player.power, game.player.maxSpeed, game.player.hitPoints, game.bombs};
            assertEquals("ship " + ship, expected[ship][0], setUp[0]);
            assertEquals("ship " + ship, expected[ship][1], setUp[1]);
            assertEquals("ship " + ship, expected[ship][2], setUp[2]);
            assertEquals(1, setUp[3]);
            // Power and bombs are raised here, so the checks after the death show they are reset
            // rather than kept. The new ship also starts shielded.
            onEventThread(() -> {
                game.player.power = 3;
                game.bombs = 3;
            });
            waitFor("the shield to drop", () -> !game.shielded, 20000);
            shootPlayer(33);
            waitFor("a new ship", () -> game.lives == 2 && game.deathTimer == 0, 20000);
            assertEquals("ship " + ship, expected[ship][0], game.player.power);
            assertEquals("ship " + ship, expected[ship][2], game.player.hitPoints);
            assertEquals(1, game.bombs);
            assertTrue(game.shielded);
        }
    }

    @Test
    public void spriteTablesMarkTheirEndsAndGrowWhenFull() {
        inPlay(0);
        final int[][] shots = new int[11][];
        onEventThread(() -> {
            // Cleared tables end with marker 2: sprites at row 10 and enemyShots at row 20.
            assertEquals(2, game.sprites[10][0]);
            assertEquals(2, game.enemyShots[20][0]);
            // The ship is moved to x 140, away from the shots at (20, 20).
            game.player.x = 140;
            // Eleven enemy shots: the last one lies past the first end marker.
            for (int i = 0; i < 11; ++i) {
                shots[i] = game.enemyShots[game.findFreeSlot(game.enemyShots)];
                shots[i][0] = 1;
                shots[i][1] = 31;
                shots[i][3] = 20;
                shots[i][4] = 20;
                shots[i][5] = 0;
                shots[i][6] = 1;
                game.initSprite(shots[i]);
            }
            // After eleven shots, row 10 holds marker 3 and the eleventh shot sits in row 11, past
            // it. Three frames later that shot's y has grown past 20.
            assertEquals(3, game.enemyShots[10][0]);
            assertTrue(shots[10] == game.enemyShots[11]);
        });
        frames(3);
        assertTrue("a shot past the marker moves", shots[10][4] > 20);
        onEventThread(() -> {
            // All rows are made live, with kind 24 at y 100. findFreeSlot then grows all three
            // tables by 10 rows and returns length + 1.
            int length = game.sprites.length;
            for (int i = 0; i < length; ++i) {
                game.sprites[i][0] = 1;
                game.sprites[i][1] = 24;
                game.sprites[i][4] = 100;
            }
            assertEquals(length + 1, game.findFreeSlot(game.sprites));
            assertEquals(length + 10, game.sprites.length);
            assertEquals(length + 10, game.enemyShots.length);
            assertEquals(length + 10, game.playerShots.length);
        });
    }

    @Test
    public void spawnRowsPackTheirEnemiesPositions() {
        inPlay(0);
        onEventThread(() -> {
            // Stage 1's table is loaded, and spawnEntry places the enemies of one entry from slot
            // 0 in order.
            game.stage = 1;
            game.loadSpawnTable();
            game.clearSpriteArray(game.sprites);
            // Frame 1250: three kind 2 enemies, x groups 10002 and y groups 20100.
            game.spawnEntry(26);
            assertEquals(0, game.sprites[0][3]);
            assertEquals(-44, game.sprites[1][3]);
            assertEquals(-22, game.sprites[2][3]);
            assertEquals(-16, game.sprites[0][4]);
            assertEquals(0, game.sprites[1][4]);
            assertEquals(16, game.sprites[2][4]);
            // The first enemy of entry 26 keeps -1 in column 8, with no fire timer.
            assertEquals(-1, game.sprites[0][8]);
            game.clearSpriteArray(game.sprites);
            // Frame 190: three kind 5 enemies along x groups 40608, firing every 140 frames less fireSpeedUp.
            game.spawnEntry(5);
            assertEquals(132, game.sprites[0][3]);
            assertEquals(88, game.sprites[1][3]);
            assertEquals(44, game.sprites[2][3]);
            assertEquals(5, game.sprites[2][1]);
            // On Hard, with fireSpeedUp 25, these enemies fire every 140 - 25 = 115 frames.
            assertEquals(140 - game.fireSpeedUp, game.sprites[0][8]);
            assertEquals(20, game.sprites[0][9]);
        });
    }
}
