package unnamed;

import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import launcher.MidletLauncher;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless runner, with the project's device, once for each
 * test class (each class has a JVM of its own), and hands keys to the canvas as the host does: on
 * the event thread, between paints.
 */
public abstract class GameHarness {

    protected static StrikersCanvas game;

    @BeforeClass
    public static void startHost() {
        // The system class loader makes MidletLauncher.midlet, which the MIDlet sets, the same
        // field the tests read.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--device", "device/device.xml", "unnamed.Strikers"});
        game = currentCanvas();
        // State 2 is the main menu. The first start of the host gets the longest wait.
        waitFor("the main menu", () -> game.state == 2 && game.inputEnabled, 40000);
    }

    protected static StrikersCanvas currentCanvas() {
        // The MIDlet registers itself and sets its canvas some time after Headless.main returns,
        // so both are polled.
        waitFor("the canvas", () -> MidletLauncher.midlet != null && Display.getDisplay(MidletLauncher.midlet).getCurrent() instanceof StrikersCanvas, 20000);
        return (StrikersCanvas) Display.getDisplay(MidletLauncher.midlet).getCurrent();
    }

    protected static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Until the first canvas is found, game is null and the message shows state -1.
                fail("timed out waiting for " + what + " (state " + (game == null ? -1 : game.state) + ")");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the task on the host's event thread, so no paint runs meanwhile, and waits for it. */
    protected static void onEventThread(Runnable task) {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        // callSerially queues the task on the event thread. The latch and the reference bring its
        // end and any failure back to the test thread.
        Display.getDisplay(MidletLauncher.midlet).callSerially(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure.set(t);
            }
            done.countDown();
        });
        try {
            // A stuck event thread fails the test after 20 seconds instead of hanging it.
            if (!done.await(20, TimeUnit.SECONDS)) {
                fail("the event thread did not run the task");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Assertion failures are rethrown as they are, so JUnit reports their own message.
        // Anything else is wrapped.
        if (failure.get() instanceof AssertionError) {
            throw (AssertionError) failure.get();
        }
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    /** Presses a key once the game takes input again, as a player would. */
    protected static void press(int key) {
        // Waits for inputEnabled so that a press never goes to a screen that is not taking keys.
        waitFor("input", () -> game.inputEnabled, 20000);
        onEventThread(() -> game.keyPressed(key));
    }

    protected static void release(int key) {
        // A release does not wait for input, so a held key can always be let go.
        onEventThread(() -> game.keyReleased(key));
    }

    /** Brings the game back to the main menu through its own Pause, pause menu and Back keys. */
    protected static void toMainMenu() {
        // States 24, 20, 10 and 15 (launch, stage intro, stage clear, game clear) take no keys, so
        // the harness waits them out.
        waitFor("a screen that takes keys", () -> game.state != 24 && game.state != 20 && game.state != 10 && game.state != 15, 30000);
        // In play and in the two boss fights, -6 opens the pause menu.
        if (game.state == 9 || game.state == 11 || game.state == 12) {
            press(-6);
        }
        if (game.state == 7) {
            // Three steps down and then -6 leave the pause menu for the main menu.
            press(6);
            press(6);
            press(6);
            press(-6);
        }
        if (game.state == 4 && game.rankIndex < 5) {
            // A rankIndex below 5 is a row open for a name, so -6 confirms the name first.
            press(-6);
        }
        while (game.state != 2) {
            // -7 is Back, and each press goes up one screen until the main menu.
            press(-7);
        }
        waitFor("the main menu", () -> game.inputEnabled, 20000);
    }

    /** Starts a new game with the given ship through the main menu and the ship select. */
    protected static void launch(int ship) {
        toMainMenu();
        press(-6);
        for (int i = 0; i < ship; ++i) {
            // Each 5 moves the ship select on by one ship. Ships run from 0 to 2.
            press(5);
        }
        press(-6);
        // The 30 seconds cover the launch and stage intro screens before play.
        waitFor("play", () -> game.state == 9, 30000);
    }

    /** Stops the stage's spawns and empties the sprite tables, so a test sees only its own rows. */
    protected static void isolate() {
        onEventThread(() -> {
            game.spawnIndex = -1;
            game.clearSpriteArray(game.sprites);
            game.clearSpriteArray(game.enemyShots);
            game.clearSpriteArray(game.playerShots);
        });
    }

    /** Puts an enemy shot of the given kind on the ship; the next frame tests it. */
    protected static int[] shootPlayer(int kind) {
        final int[][] shot = new int[1][];
        onEventThread(() -> {
            // findFreeSlot may grow the table, so the row is read from the table after the call.
            shot[0] = game.enemyShots[game.findFreeSlot(game.enemyShots)];
            shot[0][0] = 1;
            shot[0][1] = kind;
            shot[0][3] = game.player.x + 6;
            shot[0][4] = game.player.y + 5;
            shot[0][5] = 0;
            shot[0][6] = 0;
            // initSprite runs only after the kind and position are set.
            game.initSprite(shot[0]);
        });
        // The row itself is returned so a test can watch it. Its first field drops to 0 when the
        // shot ends.
        return shot[0];
    }

    /** Waits for the given number of frames of the game's own loop. */
    protected static void frames(int count) {
        final int end = game.frameCount + count;
        // The limit grows by 300 ms a frame, so 10 frames give 23000 ms.
        waitFor(count + " frames", () -> game.frameCount >= end, 20000L + count * 300L);
    }
}
