package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads one entry of /media/m_d_anu or /media/m_d_face: each SpriteSheet array in the order the
 * class declares them, as an int value count followed by the values (shorts for short arrays,
 * ints for int arrays).
 */
public final class AnimationLoader
{
    public static SpriteSheet load(DataInputStream in, Image[] images) throws IOException
    {
        SpriteSheet sheet = new SpriteSheet();
        sheet.animRanges = readShorts(in);
        sheet.frameSteps = readShorts(in);
        sheet.elements = readShorts(in);
        sheet.imageRegions = readShorts(in);
        sheet.arcs = GameData2.readInts(in);
        sheet.lines = GameData2.readInts(in);
        sheet.rects = GameData2.readInts(in);
        sheet.roundRects = GameData2.readInts(in);
        sheet.markerSizes = readShorts(in);
        sheet.elementRanges = readShorts(in);
        sheet.frameBounds = readShorts(in);
        sheet.images = images;
        return sheet;
    }

    private static short[] readShorts(DataInputStream in) throws IOException
    {
        short[] values = new short[in.readInt()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = in.readShort();
        }
        return values;
    }
}
