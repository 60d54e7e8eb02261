package launcher;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Strikers;

/**
 * Joins the game to its host: the MIDlet registers itself here, and the game starts, shows its
 * canvas and ends through these members.
 */
public class MidletLauncher {

    /**
     * Set by the MIDlet itself. Every member below dereferences it, so none of them may run before
     * that.
     */
    public static Strikers midlet;

    public static final MidletLauncher runner = new MidletLauncher();

    /**
     * Called from startApp. launch builds the canvas only once, so a resume after pauseApp keeps
     * the running game.
     */
    public void resume() {
        midlet.launch();
    }

    public static void show(Display display, Displayable displayable) {
        display.setCurrent(displayable);
    }

    /**
     * The game's Exit: destroyApp, which reaches quit and so notifyDestroyed.
     */
    public static void exit() {
        try {
            // With true the MIDlet may not refuse to end, so the checked exception is not expected
            // and is dropped.
            midlet.destroyApp(true);
        } catch (MIDletStateChangeException e) {
        }
    }

    /**
     * Tells the host that the MIDlet is done. The host then calls destroyApp no more.
     */
    public static void quit() {
        midlet.notifyDestroyed();
    }
}
