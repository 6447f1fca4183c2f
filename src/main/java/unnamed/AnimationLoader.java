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
        sheet.frameA = readShorts(in);
        sheet.frameB = readShorts(in);
        sheet.frameC = readShorts(in);
        sheet.frameD = readShorts(in);
        sheet.offsetsA = GameData2.readInts(in);
        sheet.offsetsB = GameData2.readInts(in);
        sheet.offsetsC = GameData2.readInts(in);
        sheet.offsetsD = GameData2.readInts(in);
        sheet.flagsA = readShorts(in);
        sheet.flagsB = readShorts(in);
        sheet.flagsC = readShorts(in);
        sheet.objects = images;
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
