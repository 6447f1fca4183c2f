package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game database. Every table is read once from "/data/d_db" when the class is first used
 * (tools/DataGen.java writes the file and lists its layout). The three load steps below build
 * the runtime state in GameData from those tables.
 */
public final class GameData2
{
    /**
     * One member of the party: stats per level, levels where ids in itemIds are learnt, starting
     * equipment ids, and spriteIndex, the images entry of its walking sprite.
     */
    public static final class Level
    {
        public String name;
        public int stage;
        public int maxLevel;
        public int[][] statTable;
        public int[] bonusTable;
        public int[] stageIds;
        public int[] itemIds;
        public int[] idTable;
        public int rowCount;
        public int spriteIndex;
    }

    /**
     * effect 0 is used on the object ahead, 1 is eaten.
     */
    public static final class Item
    {
        public String name;
        public int iconId;
        public int effect;
        public boolean consumable;
    }

    public static final class ItemDef
    {
        public int[] values;
    }

    public static final class Name
    {
        public String name;
    }

    public static final class Label
    {
        public String label;
    }

    public static final class TextDefaults
    {
        public int defaultSpeed;
    }

    /**
     * The start screen and the player's cell on it.
     */
    public static final class StartInfo
    {
        public int screen;
        public int cellX;
        public int cellY;
    }

    public static String[] statNames;
    public static String[] flagNames;
    public static String[] idNames;
    public static String[] totalNames;
    public static String[] memberNames;
    public static Level[] levels;
    public static Item[] items;
    public static ItemDef[] itemDefs;
    public static Name[] dialogs;
    public static Label[] slots;
    public static TileData[] mapData;
    public static Board[] boards;
    public static Cell[] images;
    public static SpriteDef[] faceDefs;
    public static TextDefaults textDefaults = new TextDefaults();
    /**
     * Only speed is used: the player's pixels per step.
     */
    public static Stats status = new Stats();
    public static StartInfo startInfo = new StartInfo();
    /**
     * Per /media/m_d_bgm track: 0 midi, 1 wav, 2 wma, 3 amr.
     */
    public static byte[] mediaTypes;
    private static int switchCount;
    private static int[] startValues;
    private static int[] startItemsA;
    private static int[] startItemsB;
    private static int[] startParty;

    static
    {
        try
        {
            DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream("/data/d_db"));
            statNames = readNames(in);
            flagNames = readNames(in);
            idNames = readNames(in);
            totalNames = readNames(in);
            memberNames = readNames(in);
            levels = new Level[in.readInt()];
            for (int i = 0; i < levels.length; i++)
            {
                levels[i] = new Level();
                levels[i].name = in.readUTF();
                levels[i].stage = in.readInt();
                levels[i].maxLevel = in.readInt();
                levels[i].statTable = new int[in.readInt()][];
                for (int j = 0; j < levels[i].statTable.length; j++)
                {
                    levels[i].statTable[j] = readInts(in);
                }
                levels[i].bonusTable = readInts(in);
                levels[i].stageIds = readInts(in);
                levels[i].itemIds = readInts(in);
                levels[i].idTable = readInts(in);
                levels[i].rowCount = in.readInt();
                levels[i].spriteIndex = in.readInt();
            }
            items = new Item[in.readInt()];
            for (int i = 0; i < items.length; i++)
            {
                items[i] = new Item();
                items[i].name = in.readUTF();
                items[i].iconId = in.readInt();
                items[i].effect = in.readInt();
                items[i].consumable = in.readBoolean();
            }
            itemDefs = new ItemDef[in.readInt()];
            for (int i = 0; i < itemDefs.length; i++)
            {
                itemDefs[i] = new ItemDef();
                itemDefs[i].values = readInts(in);
            }
            dialogs = new Name[in.readInt()];
            for (int i = 0; i < dialogs.length; i++)
            {
                dialogs[i] = new Name();
                dialogs[i].name = in.readUTF();
            }
            slots = new Label[in.readInt()];
            for (int i = 0; i < slots.length; i++)
            {
                slots[i] = new Label();
                slots[i].label = in.readUTF();
            }
            mapData = new TileData[in.readInt()];
            for (int i = 0; i < mapData.length; i++)
            {
                mapData[i] = new TileData();
                mapData[i].width = in.readInt();
                mapData[i].height = in.readInt();
                mapData[i].tileIds = readInts(in);
            }
            // A board marked absent stays null; command 8 skips it.
            boards = new Board[in.readInt()];
            for (int i = 0; i < boards.length; i++)
            {
                if (in.readBoolean())
                {
                    boards[i] = new Board();
                    boards[i].cells = readCommands(in);
                }
            }
            images = new Cell[in.readInt()];
            for (int i = 0; i < images.length; i++)
            {
                images[i] = new Cell();
                images[i].slot = in.readInt();
                images[i].animeId = in.readInt();
                images[i].imageIds = readInts(in);
            }
            faceDefs = new SpriteDef[in.readInt()];
            for (int i = 0; i < faceDefs.length; i++)
            {
                faceDefs[i] = new SpriteDef();
                faceDefs[i].slot = in.readInt();
                faceDefs[i].animeId = in.readInt();
                faceDefs[i].imageIds = readInts(in);
                faceDefs[i].cellWidth = in.readInt();
                faceDefs[i].cellHeight = in.readInt();
            }
            textDefaults.defaultSpeed = in.readInt();
            status.speed = in.readInt();
            startInfo.screen = in.readInt();
            startInfo.cellX = in.readInt();
            startInfo.cellY = in.readInt();
            mediaTypes = new byte[in.readInt()];
            in.readFully(mediaTypes);
            switchCount = in.readInt();
            startValues = readInts(in);
            startItemsA = readInts(in);
            startItemsB = readInts(in);
            startParty = readInts(in);
            in.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private static String[] readNames(DataInputStream in) throws IOException
    {
        String[] names = new String[in.readInt()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = in.readUTF();
        }
        return names;
    }

    /**
     * An int count, then that many ints; AnimationLoader reads its int tables the same way.
     */
    static int[] readInts(DataInputStream in) throws IOException
    {
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = in.readInt();
        }
        return values;
    }

