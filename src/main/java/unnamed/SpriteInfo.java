package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain holder of per-sprite frame geometry, timing and image data.
 */
public class SpriteInfo
{
    public int offsetX;
    public int offsetY;
    public int delay;
    public int count;
    public int flags;
    public int type;
    public int frameWidth;
    public int frameHeight;
    public int frameX;
    public int frameY;
    public Image image;
}
