/*
 * A MIDlet that registers itself with MidletLauncher when built, creates and starts a
 * StrikersCanvas on the first launch call, switches the canvas to its pause menu when paused
 * during play, and passes resume and destroy to the launcher's runner and quit.
 */
package unnamed;

import launcher.MidletLauncher;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Strikers extends MIDlet {
  
  private StrikersCanvas game;

  /**
   * Set by the first launch call, so later calls never start a second game.
   */
  private boolean started;

  public void launch() {
    if (!started) {
      started = true;
      startGame();
    }
  }
  
  public Strikers() {
    MidletLauncher.midlet = this;
  }

  public void pauseApp() {
    // only states 9, 11, 12 and 10 switch to the pause menu (state 7)
    if(this.game.state == 9 || this.game.state == 11 || this.game.state == 12 || this.game.state == 10)
    {
      // Saved before state is overwritten, so the interrupted state is kept alongside state 7.
      this.game.previousState = this.game.state;
      this.game.state = 7;
      this.game.setMenuSize();
      this.game.needsRepaint = false;
    }
  }

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    MidletLauncher.quit();
  }
  public void startApp() {
    MidletLauncher.runner.resume();
  }

  public void startGame() {
    this.game = null;
    try
    {
        if (this.game == null) {
          this.game = new StrikersCanvas(this);
          this.game.startGame();
        }
    } catch(java.lang.ArrayIndexOutOfBoundsException e) {
      System.err.println(this.game.scrollRow);
    }
  }
  
}
