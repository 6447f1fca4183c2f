package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tile map of the current Stage and the camera window over it. offsetX and offsetY are the
 * world pixel at the screen's top-left; recalc works out which tiles that window shows.
 */
public final class Dimensions
{
    public static final int tileWidth = 16;
    public static final int tileHeight = 16;
    public int tilesX;
    public int tilesY;
    public int offsetX;
    public int offsetY;
    private int[] tileIds;
    private int firstCol;
    private int firstRow;
    private int lastCol;
    private int lastRow;

    /**
     * tileIds are row-major, tilesX per row.
     */
    public Dimensions(TileData map)
    {
        tilesX = map.width;
        tilesY = map.height;
        tileIds = map.tileIds;
    }

    /**
     * The columns and rows the 240x320 screen covers, cut to the map. The camera keeps both
     * offsets at 0 or more.
     */
    public final void recalc()
    {
        firstCol = offsetX / tileWidth;
        firstRow = offsetY / tileHeight;
        lastCol = Math.min(tilesX - 1, (offsetX + 239) / tileWidth);
        lastRow = Math.min(tilesY - 1, (offsetY + 319) / tileHeight);
    }

    /**
     * Tile images come from the tiles pack (image type 5).
     */
    public final void draw(Graphics g)
    {
        for (int row = firstRow; row <= lastRow; row++)
        {
            for (int col = firstCol; col <= lastCol; col++)
            {
                g.drawImage(MediaLoader.getImage(5, tileIds[row * tilesX + col]), GameData.mapOriginX + col * tileWidth - offsetX, GameData.mapOriginY + row * tileHeight - offsetY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