    /**
     * The items of one command or route step: int n, then n times a tag byte and its value (0 int,
     * 1 byte, 2 boolean, 3 UTF string). code, the command code, does not change the layout.
     */
    public static Object[] readItems(DataInputStream in, int code) throws IOException
    {
        Object[] items = new Object[in.readInt()];
        for (int i = 0; i < items.length; i++)
        {
            switch (in.readByte())
            {
                case 0:
                    items[i] = new Integer(in.readInt());
                    break;
                case 1:
                    items[i] = new Byte(in.readByte());
                    break;
                case 2:
                    items[i] = new Boolean(in.readBoolean());
                    break;
                case 3:
                    items[i] = in.readUTF();
                    break;
            }
        }
        return items;
    }

    /**
     * A script: int n, then n commands, each an int code and its items (boards, MapScene).
     */
    public static ObjectPair[] readCommands(DataInputStream in) throws IOException
    {
        ObjectPair[] commands = new ObjectPair[in.readInt()];
        for (int i = 0; i < commands.length; i++)
        {
            commands[i] = new ObjectPair();
            commands[i].code = in.readInt();
            commands[i].items = readItems(in, commands[i].code);
        }
        return commands;
    }

    /**
     * Clears the progress that the database does not hold: the variable mode and both
     * characters' mushroom effects.
     */
    public static void resetProgress()
    {
        GameData.mode = 0;
        GameData.mushroom.cure();
        GameData.mushroomAlt.cure();
    }

    /**
     * Fresh switches (all off) and variables set to the database's starting values, so values[16]
     * and values[17] start above 0.
     */
    public static void loadDefaults()
    {
        GameData.switches = new boolean[switchCount];
        GameData.values = new int[startValues.length];
        System.arraycopy(startValues, 0, GameData.values, 0, startValues.length);
    }

    /**
     * Fresh item counts for both characters (listA, listB), no equipment (listC), every party
     * member rebuilt from its level definition, and the starting party.
     */
    public static void loadItems()
    {
        GameData.listA = new int[items.length];
        System.arraycopy(startItemsA, 0, GameData.listA, 0, startItemsA.length);
        GameData.listB = new int[items.length];
        System.arraycopy(startItemsB, 0, GameData.listB, 0, startItemsB.length);
        GameData.listC = new int[itemDefs.length];
        GameData.members = new LevelState[levels.length];
        GameData.inParty = new boolean[levels.length];
        for (int i = 0; i < levels.length; i++)
        {
            GameData.members[i] = new LevelState(i);
            GameData.members[i].load();
        }
        for (int i = 0; i < startParty.length; i++)
        {
            GameData.inParty[startParty[i]] = true;
        }
    }
}
