package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The player's ship: its speed, hit points, power, autofire, collision half sizes, position and
 * image.
 */
public class SpriteInfo
{
    public int speed;
    public int maxSpeed;
    public int hitPoints;
    public int power;
    public int autofire;
    public int fireTimer;
    public int halfWidth;
    public int halfHeight;
    public int x;
    public int y;
    public Image image;
}
