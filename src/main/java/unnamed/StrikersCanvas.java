/*
 * Runs the whole game on one canvas. startGame starts a thread that loops in run and repaints
 * about every 70 ms while needsRepaint is set. paint switches on the integer state to draw menus,
 * splash and loading screens, stage intros and the shooter itself. Input arrives through
 * keyPressed and keyReleased, and soft-key commands are turned into key codes -6 and -7. In play,
 * each paint scrolls the tile background, moves and draws the sprite and shot tables, runs enemy
 * logic, moves the player and checks collisions, which also move the game between stages; images
 * share one indexed array, and high scores are kept as five 7-byte records in a record store.
 */
package unnamed;

import launcher.MidletLauncher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The canvas is its own game-loop Runnable, its own soft-key CommandListener and the music
 * player's listener. Almost all fields are public and are shared by the drawing, update and input
 * methods without locking. paint both renders and advances the game, so the pace of repaints is
 * also the pace of play.
 */
public class StrikersCanvas extends GameCanvas implements Runnable, CommandListener, PlayerListener {

    /**
     * Seeded from the clock in the constructor. Callers use nextInt() % n, which can be negative,
     * so an offset taken with % 15 spans −14 to 14, and chance rolls wrap the result in absValue.
     */
    public Random random;
    private final Strikers midlet;
    private final Display display;
    /**
     * run keeps looping only while this field still names the running thread. Setting it to null,
     * as the exit paths do, ends the loop after its current pass, and volatile makes that write
     * visible to the loop thread.
     */
    private volatile Thread gameThread;
    /**
     * Holds the Graphics of the paint call in progress. The draw helpers use it, and so does
     * checkCollisions to draw hit sparks, so they only make sense while paint is running.
     */
    public Graphics graphics;
    /**
     * Screen or mode code that paint and keyPressed switch on. The codes used: 140 and 141 splash,
     * 80 loading, 1 title picture, 2 main menu, 6 settings, 3 difficulty, 25 sound setting, 5
     * help, 60 credits, 4 score table, 8 ship select, 24 launch, 20 stage intro, 9 play, 11 and 12
     * boss fights, 10 stage clear, 15 game clear, 7 pause menu, 17 retry menu, and 55 and 56 for
     * sound and help inside the pause menu.
     */
    public int state;
    /**
     * The state that the pause menu (7) or retry menu (17) returns to on resume. It is set just
     * before switching to 7 from play, from game clear or from hideNotify.
     */
    public int previousState;
    /**
     * run repaints only while this is true. Animated screens keep it set. Menus clear it through
     * drawFrameOpen or drawFrameClose once their slide ends, and after that a key handler's direct
     * repaint() redraws them.
     */
    public boolean needsRepaint;
    public int stage;
    /**
     * On game over, checkCollisions offers the retry menu (state 17) only while this is below
     * zero, adding one each time. startNewGame sets it to 0.
     */
    public byte retries;
    /**
     * Key handlers return at once while this is false. Screen changes clear it, and drawFrameOpen
     * and drawFrameClose set it again when their animation finishes, so keys pressed during a
     * slide are dropped.
     */
    public boolean inputEnabled;
    /**
     * While true, contact with enemies and shots costs the player nothing, but rammed enemies
     * still lose hit points. resetPlayer sets it for 25 frames, ship 0's special sets it for 30,
     * and playerDied clears it.
     */
    public boolean shielded;
    public boolean keyHeld;
    /**
     * True from a key-1 special until updatePlayer counts attackTimer down to 0. On ship 2 it also
     * freezes scrolling, frame counting and sprite motion.
     */
    public boolean specialRunning;
    /**
     * Frames of shield left. When it reaches 0, updatePlayer drops shielded and rebuilds the ship
     * frames.
     */
    public int shieldTimer;
    /**
     * Frames left in the current special. Ship 1 also uses it to place and count its stream shots.
     */
    public int attackTimer;
    /**
     * Frames until a death is settled; playerDied sets 12. While it is above 0 the player is
     * neither drawn nor moved, and checkCollisions skips all hit tests.
     */
    public int deathTimer;
    /**
     * Chosen ship, 0 to 2, copied from the ship-select cursor. It sets the starting power, speed
     * and hit points in resetPlayer, the autofire period, and which special attack key 1 starts.
     */
    public int ship;
    public int score;
    /**
     * Score at the start of the current stage, set by nextStage, so score − savedScore is the
     * stage score that drawStageClear shows.
     */
    public int savedScore;
    /**
     * Score that must be exceeded for the next extra life. checkCollisions adds 20000 each time it
     * is passed.
     */
    public int nextLifeScore;
    /**
     * Stock of special attacks. Pickups raise it up to maxBombs, key 1 spends it, resetPlayer's
     * setup branches set it to 1, and playerDied empties it.
     */
    public int bombs;
    public int lives;
    /**
     * Frames taken off enemy fire intervals. The difficulty menu sets 6 or 25 and nextStage adds 2
     * per stage. A value of 25 or more is what marks a game as hard for the score table.
     */
    public int fireSpeedUp;
    /**
     * Background rows of image indexes, six 32-pixel columns per row, filled by setTileMap.
     */
    public byte[][] tileMap;
    /**
     * Last key code pressed, or 0 after a release in play. While keyHeld, updatePlayer moves the
     * ship by it, and firePlayerShot adjusts new shots when it is up (1) or down (6).
     */
    public int lastKey;
    /**
     * Each row of sprites, enemyShots and playerShots uses the same layout. [0] is 0 free, 1
     * active, 2 end of list, 3 passed marker. [1] is the kind and [2] the image index. [3] and [4]
     * are x and y, [5] and [6] are dx and dy, and [7] is hit points. [8] is the fire interval,
     * with 1000 meaning aim once and -1 meaning never fire. [9] is a countdown, and [10] and [11]
     * are collision half sizes.
     */
    public SpriteInfo player;
    /**
     * Holds enemies, boss parts, pickups and scrolling scenery. In boss fights rows 0 to 5, or 0
     * to 6 on stage 8, are the boss parts and must keep those indexes.
     */
    public int[][] sprites;
    /**
     * Enemy bullets, including the kind 33 beam rows that last one frame.
     */
    public int[][] enemyShots;
    /**
     * Player shots and explosions. An explosion is a shot row whose image index steps through a
     * short sequence in drawBullets.
     */
    public int[][] playerShots;
    /**
     * Pixels per frame that normal player shots rise.
     */
    public int playerShotSpeed;
    /**
     * Speed given to new enemy shots before aimAt. aimAt keeps the larger of the two components as
     * the speed along the main axis.
     */
    public int enemyShotSpeed;
    /**
     * Its meaning depends on the state: the selected menu item, the first visible line in help and
     * credits, or the letter position during name entry.
     */
    public int cursor;
    /**
     * Number of choices the cursor wraps over. setMenuSize sets it on each screen change.
     */
    public int menuSize;
    /**
     * Shared image bank indexed by fixed numbers. loadAllImages fills 0 to 65 and the menu art,
     * loadGameImages fills the tiles 70 to 88 and the banner pieces 100 to 110, and 99 is a 1×1
     * image for parts with nothing to show. Slots are nulled to free memory and reloaded when
     * needed.
     */
    public Image[] images;
    /**
     * Slots 0 and 1 are the two animation frames that loadPlayerShip builds. Slot 2 is the ship
     * picture chosen in ship select, from which those frames are built.
     */
    public Image[] playerImages;
    /**
     * Highest tileMap row on screen. drawBackground draws rows scrollRow down to scrollRow − 6
     * from top to bottom, so the value must be at least 6.
     */
    public int scrollRow;
    /**
     * Frames since the stage began, advanced by drawBackground. Spawn rows, the wave warning and
     * the end of the stage are all timed against it.
     */
    public int frameCount;
    /**
     * Frame at which a normal stage ends or its boss appears. nextStage sets it to 1800.
     */
    public int waveFrame;
    /**
     * Pixels that the background and scenery move per frame. It is 2 near the end of stages where
     * stage % 4 is 2, and 1 otherwise.
     */
    public int scrollSpeed;
    /**
     * Vertical offset of the top tile row, counting from −32 up to 0.
     */
    public int scrollY;
    /**
     * Next spawnTable row to fire, or −1 once the table is used up.
     */
    public int spawnIndex;
    public int[][] spawnTable;
    public int nextSpawnTime;
    public int spawnCursor;
    public int[] spawnTimes;
    /**
     * Progress of the screen transitions. drawFrameOpen raises it by 3 to just past 50,
     * drawFrameClose lowers it by 4 to 0, and the stage intro raises it by 4 until it passes 104.
     */
    public int transitionOffset;
    /**
     * bossX and bossY are the boss offset. Boss rows 0-5 (or 0-6 on stage 8) are stored relative
     * to it and are drawn and collided with it added.
     */
    public int bossX;
    public int bossY;
    /**
     * Percent chance that a destroyed enemy turns into a pickup. Kills and deaths raise it, each
     * drop lowers it by 10 while it is above 20, and nextStage resets it to 20.
     */
    public int dropRate;
    /**
     * Set when a boss part dies. drawBossSprites applies it once to the surviving parts' fire
     * intervals and then clears it.
     */
    public int bossFireSpeedUp;
    /**
     * Five high-score rows of seven bytes each, in the layout that formatScore reads.
     */
    public byte[][] records;
    /**
     * Score-table row being named. insertScore sets it, and 6 means none. The editing keys and the
     * red highlight apply only while it is below 5.
     */
    public byte rankIndex;
    public Image logoImage;
    public Image splashImage;
    public Image titleImage;
    /**
     * Form last passed to loadPlayerShip, stored before ship 2's one-hit-point override is
     * applied. drawPlayer draws with it.
     */
    private int lastDrawMode;
    private Command rightCommand;
    private Command leftCommand;
    private String rightLabel;
    private String leftLabel;
    /**
     * Null when song.mid could not be opened; run then skips all music handling.
     */
    private Player music;
    private VolumeControl volumeControl;
    private Image loadingImage;
    /**
     * Loading steps 0 to 6. paint in state 80 advances it once per frame.
     */
    private int loadingStep;
    /**
     * When this is true and sound is on, the next play-state frame starts the music and clears it.
     * Choosing a ship or quitting to the menu sets it again.
     */
    private boolean startMusicPending;
    /**
     * run recomputes it on every pass. It is true in states 9, 10, 11, 12, 15 and 17, and music
     * may play only then.
     */
    private boolean inGameState;
    private int textX;
    /**
     * When true, a finished death does not cost a life.
     */
    private boolean lifeSaved;
    /**
     * Lowest y at which sprites and enemy shots stay alive; below it they are freed.
     */
    private int groundY;
    private int screenWidth;
    /**
     * Right edge used by clampPlayer, three pixels in from the screen width.
     */
    private int maxPlayerX;
    private int maxLives;
    private int maxBombs;
    /**
     * Game-clear frames left before paint presses the right soft key itself to reach the score
     * table.
     */
    private int gameClearFrames;
    /**
     * Lines for the credits screen, shown eight at a time starting from cursor. setMenuSize limits
     * the cursor range to length − 8, so cursor + 7 stays inside the array.
     */
    public final String creditLines[] = {
        "the Great Action", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", ""
    };
    /**
     * Help text, scrolled the same way as creditLines, on both help screens.
     */
    public final String helpLines[] = {
        "Background:", "they are a group", "of aberrant", "mechanical beatles,", "who are oppressed", "for a long time.",
        "Now in order to", "seize their own", "land, the beatles", "are fighting with", "the force of evil", "led by the strange-",
        "faced worms. ", "Because of ", "outnumbered, the ", "beatles send out ", "the special troop", "which has great",
        "fighting capacity", "to lead the attack.", "They want to deal", "the worms hard", "blows. For the", "victory, go ahead!",
        "", "Rules:", "First, you can", "choose three", "different kinds of", "beatles. During the", "game, you can get ",
        "many kinds of ", "properties. P is to", "strengthen the", "attack capacity; L", "is to add the life",
        "number;B is to", "increase the time", "to use the unique", "attack; golden can", "increase the scores.",
        "When the game is", "over,only those", "who get high score", "in difficult level", "will be recorded ",
        "in the top-ten list.", "", "Operation:", "During the game,", "the guide-button", "and Button 2,4,6",
        "control the beatle's", "move. 3 key makes it", "shoot. Clicking for", "one time is to be", "shooting, while",
        "click it again, it", "will stop. 1 key", "lets the beatle use", "the final-attack.", "Left soft-button",
        "makes pause and ", "can call out the", "menu. When", "enter the name,",
        "up and down are", "to choose the", "letters,left and", "right soft are to",
        "fix the letters.", "Left soft is to", "fix, and the right", "one is to back.", "", "", "", ""
    };
    /**
     * Open only inside loadScores and saveScores. closeRecords resets it to null.
     */
    public RecordStore recordStore;
    /**
     * Read by the game thread and written by key handlers, hence volatile. run stops the music
     * whenever it is true.
     */
    private volatile boolean soundOff = false;

    /**
     * super(false) keeps ordinary key events flowing to keyPressed and keyReleased. Many layout
     * numbers here and in paint assume a 176×208 screen; only screenWidth and maxPlayerX come from
     * the real width.
     */
    public StrikersCanvas(Strikers midlet) {
        super(false);
        this.random = new Random(System.currentTimeMillis());
        this.gameThread = null;
        this.graphics = null;
        this.needsRepaint = false;
        this.shielded = false;
        this.keyHeld = false;
        this.specialRunning = false;
        this.shieldTimer = 0;
        this.attackTimer = 0;
        this.deathTimer = 0;
        // The first extra life comes when the score passes 20000.
        this.nextLifeScore = 20000;
        this.fireSpeedUp = 6;
        this.playerShotSpeed = 7;
        this.enemyShotSpeed = 5;
        this.images = new Image[120];
        this.playerImages = new Image[4];
        // Starting six rows in makes scrollRow − 6 a valid row, so a full screen of tiles exists.
        this.scrollRow = 6;
        this.waveFrame = 1800;
        this.scrollSpeed = 1;
        this.scrollY = -32;
        this.transitionOffset = 0;
        this.dropRate = 0;
        // 6 means no score row is being edited.
        this.rankIndex = 6;
        this.logoImage = null;
        this.splashImage = null;
        this.titleImage = null;
        this.music = null;
        this.volumeControl = null;
        this.loadingImage = null;
        this.startMusicPending = true;
        this.inGameState = false;
        this.textX = 44;
        this.lifeSaved = false;
        this.groundY = 184;
        this.maxLives = 12;
        this.maxBombs = 12;
        this.gameClearFrames = 50;
        this.midlet = midlet;
        this.display = Display.getDisplay(this.midlet);
        this.setCommandListener(this);
        this.screenWidth = this.getWidth();
        this.maxPlayerX = this.screenWidth - 3;
    }

    /**
     * Draws one frame for the current state. In animated states it also moves, spawns and collides
     * objects and changes state, so each call is one game tick. run calls repaint and
     * serviceRepaints about every 70 ms while needsRepaint is set, and key handlers call repaint
     * directly for menu moves.
     */
    public void paint(Graphics g) {
        this.graphics = g;
        switch (this.state) {
            case 1: {
                this.graphics.drawImage(this.titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(255, 255, 255);
                // The title picture is dropped as soon as it is drawn. run shows state 1 with a
                // single repaint, waits three seconds and then moves to the main menu.
                this.titleImage = null;
                System.gc();
                break;
            }
            case 3: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
                this.graphics.setColor(16777215);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                this.graphics.drawString("Normal", 80, 70, Graphics.BASELINE | Graphics.LEFT);
                this.graphics.drawString("Hard", 80, 98, Graphics.BASELINE | Graphics.LEFT);
                // The pointer is image 5 turned 270 degrees. 64 + cursor × 28 gives it the same
                // 28-pixel spacing as the two option baselines, 70 and 98.
                this.graphics.drawRegion(this.images[5], 0, 0, this.images[5].getWidth(), this.images[5].getHeight(), Sprite.TRANS_ROT270, 66, 64 + this.cursor * 28, Graphics.TOP | Graphics.LEFT);
                this.drawFrameOpen();
                this.setSoftKeyLabels("Ok", "Back");
                break;
            }
            case 4: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                this.graphics.setColor(255, 255, 255);
                this.graphics.drawString("Sorces", this.textX, 20, Graphics.TOP | Graphics.LEFT);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                // Draws the five rows as name--score text. On the row being named, the whole row
                // is drawn red and the current letter is redrawn white over it. That letter is
                // shifted right by the widths of the letters before it; for cursor 2 the shift is
                // the width of letters 0 and 1.
                for (int i = 0; i < 5; ++i) {
                    if (i == this.rankIndex) {
                        this.graphics.setColor(255, 50, 50);
                        this.graphics.drawString(this.formatScore(this.records[i]), this.textX, 45 + i * 20, Graphics.TOP | Graphics.LEFT);
                        this.graphics.setColor(255, 255, 255);
                        int f = 0;
                        for (int n = 0; n < this.cursor; ++n) {
                            f += this.graphics.getFont().charWidth((char) this.records[i][n]);
                        }
                        this.graphics.drawChar((char) this.records[i][this.cursor], this.textX + f, 45 + i * 20, Graphics.TOP | Graphics.LEFT);
                        this.graphics.setColor(255, 255, 255);
                    } else {
                        this.graphics.drawString(this.formatScore(this.records[i]), this.textX, 45 + i * 20, Graphics.TOP | Graphics.LEFT);
                    }
                }
                this.drawFrameOpen();
                // While a row is being named, the left key confirms and the right key is blank.
                // Otherwise only Back is offered.
                if (this.rankIndex < 5) {
                    this.setSoftKeyLabels("Ok", "");
                    break;
                }
                this.setSoftKeyLabels(" ", "Back");
                break;
            }
            case 5: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                this.graphics.setColor(16777215);
                // Shows eight lines starting at cursor. Key handling keeps cursor between 0 and
                // length − 9, so the last line read is at most length − 2.
                for (int j = 0; j < 8; ++j) {
                    this.graphics.drawString(this.helpLines[this.cursor + j], 40, 40 + j * 21, Graphics.TOP | Graphics.LEFT);
                }
                this.drawFrameOpen();
                this.setSoftKeyLabels("Next", "Back");
                break;
            }
            case 6: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
                this.graphics.setColor(16777215);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                this.graphics.drawString("Difficulty", 60, 60, Graphics.BASELINE | Graphics.LEFT);
                this.graphics.drawString("Settings", 60, 100, Graphics.BASELINE | Graphics.LEFT);
                this.graphics.drawRegion(this.images[5], 0, 0, this.images[5].getWidth(), this.images[5].getHeight(), Sprite.TRANS_ROT270, 46, 54 + this.cursor * 40, Graphics.TOP | Graphics.LEFT);
                this.drawFrameOpen();
                this.setSoftKeyLabels("Ok", "Back");
                break;
            }
            case 2: {
                // Main menu. drawFrameClose slides the frame shut first, and the menu picture and
                // pointer appear only once transitionOffset is back at 0. Image 96 is reloaded
                // here if a cleanup freed it.
                this.drawFrameClose();
                if (this.transitionOffset == 0) {
                    try {
                        if (this.images[96] == null) {
                            this.images[96] = Image.createImage("/12.png");
                        }
                    } catch (Exception e2) {
                        System.err.println("can't load pic 12");
                    }
                    this.graphics.drawImage(this.images[96], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    // 55 + cursor × 18 steps the pointer through the six main-menu rows.
                    this.graphics.drawRegion(this.images[5], 0, 0, this.images[5].getWidth(), this.images[5].getHeight(), Sprite.TRANS_ROT270, 57, 55 + this.cursor * 18, Graphics.TOP | Graphics.LEFT);
                    this.setSoftKeyLabels("Ok", "Exit");
                    break;
                }
                break;
            }
            case 60: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                this.graphics.setColor(16777215);
                for (int i = 0; i < 8; ++i) {
                    this.graphics.drawString(this.creditLines[this.cursor + i], 40, 40 + i * 21, Graphics.TOP | Graphics.LEFT);
                }
                this.drawFrameOpen();
                this.setSoftKeyLabels("Next", "Back");
                break;
            }
            case 7: {
                // Pause menu, shown the same way once the frame has closed. Until then
                // needsRepaint stays set so the slide keeps animating.
                this.drawFrameClose();
                if (this.transitionOffset == 0) {
                    this.graphics.setColor(16777215);
                    this.graphics.drawImage(this.images[97], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    this.graphics.drawRegion(this.images[5], 0, 0, this.images[5].getWidth(), this.images[5].getHeight(), Sprite.TRANS_ROT270, 58, 71 + this.cursor * 16, Graphics.TOP | Graphics.LEFT);
                    this.setSoftKeyLabels("Ok", "Back");
                    break;
                }
                this.needsRepaint = true;
                break;
            }
            // First splash: load the picture, draw it, then sleep one second inside paint before
            // moving to state 141. needsRepaint keeps run repainting through 141 and on into
            // loading.
            case 140: {
                try {
                    this.logoImage = Image.createImage("/company.png");
                } catch (IOException ex) {
                }
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                this.graphics.drawImage(this.logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                this.needsRepaint = true;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex2) {
                }
                this.state = 141;
                break;
            }
            case 141: {
                try {
                    this.splashImage = Image.createImage("/company.png");
                } catch (IOException ex3) {
                }
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                this.graphics.drawImage(this.splashImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                this.needsRepaint = true;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex4) {
                }
                // From the second splash straight to the loading screen.
                this.state = 80;
                break;
            }
            case 80: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                if (this.loadingImage == null) {
                    try {
                        this.loadingImage = Image.createImage("/company.png");
                    } catch (IOException ex5) {
                        System.err.println("can not load company.png");
                    }
                }
                // loadingImage is nulled when loading ends, so the picture is held only while
                // state 80 lasts.
                g.drawImage(this.loadingImage, 10, 20, 0);
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("Loading...", 55, 148, 0);
                g.drawRect(43, 168, 81, 7);
                g.fillRect(42, 169, 1, 6);
                g.fillRect(125, 169, 1, 6);
                g.fillRect(41, 170, 1, 4);
                g.fillRect(126, 170, 1, 4);
                g.setColor(15845759);
                // The bar is drawn before loadingStep is raised, so across the six loading frames
                // it shows 0, 16 … 80 pixels inside the 81-pixel outline.
                g.fillRect(44, 169, this.loadingStep * 16, 6);
                ++this.loadingStep;
                // each loading step does one piece of the start-up work
                if (this.loadingStep >= 6) {
                    this.state = 1;
                    this.loadingImage = null;
                } else if (this.loadingStep == 3) {
                    this.loadAllImages();
                } else if (this.loadingStep == 1) {
                    this.loadMusic();
                } else if (this.loadingStep == 4) {
                    try {
                        this.titleImage = Image.createImage("/0.png");
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
                this.needsRepaint = true;
                break;
            }
            default:
                break;
            // Stage intro: the play field and stage banner are drawn, then two black bands hide
            // everything except a gap around y 104 that widens 4 pixels a frame. After about 26
            // frames the gap passes 104 and play starts, leaving transitionOffset at 2.
            case 20: {
                this.drawBackground();
                this.drawPlayer();
                this.drawHud();
                this.drawStageBanner();
                g.setColor(0);
                g.fillRect(0, 0, 176, 104 - this.transitionOffset);
                g.fillRect(0, 104 + this.transitionOffset, 208, 104 - this.transitionOffset);
                this.transitionOffset += 4;
                if (this.transitionOffset > 104) {
                    this.state = 9;
                    this.transitionOffset = 2;
                }
                this.setSoftKeyLabels("Pause", "");
                break;
            }
            case 8:
            case 24: {
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                // Ship select (8) and launch (24) share this layout. Image 95 is stacked twice
                // vertically as the backdrop.
                this.graphics.drawImage(this.images[95], 88, 0, Graphics.TOP | Graphics.HCENTER);
                this.graphics.drawImage(this.images[95], 88, this.images[95].getHeight(), Graphics.TOP | Graphics.HCENTER);
                if (this.state == 24) {
                    this.drawPlayer();
                    // Launch animation: the ship flickers and speeds up upward by up to maxSpeed px
                    // a frame. Once it has left the top (y < -22) the game starts.
                    this.player.image = this.player.image.equals(this.playerImages[0]) ? this.playerImages[1] : this.playerImages[0];
                    if (this.player.speed < this.player.maxSpeed) {
                        ++this.player.speed;
                    }
                    this.player.y -= this.player.speed;
                } else {
                    // In ship select the chosen ship picture stands still. In launch the animated
                    // ascent is drawn instead.
                    this.graphics.drawImage(this.playerImages[2], 89, 53, Graphics.HCENTER | Graphics.VCENTER);
                }
                if (this.state == 8) {
                    this.graphics.drawImage(this.images[68], 88, 10, Graphics.TOP | Graphics.HCENTER);
                }
                this.graphics.drawRegion(this.images[93], 0, 0, this.images[93].getWidth(), this.images[93].getHeight(), Sprite.TRANS_MIRROR_ROT90, 0, 88, Graphics.TOP | Graphics.LEFT);
                // The three ships sit 30 pixels apart at x 58, 88 and 118, and the bracket text at
                // 58 + cursor × 30 frames the chosen one. Image 112 + cursor is shown below.
                for (int k = 0; k < 3; ++k) {
                    this.graphics.drawImage(this.images[11 + k], 88 + (k - 1) * 30, 130, Graphics.HCENTER | Graphics.VCENTER);
                }
                this.graphics.drawImage(this.images[112 + this.cursor], 88, 167, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(16777215);
                this.graphics.drawString("[   ]", 58 + this.cursor * 30, 138, Graphics.BASELINE | Graphics.HCENTER);
                this.drawFrameOpen();
                // Launch ends once the ship has flown above y −22. startNewGame then sets up stage
                // 1 and the intro.
                if (this.state != 8 && this.player.y < -22) {
                    this.startNewGame();
                }
                this.setSoftKeyLabels("Ok", "Back");
                break;
            }
            // Boss fight on stage 4. It runs in the same order as state 9, but drawBossSprites
            // draws the parts at the boss offset in place of drawSprites.
            case 11: {
                this.drawBackground();
                this.drawBossSprites();
                this.drawBullets();
                if (this.deathTimer == 0) {
                    this.drawPlayer();
                }
                this.drawHud();
                this.updateSprites();
                if (this.deathTimer == 0) {
                    this.updatePlayer();
                }
                this.checkCollisions();
                this.setSoftKeyLabels("Pause", "");
                break;
            }
            // Boss fight on stage 8, handled like state 11, except that checkCollisions treats
            // rows 0 to 6 as boss parts here.
            case 12: {
                this.drawBackground();
                this.drawBossSprites();
                this.drawBullets();
                if (this.deathTimer == 0) {
                    this.drawPlayer();
                }
                this.drawHud();
                this.updateSprites();
                if (this.deathTimer == 0) {
                    this.updatePlayer();
                }
                this.checkCollisions();
                this.setSoftKeyLabels("Pause", "");
                break;
            }
            // Stage clear: only the background and drawStageClear run, so no collisions are
            // checked, and the move into this state has already disabled keys.
            case 10: {
                this.drawBackground();
                this.drawStageClear();
                this.setSoftKeyLabels("", "");
                break;
            }
            // Retry menu, reached after game over while retries is negative. It shows image 97
            // with the pointer at 30 + cursor × 16, and keyPressed treats its five choices like
            // the pause menu's.
            case 17: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 128, 128);
                this.graphics.setColor(16777215);
                this.graphics.drawImage(this.images[97], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                this.graphics.drawRegion(this.images[5], 0, 0, this.images[5].getWidth(), this.images[5].getHeight(), Sprite.TRANS_ROT270, 36, 30 + this.cursor * 16, Graphics.TOP | Graphics.LEFT);
                this.setSoftKeyLabels("Back", "");
                break;
            }
            // Sound toggle reached from the pause menu. The left key flips soundOff, and this
            // screen redraws the new value.
            case 55: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
                this.graphics.setColor(255, 255, 255);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                g.drawString("Sound", 88, 60, Graphics.TOP | Graphics.HCENTER);
                if (this.soundOff) {
                    g.setColor(255, 255, 255);
                    g.drawString("[Off]", 88, 80, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.setColor(255, 255, 255);
                    g.drawString("[On]", 88, 80, Graphics.TOP | Graphics.HCENTER);
                }
                this.drawFrameOpen();
                this.setSoftKeyLabels("Next", "Back");
                break;
            }
            case 56: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
                this.graphics.setColor(16777215);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                for (int i = 0; i < 8; ++i) {
                    this.graphics.drawString(this.helpLines[this.cursor + i], 40, 16 + 21 * i, Graphics.TOP | Graphics.LEFT);
                }
                this.drawFrameOpen();
                this.setSoftKeyLabels("Next", "Back");
                break;
            }
            case 25: {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
                this.graphics.setColor(16777215);
                this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                this.graphics.drawString("[On]", 80, 70, Graphics.BASELINE | Graphics.LEFT);
                this.graphics.drawString("[Off]", 80, 98, Graphics.BASELINE | Graphics.LEFT);
                this.graphics.drawRegion(this.images[5], 0, 0, this.images[5].getWidth(), this.images[5].getHeight(), Sprite.TRANS_ROT270, 66, 64 + this.cursor * 28, Graphics.TOP | Graphics.LEFT);
                this.drawFrameOpen();
                this.setSoftKeyLabels("Ok", "Back");
                break;
            }
            // Normal play. Music starts here once per launch or return to the menu. The draw
            // methods move each object right after drawing it, and then enemy logic, player
            // movement and collisions run. Hit tests therefore use the positions the next frame
            // will show.
            case 9: {
                if (!this.soundOff && this.startMusicPending) {
                    this.startMusicPending = false;
                    this.playMusic();
                }
                this.drawBackground();
                this.drawSprites();
                this.drawBullets();
                if (this.deathTimer == 0) {
                    this.drawPlayer();
                }
                this.drawHud();
                this.updateSprites();
                if (this.deathTimer == 0) {
                    this.updatePlayer();
                }
                this.checkCollisions();
                this.setSoftKeyLabels("Pause", "");
                break;
            }
            // Game clear after stage 8. After 50 frames it presses the right soft key for the
            // player, which opens the score table, and resets the count for the next game.
            case 15: {
                this.drawBackground();
                this.drawBossSprites();
                this.drawBullets();
                this.drawGameClear();
                this.setSoftKeyLabels("Pause", "Sorces");
                if (this.gameClearFrames > 0) {
                    --this.gameClearFrames;
                    break;
                }
                this.keyPressed(-7);
                this.gameClearFrames = 50;
                break;
            }
        }
    }

    /**
     * Game loop. The title screen (state 1) gets one repaint and a three-second wait. Every other
     * state repaints only when needsRepaint is set, then sleeps out the rest of a 70 ms frame: a
     * 20 ms frame sleeps 50 ms, and a slower one does not sleep.
     */
    public void run() {
        final Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == this.gameThread) {
                System.gc();
                if (this.state == 1) {
                    this.repaint();
                    Thread.sleep(3000L);
                    this.state = 2;
                    this.setMenuSize();
                } else {
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (this.needsRepaint) {
                        this.repaint();
                        // serviceRepaints waits for paint to finish, so the time measured below
                        // includes drawing.
                        this.serviceRepaints();
                    }
                    final long elapsed = System.currentTimeMillis() - currentTimeMillis;
                    if (elapsed < 70L) {
                        // The sleep holds the canvas lock, so the synchronized startGame cannot
                        // run during it.
                        synchronized (this) {
                            Thread.sleep(70L - elapsed);
                        }
                    }
                }
                // Music follows the state. Out of play, or with sound off, it is stopped. Back in
                // play, a player in the PREFETCHED state, where stop() leaves it, is started
                // again.
                if (this.state != 9 && this.state != 10 && this.state != 11 && this.state != 12 && this.state != 17 && this.state != 15) {
                    this.inGameState = false;
                } else {
                    this.inGameState = true;
                }
                if (this.music == null) {
                    continue;
                }
                if (this.soundOff || !this.inGameState) {
                    this.stopMusic();
                } else if (this.music.getState() == Player.PREFETCHED && this.inGameState) {
                    this.playMusic();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies a key to the current state. Direction keys are compared with 1, 2, 5 and 6, the
     * values of Canvas.UP, LEFT, RIGHT and DOWN, and the soft keys with −6 and −7. In play, key 1
     * starts the special and key 3 toggles autofire. Screen changes set the new state, call
     * setMenuSize to reset the cursor and item count, set needsRepaint and turn input off until
     * the frame animation ends.
     */
    public void keyPressed(final int keyCode) {
        if (!this.inputEnabled) {
            return;
        }
        this.lastKey = keyCode;
        // Any key sets keyHeld. keyReleased clears it in the play states, so a held direction keeps
        // the ship moving in updatePlayer.
        this.keyHeld = true;
        switch (this.state) {
            case 2: {
                switch (keyCode) {
                    // -6 is the left soft key and -7 the right one. commandAction maps the left
                    // and right commands to these codes.
                    case -7: {
                        this.gameThread = null;
                        MidletLauncher.exit();
                        break;
                    }
                    // Up from the first item wraps to the last, and down wraps with %= menuSize.
                    // The same pair appears in the other menus below.
                    case 1: {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.menuSize - 1;
                        }
                        this.repaint();
                        break;
                    }
                    case 6: {
                        ++this.cursor;
                        this.cursor %= this.menuSize;
                        this.repaint();
                        break;
                    }
                    // The left soft key opens the item under the pointer.
                    case -6: {
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        switch (this.cursor) {
                            case 0: {
                                this.state = 8;
                                // Ship select starts on ship 0, whose picture is images[15],
                                // matching the cursor reset by setMenuSize.
                                this.playerImages[2] = this.images[15];
                                this.setMenuSize();
                                break;
                            }
                            case 1: {
                                this.state = 6;
                                this.setMenuSize();
                                break;
                            }
                            case 2: {
                                this.state = 5;
                                this.setMenuSize();
                                break;
                            }
                            case 3: {
                                // The table is opened with rankIndex left at its last value. That
                                // value is 6 after any finished name entry, and at 6 the table is
                                // view-only.
                                this.state = 4;
                                this.loadScores();
                                this.repaint();
                                break;
                            }
                            case 4: {
                                this.state = 60;
                                this.setMenuSize();
                                break;
                            }
                            case 5: {
                                this.gameThread = null;
                                MidletLauncher.exit();
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Name entry. Left and right (2 and 5) move between the three letters. Up and down
            // step the letter from A (65) to Z (90) with wraparound, so stepping down from A gives
            // Z. The left soft key saves the table and ends editing.
            case 4: {
                if (this.rankIndex < 5) {
                    switch (keyCode) {
                        case 2: {
                            --this.cursor;
                            if (this.cursor < 0) {
                                this.cursor = this.menuSize - 1;
                            }
                            this.repaint();
                            break;
                        }
                        case 5: {
                            ++this.cursor;
                            this.cursor %= this.menuSize;
                            this.repaint();
                            break;
                        }
                        case 1: {
                            --this.records[this.rankIndex][this.cursor];
                            if (this.records[this.rankIndex][this.cursor] < 65) {
                                this.records[this.rankIndex][this.cursor] = 90;
                            }
                            this.repaint();
                            break;
                        }
                        case 6: {
                            ++this.records[this.rankIndex][this.cursor];
                            if (this.records[this.rankIndex][this.cursor] > 90) {
                                this.records[this.rankIndex][this.cursor] = 65;
                            }
                            this.repaint();
                            break;
                        }
                        case -6: {
                            this.saveScores();
                            this.rankIndex = 6;
                            this.repaint();
                            break;
                        }
                    }
                    break;
                }
                // With no row being named, only the right soft key acts, and it returns to the
                // main menu.
                if (keyCode == -7) {
                    this.state = 2;
                    this.setMenuSize();
                    this.needsRepaint = true;
                    this.inputEnabled = false;
                    break;
                }
                break;
            }
            case 60: {
                switch (keyCode) {
                    case 1: {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.menuSize - 1;
                        }
                        this.repaint();
                        break;
                    }
                    // In the credits, the left soft key scrolls down a line like the down key.
                    case -6:
                    case 6: {
                        ++this.cursor;
                        this.cursor %= this.menuSize;
                        this.repaint();
                        break;
                    }
                    case -7: {
                        this.state = 2;
                        this.setMenuSize();
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (keyCode) {
                    case 1: {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.menuSize - 1;
                        }
                        this.repaint();
                        break;
                    }
                    case 6: {
                        ++this.cursor;
                        this.cursor %= this.menuSize;
                        this.repaint();
                        break;
                    }
                    // Settings: item 0 opens the difficulty menu and item 1 the sound menu.
                    case -6: {
                        if (this.cursor == 0) {
                            this.state = 3;
                            this.setMenuSize();
                            this.repaint();
                            break;
                        }
                        this.state = 25;
                        this.setMenuSize();
                        this.repaint();
                        break;
                    }
                    case -7: {
                        this.state = 2;
                        this.setMenuSize();
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (keyCode) {
                    case 1: {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.menuSize - 1;
                        }
                        this.repaint();
                        break;
                    }
                    case -6:
                    case 6: {
                        ++this.cursor;
                        this.cursor %= this.menuSize;
                        this.repaint();
                        break;
                    }
                    case -7: {
                        this.state = 2;
                        this.setMenuSize();
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (keyCode) {
                    case 1: {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.menuSize - 1;
                        }
                        this.repaint();
                        break;
                    }
                    case 6: {
                        ++this.cursor;
                        this.cursor %= this.menuSize;
                        this.repaint();
                        break;
                    }
                    case -7: {
                        this.state = 6;
                        this.setMenuSize();
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        break;
                    }
                    // Item 0 is Normal (fireSpeedUp 6) and item 1 is Hard (25).
                    case -6: {
                        if (this.cursor == 0) {
                            this.fireSpeedUp = 6;
                        } else {
                            this.fireSpeedUp = 25;
                        }
                        this.state = 2;
                        this.setMenuSize();
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        break;
                    }
                }
                break;
            }
            case 25: {
                switch (keyCode) {
                    case 1: {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.menuSize - 1;
                        }
                        this.repaint();
                        break;
                    }
                    case 6: {
                        ++this.cursor;
                        this.cursor %= this.menuSize;
                        this.repaint();
                        break;
                    }
                    case -7: {
                        this.state = 6;
                        this.setMenuSize();
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        break;
                    }
                    // Item 0 turns sound on and item 1 turns it off. run applies the change on its
                    // next pass.
                    case -6: {
                        if (this.cursor == 0) {
                            this.soundOff = false;
                        } else {
                            this.soundOff = true;
                        }
                        this.state = 6;
                        this.setMenuSize();
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (keyCode) {
                    // Left and right step through the three ships and swap the preview picture:
                    // cursor 0 shows images[15], 1 shows images[14] and 2 shows images[0].
                    case 2: {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.menuSize - 1;
                        }
                        if (this.cursor == 0) {
                            this.playerImages[2] = this.images[15];
                        } else if (this.cursor == 1) {
                            this.playerImages[2] = this.images[14];
                        } else {
                            this.playerImages[2] = this.images[0];
                        }
                        this.repaint();
                        break;
                    }
                    case -6: {
                        // state is set to 24 before resetPlayer so that resetPlayer takes the full
                        // new-ship setup path. The ship then starts its launch at (88, 50), its
                        // frames are built, and the tune is rewound to play from the start.
                        this.state = 24;
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        this.ship = this.cursor;
                        this.resetPlayer();
                        this.player.x = 88;
                        this.player.y = 50;
                        this.loadPlayerShip(this.cursor);
                        this.startMusicPending = true;
                        try {
                            // music stays null where the device could not make the player.
                            if (this.music != null) {
                                this.music.setMediaTime(0L);
                            }
                        } catch (MediaException ex) {
                        }
                        break;
                    }
                    case 5: {
                        ++this.cursor;
                        this.cursor %= this.menuSize;
                        if (this.cursor == 0) {
                            this.playerImages[2] = this.images[15];
                        } else if (this.cursor == 1) {
                            this.playerImages[2] = this.images[14];
                        } else {
                            this.playerImages[2] = this.images[0];
                        }
                        this.repaint();
                        break;
                    }
                    case -7: {
                        this.state = 2;
                        this.setMenuSize();
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (keyCode) {
                    case 6: {
                        ++this.cursor;
                        // The pause menu has menuSize + 2 = 5 entries: resume, sound, help, quit
                        // to the main menu, and exit.
                        this.cursor %= this.menuSize + 2;
                        this.repaint();
                        break;
                    }
                    case 1: {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.menuSize + 2 - 1;
                        }
                        this.repaint();
                        break;
                    }
                    case -6: {
                        if (this.cursor == 0) {
                            this.state = this.previousState;
                            if (this.state == 10) {
                                // Resuming a stage clear drops any held key, because
                                // drawStageClear still runs updatePlayer, which would keep moving
                                // the ship.
                                this.keyHeld = false;
                            }
                            this.needsRepaint = true;
                            break;
                        }
                        if (this.cursor == 1) {
                            this.state = 55;
                            this.cursor = 0;
                            this.needsRepaint = true;
                            break;
                        }
                        if (this.cursor == 2) {
                            this.state = 56;
                            this.setMenuSize();
                            this.needsRepaint = true;
                            break;
                        }
                        if (this.cursor == 3) {
                            // Quit to the main menu: the score values reset, the tiles (70–88) and
                            // banner pieces (100–110) are freed, and loadGameImages, called after
                            // state becomes 2, reloads any missing menu art.
                            this.score = 0;
                            this.savedScore = 0;
                            this.nextLifeScore = 20000;
                            for (int j = 70; j < 89; ++j) {
                                this.images[j] = null;
                            }
                            for (int k = 100; k < 111; ++k) {
                                this.images[k] = null;
                            }
                            System.gc();
                            this.state = 2;
                            this.loadGameImages();
                            this.transitionOffset = 0;
                            this.playerImages[2] = this.images[15];
                            this.setMenuSize();
                            this.needsRepaint = true;
                            this.startMusicPending = true;
                            break;
                        }
                        // Any other entry, which is item 4, stops the loop and calls
                        // MidletLauncher.exit.
                        this.gameThread = null;
                        MidletLauncher.exit();
                        break;
                    }
                    // The right soft key resumes, like item 0.
                    case -7: {
                        this.state = this.previousState;
                        this.needsRepaint = true;
                        if (this.state == 10) {
                            this.keyHeld = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // The retry menu's choices mirror the pause menu's, and item 0 returns to
            // previousState.
            case 17: {
                switch (keyCode) {
                    case -6: {
                        if (this.cursor == 0) {
                            this.state = this.previousState;
                            this.needsRepaint = true;
                            break;
                        }
                        if (this.cursor == 1) {
                            this.state = 55;
                            this.cursor = 0;
                            this.needsRepaint = true;
                            break;
                        }
                        if (this.cursor == 2) {
                            this.state = 56;
                            this.cursor = 0;
                            this.needsRepaint = true;
                            break;
                        }
                        if (this.cursor == 3) {
                            this.score = 0;
                            this.savedScore = 0;
                            this.nextLifeScore = 20000;
                            for (int l = 70; l < 89; ++l) {
                                this.images[l] = null;
                            }
                            for (int n3 = 100; n3 < 111; ++n3) {
                                this.images[n3] = null;
                            }
                            System.gc();
                            this.state = 2;
                            this.loadGameImages();
                            this.transitionOffset = 0;
                            this.playerImages[2] = this.images[15];
                            this.setMenuSize();
                            this.needsRepaint = true;
                            break;
                        }
                        this.gameThread = null;
                        MidletLauncher.exit();
                        break;
                    }
                    case 6: {
                        ++this.cursor;
                        this.cursor %= this.menuSize + 2;
                        this.repaint();
                        break;
                    }
                    case 1: {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.menuSize + 2 - 1;
                        }
                        this.repaint();
                        break;
                    }
                }
                break;
            }
            case 55: {
                switch (keyCode) {
                    case -7: {
                        this.state = 7;
                        this.cursor = 0;
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        break;
                    }
                    case -6: {
                        // The left soft key flips sound, and the right soft key returns to the
                        // pause menu with item 0 selected.
                        this.soundOff = !this.soundOff;
                        this.needsRepaint = true;
                        break;
                    }
                }
                break;
            }
            case 56: {
                switch (keyCode) {
                    case 1: {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.menuSize - 1;
                        }
                        this.repaint();
                        break;
                    }
                    case -6:
                    case 6: {
                        ++this.cursor;
                        this.cursor %= this.menuSize;
                        this.repaint();
                        break;
                    }
                    case -7: {
                        this.state = 7;
                        this.setMenuSize();
                        this.needsRepaint = true;
                        this.inputEnabled = false;
                        break;
                    }
                }
                break;
            }
            case 11:
            case 12:
            case 9: {
                switch (keyCode) {
                    // In play, a press nudges the ship one pixel at once. Steady motion comes from
                    // updatePlayer while the key is held.
                    case 2: {
                        --this.player.x;
                        break;
                    }
                    case 5: {
                        ++this.player.x;
                        break;
                    }
                    case 1: {
                        --this.player.y;
                        break;
                    }
                    case 6: {
                        ++this.player.y;
                        break;
                    }
                    case -6: {
                        // Pause from play. Only one repaint is requested: paint in state 7 keeps
                        // needsRepaint set while drawFrameClose brings transitionOffset from 2
                        // down to 0, then shows the menu. Objects stop moving because only the
                        // play states move them.
                        this.previousState = this.state;
                        this.state = 7;
                        this.setMenuSize();
                        this.needsRepaint = false;
                        this.repaint();
                        break;
                    }
                    case Canvas.KEY_NUM1: {
                        // A special needs a bomb and no special already running. attackTimer 30 is
                        // the default length, which firePlayerSpecial replaces for ships 1 and 2.
                        if (this.specialRunning) {
                            return;
                        }
                        if (this.bombs == 0) {
                            return;
                        }
                        this.specialRunning = true;
                        --this.bombs;
                        this.attackTimer = 30;
                        this.firePlayerSpecial();
                        break;
                    }
                    case Canvas.KEY_NUM3: {
                        if (this.player.autofire == 0) {
                            // Autofire on: a shot every 5 frames on ship 0 or 2, and every 4
                            // frames on ship 1. Key 3 again turns it off.
                            this.player.autofire = 5 - this.ship % 2;
                            this.player.fireTimer = 0;
                            break;
                        }
                        this.player.autofire = 0;
                        break;
                    }
                }
                // Keeps the nudged ship inside the screen bounds.
                this.clampPlayer();
                break;
            }
            case 15: {
                // Right soft key after game clear. The state is set to 4 before loadGameImages, so
                // the menu-art branch is taken once the stage images have been released.
                if (keyCode == -7) {
                    // Only hard mode (fireSpeedUp 25 and up) places a score. Otherwise the table
                    // opens read-only.
                    if (this.fireSpeedUp >= 25) {
                        this.rankIndex = this.insertScore();
                    } else {
                        this.rankIndex = 6;
                    }
                    this.state = 4;
                    for (int n4 = 70; n4 < 89; ++n4) {
                        this.images[n4] = null;
                    }
                    for (int n5 = 100; n5 < 111; ++n5) {
                        this.images[n5] = null;
                    }
                    System.gc();
                    this.loadGameImages();
                    this.transitionOffset = 0;
                    this.setMenuSize();
                }
                // The left soft key pauses, keeping state 15 to return to.
                if (keyCode == -6) {
                    this.previousState = this.state;
                    this.state = 7;
                    this.setMenuSize();
                    this.needsRepaint = false;
                    this.repaint();
                    break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only the play states react. Movement stops, speed falls back to 1 so the next hold
     * accelerates from the start, and lastKey is cleared so new shots get no up or down
     * adjustment.
     */
    public void keyReleased(final int keyCode) {
        if (!this.inputEnabled) {
            return;
        }
        if (this.state == 9 || this.state == 11 || this.state == 12) {
            this.keyHeld = false;
            this.player.speed = 1;
            this.lastKey = 0;
        }
    }

    /**
     * Draws image 100 with the stage number. Stages 1 to 4 use image 102 and digit image 104 +
     * stage, which is 105 to 108. Stages 5 to 8 use image 103 and 104 + (stage − 4), so stage 6
     * picks 106. Image 104 is also drawn between them.
     */
    public void drawStageBanner() {
        this.graphics.drawImage(this.images[100], 89, 55, Graphics.HCENTER | Graphics.VCENTER);
        if (this.stage < 5) {
            this.graphics.drawImage(this.images[102], 76, 65, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.images[104], 88, 69, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.images[104 + this.stage % 5], 95, 65, Graphics.TOP | Graphics.LEFT);
        } else {
            this.graphics.drawImage(this.images[103], 76, 65, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.images[104], 88, 69, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.images[104 + (this.stage - 4) % 5], 95, 65, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Slides the two halves of image 93 apart, the left one mirrored, with image 94 at both edges.
     * Each call adds 3 to transitionOffset, which reaches 51 after 17 frames. The next call turns
     * input on and stops repainting, except in launch state 24, whose animation must keep running.
     */
    public void drawFrameOpen() {
        try {
            if (this.images[93] == null) {
                this.images[93] = Image.createImage("/9.png");
            }
            if (this.images[94] == null) {
                this.images[94] = Image.createImage("/10.png");
            }
        } catch (Exception e) {
            System.err.println("can't get pic 9,10");
        }
        this.graphics.drawImage(this.images[93], 88 + this.transitionOffset, 0, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawRegion(this.images[93], 0, 0, this.images[93].getWidth(), this.images[93].getHeight(), Sprite.TRANS_MIRROR, -this.transitionOffset, 0, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawImage(this.images[94], 10, 0, Graphics.TOP | Graphics.HCENTER);
        this.graphics.drawImage(this.images[94], 166, 0, Graphics.TOP | Graphics.HCENTER);
        if (this.transitionOffset < 50) {
            this.transitionOffset += 3;
        } else if (this.state != 24) {
            this.needsRepaint = false;
            this.inputEnabled = true;
        }
    }

    /**
     * The closing counterpart. transitionOffset drops by 4 per call, and once it is at or below 0
     * it is set to exactly 0 and input comes back. From 51 it runs 47, 43 … 3, −1 and then 0, and
     * callers test for 0 to know the menu can be drawn.
     */
    public void drawFrameClose() {
        try {
            if (this.images[93] == null) {
                this.images[93] = Image.createImage("/9.png");
            }
            if (this.images[94] == null) {
                this.images[94] = Image.createImage("/10.png");
            }
        } catch (Exception e) {
            System.err.println("can't get pic 9,10");
        }
        if (this.transitionOffset > 0) {
            this.transitionOffset -= 4;
        } else {
            this.transitionOffset = 0;
            this.needsRepaint = false;
            this.inputEnabled = true;
        }
        this.graphics.drawImage(this.images[93], 88 + this.transitionOffset, 0, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawRegion(this.images[93], 0, 0, this.images[93].getWidth(), this.images[93].getHeight(), Sprite.TRANS_MIRROR, -this.transitionOffset, 0, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawImage(this.images[94], 10, 0, Graphics.TOP | Graphics.HCENTER);
        this.graphics.drawImage(this.images[94], 166, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws 7 rows of 6 tiles and advances the scroll and the stage clock. It also triggers
     * spawning, so every state that calls it keeps the stage running, including the boss fights
     * and the stage clear.
     */
    public void drawBackground() {
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 6; ++j) {
                try {
                    // Row scrollRow − i is drawn at scrollY + i × 32, so the newest row is at the
                    // top and the picture moves down as scrollY rises.
                    this.graphics.drawImage(this.images[this.tileMap[this.scrollRow - i][j]], j * 32, this.scrollY + i * 32, Graphics.TOP | Graphics.LEFT);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    System.err.println(this.scrollRow);
                    System.err.println(i);
                    System.err.println(j);
                }
            }
        }
        // During ship 2's special attack the screen, counters and sprites freeze.
        if (!this.specialRunning || this.ship != 2) {
            this.scrollY += this.scrollSpeed;
            ++this.frameCount;
        }
        // When the top row has fully scrolled in, the offset jumps back 32 pixels and the next row
        // becomes the top, which keeps the picture continuous. Rows loop from 6 to 18. In state 11
        // scrolling runs past 18 up to row 37 and then loops back to 25.
        if (this.scrollY >= 0) {
            this.scrollY = -32;
            ++this.scrollRow;
            if (this.state == 11 && this.scrollRow == 38) {
                this.scrollRow = 25;
            } else if (this.state != 11 && this.scrollRow == 19) {
                this.scrollRow = 6;
            }
        }
        // Scenery from spawnTimes appears only from stage 5 on.
        if (this.frameCount == this.nextSpawnTime && this.stage > 4) {
            this.spawnScrollSprite();
        }
        if (this.spawnIndex == -1) {
            return;
        }
        // Spawn rows are matched by exact frame, at most one per frame. After the last row,
        // spawnIndex becomes −1.
        if (this.frameCount == this.spawnTable[this.spawnIndex][0]) {
            this.spawnEntry(this.spawnIndex);
            if (this.spawnIndex < this.spawnTable.length - 1) {
                ++this.spawnIndex;
            } else {
                this.spawnIndex = -1;
            }
        }
    }

    /**
     * Draws and moves all live sprites in three layers: scenery (kind 24, stage 5 on) at the back,
     * then kinds above 4, then kinds 2 to 4 on top. Each pass stops at the first row marked 2, the
     * end marker that clearSpriteArray writes every ten rows. Position changes by (dx, dy) and the
     * fire countdown drops by one per frame, except during ship 2's special.
     */
    public void drawSprites() {
        if (this.stage > 4) {
            for (int i = 0; i < this.sprites.length && this.sprites[i][0] != 2; ++i) {
                if (this.sprites[i][0] == 1 && this.sprites[i][1] == 24) {
                    this.graphics.drawImage(this.getImage(this.sprites[i][2]), this.sprites[i][3], this.sprites[i][4], Graphics.HCENTER | Graphics.VCENTER);
                    if (!this.specialRunning || this.ship != 2) {
                        this.sprites[i][3] += this.sprites[i][5];
                        this.sprites[i][4] += this.sprites[i][6];
                        --this.sprites[i][9];
                    }
                    // Scenery and larger kinds are freed only after passing groundY. Kinds up to 4
                    // are also freed once they are more than 35 pixels beyond the top or left
                    // edge, or past the right edge.
                    if (this.sprites[i][4] > this.groundY) {
                        this.sprites[i][0] = 0;
                    }
                }
            }
        }
        for (int j = 0; j < this.sprites.length && this.sprites[j][0] != 2; ++j) {
            if (this.sprites[j][1] != 24) {
                if (this.sprites[j][0] == 1) {
                    if (this.sprites[j][1] > 4) {
                        this.graphics.drawImage(this.getImage(this.sprites[j][2]), this.sprites[j][3], this.sprites[j][4], Graphics.HCENTER | Graphics.VCENTER);
                        if (!this.specialRunning || this.ship != 2) {
                            this.sprites[j][3] += this.sprites[j][5];
                            this.sprites[j][4] += this.sprites[j][6];
                            --this.sprites[j][9];
                        }
                        if (this.sprites[j][4] > this.groundY) {
                            this.sprites[j][0] = 0;
                        }
                    }
                }
            }
        }
        for (int k = 0; k < this.sprites.length && this.sprites[k][0] != 2; ++k) {
            if (this.sprites[k][0] == 1 && this.sprites[k][1] <= 4) {
                this.graphics.drawImage(this.getImage(this.sprites[k][2]), this.sprites[k][3], this.sprites[k][4], Graphics.HCENTER | Graphics.VCENTER);
                if (!this.specialRunning || this.ship != 2) {
                    this.sprites[k][3] += this.sprites[k][5];
                    this.sprites[k][4] += this.sprites[k][6];
                    --this.sprites[k][9];
                }
                if (this.sprites[k][4] > this.groundY || this.sprites[k][4] < -35 || this.sprites[k][3] > this.screenWidth || this.sprites[k][3] < -35) {
                    this.sprites[k][0] = 0;
                }
            }
        }
    }

    /**
     * During the stage 4 clear, two falling kind-24 sprites with image 17 appear every 15 frames
     * counted from waveFrame, at x 49 and 84, moving down one pixel a frame.
     */
    public void spawnDebris() {
        if ((this.frameCount - this.waveFrame) % 15 == 0) {
            for (int i = 0; i < 2; ++i) {
                final int freeSlot = this.findFreeSlot(this.sprites);
                this.sprites[freeSlot][0] = 1;
                this.sprites[freeSlot][1] = 24;
                this.sprites[freeSlot][2] = 17;
                this.sprites[freeSlot][3] = 49 + i * 35;
                this.sprites[freeSlot][4] = -8;
                this.sprites[freeSlot][5] = 0;
                this.sprites[freeSlot][6] = 1;
            }
        }
    }

    /**
     * Draws the boss and the sprites around it. Parts 0 to n − 1 are drawn under a translation by
     * (bossX, bossY) whatever their status, which is why destroyed parts are kept in place with
     * image 99 instead of being freed. The rest of the table is drawn afterwards in screen
     * coordinates.
     */
    public void drawBossSprites() {
        int n = 7;
        // On stage 4 there are six boss rows and the falling debris comes after them. On stage 8
        // there are seven boss rows.
        if (this.stage < 8) {
            for (int i = 6; i < this.sprites.length && this.sprites[i][0] != 2; ++i) {
                if (this.sprites[i][0] == 1 && this.sprites[i][1] == 24) {
                    this.graphics.drawImage(this.getImage(this.sprites[i][2]), this.sprites[i][3], this.sprites[i][4], Graphics.HCENTER | Graphics.VCENTER);
                    if (!this.specialRunning || this.ship != 2) {
                        this.sprites[i][3] += this.sprites[i][5];
                        this.sprites[i][4] += this.sprites[i][6];
                        --this.sprites[i][9];
                    }
                    // On stage 4, debris from row 6 on is drawn first and freed below y 140.
                    if (this.sprites[i][4] > 140) {
                        this.sprites[i][0] = 0;
                    }
                }
            }
            n = 6;
        }
        // the boss parts are drawn relative to the boss offset
        this.graphics.translate(this.bossX, this.bossY);
        for (int j = 0; j < n; ++j) {
            this.graphics.drawImage(this.getImage(this.sprites[j][2]), this.sprites[j][3], this.sprites[j][4], Graphics.HCENTER | Graphics.VCENTER);
            // Parts with a fire interval above 25 fire faster after a part is destroyed, by the
            // amount set in bossFireSpeedUp.
            if (this.sprites[j][8] > 25) {
                // Example: when a kind 7 part dies, bossFireSpeedUp is 10, so a surviving part
                // with interval 50 drops to 40 on the next frame. Intervals of 25 or less are left
                // alone.
                this.sprites[j][8] -= this.bossFireSpeedUp;
            }
            if (!this.specialRunning || this.ship != 2) {
                --this.sprites[j][9];
            }
        }
        // Cleared here so that each part destruction shortens the intervals only once.
        this.bossFireSpeedUp = 0;
        this.graphics.translate(-this.bossX, -this.bossY);
        // The boss offset moves by part 0's dx and dy, which updateSprites steers for kind 10.
        if (!this.specialRunning || this.ship != 2) {
            this.bossX += this.sprites[0][5];
            this.bossY += this.sprites[0][6];
        }
        // Other rows, such as escorts spawned during the fight and pickups, are drawn in screen
        // coordinates. Kind 24 rows are left to the debris pass above.
        for (int k = n; k < this.sprites.length && this.sprites[k][0] != 2; ++k) {
            if (this.sprites[k][0] == 1 && this.sprites[k][1] != 24) {
                this.graphics.drawImage(this.getImage(this.sprites[k][2]), this.sprites[k][3], this.sprites[k][4], Graphics.HCENTER | Graphics.VCENTER);
                if (!this.specialRunning || this.ship != 2) {
                    this.sprites[k][3] += this.sprites[k][5];
                    this.sprites[k][4] += this.sprites[k][6];
                    --this.sprites[k][9];
                }
                if (this.sprites[k][4] > this.groundY || this.sprites[k][4] < -35 || this.sprites[k][3] > this.screenWidth || this.sprites[k][3] < -35) {
                    this.sprites[k][0] = 0;
                }
            }
        }
    }

    /**
     * Moves and draws enemy shots by their full (dx, dy), and player shots straight up by [6],
     * then frees shots that leave the area. Player shots use their image index as a small
     * animation: image 23 is a one-frame hit spark, 24 then 25 a two-frame burst, and 26, 27, 28 a
     * three-frame explosion. Normal shot images pass through unchanged.
     */
    public void drawBullets() {
        // Stops at this table's own end marker, which findFreeSlot passes apart from the other's.
        for (int i = 0; i < this.enemyShots.length && this.enemyShots[i][0] != 2; ++i) {
            if (this.enemyShots[i][0] == 1) {
                this.enemyShots[i][3] += this.enemyShots[i][5];
                this.enemyShots[i][4] += this.enemyShots[i][6];
                this.graphics.drawImage(this.getImage(this.enemyShots[i][2]), this.enemyShots[i][3], this.enemyShots[i][4], Graphics.HCENTER | Graphics.VCENTER);
                // An enemy shot is freed once it is more than 5 pixels past the top or left edge,
                // past the right edge, or below groundY.
                if (this.enemyShots[i][3] < -5 || this.enemyShots[i][3] > this.screenWidth || this.enemyShots[i][4] < -5 || this.enemyShots[i][4] > this.groundY) {
                    this.enemyShots[i][0] = 0;
                }
            }
        }
        for (int j = 0; j < this.playerShots.length && this.playerShots[j][0] != 2; ++j) {
            if (this.playerShots[j][0] == 1) {
                this.playerShots[j][4] -= this.playerShots[j][6];
                this.graphics.drawImage(this.getImage(this.playerShots[j][2]), this.playerShots[j][3], this.playerShots[j][4], Graphics.HCENTER | Graphics.VCENTER);
                // explosion frames advance once per draw and vanish after the last one
                switch (this.playerShots[j][2]) {
                    case 23:
                    case 25:
                    case 28: {
                        this.playerShots[j][0] = 0;
                        break;
                    }
                    case 24: {
                        this.playerShots[j][2] = 25;
                        break;
                    }
                    case 26: {
                        this.playerShots[j][2] = 27;
                        break;
                    }
                    case 27: {
                        this.playerShots[j][2] = 28;
                        break;
                    }
                }
                if (this.playerShots[j][4] < -5) {
                    this.playerShots[j][0] = 0;
                }
            }
        }
    }

    /**
     * Draws the ship 9 pixels left of player.x, using the form last set by loadPlayerShip.
     */
    public void drawPlayer() {
        this.drawShip(this.lastDrawMode, this.graphics, this.player.x - 9, this.player.y);
    }

    /**
     * Forms 0 and 1 draw the ship picture with two flame images 19 pixels down, at x + 7 and x +
     * 12. Form 2 first draws image 1, 4 pixels left and 5 up, then draws the ship centred on it
     * with the flames lower down.
     */
    private void drawShip(int form, final Graphics graphics, final int x, final int y) {
        // On ship 2 the large ship form is dropped after the last extra hit point is used
        // up.
        if (this.ship == 2 && this.player.hitPoints == 1) {
            form = 0;
        }
        switch (form) {
            case 1:
            case 0: {
                graphics.drawImage(this.playerImages[2], x, y, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.playerImages[2], x, y, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.images[2], 7 + x, 19 + y, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(this.images[2], 12 + x, 19 + y, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 2: {
                graphics.drawImage(this.images[1], x - 4, y - 5, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.playerImages[2], 14 + (x - 4), 14 + (y - 5), Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(this.playerImages[2], 14 + (x - 4), 14 + (y - 5), Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(this.images[2], 11 + (x - 4), 23 + (y - 5), Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(this.images[2], 16 + (x - 4), 23 + (y - 5), Graphics.TOP | Graphics.HCENTER);
                break;
            }
        }
    }

    /**
     * The top left shows one icon per life beyond the current one, 9 pixels apart. The bottom left
     * shows one icon per bomb, 6 pixels apart.
     */
    public void drawHud() {
        for (int i = 1; i < this.lives; ++i) {
            this.graphics.drawImage(this.images[6], 1 + (i - 1) * 9, 1, Graphics.TOP | Graphics.LEFT);
        }
        for (int j = 0; j < this.bombs; ++j) {
            this.graphics.drawImage(this.images[5], 1 + j * 6, 173, Graphics.TOP | Graphics.LEFT);
        }
        int digit = 0;
        int score = this.score;
        int place = 0;
        // score digits from right to left; digit 0 uses image 60
        while (true) {
            digit = score % 10;
            if (digit == 0) {
                digit = 10;
            }
            // Digits are drawn right-aligned from x 173 leftwards, 4 pixels apart. Example 1250: 0
            // as image 60 at 173, then images 55, 52 and 51 at 169, 165 and 161. A score of 0
            // still draws one digit.
            this.graphics.drawImage(this.images[50 + digit], 173 - place * 4, 1, Graphics.TOP | Graphics.RIGHT);
            if (score < 10) {
                break;
            }
            score /= 10;
            ++place;
        }
    }

    public void drawStageClear() {
        // The ship first centres on x 88 at 1 px a frame, then flies up at maxSpeed. Leaving the
        // top (y < -100) ends the stage.
        if (this.absValue(this.player.x - 88) > 4) {
            if (this.player.x - 88 > 0) {
                --this.player.x;
            } else {
                ++this.player.x;
            }
        } else {
            this.player.y -= this.player.maxSpeed;
        }
        // Boss stages keep the wreck moving and add explosions, and stage 4 also keeps dropping
        // debris.
        if (this.stage == 4) {
            this.spawnDebris();
            this.drawBossSprites();
            this.spawnBossExplosion();
        } else if (this.stage == 8) {
            this.drawBossSprites();
            this.spawnBossExplosion();
        }
        this.drawBullets();
        this.updatePlayer();
        this.drawPlayer();
        this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.graphics.setColor(0, 0, 0);
        // Three fixed text labels are drawn in black at x 20 and y 20, 50 and 80, with the stage
        // score at y 35 and the running total at y 65.
        this.graphics.drawString("\u672c\u5173\u5f97\u5206", 20, 20, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString(String.valueOf(this.score - this.savedScore), 20, 35, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("\u603b\u5206", 20, 50, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString(String.valueOf(this.score), 20, 65, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("\u661f\u7ea7\u8bc4\u5b9a", 20, 80, Graphics.TOP | Graphics.LEFT);
        // Stars: 2 + (stage score − 8000) / 5000, using integer division that truncates toward
        // zero. A stage score of 18000 gives 4, 10000 gives 2 and 3000 gives 1; when the count is
        // 0 or less no stars are drawn.
        for (int stars = 2 + (this.score - this.savedScore - 8000) / 5000, i = 0; i < stars; ++i) {
            this.graphics.drawImage(this.images[115], 20 + i * (this.images[115].getWidth() + 2), 100, Graphics.VCENTER | Graphics.LEFT);
        }
        if (this.player.y < -100) {
            // After stage 8 the game-clear screen takes over, with the score banked and keys
            // enabled.
            if (this.stage == 8) {
                this.images[91] = null;
                this.state = 15;
                this.savedScore = this.score;
                this.inputEnabled = true;
                return;
            }
            // Leaving stage 4 frees its boss picture and beam strip.
            if (this.stage == 4) {
                this.images[66] = null;
                this.images[91] = null;
            }
            // The stage number is raised first because nextStage and loadGameImages both read it.
            // The state is set to 20 before loadGameImages so that its stage branch is used.
            ++this.stage;
            this.nextStage();
            this.state = 20;
            this.loadGameImages();
        }
    }

    /**
     * Crops the game-clear caption from /6.png the first time only: 136110 unpacks to x 0, y 13,
     * width 61 and height 10. It is drawn below banner image 100.
     */
    public void drawGameClear() {
        if (this.images[111] == null) {
            Image image = null;
            try {
                image = Image.createImage("/6.png");
                this.images[111] = this.cropImage(image, 136110);
            } catch (Exception e) {
                e.printStackTrace();
            }
            image = null;
        }
        this.graphics.drawImage(this.images[100], 88, 85, Graphics.HCENTER | Graphics.VCENTER);
        this.graphics.drawImage(this.images[111], 92, 105, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Runs all the hit tests for one play frame, together with the stage timeline: extra lives,
     * player shots against sprites, the death countdown, the player against sprites and enemy
     * shots, the pre-wave warning, the wave end and boss defeat. Each hit test is a box overlap:
     * two centres that are closer than the sum of their half widths on x and of their half heights
     * on y.
     */
    public void checkCollisions() {
        // Example: at 20150 points with threshold 20000 a life is added (up to 12) and the
        // threshold becomes 40000. At most one life is added per frame.
        if (this.score > this.nextLifeScore) {
            if (this.lives < this.maxLives) {
                ++this.lives;
            }
            this.nextLifeScore += 20000;
        }
        for (int i = 0; i < this.playerShots.length && this.playerShots[i][0] != 2; ++i) {
            if (this.playerShots[i][0] == 1) {
                for (int j = 0; j < this.sprites.length && this.sprites[j][0] != 2; ++j) {
                    if (this.sprites[j][0] == 1) {
                        int x = this.sprites[j][3];
                        int y = this.sprites[j][4];
                        // Boss parts are stored relative to the boss offset, so the offset is
                        // added before comparing with screen positions.
                        if ((this.state == 11 && j < 6) || (this.state == 12 && j < 7)) {
                            x += this.bossX;
                            y += this.bossY;
                        }
                        // Player shots carry their half sizes in [7] and [8]: 1×3 for normal
                        // shots, 3×2 for ship 0's special shots, 10×15 for big explosions and 7×7
                        // for stream shots.
                        if (this.absValue(x - this.playerShots[i][3]) < this.sprites[j][10] + this.playerShots[i][7] && this.absValue(y - this.playerShots[i][4]) < this.sprites[j][11] + this.playerShots[i][8]) {
                            // Only kinds 2 to 9, 11 and 13 can be hurt. The boss body (10), kind
                            // 12 parts, pickups and scenery let shots pass.
                            switch (this.sprites[j][1]) {
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 11:
                                case 13: {
                                    // Normal shots take 1 hit point. During ship 2's special
                                    // they take 6, and kind 34 shots take 2.
                                    if (this.playerShots[i][1] == 30) {
                                        if (this.specialRunning && this.ship == 2) {
                                            this.sprites[j][7] -= 5;
                                        }
                                        // Explosion rows are kind 30 too, so an overlapping
                                        // explosion keeps dealing damage on every frame it lasts.
                                        --this.sprites[j][7];
                                    } else if (this.playerShots[i][1] == 34) {
                                        this.sprites[j][7] -= 2;
                                    }
                                    if (this.sprites[j][7] <= 0) {
                                        // A kill draws a burst at the target, turns the shot into
                                        // an explosion (the large one for kinds above 4), and
                                        // hands the sprite to onSpriteDestroyed for scoring and
                                        // drops.
                                        this.graphics.drawImage(this.images[24], x, y, Graphics.HCENTER | Graphics.VCENTER);
                                        if (this.sprites[j][1] > 4) {
                                            playerShots[i][2] = 26;
                                        } else {
                                            playerShots[i][2] = 24;
                                        }
                                        this.onSpriteDestroyed(this.sprites[j]);
                                        break;
                                    }
                                    // A hit that does not kill leaves a one-frame spark, moved 5
                                    // pixels down onto the target.
                                    this.playerShots[i][2] = 23;
                                    this.playerShots[i][4] += 5;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // While a death is pending, nothing else is tested. The death is settled when the
        // countdown reaches 1: a life is taken, then the player respawns, the retry menu opens, or
        // the game ends on the score table.
        if (this.deathTimer > 0) {
            --this.deathTimer;
            if (this.deathTimer == 1) {
                if (!this.lifeSaved) {
                    --this.lives;
                }
                if (this.lives > 0) {
                    this.resetPlayer();
                } else if (this.retries < 0) {
                    ++this.retries;
                    this.state = 17;
                    this.setMenuSize();
                    this.repaint();
                } else {
                    // Game over. A hard game may enter the table through insertScore. Then the
                    // stage images and the in-game images 97, 116 and 117 are freed before the
                    // menu art reloads under state 4.
                    if (this.fireSpeedUp >= 25) {
                        this.rankIndex = this.insertScore();
                    } else {
                        this.rankIndex = 6;
                    }
                    this.state = 4;
                    for (int n5 = 70; n5 < 89; ++n5) {
                        this.images[n5] = null;
                    }
                    for (int n6 = 100; n6 < 111; ++n6) {
                        this.images[n6] = null;
                    }
                    this.images[97] = null;
                    this.images[116] = null;
                    this.images[117] = null;
                    System.gc();
                    this.loadGameImages();
                    this.transitionOffset = 0;
                    this.setMenuSize();
                }
                this.deathTimer = 0;
            } else if (this.lives == 1) {
                // On the last life, image 116 is shown during the countdown.
                this.graphics.drawImage(this.images[116], 84, 64, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }
        for (int k = 0; k < this.sprites.length && this.sprites[k][0] != 2; ++k) {
            if (this.sprites[k][0] == 1) {
                int x = this.sprites[k][3];
                int y = this.sprites[k][4];
                if ((this.state == 11 && k < 6) || (this.state == 12 && k < 7)) {
                    x += this.bossX;
                    y += this.bossY;
                }
                // Player hitbox centre is offset (+6, +5) from player.x and player.y.
                if (this.absValue(x - (this.player.x + 6)) < this.sprites[k][10] + this.player.halfWidth && this.absValue(y - (this.player.y + 5)) < this.sprites[k][11] + this.player.halfHeight) {
                    // Ramming costs the player a hit point, or the ship, unless shielded. It costs
                    // the enemy one hit point per frame of contact. A larger enemy killed this way
                    // also leaves an explosion row that can damage sprites near it.
                    switch (this.sprites[k][1]) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 11:
                        case 13: {
                            // While shielded (spawn shield or special) the player takes no
                            // damage, but enemies are still hurt by ramming.
                            if (!this.shielded) {
                                // hitPoints above 1 work as extra hit points. Losing the last one
                                // shrinks the ship back to form 0.
                                if (this.player.hitPoints >= 2) {
                                    --this.player.hitPoints;
                                    if (this.player.hitPoints == 1) {
                                        this.loadPlayerShip(0);
                                    }
                                } else {
                                    this.playerDied();
                                }
                            }
                            --this.sprites[k][7];
                            this.graphics.drawImage(this.images[24], x, y, Graphics.HCENTER | Graphics.VCENTER);
                            if (this.sprites[k][7] <= 0) {
                                this.onSpriteDestroyed(this.sprites[k]);
                                if (this.sprites[k][1] > 4) {
                                    final int freeSlot = this.findFreeSlot(this.playerShots);
                                    this.playerShots[freeSlot][0] = 1;
                                    this.playerShots[freeSlot][1] = 30;
                                    this.playerShots[freeSlot][2] = 26;
                                    this.playerShots[freeSlot][3] = x;
                                    this.playerShots[freeSlot][4] = y;
                                    this.playerShots[freeSlot][6] = 2;
                                    this.playerShots[freeSlot][7] = 10;
                                    this.playerShots[freeSlot][8] = 15;
                                    break;
                                }
                                break;
                            } else {
                                break;
                            }
                        }
                        // Pickups: 22 is worth 200 points, 23 adds a bomb and 21 a life, each also
                        // worth 200 points, and all of them are freed on touch.
                        case 22: {
                            this.score += 200;
                            this.sprites[k][0] = 0;
                            break;
                        }
                        case 23: {
                            if (this.bombs < this.maxBombs) {
                                ++this.bombs;
                            }
                            this.score += 200;
                            this.sprites[k][0] = 0;
                            break;
                        }
                        case 21: {
                            if (this.lives < this.maxLives) {
                                ++this.lives;
                            }
                            this.score += 200;
                            this.sprites[k][0] = 0;
                            break;
                        }
                        case 20: {
                            // Power items raise the shot count up to 4 on ship 0 and up to 3
                            // otherwise. Beyond that they give 200 points.
                            if ((this.ship == 0 && this.player.power < 4) || (this.ship > 0 && this.player.power < 3)) {
                                ++this.player.power;
                            } else {
                                this.score += 200;
                            }
                            this.sprites[k][0] = 0;
                            break;
                        }
                    }
                }
            }
        }
        // Enemy shots of kinds 31 and 32 cost a hit point, like ramming. Kind 33 destroys the ship
        // unless it is shielded, ignoring extra hit points.
        for (int n8 = 0; n8 < this.enemyShots.length && this.enemyShots[n8][0] != 2; ++n8) {
            if (this.enemyShots[n8][0] == 1) {
                if (this.absValue(this.enemyShots[n8][3] - (this.player.x + 6)) < this.enemyShots[n8][7] + this.player.halfWidth && this.absValue(this.enemyShots[n8][4] - (this.player.y + 5)) < this.enemyShots[n8][8] + this.player.halfHeight) {
                    switch (this.enemyShots[n8][1]) {
                        case 31:
                        case 32: {
                            this.graphics.drawImage(this.images[24], this.enemyShots[n8][3], this.enemyShots[n8][4], Graphics.HCENTER | Graphics.VCENTER);
                            if (!this.shielded) {
                                if (this.player.hitPoints >= 2) {
                                    --this.player.hitPoints;
                                    if (this.player.hitPoints == 1) {
                                        this.loadPlayerShip(0);
                                    }
                                } else {
                                    this.playerDied();
                                }
                            }
                            this.enemyShots[n8][0] = 0;
                            break;
                        }
                        case 33: {
                            if (!this.shielded) {
                                this.playerDied();
                            }
                            this.enemyShots[n8][0] = 0;
                            break;
                        }
                    }
                }
                // Kind 33 rows are freed after this single test, hit or not, so a beam shot exists
                // for one frame only. The part that fires it makes a new one on each frame it
                // fires.
                if (this.enemyShots[n8][1] == 33) {
                    this.enemyShots[n8][0] = 0;
                }
            }
        }
        // Warning: on normal stages during frames 1476 to 1524, and on boss stages during frames
        // 1771 to 1829, image 101 flashes every other frame. Stages 3 and 7 then set dropRate to
        // 150, so every kill that reaches the drop roll in onSpriteDestroyed drops a pickup.
        // Stages 2 and 6 double the scroll speed.
        if ((this.absValue(this.frameCount - this.waveFrame + 300) < 25 && this.stage % 4 != 0) || (this.stage % 4 == 0 && this.absValue(this.frameCount - this.waveFrame) < 30)) {
            if (this.frameCount % 2 == 0) {
                this.graphics.drawImage(this.images[101], 89, 64, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (this.stage % 4 == 3) {
                this.dropRate = 150;
            }
            if (this.stage % 4 == 2) {
                this.scrollSpeed = 2;
            }
        }
        // During frames waveFrame to waveFrame + 19, normal stages move to the stage clear, stage
        // 4 builds boss 1 and stage 8 builds boss 2.
        if (this.frameCount >= this.waveFrame && this.frameCount < this.waveFrame + 20) {
            if (this.stage % 4 != 0) {
                this.scrollSpeed = 1;
                this.clearSpriteArray(this.enemyShots);
                this.state = 10;
                this.inputEnabled = false;
                this.keyHeld = false;
            } else if (this.stage == 4) {
                this.state = 11;
                this.buildBoss1();
            } else {
                this.state = 12;
                this.buildBoss2();
            }
        }
        // A boss is beaten when every part has no hit points left. The body then becomes scenery
        // that sinks one pixel a frame, carrying the parts with it, and the stage clear begins.
        if ((this.state == 11 || this.state == 12) && this.bossDefeated()) {
            this.clearSpriteArray(this.enemyShots);
            this.spawnBossExplosion();
            this.sprites[0][1] = 24;
            this.sprites[0][6] = 1;
            this.state = 10;
            this.inputEnabled = false;
            this.keyHeld = false;
        }
    }

    /**
     * Leaves an explosion where the ship was, raises dropRate by 20, and scatters one possible
     * pickup per power level and bomb. Each one becomes a pickup with a dropRate percent chance,
     * and that chance falls by 10 after every drop while it is above 20.
     */
    public void playerDied() {
        this.graphics.drawImage(this.images[24], this.player.x, this.player.y, Graphics.HCENTER | Graphics.VCENTER);
        final int freeSlot = this.findFreeSlot(this.playerShots);
        this.playerShots[freeSlot][0] = 1;
        this.playerShots[freeSlot][1] = 30;
        this.playerShots[freeSlot][2] = 26;
        this.playerShots[freeSlot][3] = this.player.x;
        this.playerShots[freeSlot][4] = this.player.y;
        this.playerShots[freeSlot][6] = 2;
        this.playerShots[freeSlot][7] = 10;
        this.playerShots[freeSlot][8] = 15;
        this.dropRate += 20;
        // Each lost power level and bomb scatters a sprite within ±14 px. onSpriteDestroyed may turn
        // it into a pickup.
        for (int i = 0; i < this.player.power + this.bombs; ++i) {
            final int freeSlot2 = this.findFreeSlot(this.sprites);
            this.sprites[freeSlot2][0] = 1;
            this.sprites[freeSlot2][1] = 100;
            this.sprites[freeSlot2][3] = this.player.x + this.random.nextInt() % 15;
            this.sprites[freeSlot2][4] = this.player.y + this.random.nextInt() % 15;
            this.onSpriteDestroyed(this.sprites[freeSlot2]);
        }
        // hitPoints 0 marks the death for resetPlayer, which then restores the starting power,
        // bombs and hit points. The life itself is taken when deathTimer has counted down from 12
        // to 1.
        this.player.hitPoints = 0;
        this.deathTimer = 12;
        this.shielded = false;
        this.bombs = 0;
        this.player.autofire = 0;
    }

    /**
     * Prepares the ship for a launch, a respawn or a new stage. Every path ends with a 25-frame
     * shield, the ship at the bottom centre (88, 160) and the form 2 frames. updatePlayer swaps
     * those frames for the ship's own form when the shield ends.
     */
    public void resetPlayer() {
        // Full setup for a new ship (first use or launch). Otherwise the power is reset only after
        // a death (hitPoints 0). A plain respawn keeps it.
        if (this.player == null || this.state == 24) {
            if (this.player == null) {
                this.player = new SpriteInfo();
            }
            this.player.halfWidth = 8;
            this.player.halfHeight = 7;
            this.player.maxSpeed = 4;
            this.player.hitPoints = 1;
            this.player.power = 1;
            this.bombs = 1;
            // Per-ship starts: ship 0 has power 2, ship 1 can move up to 6 pixels a frame, and
            // ship 2 has six hit points, five of them extra.
            switch (this.ship) {
                case 0: {
                    this.player.power = 2;
                    break;
                }
                case 1: {
                    this.player.power = 1;
                    this.player.maxSpeed = 6;
                    break;
                }
                case 2: {
                    this.player.power = 1;
                    this.player.hitPoints = 6;
                    break;
                }
            }
        } else if (this.player.hitPoints == 0) {
            this.player.hitPoints = 1;
            this.bombs = 1;
            this.player.power = 1;
            switch (this.ship) {
                case 0: {
                    this.player.power = 2;
                    break;
                }
                case 2: {
                    this.player.hitPoints = 6;
                    break;
                }
            }
        }
        this.shielded = true;
        this.shieldTimer = 25;
        this.player.x = 88;
        this.player.y = 160;
        this.player.fireTimer = 0;
        this.loadPlayerShip(2);
        this.player.image = this.playerImages[0];
    }

    /**
     * Creates the members of one spawnTable row. Row layout: [0] frame, [1] kind, [2] count, [3]
     * and [4] x and y packed as two-digit groups, one per member counted from the right, [5] and
     * [6] velocity, [7] fire interval. Example {190, 5, 3, 40608, 0, 0, 1, 140}: x groups 08, 06,
     * 04 give 132, 88 and 44, y group 00 gives −16, and all three drift down one pixel a frame.
     */
    public void spawnEntry(final int row) {
        for (int i = 0; i < this.spawnTable[row][2]; ++i) {
            final int freeSlot = this.findFreeSlot(this.sprites);
            this.sprites[freeSlot][0] = 1;
            this.sprites[freeSlot][1] = this.spawnTable[row][1];
            this.sprites[freeSlot][3] = (this.getDigit(this.spawnTable[row][3], i) - 2) * 22;
            this.sprites[freeSlot][4] = (this.getDigit(this.spawnTable[row][4], i) - 1) * 16;
            this.sprites[freeSlot][5] = this.spawnTable[row][5];
            this.sprites[freeSlot][6] = this.spawnTable[row][6];
            // initSprite runs before [8] is written, so the table's fire interval is the one that
            // stays.
            this.initSprite(this.sprites[freeSlot]);
            this.sprites[freeSlot][8] = this.spawnTable[row][7];
            // Real fire intervals (31-999) are shortened by fireSpeedUp. Example: 140 on hard stage
            // 1 (fireSpeedUp 27) becomes 113.
            if (this.spawnTable[row][7] < 1000 && this.spawnTable[row][7] > 30) {
                this.sprites[freeSlot][8] -= this.fireSpeedUp;
            }
            // The first shot comes 20 frames after spawning.
            this.sprites[freeSlot][9] = 20;
        }
    }

    /**
     * Places the next scenery piece from spawnTimes just above the screen, moving with the
     * background, then reads the next entry's time. After the last entry, spawnCursor stays at the
     * table length and nextSpawnTime keeps the time already used.
     */
    public void spawnScrollSprite() {
        final int entry = this.spawnTimes[this.spawnCursor];
        final int freeSlot = this.findFreeSlot(this.sprites);
        this.sprites[freeSlot][0] = 1;
        this.sprites[freeSlot][1] = 24;
        // Example 7704820: image 20, x 48, due at frame 77.
        this.sprites[freeSlot][2] = entry % 100;
        this.sprites[freeSlot][3] = entry / 100 % 1000;
        this.sprites[freeSlot][4] = -21;
        this.sprites[freeSlot][5] = 0;
        this.sprites[freeSlot][6] = this.scrollSpeed;
        ++this.spawnCursor;
        if (this.spawnCursor >= this.spawnTimes.length) {
            return;
        }
        this.nextSpawnTime = this.spawnTimes[this.spawnCursor] / 100000;
    }

    /**
     * Builds stage 4's boss in rows 0 to 5 of a cleared table. Part 0 is the body: image 66, no
     * hit points, no firing, starting at offset (84, −60) and sinking 1 pixel a frame. Part 1 is
     * kind 9 at (−1, 20), firing first after 150 frames and then every 80. Parts 2 and 3 are kind
     * 12 and parts 4 and 5 kind 11. Two debris pieces follow.
     */
    public void buildBoss1() {
        this.clearSpriteArray(this.sprites);
        this.sprites[0][0] = 1;
        this.sprites[0][1] = 10;
        this.sprites[0][2] = 66;
        this.sprites[0][3] = 0;
        this.bossX = 84;
        this.sprites[0][4] = 0;
        this.bossY = -60;
        this.sprites[0][5] = 0;
        this.sprites[0][6] = 1;
        this.sprites[0][7] = 0;
        this.sprites[0][8] = -1;
        this.sprites[0][9] = -1;
        this.sprites[1][0] = 1;
        this.sprites[1][1] = 9;
        this.sprites[1][3] = -1;
        this.sprites[1][4] = 20;
        this.sprites[1][5] = 0;
        this.sprites[1][6] = 0;
        this.initSprite(this.sprites[1]);
        this.sprites[1][8] = 80;
        this.sprites[1][9] = 150;
        for (int i = 2; i < 4; ++i) {
            this.sprites[i][0] = 1;
            this.sprites[i][1] = 12;
            // (i − 2) × 43 − 23 gives x −23 and 20 for the kind 12 parts, and 32 × i − 81 gives x
            // −17 and 15 for the kind 11 parts.
            this.sprites[i][3] = (i - 2) * 43 - 23;
            this.sprites[i][4] = -14;
            this.sprites[i][5] = 0;
            this.sprites[i][6] = 0;
            // initSprite gives kind 12 parts 0 hit points and no hit box, so they fire but cannot
            // be hit, and they never hold up bossDefeated.
            this.initSprite(this.sprites[i]);
            this.sprites[i][8] = 60;
            this.sprites[i][9] = 30;
            this.sprites[i + 2][0] = 1;
            this.sprites[i + 2][1] = 11;
            this.sprites[i + 2][3] = 32 * i - 81;
            this.sprites[i + 2][4] = 4;
            this.sprites[i + 2][5] = 0;
            this.sprites[i + 2][6] = 0;
            this.initSprite(this.sprites[i + 2]);
            this.sprites[i + 2][8] = 40;
            this.sprites[i + 2][9] = 10;
        }
        for (int j = 0; j < 2; ++j) {
            final int freeSlot = this.findFreeSlot(this.sprites);
            this.sprites[freeSlot][0] = 1;
            this.sprites[freeSlot][1] = 24;
            this.sprites[freeSlot][2] = 16;
            this.sprites[freeSlot][3] = 49 + j * 35;
            this.sprites[freeSlot][4] = -8;
            this.sprites[freeSlot][5] = 0;
            this.sprites[freeSlot][6] = 1;
        }
    }

    /**
     * Builds stage 8's boss in rows 0 to 6. The body is image 67 at offset (64, −60). Kind 9 sits
     * at (0, −10) and fires first after 100 frames. Two kind 7 parts with images 43 and 44 sit at
     * x −50 and 48, two kind 11 parts at x −27 and 26 with y 27, and kind 8 at (0, 20) fires every
     * 70 frames.
     */
    public void buildBoss2() {
        this.clearSpriteArray(this.sprites);
        this.sprites[0][0] = 1;
        this.sprites[0][1] = 10;
        this.sprites[0][2] = 67;
        this.sprites[0][3] = 0;
        this.bossX = 64;
        this.sprites[0][4] = 0;
        this.bossY = -60;
        this.sprites[0][5] = 0;
        this.sprites[0][6] = 1;
        this.sprites[0][7] = 0;
        this.sprites[0][8] = -1;
        this.sprites[0][9] = -1;
        this.sprites[1][0] = 1;
        this.sprites[1][1] = 9;
        this.sprites[1][3] = 0;
        this.sprites[1][4] = -10;
        this.sprites[1][5] = 0;
        this.sprites[1][6] = 0;
        this.initSprite(this.sprites[1]);
        this.sprites[1][8] = 80;
        this.sprites[1][9] = 100;
        for (int i = 2; i < 4; ++i) {
            this.sprites[i][0] = 1;
            this.sprites[i][1] = 7;
            this.sprites[i][2] = 41 + i;
            this.sprites[i][3] = -50 + (i - 2) * 98;
            this.sprites[i][4] = 5;
            this.sprites[i][5] = 0;
            this.sprites[i][6] = 0;
            this.initSprite(this.sprites[i]);
            this.sprites[i][8] = 50;
            this.sprites[i][9] = 30;
            this.sprites[i + 2][0] = 1;
            this.sprites[i + 2][1] = 11;
            this.sprites[i + 2][3] = -27 + (i - 2) * 53;
            this.sprites[i + 2][4] = 27;
            this.sprites[i + 2][5] = 0;
            this.sprites[i + 2][6] = 2;
            this.initSprite(this.sprites[i + 2]);
            this.sprites[i + 2][8] = 40;
            this.sprites[i + 2][9] = 10;
        }
        this.sprites[6][0] = 1;
        this.sprites[6][1] = 8;
        this.sprites[6][3] = 0;
        this.sprites[6][4] = 20;
        this.sprites[6][5] = 0;
        this.sprites[6][6] = 0;
        this.initSprite(this.sprites[6]);
        this.sprites[6][8] = 70;
        this.sprites[6][9] = 70;
    }

    /**
     * Starts the key-1 special after clearing every enemy shot. Ship 0 gets a 30-frame shield
     * while updatePlayer fires a fast shot every frame. Ship 1 gets 12 frames of stream shots.
     * Ship 2 is restored to six hit points and the large form for 40 frames, during which the
     * world freezes and its shots deal 6 damage.
     */
    public void firePlayerSpecial() {
        this.clearSpriteArray(this.enemyShots);
        switch (this.ship) {
            case 0: {
                this.shielded = true;
                this.shieldTimer = 30;
                break;
            }
            case 1: {
                this.attackTimer = 12;
                this.spawnStreamShots();
                break;
            }
            case 2: {
                this.player.hitPoints = 6;
                this.attackTimer = 40;
                this.loadPlayerShip(2);
                break;
            }
        }
    }

    /**
     * Fires 2 + attackTimer / 2 bursts at random x up to 49 pixels either side of the ship. Their
     * y is attackTimer × 8 + 60 − (groundY − player.y), so the row climbs 8 pixels a frame as the
     * timer falls: with the ship at y 160 the row is at 132 at timer 12 and at 124 at timer 11.
     * Each burst lasts two frames.
     */
    public void spawnStreamShots() {
        for (int i = 0; i < 2 + this.attackTimer / 2; ++i) {
            final int freeSlot = this.findFreeSlot(this.playerShots);
            this.playerShots[freeSlot][0] = 1;
            this.playerShots[freeSlot][1] = 30;
            this.playerShots[freeSlot][2] = 24;
            this.playerShots[freeSlot][3] = this.random.nextInt() % 50 + this.player.x;
            this.playerShots[freeSlot][4] = this.attackTimer * 8 + 60 - (this.groundY - this.player.y);
            this.playerShots[freeSlot][5] = 0;
            this.playerShots[freeSlot][6] = 1;
            this.playerShots[freeSlot][7] = 7;
            this.playerShots[freeSlot][8] = 7;
        }
    }

    /**
     * Fires according to the shooter's kind. Plain enemies (2, 4, 5, 6) aim one shot at the
     * player, but only when isInLine allows, and kind 3 fires a spread. Boss parts fire from their
     * screen position, with the boss offset added: kind 7 fires one kind-32 shot, kind 11 one
     * aimed shot, kind 12 three and kind 8 seven in a fixed fan, and kind 9 a kind-33 beam row.
     */
    public void fireFromSprite(final int[] sprite) {
        switch (sprite[1]) {
            case 2:
            case 4:
            case 5:
            case 6: {
                if (!this.isInLine(sprite, this.player.x, this.player.y)) {
                    return;
                }
                final int freeSlot = this.findFreeSlot(this.enemyShots);
                this.enemyShots[freeSlot][0] = 1;
                this.enemyShots[freeSlot][1] = 31;
                this.enemyShots[freeSlot][3] = sprite[3];
                this.enemyShots[freeSlot][4] = sprite[4] + 7;
                this.enemyShots[freeSlot][5] = this.enemyShotSpeed;
                this.enemyShots[freeSlot][6] = this.enemyShotSpeed;
                this.initSprite(this.enemyShots[freeSlot]);
                this.aimAt(this.enemyShots[freeSlot], this.player.x, this.player.y);
                break;
            }
            case 3:
                this.fireSpread(sprite[3], sprite[4]);
                break;
            case 7: {
                final int freeSlot2 = this.findFreeSlot(this.enemyShots);
                this.enemyShots[freeSlot2][0] = 1;
                this.enemyShots[freeSlot2][1] = 32;
                this.enemyShots[freeSlot2][3] = this.bossX + sprite[3];
                this.enemyShots[freeSlot2][4] = this.bossY + sprite[4] + 19;
                this.enemyShots[freeSlot2][5] = this.enemyShotSpeed;
                this.enemyShots[freeSlot2][6] = this.enemyShotSpeed;
                this.initSprite(this.enemyShots[freeSlot2]);
                this.aimAt(this.enemyShots[freeSlot2], this.player.x, this.player.y);
                break;
            }
            case 11: {
                final int freeSlot3 = this.findFreeSlot(this.enemyShots);
                this.enemyShots[freeSlot3][0] = 1;
                this.enemyShots[freeSlot3][1] = 31;
                this.enemyShots[freeSlot3][3] = this.bossX + sprite[3];
                this.enemyShots[freeSlot3][4] = this.bossY + sprite[4] + 3;
                this.enemyShots[freeSlot3][5] = this.enemyShotSpeed;
                this.enemyShots[freeSlot3][6] = this.enemyShotSpeed;
                this.initSprite(this.enemyShots[freeSlot3]);
                this.aimAt(this.enemyShots[freeSlot3], this.player.x, this.player.y);
                break;
            }
            case 12:
                for (int i = 0; i < 3; ++i) {
                    final int freeSlot4 = this.findFreeSlot(this.enemyShots);
                    this.enemyShots[freeSlot4][0] = 1;
                    this.enemyShots[freeSlot4][1] = 31;
                    this.enemyShots[freeSlot4][3] = this.bossX + sprite[3] + (-1 + i) * 10;
                    this.enemyShots[freeSlot4][4] = this.bossY + sprite[4] + 5;
                    this.enemyShots[freeSlot4][5] = this.enemyShotSpeed;
                    this.enemyShots[freeSlot4][6] = this.enemyShotSpeed;
                    this.initSprite(this.enemyShots[freeSlot4]);
                    // Targets 10 pixels below and 10 to either side fan the three shots left, down
                    // and right.
                    this.aimAt(this.enemyShots[freeSlot4], this.enemyShots[freeSlot4][3] + (-1 + i) * 10, this.enemyShots[freeSlot4][4] + 10);
                }
                break;
            case 8: {
                for (int j = 0; j < 7; ++j) {
                    final int freeSlot5 = this.findFreeSlot(this.enemyShots);
                    this.enemyShots[freeSlot5][0] = 1;
                    this.enemyShots[freeSlot5][1] = 31;
                    this.enemyShots[freeSlot5][3] = this.bossX + sprite[3] + (-3 + j) * 5;
                    this.enemyShots[freeSlot5][4] = this.bossY + sprite[4] + 5;
                    this.enemyShots[freeSlot5][5] = this.enemyShotSpeed;
                    this.enemyShots[freeSlot5][6] = this.enemyShotSpeed;
                    this.initSprite(this.enemyShots[freeSlot5]);
                    // Example for j = 0 at speed 5: the target is 30 left and 10 down, so aimAt
                    // gives (−5, 1); j = 3 goes straight down.
                    this.aimAt(this.enemyShots[freeSlot5], this.enemyShots[freeSlot5][3] + (-3 + j) * 10, this.enemyShots[freeSlot5][4] + 10);
                }
                break;
            }
            case 9: {
                final int freeSlot6 = this.findFreeSlot(this.enemyShots);
                this.enemyShots[freeSlot6][0] = 1;
                this.enemyShots[freeSlot6][1] = 33;
                this.enemyShots[freeSlot6][3] = this.bossX + sprite[3];
                this.enemyShots[freeSlot6][4] = this.bossY + sprite[4];
                this.enemyShots[freeSlot6][5] = this.enemyShotSpeed - 1;
                this.enemyShots[freeSlot6][6] = this.enemyShotSpeed - 1;
                // The beam is not aimed and gets a 4×128 half size from initSprite.
                // checkCollisions tests it and frees it in the same frame it is made.
                this.initSprite(this.enemyShots[freeSlot6]);
                break;
            }
        }
    }

    /**
     * Three shots 10 pixels apart, fanned left, down and right like kind 12's. From frame
     * waveFrame − 299 on stage 2 they are 30 pixels apart and fall straight down instead.
     */
    public void fireSpread(final int x, final int y) {
        for (int i = 0; i < 3; ++i) {
            final int freeSlot = this.findFreeSlot(this.enemyShots);
            this.enemyShots[freeSlot][0] = 1;
            this.enemyShots[freeSlot][1] = 31;
            this.enemyShots[freeSlot][4] = y + 5;
            this.enemyShots[freeSlot][5] = 0;
            this.enemyShots[freeSlot][6] = this.enemyShotSpeed;
            this.initSprite(this.enemyShots[freeSlot]);
            if (this.stage == 2 && this.frameCount > this.waveFrame - 300) {
                this.enemyShots[freeSlot][3] = x + (-1 + i) * 30;
            } else {
                this.enemyShots[freeSlot][3] = x + (-1 + i) * 10;
                this.aimAt(this.enemyShots[freeSlot], this.enemyShots[freeSlot][3] + (-1 + i) * 10, this.enemyShots[freeSlot][4] + 10);
            }
        }
    }

    /**
     * Per-frame behaviour by kind, driven by the countdown in [9] that the draw methods lower each
     * frame. When it reaches exactly 0, a shooter reloads it from the fire interval in [8] and
     * fires.
     */
    public void updateSprites() {
        for (int i = 0; i < this.sprites.length && this.sprites[i][0] != 2; ++i) {
            if (this.sprites[i][0] == 1) {
                switch (this.sprites[i][1]) {
                    case 13:
                    case 4:
                    case 2: {
                        if (this.sprites[i][9] == 0) {
                            // Interval 1000 turns the sprite toward the player's current position
                            // once, and the interval then becomes −1 so this does not happen
                            // again. Intervals −1 and −2 do not fire.
                            if (this.sprites[i][8] == 1000) {
                                this.aimAt(this.sprites[i], this.player.x, this.player.y);
                                this.sprites[i][8] = -1;
                                break;
                            }
                            if (this.sprites[i][8] > -1) {
                                this.sprites[i][9] = this.sprites[i][8];
                                this.fireFromSprite(this.sprites[i]);
                                break;
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                    case 3: {
                        if (this.sprites[i][9] == 0) {
                            this.sprites[i][9] = this.sprites[i][8];
                            this.fireFromSprite(this.sprites[i]);
                        }
                        // Kind 3 patrols between y 6 and 40. Below 40 it heads for y 6 at the far
                        // side (x 20 or 100) at speed 1; above 6 it heads back down toward y 50 at
                        // speed 2. Integer division can zero one axis: at (60, 41), aiming at
                        // (100, 6) gives dx 40 and dy −35, so the velocity becomes (1, 0).
                        if (this.sprites[i][4] > 40) {
                            this.sprites[i][5] = 0;
                            this.sprites[i][6] = 1;
                            this.aimAt(this.sprites[i], (this.sprites[i][3] > 100) ? 20 : 100, 6);
                            break;
                        }
                        if (this.sprites[i][4] < 6) {
                            this.sprites[i][5] = 0;
                            this.sprites[i][6] = 2;
                            this.aimAt(this.sprites[i], (this.sprites[i][3] < 20) ? 100 : 20, 50);
                            break;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                    case 12: {
                        if (this.sprites[i][9] == 0) {
                            this.sprites[i][9] = this.sprites[i][8];
                            this.fireFromSprite(this.sprites[i]);
                            break;
                        }
                        break;
                    }
                    case 10: {
                        // Steers the boss body. On stage 4 it bounces vertically, rising 2 pixels
                        // a frame after passing bossY 80 and sinking 1 after passing 10. On stage
                        // 8 the turn points are 70 and 10, and each turn also sends it sideways
                        // toward x 64.
                        if (this.stage == 4) {
                            if (this.bossY > 80) {
                                this.sprites[i][6] = -2;
                            } else if (this.bossY < 10) {
                                this.sprites[i][6] = 1;
                            }
                        } else if (this.bossY > 70) {
                            this.sprites[i][6] = -2;
                            if (this.bossX > 64) {
                                this.sprites[i][5] = -1;
                            } else {
                                this.sprites[i][5] = 1;
                            }
                        } else if (this.bossY < 10) {
                            this.sprites[i][6] = 1;
                            if (this.bossX > 64) {
                                this.sprites[i][5] = -1;
                            } else {
                                this.sprites[i][5] = 1;
                            }
                        }
                        break;
                    }
                    case 23:
                    case 21:
                    case 20: {
                        int step;
                        // Pickups blink by switching their image between i and i + 40 each frame,
                        // for example 8 and 48.
                        if (this.sprites[i][2] < 20) {
                            step = 40;
                        } else {
                            step = -40;
                        }
                        this.sprites[i][2] += step;
                        break;
                    }
                    case 9: {
                        // Kind 9 beam part, drawn at the boss offset. Countdowns 19 to 11 show a
                        // charge flicker (image 30 on multiples of 3, otherwise image 29).
                        // Countdowns 10 to 1 fire a beam row every frame and draw the beam strip
                        // image 91 below the part on even counts. These drawings come after the
                        // other sprites, so they appear on top.
                        this.graphics.translate(this.bossX, this.bossY);
                        if (this.sprites[i][9] == 0) {
                            this.sprites[i][9] = this.sprites[i][8];
                        } else if (this.sprites[i][9] <= 10 && this.sprites[i][9] > 0) {
                            this.fireFromSprite(this.sprites[i]);
                            this.graphics.drawImage(this.images[30], this.sprites[i][3], this.sprites[i][4] + 8, Graphics.HCENTER | Graphics.VCENTER);
                            if (this.sprites[i][9] % 2 == 0) {
                                this.graphics.drawImage(this.images[91], this.sprites[i][3], this.sprites[i][4] + 16, Graphics.TOP | Graphics.HCENTER);
                            }
                        } else if (this.sprites[i][9] < 20 && this.sprites[i][9] > 10) {
                            if (this.sprites[i][9] % 3 == 0) {
                                this.graphics.drawImage(this.images[30], this.sprites[i][3], this.sprites[i][4] + 8, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                this.graphics.drawImage(this.images[29], this.sprites[i][3], this.sprites[i][4] + 16, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                        this.graphics.translate(-this.bossX, -this.bossY);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns a velocity toward a target while keeping its speed, taken as the larger of |dx| and
     * |dy|. The axis with the longer distance gets that full speed with the matching sign, and the
     * other axis gets a share by integer division; ties count as vertical. Example: speed 5 with
     * the target 30 right and 10 up gives (5, −10 / (30 / 5)) = (5, −1).
     */
    public void aimAt(final int[] sprite, final int targetX, final int targetY) {
        final int dx = targetX - sprite[3];
        final int dy = targetY - sprite[4];
        if (dx == 0) {
            sprite[6] = this.maxValue(this.absValue(sprite[5]), this.absValue(sprite[6]));
            sprite[5] = 0;
            return;
        }
        if (dy == 0) {
            sprite[5] = this.maxValue(this.absValue(sprite[5]), this.absValue(sprite[6]));
            sprite[6] = 0;
            return;
        }
        if (dx * dx - dy * dy > 0) {
            sprite[5] = this.maxValue(this.absValue(sprite[5]), this.absValue(sprite[6])) * (dx / this.absValue(dx));
            sprite[6] = dy / this.absValue(dx / sprite[5]);
        } else {
            sprite[6] = this.maxValue(this.absValue(sprite[5]), this.absValue(sprite[6])) * (dy / this.absValue(dy));
            sprite[5] = dx / this.absValue(dy / sprite[6]);
        }
    }

    /**
     * Holds a plain enemy's shot when the player lies more than ten times farther along one axis
     * than the other and is also more than 7 pixels off that axis. A held shot sets the countdown
     * to 5 for a retry, and since updateSprites reloads the countdown before calling
     * fireFromSprite, this 5 replaces the reload. Example: shooter at (50, 20), player at (60,
     * 160): 140 / 10 = 14 and 10 > 7, so no shot; with the player at (52, 160) it fires.
     */
    public boolean isInLine(final int[] sprite, final int targetX, final int targetY) {
        boolean inLine = true;
        final int dx = targetX - sprite[3];
        final int dy = targetY - sprite[4];
        if (dy * dx == 0) {
            return true;
        }
        if (this.absValue(dx / dy) > 10 && this.absValue(dy) > 7) {
            sprite[9] = 5;
            inLine = false;
        } else if (this.absValue(dy / dx) > 10 && this.absValue(dx) > 7) {
            sprite[9] = 5;
            inLine = false;
        }
        return inLine;
    }

    /**
     * One player tick: swap the animation frames, autofire, run the special and shield timers, and
     * move while a key is held. Autofire fires when fireTimer is 0, but not during ship 0's
     * special, which fires its own shots.
     */
    public void updatePlayer() {
        this.player.image = this.player.image.equals(this.playerImages[0]) ? this.playerImages[1] : this.playerImages[0];
        if (this.player.autofire > 0 && this.player.fireTimer == 0 && (!this.specialRunning || this.ship != 0)) {
            // Shot patterns by power: 1 gives a single shot, 2 a pair 2 pixels either side, 3 a
            // centre shot with a lower pair 4 pixels out, and 4 two pairs.
            switch (this.player.power) {
                case 1: {
                    this.firePlayerShot(this.player.x, this.player.y - 5);
                    break;
                }
                case 2: {
                    this.firePlayerShot(this.player.x - 2, this.player.y - 5);
                    this.firePlayerShot(this.player.x + 2, this.player.y - 5);
                    break;
                }
                case 3: {
                    this.firePlayerShot(this.player.x, this.player.y - 8);
                    this.firePlayerShot(this.player.x - 4, this.player.y - 3);
                    this.firePlayerShot(this.player.x + 4, this.player.y - 3);
                    break;
                }
                case 4: {
                    this.firePlayerShot(this.player.x - 2, this.player.y - 8);
                    this.firePlayerShot(this.player.x + 2, this.player.y - 8);
                    this.firePlayerShot(this.player.x - 4, this.player.y - 3);
                    this.firePlayerShot(this.player.x + 4, this.player.y - 3);
                    break;
                }
            }
        }
        ++this.player.fireTimer;
        // fireTimer counts frames between autofire shots. It is 5 on ship 0 or 2 and 4 on
        // ship 1.
        this.player.fireTimer %= 5 - this.ship % 2;
        if (this.specialRunning) {
            if (this.ship == 0) {
                this.firePlayerShot(this.player.x, this.player.y - 5);
            }
            --this.attackTimer;
            // Ship 1 keeps adding stream shots until the last two frames of its special.
            if (this.ship == 1 && this.attackTimer > 2) {
                this.spawnStreamShots();
            }
            if (this.attackTimer == 0) {
                this.specialRunning = false;
            }
        }
        if (this.shieldTimer > 0) {
            --this.shieldTimer;
            // When the shield ends, the ship frames are rebuilt with the form equal to the ship
            // number, so ship 2 returns to the large form and ships 0 and 1 to the plain one.
            if (this.shieldTimer == 0) {
                this.shielded = false;
                this.loadPlayerShip(this.ship);
            }
        }
        if (this.keyHeld) {
            // Holding a direction speeds the ship up by 1 px a frame, up to maxSpeed (4 or 6).
            if (this.player.speed < this.player.maxSpeed) {
                ++this.player.speed;
            }
            // Both the direction keys and number keys 2, 4, 6 and 8 steer.
            switch (this.lastKey) {
                case 2:
                case Canvas.KEY_NUM4: {
                    this.player.x -= this.player.speed;
                    break;
                }
                case 1:
                case Canvas.KEY_NUM2: {
                    this.player.y -= this.player.speed;
                    break;
                }
                case 6:
                case Canvas.KEY_NUM8: {
                    this.player.y += this.player.speed;
                    break;
                }
                case 5:
                case Canvas.KEY_NUM6: {
                    this.player.x += this.player.speed;
                    break;
                }
            }
            this.clampPlayer();
        }
    }

    /**
     * Normal shots are kind 30 with image 90 and a 1×3 half size, rising playerShotSpeed (7)
     * pixels a frame. While the ship moves up, a shot gains speed / 2 − 1, giving 8 at speed 4 and
     * 9 at speed 6. While it moves down, the shot starts that many pixels lower.
     */
    public void firePlayerShot(final int x, final int y) {
        final int freeSlot = this.findFreeSlot(this.playerShots);
        this.playerShots[freeSlot][0] = 1;
        this.playerShots[freeSlot][1] = 30;
        this.playerShots[freeSlot][3] = x;
        this.playerShots[freeSlot][4] = y;
        this.playerShots[freeSlot][5] = 0;
        if (!this.specialRunning || this.ship != 0) {
            this.playerShots[freeSlot][7] = 1;
            this.playerShots[freeSlot][8] = 3;
            this.playerShots[freeSlot][2] = 90;
            this.playerShots[freeSlot][6] = this.playerShotSpeed;
            if (this.lastKey == 1) {
                this.playerShots[freeSlot][6] += this.player.speed / 2 - 1;
            } else if (this.lastKey == 6) {
                this.playerShots[freeSlot][4] += this.player.speed;
            }
            return;
        }
        // Ship 0 special: fast (9 px) kind 34 shots that deal 2 damage.
        this.playerShots[freeSlot][2] = 4;
        this.playerShots[freeSlot][6] = 9;
        this.playerShots[freeSlot][1] = 34;
        this.playerShots[freeSlot][7] = 3;
        this.playerShots[freeSlot][8] = 2;
        if (this.lastKey == 1) {
            this.playerShots[freeSlot][6] += this.player.speed / 2 - 1;
        } else if (this.lastKey == 6) {
            this.playerShots[freeSlot][4] += this.player.speed;
        }
    }

    /**
     * True when every boss part, rows 0 to 5 or 0 to 6 on stage 8, has 0 or fewer hit points. The
     * body and kind 12 parts start at 0, so only the parts that can be shot decide the result.
     */
    public boolean bossDefeated() {
        boolean b = true;
        int i = 6;
        if (this.stage == 8) {
            ++i;
        }
        for (int j = 0; j < i; ++j) {
            if (this.sprites[j][7] > 0) {
                b = false;
            }
        }
        return b;
    }

    /**
     * Adds one explosion at a random point up to 49 pixels across and 29 pixels up or down from
     * the boss offset. It rises 2 pixels a frame through images 26 to 28. On boss stages
     * drawStageClear calls this every frame.
     */
    public void spawnBossExplosion() {
        final int freeSlot = this.findFreeSlot(this.playerShots);
        this.playerShots[freeSlot][0] = 1;
        this.playerShots[freeSlot][1] = 30;
        this.playerShots[freeSlot][2] = 26;
        this.playerShots[freeSlot][3] = this.bossX + this.random.nextInt() % 50;
        this.playerShots[freeSlot][4] = this.bossY + this.random.nextInt() % 30;
        this.playerShots[freeSlot][5] = 0;
        this.playerShots[freeSlot][6] = 2;
    }

    /**
     * Entry point. The thread object is assigned before it starts, so run's identity check passes
     * from the first pass. The first state is the first splash, the canvas is shown, and the high
     * scores are read before the loop begins.
     */
    public synchronized void startGame() {
        this.gameThread = new Thread(this);
        this.state = 140;
        MidletLauncher.show(this.display, this);
        this.loadScores();
        this.gameThread.start();
    }

    /**
     * Sets up stage 1 after the launch animation: fresh 40-row object tables, three lives and
     * score 0. State 20 is set before loadGameImages so the stage-1 art gets cut, and
     * transitionOffset 2 starts the intro almost closed. nextStage then clears the tables, writing
     * their end markers, and places the ship.
     */
    public void startNewGame() {
        this.images[98] = null;
        System.gc();
        // Autofire is off at the start of every game.
        this.player.autofire = 0;
        this.playerShots = new int[40][12];
        this.enemyShots = new int[40][12];
        this.sprites = new int[40][12];
        this.stage = 1;
        this.retries = 0;
        this.lives = 3;
        this.score = 0;
        this.savedScore = 0;
        this.nextLifeScore = 20000;
        // Back to the chosen difficulty's own value: one game's eight stages add at most 16, so
        // Normal stays below 25.
        this.fireSpeedUp = this.fireSpeedUp >= 25 ? 25 : 6;
        this.needsRepaint = true;
        this.state = 20;
        this.loadGameImages();
        this.transitionOffset = 2;
        this.setTileMap();
        this.nextStage();
    }

    /**
     * Sets menuSize and the starting cursor for the state just entered. The difficulty and sound
     * menus open on the current setting, and help and credits scroll so that the last eight lines
     * fit. Every other state gets 3: the number of ships, the length of a name and, with the + 2
     * in keyPressed, the five pause-menu items.
     */
    public void setMenuSize() {
        switch (this.state) {
            case 2: {
                this.menuSize = 6;
                this.cursor = 0;
                return;
            }
            case 3: {
                this.menuSize = 2;
                if (this.fireSpeedUp >= 25) {
                    this.cursor = 1;
                }
                else {
                    this.cursor = 0;
                }
                return;
            }
            case 5:
            case 56: {
                this.menuSize = this.helpLines.length - 8;
                this.cursor = 0;
                return;
            }
            case 25:
            case 6: {
                this.menuSize = 2;
                if (this.soundOff) {
                    this.cursor = 1;
                }
                else {
                    this.cursor = 0;
                }
                return;
            }
            case 60: {
                this.menuSize = this.creditLines.length - 8;
                this.cursor = 0;
                return;
            }
            default: {
                this.menuSize = 3;
                this.cursor = 0;
                return;
            }
        }
    }

    /**
     * Resets the per-stage state for the current stage number: scroll, timeline, spawn table,
     * enemy fire pace and the three object tables. It banks the score so the stage score starts at
     * 0, and places the ship with resetPlayer, which keeps power between stages unless the player
     * has died.
     */
    public void nextStage() {
        this.savedScore = this.score;
        this.scrollRow = 6;
        // Stage 5 switches to the second tile map and the scenery list, and changes the shot art:
        // kind 31 enemy shots draw image 89 and normal player shots draw image 90.
        if (this.stage == 5) {
            this.setTileMap();
            this.images[89] = this.images[32];
            this.images[90] = this.images[3];
            this.setSpawnTimes();
        }
        if (this.stage > 4) {
            this.spawnCursor = 0;
            this.nextSpawnTime = this.spawnTimes[this.spawnCursor] / 100000;
        }
        this.waveFrame = 1800;
        this.dropRate = 20;
        this.loadSpawnTable();
        this.inputEnabled = true;
        this.frameCount = 0;
        // Enemy fire speeds up every stage: normal play runs from 8 to 22 over stages 1 to 8, and
        // hard play from 27 to 41.
        this.fireSpeedUp += 2;
        this.spawnIndex = 0;
        // Builds a 13×6 image in slot 92 from image 109 or 110, image 65 and the stage digit,
        // split into the same two halves as the banner.
        this.images[92] = this.createBlankImage(13, 6);
        final Graphics graphics = this.images[92].getGraphics();
        if (this.stage < 5) {
            graphics.drawImage(this.images[109], 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.images[65], 6, 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.images[60 + this.stage % 5], 10, 1, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(this.images[110], 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.images[65], 6, 1, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.images[60 + (this.stage - 4) % 5], 10, 1, Graphics.TOP | Graphics.LEFT);
        }
        this.clearSpriteArray(this.playerShots);
        this.clearSpriteArray(this.enemyShots);
        this.clearSpriteArray(this.sprites);
        this.resetPlayer();
    }

    // returns the two-digit decimal group of packed at index group, counted from the right
    public int getDigit(final int packed, final int group) {
        int value = packed;
        for (int i = 0; i < group; ++i) {
            // Example getDigit(40608, 1): 40608 / 100 = 406, and 406 % 100 = 6.
            value /= 100;
        }
        return value % 100;
    }

    /**
     * Scores a destroyed sprite and decides what its row becomes. Plain enemies give 100 points
     * and raise dropRate by 1, and kind 3 gives 500 points and raises it by 3. Boss parts score
     * 1000 or 2000 and become kind 24 with image 99 in place, so the boss layout keeps its
     * indexes; they also set bossFireSpeedUp for the surviving parts.
     */
    public void onSpriteDestroyed(final int[] sprite) {
        switch (sprite[1]) {
            case 2:
            case 4:
            case 5:
            case 6: {
                this.score += 100;
                ++this.dropRate;
                break;
            }
            case 3: {
                this.score += 500;
                this.dropRate += 3;
                break;
            }
            case 7: {
                this.score += 2000;
                sprite[1] = 24;
                sprite[2] = 99;
                this.bossFireSpeedUp = 10;
                return;
            }
            case 8: {
                this.score += 2000;
                sprite[1] = 24;
                sprite[2] = 99;
                this.bossFireSpeedUp = 15;
                return;
            }
            case 11: {
                this.score += 1000;
                sprite[1] = 24;
                sprite[2] = 99;
                this.bossFireSpeedUp = 5;
                return;
            }
            case 9: {
                this.score += 2000;
                sprite[1] = 24;
                sprite[2] = 99;
                this.bossFireSpeedUp = 15;
                return;
            }
        }
        // Enemies spawned with interval −2 burst into a spread of three shots when killed.
        if (sprite[8] == -2) {
            this.fireSpread(sprite[3], sprite[4]);
        }
        // Kinds 5 and 6 skip the drop roll: half of them become a kind 22 coin falling with the
        // scroll, and the rest vanish.
        if (sprite[1] == 5 || sprite[1] == 6) {
            if (this.random.nextInt() % 2 == 0) {
                sprite[1] = 22;
                sprite[2] = 7;
                this.initSprite(sprite);
                sprite[5] = 0;
                sprite[6] = this.scrollSpeed;
            } else {
                sprite[0] = 0;
            }
            return;
        }
        // the destroyed sprite may turn into a pickup
        if (this.absValue(this.random.nextInt() % 100) < this.dropRate) {
            final int roll = this.absValue(this.random.nextInt() % 100);
            if (roll < 10) {
                sprite[1] = 21;
                sprite[2] = 10;
            } else if (roll < 30) {
                sprite[1] = 23;
                sprite[2] = 9;
            } else {
                sprite[1] = 20;
                sprite[2] = 8;
            }
            sprite[3] += 2;
            sprite[4] -= 8;
            sprite[5] = 0;
            sprite[6] = 1;
            this.initSprite(sprite);
            // Each drop takes 10 off dropRate while it is above 20, so a raised rate falls back
            // toward 20.
            if (this.dropRate > 20) {
                this.dropRate -= 10;
            }
        } else {
            sprite[0] = 0;
        }
    }

    /**
     * Loads what the state about to be shown needs. For a stage intro (state 20) it cuts the tiles
     * and banner pieces on stage 1 and builds the boss art on stages 4 and 8. For the main menu,
     * score table and ship select it reloads the menu art if that was freed. Exceptions are caught
     * and ignored, leaving the slots null.
     */
    public void loadGameImages() {
        try {
            switch (this.state) {
                case 20: {
                    if (this.stage == 1) {
                        if (this.images[70] == null) {
                            final Image image = Image.createImage("/3.png");
                            int slot = 70;
                            // cut the tiles and add their rotated copies
                            for (int i = 0; i < 6; ++i) {
                                // i × 32000000 + 3232 unpacks to x 32 × i, y 0 and a 32×32 size,
                                // so the six tiles lie side by side in /3.png.
                                this.images[slot] = this.cropImage(image, i * 32000000 + 3232);
                                // Tiles 0, 1, 2 and 5 get three rotated copies, tile 3 none and
                                // tile 4 one half-turn copy. Together they fill slots 70–73,
                                // 74–77, 78–81, 82, 83–84 and 85–88, which is the same 70–88 range
                                // the cleanups free.
                                if (i == 3) {
                                    ++slot;
                                } else if (i == 4) {
                                    this.images[slot + 1] = Image.createImage(32, 32);
                                    this.images[slot + 1].getGraphics().drawRegion(this.images[slot], 0, 0, this.images[slot].getWidth(), this.images[slot].getHeight(), Sprite.TRANS_ROT180, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    slot += 2;
                                } else {
                                    for (int j = 1; j < 4; ++j) {
                                        this.images[slot + j] = Image.createImage(32, 32);
                                        final Graphics graphics = this.images[slot + j].getGraphics();
                                        int transform = Sprite.TRANS_NONE;
                                        if (90 * j == 0) {
                                            transform = Sprite.TRANS_NONE;
                                        } else if (90 * j == 90) {
                                            transform = Sprite.TRANS_ROT90;
                                        } else if (90 * j == 180) {
                                            transform = Sprite.TRANS_ROT180;
                                        } else if (90 * j == 270) {
                                            transform = Sprite.TRANS_ROT270;
                                        }
                                        graphics.drawRegion(this.images[slot], 0, 0, this.images[slot].getWidth(), this.images[slot].getHeight(), transform, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    }
                                    slot += 4;
                                }
                            }
                            System.gc();
                            // Only the first 11 entries are used here; the last one, 136110, is
                            // the caption that drawGameClear crops itself. Example 14811: x 0, y
                            // 1, width 48, height 11.
                            final int[] array = {
                                14811, 367009, 231010, 10230810, 18280503, 23230610, 29230810, 37230810, 45230910, 48030506,
                                54030506, 136110
                            };
                            final Image image2 = Image.createImage("/6.png");
                            for (int k = 0; k < 11; ++k) {
                                this.images[100 + k] = this.cropImage(image2, array[k]);
                            }
                            System.gc();
                        }
                        if (this.images[97] == null) {
                            this.images[97] = Image.createImage("/13.png");
                            this.images[116] = Image.createImage("/19.png");
                        }
                        break;
                    }
                    if (this.stage == 4) {
                        this.images[66] = Image.createImage("/4.png");
                        final int width = this.images[31].getWidth();
                        final int height = this.images[31].getHeight();
                        // Image 91 is a 150-pixel column of image 31 copies. With a 20-pixel
                        // piece, for example, 8 copies cover 160 pixels and the last one is
                        // clipped.
                        final int pieces = 150 / height + 1;
                        this.images[91] = Image.createImage(width, 150);
                        final Graphics graphics2 = this.images[91].getGraphics();
                        for (int l = 0; l < pieces; ++l) {
                            graphics2.drawImage(this.images[31], 0, height * l, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    }
                    if (this.stage == 8) {
                        this.images[67] = Image.createImage("/5.png");
                        final int width2 = this.images[31].getWidth();
                        final int height2 = this.images[31].getHeight();
                        // Stage 8 uses a 128-pixel column built the same way.
                        final int pieces = 128 / height2 + 1;
                        this.images[91] = Image.createImage(width2, 128);
                        final Graphics graphics3 = this.images[91].getGraphics();
                        for (int n5 = 0; n5 < pieces; ++n5) {
                            graphics3.drawImage(this.images[31], 0, height2 * n5, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    }
                    break;
                }
                case 2:
                case 4:
                case 8: {
                    // Only image 93 is checked: if it is present, the whole menu set is left as it
                    // is.
                    if (this.images[93] == null) {
                        this.images[68] = Image.createImage("/7.png");
                        this.images[93] = Image.createImage("/9.png");
                        this.images[94] = Image.createImage("/10.png");
                        this.images[95] = Image.createImage("/11.png");
                        this.images[96] = Image.createImage("/12.png");
                        this.images[115] = Image.createImage("/15.png");
                        this.images[112] = Image.createImage("/16.png");
                        this.images[113] = Image.createImage("/17.png");
                        this.images[114] = Image.createImage("/18.png");
                    }
                    break;
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Called once during loading. It cuts 51 pieces from /1.png into slots 0–50 using the packed
     * table, and 15 cells of 3×5 pixels from /2.png into 51–65. It then loads the menu art and
     * sets the stage 1–4 shot images 89 and 90, the default ship picture and the 1×1 image 99.
     */
    public void loadAllImages() {
        Image image = null;
        Image image2 = null;
        // Each entry uses cropImage's packing; for example, 14682019 is x 14, y 68, width 20,
        // height 19.
        final int[] array = {
            14682019, 52332828, 143910306, 460309, 29311812, 5430508, 140800808, 201107, 181261412, 181621412,
            98941412, 134910814, 700917, 551215, 58622019, 112802019, 48002016, 48172015, 80002642, 106004240,
            87421937, 111441416, 129401821, 68001010, 132611618, 15511517, 27002131, 30432224, 56882222, 14181312,
            13311513, 133800708, 5390404, 5350404, 350511, 81891523, 39681820, 895523, 111611616, 170891820,
            167391523, 167041521, 148762226, 148011837, 149381837, 171741713, 15070610, 12460309, 167261412,
            167621412, 98811412
        };
        try {
            image = Image.createImage("/1.png");
            for (int i = 0; i < 51; ++i) {
                this.images[i] = this.cropImage(image, array[i]);
            }
            image = null;
            System.gc();
            image2 = Image.createImage("/2.png");
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
            image2 = null;
        }
        for (int j = 0; j < 15; ++j) {
            // j × 3000000 + 305 gives x 3j, y 0, width 3, height 5. Cells 51 to 60 are the score
            // digits that drawHud uses, with 60 standing for zero.
            this.images[j + 51] = this.cropImage(image2, j * 3000000 + 305);
        }
        image = null;
        System.gc();
        try {
            this.images[68] = Image.createImage("/7.png");
            this.images[93] = Image.createImage("/9.png");
            this.images[94] = Image.createImage("/10.png");
            this.images[95] = Image.createImage("/11.png");
            this.images[96] = Image.createImage("/12.png");
            this.images[115] = Image.createImage("/15.png");
            this.images[112] = Image.createImage("/16.png");
            this.images[113] = Image.createImage("/17.png");
            this.images[114] = Image.createImage("/18.png");
        } catch (Exception ex) {}
        this.images[89] = this.images[33];
        this.images[90] = this.images[47];
        this.playerImages[2] = this.images[15];
        this.images[99] = this.createBlankImage(1, 1);
    }

    // packed holds x (above 1000000), then y, width and height as two-digit groups
    public Image cropImage(final Image image, final int packed) {
        final int height = this.getDigit(packed, 0);
        final int width = this.getDigit(packed, 1);
        final int y = this.getDigit(packed, 2);
        // Example 460309: height 9, width 3, y 46 and x 0, a 3×9 piece at the left edge.
        return Image.createImage(image, packed / 1000000, y, width, height, Sprite.TRANS_NONE);
    }

    /**
     * Builds the ship's two animation frames for a form. Forms 0 and 1 make frames 6 pixels taller
     * than the ship picture, the second frame adding two flames at x 7 and 12, y 19. Form 2 makes
     * frames the size of image 1: the first has image 1 behind the ship centred at (14, 14), the
     * second adds flames at x 11 and 16, y 23. Ship 2 at one hit point is always built as form 0.
     */
    public void loadPlayerShip(int form) {
        this.lastDrawMode = form;
        if (this.ship == 2 && this.player.hitPoints == 1) {
            form = 0;
        }
        switch (form) {
            case 1:
            case 0: {
                (this.playerImages[0] = this.createBlankImage(this.playerImages[2].getWidth(), this.playerImages[2].getHeight() + 6)).getGraphics().drawImage(this.playerImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                (this.playerImages[1] = this.createBlankImage(this.playerImages[2].getWidth(), this.playerImages[2].getHeight() + 6)).getGraphics().drawImage(this.playerImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                this.playerImages[1].getGraphics().drawImage(this.images[2], 7, 19, Graphics.TOP | Graphics.HCENTER);
                this.playerImages[1].getGraphics().drawImage(this.images[2], 12, 19, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 2: {
                (this.playerImages[0] = this.createBlankImage(this.images[1].getWidth(), this.images[1].getHeight())).getGraphics().drawImage(this.images[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                this.playerImages[0].getGraphics().drawImage(this.playerImages[2], 14, 14, Graphics.HCENTER | Graphics.VCENTER);
                (this.playerImages[1] = this.createBlankImage(this.images[1].getWidth(), this.images[1].getHeight())).getGraphics().drawImage(this.playerImages[2], 14, 14, Graphics.HCENTER | Graphics.VCENTER);
                this.playerImages[1].getGraphics().drawImage(this.images[2], 11, 23, Graphics.TOP | Graphics.HCENTER);
                this.playerImages[1].getGraphics().drawImage(this.images[2], 16, 23, Graphics.TOP | Graphics.HCENTER);
                break;
            }
        }
    }

    /**
     * Keeps player.x between halfWidth and maxPlayerX − halfWidth, which is 8 to 165 on a
     * 176-pixel screen, and keeps y from halfHeight down to the lower limit below.
     */
    public void clampPlayer() {
        if (this.player.x < this.player.halfWidth) {
            this.player.x = this.player.halfWidth;
        }
        if (this.player.x > this.maxPlayerX - this.player.halfWidth) {
            this.player.x = this.maxPlayerX - this.player.halfWidth;
        }
        if (this.player.y < this.player.halfHeight) {
            this.player.y = this.player.halfHeight;
        }
        // The ship stays above y 167 - halfHeight, which keeps it clear of the bottom status
        // line.
        if (this.player.y > 167 - this.player.halfHeight) {
            this.player.y = 167 - this.player.halfHeight;
        }
    }

    public Image getImage(final int index) {
        return this.images[index];
    }

    /**
     * Sets the defaults that belong to a kind: image [2], hit points [7], and half sizes [10] and
     * [11]. The enemy shot kinds 31 to 33 store their half width and height in [7] and [8]
     * instead, which is where checkCollisions reads them for shots. Kinds not listed are left
     * unchanged, and pickup kinds get only their hit box because the caller sets the image.
     */
    public void initSprite(final int[] sprite) {
        switch (sprite[1]) {
            case 2: {
                sprite[2] = 36;
                sprite[7] = 3;
                sprite[10] = 9;
                sprite[11] = 9;
                break;
            }
            case 4: {
                sprite[2] = 38;
                sprite[7] = 3;
                sprite[10] = 8;
                sprite[11] = 8;
                break;
            }
            case 5: {
                sprite[2] = 35;
                sprite[7] = 5;
                sprite[10] = 7;
                sprite[11] = 11;
                break;
            }
            case 6: {
                sprite[2] = 39;
                sprite[7] = 5;
                sprite[10] = 9;
                sprite[11] = 10;
                break;
            }
            case 13: {
                // Kind 13 picks one of two looks at random, each with its own hit box, and has
                // 1000 hit points.
                if (this.random.nextInt() % 2 == 0) {
                    sprite[2] = 21;
                    sprite[10] = 7;
                    sprite[11] = 8;
                } else {
                    sprite[2] = 22;
                    sprite[10] = 9;
                    sprite[11] = 11;
                }
                sprite[7] = 1000;
                break;
            }
            case 8: {
                sprite[2] = 45;
                sprite[7] = 150;
                sprite[10] = 8;
                sprite[11] = 6;
                break;
            }
            case 7: {
                sprite[7] = 110;
                sprite[10] = 9;
                sprite[11] = 18;
                break;
            }
            case 9: {
                if (this.stage == 4) {
                    sprite[2] = 40;
                    sprite[7] = 180;
                    sprite[10] = 8;
                    sprite[11] = 11;
                } else {
                    sprite[2] = 42;
                    sprite[7] = 150;
                    sprite[10] = 11;
                    sprite[11] = 13;
                }
                break;
            }
            case 11: {
                if (this.stage == 4) {
                    sprite[2] = 41;
                    sprite[7] = 100;
                    sprite[10] = 8;
                    sprite[11] = 10;
                } else {
                    sprite[2] = 46;
                    sprite[7] = 100;
                    sprite[10] = 4;
                    sprite[11] = 5;
                }
                break;
            }
            case 12: {
                // Kind 12 gets the 1×1 image 99, no hit points and no hit box.
                sprite[2] = 99;
                sprite[7] = 0;
                sprite[10] = 0;
                sprite[11] = 0;
                break;
            }
            case 3: {
                sprite[2] = 37;
                sprite[7] = 70;
                // Kind 3 spawned in the last 300 frames of a stage gets 500 hit points instead of
                // 70.
                if (this.frameCount > this.waveFrame - 300) {
                    sprite[7] = 500;
                }
                sprite[10] = 30;
                sprite[11] = 10;
                break;
            }
            case 20:
            case 21:
            case 23: {
                sprite[10] = 7;
                sprite[11] = 5;
                break;
            }
            case 22: {
                sprite[10] = 5;
                sprite[11] = 3;
                break;
            }
            case 31: {
                sprite[2] = 89;
                sprite[7] = 2;
                sprite[8] = 2;
                break;
            }
            case 32: {
                sprite[2] = 34;
                sprite[7] = 3;
                sprite[8] = 5;
                break;
            }
            case 33: {
                sprite[2] = 99;
                sprite[7] = 4;
                sprite[8] = 128;
                break;
            }
        }
    }

    // when no slot is free, all three sprite tables grow by ten rows
    public int findFreeSlot(final int[][] table) {
        // Returns the first free row, scanning from 0. Row 0 is checked here because the loop
        // starts at 1.
        if (table[0][0] == 0) {
            return 0;
        }
        for (int i = 1; i < table.length; ++i) {
            // Every tenth row that the scan passes is set to 3. This removes a block's end marker,
            // so the draw and collision loops, which stop at a 2, go on into the block that
            // follows.
            if (i % 10 == 0) {
                table[i][0] = 3;
            }
            if (table[i][0] == 0) {
                return i;
            }
        }
        // With no free row, sprites, enemyShots and playerShots each gain ten rows, and the
        // existing row arrays are carried over as they are.
        final int length = table.length;
        final int[][] sprites = new int[this.sprites.length + 10][this.sprites[0].length];
        for (int j = 0; j < this.sprites.length; ++j) {
            sprites[j] = this.sprites[j];
        }
        this.sprites = sprites;
        final int[][] enemyShots = new int[this.enemyShots.length + 10][this.enemyShots[0].length];
        for (int k = 0; k < this.enemyShots.length; ++k) {
            enemyShots[k] = this.enemyShots[k];
        }
        this.enemyShots = enemyShots;
        final int[][] playerShots = new int[this.playerShots.length + 10][this.playerShots[0].length];
        for (int l = 0; l < this.playerShots.length; ++l) {
            playerShots[l] = this.playerShots[l];
        }
        this.playerShots = playerShots;
        return length + 1;
    }

    /**
     * Frees every row and writes the end marker 2 into rows 10, 20, 30 and so on, so the loops see
     * only the first ten rows until findFreeSlot opens the next block.
     */
    public void clearSpriteArray(final int[][] table) {
        table[0][0] = 0;
        for (int i = 1; i < table.length; ++i) {
            if (i % 10 == 0) {
                table[i][0] = 2;
            } else {
                table[i][0] = 0;
            }
        }
    }

    public int absValue(final int value) {
        int result;
        if (value > 0) {
            result = value;
        } else {
            result = -value;
        }
        return result;
    }

    public int maxValue(final int a, final int b) {
        int result;
        if (a > b) {
            result = a;
        } else {
            result = b;
        }
        return result;
    }

    /**
     * Opens the "striker" record store, creating it if it does not exist yet. A new store gets
     * five records with the name AAA and score 0, added in order so that they get record IDs 1 to
     * 5, the IDs that loadScores and saveScores use.
     */
    private void openRecords() {
        try {
            this.recordStore = RecordStore.openRecordStore("striker", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // recordStore is null here only when the open failed, because closeRecords nulls it after
        // every use.
        if (this.recordStore == null) {
            try {
                this.recordStore = RecordStore.openRecordStore("striker", true);
                this.records = new byte[5][7];
                final int[] array = {
                    0, 0, 0, 0, 0
                };
                for (int i = 0; i < this.records.length; ++i) {
                    this.records[i][0] = 65;
                    this.records[i][1] = 65;
                    this.records[i][2] = 65;
                    this.records[i][3] = (byte) (array[i] >> 24 & 0xFF);
                    this.records[i][4] = (byte) (array[i] >> 16 & 0xFF);
                    this.records[i][5] = (byte) (array[i] >> 8 & 0xFF);
                    this.records[i][6] = (byte) (array[i] & 0xFF);
                }
                for (int j = 0; j < this.records.length; ++j) {
                    this.recordStore.addRecord(this.records[j], 0, this.records[j].length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulling the field after closing is what lets openRecords detect a failed open.
     */
    private void closeRecords() {
        if (this.recordStore == null) {
            return;
        }
        try {
            this.recordStore.closeRecordStore();
            this.recordStore = null;
        } catch (Exception ex) {
        }
    }

    /**
     * Reads records 1 to 5 into records, replacing the blank rows. If a read fails, the rows not
     * yet read stay as zero bytes.
     */
    public void loadScores() {
        this.records = new byte[5][7];
        try {
            this.openRecords();
            for (int i = 0; i < this.records.length; ++i) {
                this.records[i] = this.recordStore.getRecord(i + 1);
            }
            this.closeRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the five rows back over records 1 to 5.
     */
    public void saveScores() {
        this.openRecords();
        try {
            for (int i = 0; i < this.records.length; ++i) {
                this.recordStore.setRecord(i + 1, this.records[i], 0, this.records[i].length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.closeRecords();
    }

    // a record is three name letters followed by the score as a big-endian int
    public String formatScore(final byte[] record) {
        // Example: the bytes A, B, C, 0, 0, 0x30, 0x39 give "ABC--12345".
        final int score = (record[3] & 0xFF) << 24 | (record[4] & 0xFF) << 16 | (record[5] & 0xFF) << 8 | (record[6] & 0xFF);
        final StringBuffer sb = new StringBuffer();
        sb.append((char)record[0]);
        sb.append((char)record[1]);
        sb.append((char)record[2]);
        sb.append("--");
        sb.append(score);
        return sb.toString();
    }

    /**
     * Puts the score into the table if it beats a row. The first row with a strictly lower score
     * gets a new AAA row, the rows from there down shift one place, and the last row drops out.
     * Example: with scores 900, 500, 300, 0, 0, a score of 400 returns index 2, and 300 and 0 move
     * to rows 3 and 4. Returns 6 when no row is beaten.
     */
    public byte insertScore() {
        for (int i = 0; i < this.records.length; ++i) {
            final int rowScore = (this.records[i][3] & 0xFF) << 24 | (this.records[i][4] & 0xFF) << 16 | (this.records[i][5] & 0xFF) << 8 | (this.records[i][6] & 0xFF);
            if (this.score > rowScore) {
                for (int j = 4; j > i; --j) {
                    if (j > 0) {
                        this.records[j] = this.records[j - 1];
                    }
                }
                this.records[i] = new byte[] { 65, 65, 65, (byte)(this.score >> 24 & 0xFF), (byte)(this.score >> 16 & 0xFF), (byte)(this.score >> 8 & 0xFF), (byte)(this.score & 0xFF) };
                return (byte)i;
            }
        }
        return 6;
    }

    /**
     * Fills spawnTable for the current stage, with the columns described in spawnEntry. A fire
     * interval of −1 never fires, −2 never fires but bursts on death, 1000 aims once, and other
     * values are frames between shots. Stages 4 and 8 have rows past frame 1800, and
     * drawBackground keeps spawning them during the boss fight. Other stage numbers keep the
     * previous table.
     */
    public void loadSpawnTable() {
        switch (this.stage) {
            default: {
                return;
            }
            case 1: {
                // Example row {1250, 2, 3, 10002, 20100, 2, 2, −1}: x groups 02, 00, 01 give 0,
                // −44 and −22, and y groups 00, 01, 02 give −16, 0 and 16. All three move right
                // and down two pixels a frame and never fire.
                this.spawnTable = new int[][] { {  40, 2, 1,   6,     0,   0, 2,   -2   }, {  90, 2, 2, 507,     0,   0, 2,   -1   }, { 100, 2, 1,   6,     0,   0, 2, 1000   }, 
                                                { 102, 2, 2, 408,     0,   0, 2,   -1   }, { 150, 2, 2, 507,     0,   0, 2,  100   }, { 190, 5, 3, 40608, 0,   0, 1,  140   }, 
                                                { 250, 2, 2, 309,     0,   0, 2, 1000   }, { 300, 2, 2, 309,     0,   0, 2,  100   }, { 380, 2, 2, 507,     0,   0, 2,   -1   }, 
                                                { 450, 2, 2, 507,     0,   0, 2, 1000   }, { 470, 5, 2, 309,     0,   0, 1,  140   }, { 520, 2, 1,   4,     0,   0, 2,  100   }, 
                                                { 540, 2, 1,   6,     0,   0, 2, 1000   }, { 560, 2, 1,   8,     0,   0, 2,  100   }, { 580, 2, 1,   6,     0,   0, 2, 1000   }, 
                                                { 600, 2, 1,   4,     0,   0, 2,  100   }, { 700, 5, 1,   4,     0,   0, 1,  140   }, { 740, 5, 1,   9,     0,   0, 1,  140   }, 
                                                { 760, 3, 1,   6,     0,   0, 1,   80   }, { 820, 5, 1,   3,     0,   0, 1,  140   }, { 850, 5, 1,   8,     0,   0, 1,  140   }, 
                                                { 900, 2, 3, 40608,   0,   0, 2,  100   }, { 950, 2, 4, 3050709, 0,   0, 2,  100   }, { 1050, 5, 2, 309,    0,   0, 1,  140   }, 
                                                { 1090, 5, 2, 507,    0,   0, 1,  140   }, { 1130, 5, 1,    6,   0,   0, 1,  140   }, { 1250, 2, 3, 10002, 20100, 2, 2,  -1   }, 
                                                { 1300, 2, 3, 111210, 20100, -2, 2,  -1   }, { 1350, 2, 3,  10002, 20100,2, 2,- 1   }, { 1400, 2, 3, 111210, 20100, -2,2,  -1   }, 
                                                { 1450, 5, 3, 40608,   0,   0, 1,  140   }, { 1540, 2, 3, 10101, 10203,  2,   2,  -1   }, { 1560, 2, 3, 111111, 102, -2,   2,  -1   }, 
                                                { 1600, 2, 3, 30609,   0,   0, 3, 1000   }, { 1620, 2, 5, 204060810,     0,   0, 3,1000   }, { 1680, 2, 1,   5,     0,   0,3,   -1   }, 
                                                { 1685, 2, 1,   5,     0,   0, 3, 1000   }, { 1690, 2, 1,   5,     0,   0, 3, -1   }, { 1695, 2, 1,   5,0,   0, 3, 1000   }, 
                                                { 1700, 2, 1,   5,     0,   0, 3,   -1   }, {1701, 2, 1,  11, 3, -2, 3, -1   }, { 1705, 2, 1,  11, 2, -2, 3, -1   }, 
                                                { 1710, 2, 1,   11,    1, -2, 3,   -1   }, {1740, 2, 3, 30609,   0,   0, 3,1000   }, { 1750, 2, 2,  101, 102,  2, 2,1000   }, 
                                                { 1751, 2, 2, 1111, 102, -2, 2, 1000   }, {1750, 2, 4, 3050709,  0,   0, 4,  -1   }, { 1770, 2, 4, 3050709,    0,   0, 4,1000 } };
                break;
            }
            case 2: {
                this.spawnTable = new int[][] {
                    {  20, 2, 2, 408,     0,   0, 2, 1000 }, {  50, 5, 3, 30609,   0,   0, 1,   70 }, { 140, 2, 2, 408,     0,   0, 2, 1000 }, 
                    { 182, 5, 1,   6,     0,   0, 1,   70 }, { 220, 2, 2, 309,     0,   0, 2,   70 }, { 260, 5, 2, 408,     0,   0, 1,   80 }, 
                    { 300, 2, 2, 405,     0,   0, 2, 1000 }, { 301, 2, 1,   3,     0,   0, 2,   70 }, { 340, 2, 2, 708,     0,   0, 2,   70 }, 
                    { 341, 2, 1,   9,     0,   0, 2, 1000 }, { 380, 2, 2, 101,   102,   2,   2,   80 }, { 400, 2, 2, 1111,  102,  -2,  2,   80 }, 
                    { 430, 2, 1,   6,     0,   0, 2,   -1 }, { 435, 2, 2, 507,     0,   0, 2,   80 }, { 440, 2, 2, 408,     0,   0, 2,   -1 }, 
                    { 490, 2, 2, 309,     0,   0, 4,   -1 }, { 550, 2, 1,   6,     0,   0, 4, 1000 }, { 590, 5, 2, 309,     0,   0, 1,   80 }, 
                    { 620, 5, 2, 507,     0,   0, 1,   80 }, { 680, 3, 1,   6,     0,   0, 2,   50 }, { 730, 2, 2, 408,     0,   0, 2, 1000 }, 
                    { 800, 5, 1,   6,     0,   0, 1,   80 }, { 820, 2, 3, 50607,   0,   0, 2,   80 }, { 880, 5, 2, 408,     0,   0, 1,   80 }, 
                    { 900, 2, 1,   6,     0,   0, 3, 1000 }, { 950, 2, 2, 507,     0,   0, 2,   80 }, { 1000, 2, 2, 408,    0,   0, 2, 1000 }, 
                    { 1005, 2, 2, 309,    0,   0, 2, 1000 }, { 1080, 5, 1,   6,    0,   0, 1,   80 }, { 1100, 3, 1,   6,    0,   0, 2,   60 }, 
                    { 1150, 5, 4, 3050709, 0,   0, 1,   80 }, { 1200, 2, 2, 408,    0,   0, 3, 1000 }, { 1250, 2, 2, 507,    0,   0, 2,  100 }, 
                    { 1300, 2, 2, 408,    0,   0, 3, 1000 }, { 1350, 5, 2, 304,    0,   0, 1, 1000 }, { 1400, 2, 3, 70809,   0,   0, 1,  100 }, 
                    { 1530, 3, 1,   4,    0,   0, 3,  100 }, { 1580, 3, 1,   7,    0,   0, 3,  100 }
                };
                break;
            }
            case 3: {
                this.spawnTable = new int[][] {
                    {  20, 2, 2, 408,    0,   0, 2,  100 }, {  50, 2, 2, 507,    0,   0, 3, 1000 }, { 140, 5, 2, 305,    0,   0, 1,  100 }, 
                    { 182, 5, 1,   6,    0,   0, 1,   -1 }, { 220, 2, 2, 507,    0,   0, 3,   -1 }, { 260, 2, 3, 40608,  0,   0, 2,   -1 }, 
                    { 280, 2, 2, 507,    0,   0, 2,   -1 }, { 320, 2, 2, 309,    0,   0, 2,  100 }, { 325, 2, 2, 507,    0,   0, 2, 1000 }, 
                    { 330, 2, 1,   6,    0,   0, 2, 1000 }, { 360, 5, 2, 408,    0,   0, 1,   -1 }, { 380, 5, 1,   6,    0,   0, 1,   -1 },   
                    { 400, 5, 2, 408,    0,   0, 1, 1000 }, { 440, 3, 1,   4,    0,   0, 2,  100 }, { 460, 2, 1,   7,    0,   0, 2,  100 }, 
                    { 465, 2, 1,   8,    0,   0, 2, 1000 }, { 470, 2, 1,   9,    0,   0, 2,  100 }, { 540, 2, 3, 40608,  0,   0, 3, 1000 }, 
                    { 580, 2, 2, 507,    0,   0, 4, 1000 }, { 620, 5, 2, 309,    0,   0, 1,  100 }, { 650, 2, 2, 507,    0,   0, 2,  100 }, 
                    { 660, 2, 1,   6,    0,   0, 2, 1000 }, { 710, 2, 2, 408,    0,   0, 3, 1000 }, { 720, 2, 2, 507,    0,   0, 3, 1000 }, 
                    { 730, 2, 2, 408,    0,   0, 3, 1000 }, { 800, 5, 3, 40608,  0,   0, 1,  100 }, { 860, 2, 1,   6,    0,   0, 2,  100 }, 
                    { 880, 3, 2, 309,    0,   0, 2,  100 }, { 950, 5, 1,   3,    0,   0, 1,  100 }, { 970, 5, 1,   3,    0,   0, 1,  100 }, 
                    { 990, 5, 1,   3,    0,   0, 1,  100 }, { 1030, 2, 3, 111111,102,  -1,   2, 1000 }, { 1100, 5, 1,   9,    0,   0, 1, 1000 }, 
                    { 1120, 5, 1,   9,   0,   0, 1,  100 }, { 1140, 5, 1,   9,    0,   0, 1,  100 }, { 1200, 2, 3, 10101,102,   1,   2, 1000 }, 
                    { 1280, 5, 2, 408,   0,   0, 1,  100 }, { 1300, 5, 1,   6,    0,   0, 1,  100 }, { 1320, 5, 2, 408,    0,   0, 1,  100 },
                    { 1400, 2, 4, 4050708, 0,   0, 3,  -1 }, { 1430, 2, 2, 507,    0,   0, 2,  60 }, { 1530, 5, 3, 40608,  0,   0, 1,  -1 },
                    { 1560, 5, 4, 3050709, 0,   0, 1,  -1 }, { 1590, 2, 3, 40608,  0,   0, 1,  -1 }, { 1620, 5, 4, 3050709, 0,   0, 1,  -1 },
                    { 1650, 2, 3, 40608,   0,   0, 1,  -1 }, { 1680, 2, 4, 3050709, 0,   0, 1,  -1 }, { 1710, 5, 3, 40608,  0,   0, 1,  -1 },
                    { 1740, 2, 4, 3050709, 0,   0, 1,  -1 }, { 1770, 5, 3, 40608,  0,   0, 1,  -1 }
                };
                break;
            }
            case 4: {
                this.spawnTable = new int[][] {
                    {  10, 5, 2, 408,   0,   0, 1,  -1  },	{  50, 2, 1,   6,   0,   0, 3, 1000  },	{  60, 2, 1,  6,  0,   0, 3, 1000  },
                    {  70, 2, 2, 507,   0,   0, 3, 1000  },	 { 120, 2, 3, 30609,0,   0, 2,  -1  },	 { 170, 5, 2, 309, 0,   0, 1,  100  },
                    { 200, 5, 2, 507,   0,   0, 1,  -1  },	 { 240, 2, 2, 408, 0,   0, 3, 1000  },	 { 260, 3, 1,   6, 0,   0, 2,  -1   },
                    { 300, 2, 2, 507,   0,   0, 2,  100 },	 { 330, 2, 1,   6, 0,   0, 4, 1000  },	 { 350, 5, 1,   4, 0,   0, 1,  100  },
                    { 360, 5, 1,   5,   0,   0, 1,  100 },	 { 365, 2, 2, 708, 0,   0, 3, 1000  },	 { 370, 5, 1,   6, 0,   0, 1,  100  },
                    { 380, 5, 1,   7,   0,   0, 1,  -1  },	 { 385, 2, 2, 405, 0,   0, 3, 1000  },	 { 390, 5, 1,   8, 0,   0, 1,  -1   },
                    { 440, 2, 3, 40608, 0,   0, 3, 1000  },	 { 480, 2, 2, 507, 0,   0, 3, 1000  },	 { 540, 5, 3, 40608, 0,   0, 1,  100  },
                    { 600, 2, 2, 309,   0,   0, 2,  100 },	 { 620, 2, 2, 408, 0,   0, 2,  100 },	 { 680, 3, 1,   6, 0,   0, 2,  1000   },
                    { 720, 2, 2, 309,   0,   0, 4, 1000  },	 { 800, 3, 1,   4, 0,   0, 2,  100 },	 { 840, 3, 1,   8, 0,   0, 2,  100  },
                    { 940, 5, 3, 40608, 0,   0, 1,  100 },	 { 1050, 2, 1,  6, 0,   0, 4, 1000  },	 { 1100, 5, 2, 309,   0,   0, 1,  100  },
                    { 1140, 5, 2, 309,  0,   0, 1, 1000  },  { 1180, 5, 2, 309,  0,   0, 1,  100  },	 { 1220, 5, 2, 309,   0,   0, 1,  100  },
                    { 1240, 2, 2, 408,  0,   0, 3,  -1   },	 { 1260, 5, 2, 309,  0,   0, 1, 1000  },	 { 1300, 2, 1,   6, 0,   0, 3,  -1   },
                    { 1340, 5, 2, 507,  0,   0, 1,  -1  },	 { 1380, 5, 2, 507, 0,   0, 1,  -1  },	 { 1420, 2, 2, 1, 203,  3, 0,  100 },
                    { 1440, 2, 2, 1112,201, -3, 0,  100 },  { 1700, 5, 2, 309, 0,   0, 1,   90  },	 { 1850, 2, 1,  4, 0,   0, 2, 1000  },
                    { 1950, 2, 2, 308, 0,   0, 2,   60  },  { 2100, 5, 1,   2, 0,   0, 1,   60  },  { 2200, 2, 1,  8, 0,   0, 2,   60  },
                    { 2300, 2, 1,  3, 0,   0, 2,   60  },	 { 2400, 2, 1,  9, 0,   0, 2,   60  },	 { 2500, 2, 1,  5, 0,   0, 3, 1000  },
                    { 2800, 5, 1,  3, 0,   0, 1,   60  },	 { 2900, 4, 1,  4, 0,   0, 2,   60  },	 { 3000, 5, 1,  9, 0,   0, 1,   60  } 
                };
                break;
            }
            case 5: {
                this.spawnTable = new int[][] {
                    {  20, 4, 2, 507,     0,   0, 3, 1000 }, {  60, 4, 2, 408,    0,   0, 2,  100 }, { 100, 4, 2, 309,    0,   0, 2, 1000 }, 
                    { 150, 6, 2, 309,     0,   0, 1,  100 }, { 190, 4, 2, 408,    0,   0, 2,  100 }, { 250, 3, 1,   5,    0,   0, 2,   -2 }, 
                    { 300, 6, 2, 309,     0,   0, 1,  100 }, { 360, 4, 2, 507,    0,   0, 4,   -1 }, { 420, 4, 2, 507,    0,   0, 4, 1000 }, 
                    { 470, 4, 2, 309,     0,   0, 2,   -2 }, { 510, 6, 1,   1,    2,   2, 0,  100 }, { 560, 4, 2, 309,    0,   0, 2,  100 },
                    { 580, 4, 2, 408,     0,   0, 3, 1000 }, { 600, 4, 1,   6,    0,   0, 2,  100 }, { 680, 3, 1,   4,    0,   0, 1,  100 }, 
                    { 740, 3, 1,   8,     0,   0, 1,  100 }, { 780, 4, 1,   5,    0,   0, 3, 1000 }, { 830, 6, 2, 408,    0,   0, 1,  100 }, 
                    { 900, 4, 4, 3050709, 0,   0, 2, 1000 }, { 950, 6, 2, 408,     0,   0, 1,  100 }, {1000, 4, 2, 309,    0,   0, 2,  100 },  
                    {1050, 4, 2, 408,     0,   0, 2,   -2 }, {1090, 4, 2, 309,    0,   0, 4,   -1 }, {1120, 4, 1,   5,    0,   0, 4,   -1 }, 
                    {1150, 4, 1,   8,     0,   0, 4, 1000 }, {1180, 6, 1,   4,    0,   0, 1,  100 }, {1200, 3, 1,   7,    0,   0, 2,  100 }, 
                   {1240, 6, 1,   9,     0,   0, 1,  100 }, {1300, 4, 3, 40608,  0,   0, 2,  100 }, {1340, 4, 2, 507,    0,   0, 2,  100 }, 
                   {1380, 4, 3, 40608,   0,   0, 3, 1000 }, {1430, 6, 2, 309,     0,   0, 1,  100 }, {1530, 4, 4, 3050709,0,   0, 5,   -1 }, 
                   {1550, 4, 1,   3,     0,   0, 2,   -2 }, {1554, 4, 1,   5,    0,   0, 2,  100 }, {1558, 4, 1,   7,    0,   0, 2,   -2 }, 
                   {1562, 4, 1,   9,     0,   0, 2,  100 }, {1600, 4, 2,  101, 102,  2,   2, 1000 }, {1601, 4, 2, 1111, 102, -2,   2, 1000 }, 
                   {1640, 4, 3, 40608,   0,   0, 4,   -1 }, {1641, 4, 4, 3050709, 0,   0, 4,   -1 }, {1680, 4, 3, 111111, 20304, -2,   2,  100 }, 
                   {1690, 4, 3, 10101,102,  2,   2,  100 }, {1730, 4, 4, 3050709, 0,   0, 2,  100 }, {1731, 4, 3, 40608,    0,   0, 2,  100 }, 
                   {1770, 4, 4, 3050709, 0,   0, 2,   -2 }, {1771, 4, 3, 40608,   0,   0, 2,   -1 }
                };
                break;
            }
            case 6: {
                this.spawnTable = new int[][] {
                    {  20, 2, 1,  6,     0,   0, 2,   -2 }, {  50, 4,   3, 30609, 0,   0, 3, 1000 }, { 100, 6,  2, 408,     0,   0, 1,  100 }, 
                    { 150, 6, 1,  1,     3,   3, 0,  100 }, { 180, 6,   1,  11,    2,   3, 0,  100 }, { 210,13,  1,  8,     0,   0, 4,   -1 }, 
                    { 250, 3, 2, 408,    0,   0, 2,  100 }, { 300, 4,   1,  4,     0,   0, 3, 1000 }, { 320, 4,  1,  8,     0,   0, 3, 1000 }, 
                    { 350, 6, 2, 408,    0,   0, 1,  100 }, { 390, 4,   2, 306,    0,   0, 2,  100 }, { 430, 4,  2, 508,     0,   0, 3, 1000 }, 
                    { 480, 4, 3, 40608,  0,   0, 3,   -1 }, { 510, 4,   2, 408,    0,   0, 3, 1000 }, { 540, 4,  2, 408,     0,   0, 3, 1000 }, 
                    { 550, 6, 1,  6,     0,   0, 1,  100 }, { 590, 4,   3, 40608,  0,   0, 2,  100 }, { 620, 4,  2, 507,     0,   0, 3,   -1 },
                    { 680, 6, 1,  4,     0,   0, 1,   -2 }, { 730, 6,   1,  8,     0,   0, 1,   -2 }, { 780, 4,  2, 507,     0,   0, 3, 1000 }, 
                    { 820, 4, 3, 20304,  0,   0, 3,   -1 }, { 860, 4,   3, 80910,  0,   0, 3,   -1 }, { 900, 6,  1,  3,     0,   0, 1,  100 }, 
                    { 930, 3, 1,  5,     0,   0, 2,  100 }, { 950, 6,   1,  8,     0,   0, 1,  100 }, {1000, 3,  1,  7,     0,   0, 2,  100 },
                    {1020, 6, 1,  3,     0,   0, 1,  100 }, {1100, 3,   1,  6,     0,   0, 2,  100 }, {1150, 6,  1,  8,     0,   0, 1,  100 }, 
                    {1200, 4, 2, 408,    0,   0, 3, 1000 }, {1250, 4,   3, 50607,  0,   0, 2,  100 }, {1300, 3,  1,  7,     0,   0, 2,  100 }, 
                    {1350,13, 1,  4,     0,   0, 3,   -1 }, {1400, 4,   2, 709,    0,   0, 3, 1000 }, {1530, 13, 2, 509,     0,   0, 5,   -1 }, 
                    {1538,13, 3, 40508,  0,   0, 2,   -1 }, {1542,13,   2, 306,    0,   0, 5,   -1 }, {1560, 13, 2, 509,     0,   0, 2, 1000 }, 
                    {1600,13, 2, 408,    0,   0, 5,   -1 }, {1630, 6,   1,  6,     0,   0, 1,   -2 }, {1650, 6,  2, 309,     0,   0, 1,  100 }, 
                    {1690,13, 3, 40508,  0,   0, 5,   -1 }, {1710,13,   2, 509,    0,   0, 2,   -1 }, {1717,13,  3, 30607,   0,   0, 5,   -1 }, 
                    {1740,13, 3, 50810,  0,   0, 2,   -1 }, {1760,13,   2, 207,    0,   0, 5,   -1 }, {1780,13,  3, 30609,   0,   0, 4,   -1 }
                };
                break;
            }
            case 7: {
                this.spawnTable = new int[][] {
                    {  10, 4, 2, 408,    0,   0, 2,   50  }, {  50, 4,  2, 309,   0,   0, 2,   50  }, {  51, 4, 2, 408,     0,   0, 3, 1000 },    
                    { 100, 6, 2, 309,    0,   0, 1,   50  }, { 152, 6,  1,   1,   2,   3, 0,   50  }, { 180,13, 2, 306,     0,   0, 2,   -1 },
                    { 200,13, 1,  4,     0,   0, 5,   -1  }, { 250, 4,  2, 507,   0,   0, 2,   50  }, { 251, 4, 2, 408,     0,   0, 2, 1000 },
                    { 270, 4, 2,  507,   0,   0, 2, 1000  }, { 290, 4,  2, 507,   0,   0, 2, 1000  }, { 291, 4, 2, 408,     0,   0, 2,   50 },
                    { 360, 6, 1,  4,     0,   0, 1,   50  }, { 380, 6,  1,  8,   0,   0, 1,   50  }, { 400, 4, 2, 507,     0,   0, 2,   50 },
                    { 440, 6, 2,  507,   0,   0, 1,   50  }, { 460, 4,  1,  7,   0,   0, 5,   -1  }, { 485, 4, 2, 408,     0,   0, 2,   50 },    
                    { 540, 3, 2, 408,    0,   0, 2,   50  }, { 580, 6,  1,  6,   0,   0, 1,   50  }, { 620, 4, 2, 309,     0,   0, 2,   70 },
                    { 650, 4, 2, 507,    0,   0, 4, 1000  }, { 660, 4,  2, 408,  0,   0, 4, 1000  }, { 710, 6, 2, 306,     0,   0, 1,   40 },     
                    { 750, 6, 2, 407,    0,   0, 1,   50  }, { 800,4,   2, 309,  0,   0, 4, 1000  }, { 820, 4, 2, 507,     0,   0, 2,   50 },     
                    { 840, 4, 2, 309,    0,   0, 3, 1000  }, { 900, 3,  1,  6,   0,   0, 2,   50  }, { 930, 3, 1,  6,      0,   0, 2,   50 },
                    { 990, 6, 3, 40608,  0,   0, 1,   50  }, {1050,4,   5, 204060810, 0,   0, 4,   -1  }, {1120, 3, 2, 408,    0,   0, 2,   50 }, 
                    {1200, 4, 2, 309,    0,   0, 2, 1000  }, {1280, 4,  2, 408,  0,   0, 2,   50  }, {1300, 4, 1, 6,       0,   0, 2,   40 },
                    {1320, 4, 2, 408,    0,   0, 2,   50  }, {1400, 6,  3, 40608,0,   0, 1,   50  }, {1430, 6, 1, 6,       0,   0, 1,   50 },
                    {1580, 4, 4, 3050709, 0,  0, 1,   -1  }, {1610, 6,  3, 40608,  0,   0, 1,   -2  }, {1640,4,   4, 3050709, 0,   0, 1,   -1  }, 
                    {1670, 6, 3, 40608,  0,   0, 1,   -2  }, {1700, 4, 4, 3050709,  0,   0, 1,   -2  }, {1730, 6, 3, 40608,        0,0,1,-2  }, 
                    {1760, 6, 3, 40608, 0,   0, 1,   -2  }, {1780, 6,  3, 40608,    0,   0, 1,   -2  }
                };
                break;
            }
            case 8: {
                this.spawnTable = new int[][] {
                    {  10, 3, 1, 7,    0,   0, 2,   50  }, {  50, 3,  1, 4,0,   0, 2,   50  }, {  70, 13, 1,  5,    0,   0, 2,   -1  }, 
                    { 120,13, 2, 509, 0,   0, 2, 1000  }, { 170, 6,  1, 9, 0,   0, 1,   50  }, { 205, 6,  1,  6,   0,   0, 1,   50 },     
                    { 240, 6, 1, 3,   0,   0, 1,   50  }, { 260, 4,  1, 9, 0,   0, 2,   50  }, { 290, 4,  1,  6,   0,   0, 2,   50 }, 
                    { 320, 4, 2, 309, 0,   0, 2,   50  }, { 360, 6,  1, 6, 0,   0, 1,   50  }, { 390, 4,  1,  3,   0,   0, 4,   -1 },    
                    { 392, 4, 1, 4,   0,   0, 4,   -1  }, { 394, 4,  1, 5, 0,   0, 4,   -1  }, { 440, 6,  2, 408,  0,   0, 1,   40 },	
                    { 480, 4, 2, 507, 0,   0, 2,   40  }, { 540, 4,  3,40608, 0,   0, 3, 1000  }, { 600, 3,  1, 4,   0,   0, 2,   50 },		
                    { 640, 4, 2, 709,  0,   0, 3, 1000  }, { 680, 4, 2, 305,  0,   0, 3, 1000  }, { 720, 3,  1, 8,   0,   0, 2,  50 },
                    { 760, 13, 1, 8,   0,   0, 3,   -1  }, { 770, 13, 1, 5,   0,   0, 3,   -1  }, { 800, 13, 2, 307, 0,   0, 2, 1000  }, 
                    { 820, 13,1, 4, 0,   0, 2,   -1  }, { 840, 4, 1, 5, 0,   0, 2,   50  }, { 870, 13, 2, 609, 0,   0, 2,   -1  }, 
                    { 920, 6, 2, 507,   0,   0, 1,   50  }, { 970, 6, 2, 309, 0,   0, 1,   50  }, {1000, 4,  2, 507, 0,   0, 2,   50  }, 
                   {1050, 4, 2, 309,    0,   0, 4, 1000  }, {1080, 4, 4, 3050709, 0,   0, 2,   50  }, {1100, 6, 2, 408, 0,   0, 1,   50  }, 
                   {1150, 3,2,408,   0,   0, 2,  50  }, {1200, 3, 1, 6, 0,   0, 2,  40  }, {1250, 6, 2, 408, 0,   0, 1,  50  }, 
                   {1280, 6,  2, 309,   0,   0, 1,   40  }, {1320, 13, 2, 305, 0,   0, 2,   -1  }, {1340, 13, 1, 8, 0,   0, 2,   -1  }, 
                   {1350, 13, 1, 6,    0,   0, 5,   -1  }, {1380, 13, 2, 508, 0,   0, 4,   -1  }, {1400, 13, 2, 307, 0,   0, 3, 100  }, 
                   {1420, 4,  2, 507,  0,   0, 3, 1000  }, {1430, 4,  2, 408,  0,   0, 3,   50  }, {1800, 4, 2, 309, 0,   0, 4,   -1  }, 
                   {1850, 4, 1, 4,      0,   0, 2,   50  }, {1950, 4, 2, 308, 0,   0, 2,   60  }, {2100, 4, 1, 2, 0,   0, 2,   60  }, 
                   {2200, 4, 1, 8,     0,   0, 2,   60  }, {2300, 4, 1, 3,  0,   0, 2,   60  }, {2400, 4, 1, 9, 0,   0, 2,   60  }, 
                   {2500, 4, 1, 5,     0,   0, 3, 1000  }, {2800, 4, 1, 8,  0,   0, 2,   60  }, {2900, 4, 1, 3, 0,   0, 2,   60  }, 
                   {3000, 4,1, 9,      0,   0, 2,   60  }
                };
            }
        }
    }
    
    /**
     * Scenery schedule for stages 5 to 8, in the packing that spawnScrollSprite reads. Its times
     * run from frame 77 to 1720.
     */
    public void setSpawnTimes() {
        this.spawnTimes = new int[] { 7704820, 11304818, 23005119, 44605320, 54809718, 67009019, 83404418, 87504520, 105404619, 119810420, 124410818, 138402618, 154502720, 167308619, 172009520 };
    }
    
    /**
     * Stages 1 to 4 use a 40-row map of tile slots 70 to 82, and stages 5 to 8 a 21-row map of
     * slots 83 to 88. drawBackground reads up to row 37 of the first map and row 18 of the second.
     */
    public void setTileMap() {
        if (this.stage < 5)
        {
            this.tileMap = new byte[][] {
                { 80, 81, 81, 77, 77, 77 },
                { 79, 78, 77, 75, 80, 81 },
                { 78, 80, 76, 82, 80, 81 },
                { 74, 78, 78, 76, 80, 81 },
                { 76, 82, 74, 77, 80, 81 },
                { 78, 76, 75, 76, 80, 81 },
                { 82, 74, 78, 79, 80, 81 },
                { 75, 76, 82, 82, 80, 81 },
                { 79, 72, 70, 76, 80, 81 },
                { 78, 70, 77, 82, 80, 81 },
                { 82, 74, 76, 75, 80, 81 },
                { 76, 75, 78, 78, 80, 81 },
                { 80, 81, 81, 77, 80, 81 },
                { 80, 81, 81, 77, 77, 77 },
                { 79, 78, 77, 75, 80, 81 },
                { 78, 80, 76, 82, 80, 81 },
                { 74, 78, 78, 76, 80, 81 },
                { 76, 82, 74, 77, 80, 81 },
                { 78, 76, 75, 76, 80, 81 },
                { 78, 76, 75, 76, 80, 81 },
                { 82, 74, 78, 79, 80, 81 },
                { 75, 76, 74, 82, 80, 81 },
                { 79, 72, 70, 76, 80, 81 },
                { 78, 70, 77, 82, 80, 81 },
                { 82, 74, 76, 75, 80, 81 },
                { 76, 75, 78, 78, 80, 81 },
                { 80, 81, 81, 77, 80, 81 },
                { 79, 78, 77, 75, 80, 81 },
                { 78, 80, 76, 82, 80, 81 },
                { 74, 78, 78, 76, 80, 81 },
                { 76, 74, 74, 77, 80, 81 },
                { 78, 76, 75, 76, 80, 81 },
                { 78, 76, 75, 76, 80, 81 },
                { 82, 74, 78, 79, 80, 81 },
                { 75, 76, 74, 82, 80, 81 },
                { 79, 72, 70, 76, 80, 81 },
                { 78, 70, 77, 82, 80, 81 },
                { 82, 74, 76, 75, 80, 81 },
                { 82, 74, 76, 75, 80, 81 },
                { 82, 74, 76, 75, 80, 81 }
            };
        }
        else {
            this.tileMap = new byte[][] {
                { 83, 85, 88, 87, 88, 84 },
                { 83, 87, 88, 87, 88, 84 },
                { 83, 86, 87, 87, 88, 84 },
                { 83, 87, 86, 87, 88, 84 },
                { 83, 85, 86, 87, 88, 84 },
                { 83, 87, 88, 87, 88, 84 },
                { 83, 85, 87, 87, 88, 84 },
                { 83, 86, 87, 87, 88, 84 },
                { 83, 87, 86, 87, 88, 84 },
                { 83, 86, 87, 87, 88, 84 },
                { 83, 88, 85, 87, 88, 84 },
                { 83, 86, 85, 87, 88, 84 },
                { 83, 85, 88, 87, 88, 84 },
                { 83, 85, 88, 87, 88, 84 },
                { 83, 87, 88, 87, 88, 84 },
                { 83, 86, 87, 87, 88, 84 },
                { 83, 87, 86, 87, 88, 84 },
                { 83, 85, 86, 87, 88, 84 },
                { 83, 87, 88, 87, 88, 84 },
                { 83, 85, 86, 87, 88, 84 },
                { 83, 87, 88, 87, 88, 84 }
            };
        }
    }
    
    /**
     * Returns a mutable image, which is what lets callers draw into it through getGraphics.
     */
    public Image createBlankImage(int width, int height) {
        return Image.createImage(width, height);
    }
    
    /**
     * Restarts the tune when the player reports END_OF_MEDIA; failures are ignored.
     */
    public void playerUpdate(Player player, String event, Object obj) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            try {
                player.setMediaTime(-1L);
                player.start();
            } catch (Exception e) {
            }
        }
    }
    
    public void showNotify() {}
    
    /**
     * If the canvas is hidden during play or a stage clear, the game switches to the pause menu
     * and remembers the state, so it waits for the player on return.
     */
    public void hideNotify() {
        if (this.state == 9 || this.state == 11 || this.state == 12 || this.state == 10) {
            this.previousState = this.state;
            this.state = 7;
            this.setMenuSize();
            this.needsRepaint = false;
        }
    }
    
    /**
     * Identifies the command by comparing it with the current command objects.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.rightCommand) {
            this.keyPressed(-7);
        } else if (command == this.leftCommand) {
            this.keyPressed(-6);
        }
    }
    
    /**
     * The first argument is the left label. An empty label leaves that soft key without a
     * command. Commands are rebuilt only when a label changes.
     */
    public void setSoftKeyLabels(String newLeftLabel, String newRightLabel) {
        // paint calls this every frame, so the equality test leaves the command set unchanged in
        // steady states.
        if (!newLeftLabel.equals(this.leftLabel) || !newRightLabel.equals(this.rightLabel)) {
            this.rightLabel = newRightLabel;
            this.leftLabel = newLeftLabel;
            // Before the first labels there is no command to remove.
            if (this.rightCommand != null) {
                this.removeCommand(this.rightCommand);
            }
            if (this.leftCommand != null) {
                this.removeCommand(this.leftCommand);
            }
            if (!this.rightLabel.equals("")) {
                // Both commands use type SCREEN and priority 5, so the device decides where each
                // one appears.
                this.rightCommand = new Command(this.rightLabel, Command.SCREEN, 5);
                this.addCommand(this.rightCommand);
            }
            if (!this.leftLabel.equals("")) {
                this.leftCommand = new Command(this.leftLabel, Command.SCREEN, 5);
                this.addCommand(this.leftCommand);
            }
        }
    }
    
    /**
     * Runs at loading step 1. realize and prefetch prepare the MIDI player ahead of time, the
     * volume is set to 30 and the loop count to 1000. If song.mid is missing, music stays null.
     */
    private void loadMusic() {
        // A playing tune is not reloaded.
        if (this.music == null || this.music.getState() != Player.STARTED) {
            InputStream resourceAsStream =this.getClass().getResourceAsStream("/song.mid");
            if (resourceAsStream != null) {
                try {
                    this.music = Manager.createPlayer(resourceAsStream, "audio/midi");
                    this.music.realize();
                    this.music.prefetch();
                    this.music.addPlayerListener(this);
                    this.volumeControl = (VolumeControl) this.music.getControl("VolumeControl");
                    this.volumeControl.setLevel(30);
                    this.music.setLoopCount(1000);
                } catch (MediaException ex) {
                } catch (IOException ex2) {
                }
            }
        }
    }
    
    /**
     * Does nothing when sound is off or there is no player, and a failed start only prints a
     * message.
     */
    private void playMusic() {
        if (!this.soundOff && this.music != null) {
            try {
                this.music.start();
            } catch (MediaException ex)
            {
                System.err.println("can't play sound");
            }
        }
    }
    
    /**
     * Stops only a player that is playing. stop leaves it PREFETCHED, which is the state run looks
     * for to restart it.
     */
    private void stopMusic() {
        if (this.music.getState() == Player.STARTED) {
            try {
                this.music.stop();
            } catch (MediaException ex) {
                System.err.println("can't stop sound");
            }
        }
    }
}
