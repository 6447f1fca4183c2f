import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The maps and screens DataGen writes: one section a screen, scripts in GameCanvas's commands.
 * Blocks (choices, branches, loops) hold absolute indices and end with END, a no-op: after a
 * choice or a loop the script goes on at the last command of the block, which then does nothing.
 */
public class Screens extends DataGen {
    static List<String[]> maps = new ArrayList<>();
    static int MAP_START, MAP_HALL, MAP_OVER, MAP_CELLAR;

    static int map(String... rows) {
        for (String r : rows)
            if (r.length() != rows[0].length()) throw new IllegalArgumentException(r);
        maps.add(rows);
        return maps.size() - 1;
    }

    static String[] blank(int w, int h) {
        String[] rows = new String[h];
        for (int y = 0; y < h; y++)
            rows[y] = " ".repeat(w);
        return rows;
    }

    static void maps() {
        MAP_START = map(blank(15, 20));
        MAP_HALL = map(
                "########################",
                "#......................#",
                "#......................#",
                "#..##..............##..#",
                "#..##..............##..#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#########....###########",
                "#......................#",
                "#......................#",
                "#......................#",
                "#...##.................#",
                "#...##.................#",
                "#......................#",
                "#...............########",
                "#...............#.....##",
                "#...............#.....##",
                "#...............########",
                "#......................#",
                "#......................#",
                "#......................#",
                "#......................#",
                "########################");
        MAP_OVER = map(blank(15, 20));
        MAP_CELLAR = map(
                "##########",
                "#........#",
                "#........#",
                "#........#",
                "#........#",
                "#........#",
                "#........#",
                "##########");
    }

    static final int START_SCREEN = 1, START_X = 7, START_Y = 10;
    /** The picture page a painting in the hall leads to. */
    static final int PICTURE = 30;
    /** Variables: first visit of the hall (0, then -1), door opened, mushrooms taken, the loop counter, visits. */
    static final int V_INTRO = 10, V_DOOR = 11, V_RED = 12, V_GREEN = 13, V_LAPS = 14, V_TALKS = 15;
    /** Switches: the old man gave the key; the door is open. */
    static final int S_KEY = 20, S_OPEN = 21;
    /** The hall's objects by id. */
    static final int SETUP = 0, INTRO = 1, OLD_MAN = 2, DOOR = 3, PLATE = 4, GUARD = 5, MAGE = 6, STAIRS = 7, PAINTING = 8;
    static final int DOOR_X = 19, DOOR_Y = 21;

    // ------------------------------------------------------------ script helpers

    /** The body's commands closed by END; returns {first, last}. */
    static int[] block(Script s, Consumer<Script> body) {
        int first = s.cmds.size();
        body.accept(s);
        s.cmd(END);
        return new int[]{first, s.last()};
    }

    /** 4: a message box, titled when title is not null, with portrait head when head >= 0. */
    static int say(Script s, String title, int head, String text) {
        return s.cmd(4, title != null, true, title == null ? "" : title, 0, head >= 0, Math.max(head, 0), (byte) 0, text);
    }

    /** 5: runs then (or otherwise) on condition kind with its operands [6], [7] and comparison [8]. */
    static void branch(Script s, int kind, Object a, Object b, int cmp, Consumer<Script> then, Consumer<Script> otherwise) {
        int at = s.cmd(5, kind, otherwise != null, 0, 0, 0, 0, a, b, (byte) cmp);
        int[] t = block(s, then), e = otherwise == null ? t : block(s, otherwise);
        s.set(at, 2, t[0]);
        s.set(at, 3, t[1]);
        s.set(at, 4, e[0]);
        s.set(at, 5, e[1]);
    }

    /** 2: a choice; each option's block follows in order. */
    @SafeVarargs
    static void choice(Script s, String[] options, Consumer<Script>... blocks) {
        Object[] items = new Object[1 + 3 * options.length];
        items[0] = options.length;
        int at = s.cmd(2, items);
        for (int i = 0; i < options.length; i++) {
            int[] b = block(s, blocks[i]);
            s.set(at, 1 + 3 * i, options[i]);
            s.set(at, 2 + 3 * i, b[0]);
            s.set(at, 3 + 3 * i, b[1]);
        }
    }

    /** 17, operation op (0 set, 1 add) of a literal. */
    static int value(Script s, int v, int op, int n) { return s.cmd(17, v, op, 0, n); }

    /** 19: gains (popup) or loses n of an item. */
    static int item(Script s, int item, boolean gain, int n) { return s.cmd(19, item, gain, true, n); }

    /** 33: to screen n at cell x, y, facing dir. */
    static int transfer(Script s, int n, int x, int y, int dir) { return s.cmd(33, true, x, y, n, (byte) dir); }

    /** 47: shows object id with images entry anim, or hides it. */
    static int show(Script s, int id, boolean on, int anim) { return s.cmd(47, id, on, anim); }

    /** A touch object (priority 1) the player walks over: it fires once per stepping on. */
    static Obj touch(int x, int y, int id) {
        Obj o = new Obj(x, y, id, 1);
        o.visible = o.hidden = true;
        return o;
    }

    // ------------------------------------------------------------ screens

    static void screens() throws IOException {
        // The start screen: its autorun opens the title.
        Obj boot = new Obj(0, 0, 0, 3);
        boot.script.title();
        screen(START_SCREEN, "开始", -1, MAP_START, boot);
        hall();
        cellar();
        picture();

        // Game over, one screen per empty stamina pool (values 16 and 17).
        for (int n = 62; n <= 63; n++) {
            Obj end = new Obj(0, 0, 0, 3);
            end.script.say(null, "体力耗尽了……游戏结束。");
            end.script.title();
            screen(n, "游戏结束", 7, MAP_OVER, end);
        }
    }

    /** Screen 23, the new game's hall: a map larger than the screen, with every kind of object. */
    static void hall() throws IOException {
        // Every visit: the sprites, and the door left open once opened. Then it erases itself.
        Obj setup = new Obj(0, 0, SETUP, 3);
        Script s = setup.script;
        s.sprite(OLD_MAN, 0);
        s.sprite(DOOR, 1);
        s.sprite(MAGE, 0);
        show(s, PLATE, true, 5);
        show(s, GUARD, true, 11);
        show(s, STAIRS, true, 6);
        show(s, PAINTING, true, 7);
        branch(s, 0, S_OPEN, true, 0, b -> b.cmd(49, DOOR_X, DOOR_Y, (byte) 1), null);
        s.erase();

        // First visit (values[V_INTRO] still 0): the player's place, the bag and shop (3), the HUD
        // (2 the top bar, 27), the map key (114) and its two keys, the stamina drain (115).
        // Setting values[V_INTRO] to -1 fails its own condition: it never runs again.
        Obj intro = new Obj(0, 1, INTRO, 3);
        intro.counter = new int[]{V_INTRO, 0};
        s = intro.script;
        s.place(-2, 5, 6, 0);
        for (int sw : new int[]{2, 3, 27, 114, 115})
            s.setSwitch(sw, true);
        value(s, 0, 0, 5);
        value(s, 4, 0, 5);
        value(s, V_INTRO, 0, -1);

        // Confirm facing him: a titled message with a portrait, a choice, a yes/no with the soft
        // keys, then a branch on a switch (the key once) and one on a variable (visits).
        Obj oldMan = new Obj(8, 6, OLD_MAN, 0).solid();
        s = oldMan.script;
        say(s, "老人", 2, "年轻人，这座古堡里藏着许多钥匙。");
        choice(s, new String[]{"出口在哪？", "告辞"},
                b -> say(b, "老人", 2, "南边有楼梯通往地下室。"),
                b -> say(b, "老人", 2, "路上小心。"));
        s.cmd(3, "要我的钥匙吗？", "要", 0, 0, "不要", 0, 0);
        int yesNo = s.last();
        int[] yes = block(s, b -> branch(b, 0, S_KEY, false, 0, t -> {
            item(t, 0, true, 1);
            t.setSwitch(S_KEY, true);
        }, e -> say(e, "老人", 2, "钥匙已经给你了。")));
        int[] no = block(s, b -> say(b, "老人", 2, "那就算了。"));
        s.set(yesNo, 2, yes[0]);
        s.set(yesNo, 3, yes[1]);
        s.set(yesNo, 5, no[0]);
        s.set(yesNo, 6, no[1]);
        value(s, V_TALKS, 1, 1);
        branch(s, 1, V_TALKS, 3, 3, b -> say(b, "老人", 2, "你已经来了/V[15]次了。"), null);

        // Locked: the small key used from the bag (switch 60, item in values[60], switch 61 when
        // the item is used up) opens it and the wall cell it stands in; its condition then fails.
        Obj door = new Obj(DOOR_X, DOOR_Y, DOOR, 0).solid();
        door.counter = new int[]{V_DOOR, 0};
        s = door.script;
        branch(s, 0, 60, true, 0, b -> {
            b.setSwitch(60, false);
            branch(b, 1, 60, 0, 0, t -> {
                t.cmd(49, DOOR_X, DOOR_Y, (byte) 1);
                t.setSwitch(S_OPEN, true);
                branch(t, 0, 61, true, 0, c -> item(c, 0, false, 1), null);
                say(t, null, -1, "门开了。");
                value(t, V_DOOR, 0, -1);
            }, e -> say(e, null, -1, "钥匙不对。"));
        }, e -> say(e, null, -1, "铁门锁着，需要钥匙。"));

        // Touch: fires when the player steps on it, again only after stepping off.
        Obj plate = touch(5, 9, PLATE);
        say(plate.script, null, -1, "咔哒……脚下的石板动了一下。");

        // Its own looping route: three cells right and back.
        Obj guard = new Obj(14, 10, GUARD, 0).solid();
        guard.route = new Script();
        for (int step : new int[]{3, 3, 3, 1, 1, 1})
            guard.route.cmd(step);
        guard.routeLoop = true;
        say(guard.script, "卫兵", 3, "我在巡逻，别挡路。");

        Obj mage = new Obj(8, 12, MAGE, 0).solid();
        mage(mage.script);

        Obj stairs = touch(11, 27, STAIRS);
        transfer(stairs.script, 24, 2, 1, 3);

        Obj painting = new Obj(12, 0, PAINTING, 0).solid();
        transfer(painting.script, PICTURE, 0, 0, 2);

        screen(23, "古堡大厅", 0, MAP_HALL, setup, intro, oldMan, door, plate, guard, mage, stairs, painting);
    }

    /** The mage shows the remaining commands, one group per answer. */
    static void mage(Script s) {
        choice(s, new String[]{"画面", "对话", "流程", "图片", "交易", "音乐"},
                b -> {
                    b.cmd(10, 0xffffff, 2);
                    b.cmd(11, 4, 10);
                    b.cmd(35, false, 20, 25, 8);
                    b.cmd(45, 5);
                    b.cmd(35, true, -2);
                    int at = b.cmd(36, -1, false, false, 0, 0);
                    b.set(at, 3, b.cmd(1));
                    b.set(at, 4, b.cmd(3));
                    b.cmd(37);
                    show(b, GUARD, false, 11);
                    b.cmd(45, 10);
                    show(b, GUARD, true, 11);
                    b.cmd(44, -1, 4, 0);
                    b.cmd(45, 20);
                    b.cmd(44, -1, 0, 0);
                    say(b, "魔术师", 1, "表演结束。");
                },
                b -> {
                    b.cmd(1, (byte) 0, (byte) 0, 3, true, false, 0, 0, 0, 0);
                    say(b, "魔术师", 1, "/C[ff6600]红字/C[eeeeee]，/T[4]慢慢地/T[1]说：/N[0]和/N[1]，体力/V[16]，/E[0]。");
                    b.cmd(1, (byte) 2, (byte) 0, 2, true, false, 0, 0, 0, 0);
                    b.cmd(50, false, true, "", 0, false, 0, (byte) 0, -1, (byte) 10, (byte) 2, "看我头顶！");
                    b.cmd(51, false, true, "", 0, false, 0, (byte) 0, false, 10, true, "这句话会自己消失。");
                },
                b -> {
                    b.cmd(8, 0);
                    int loop = b.cmd(6, 0, 0);
                    int[] once = block(b, l -> {
                        say(l, null, -1, "跳出循环。");
                        l.cmd(7);
                    });
                    b.set(loop, 0, once[0]);
                    b.set(loop, 1, once[1]);
                    value(b, V_LAPS, 0, 0);
                    loop = b.cmd(6, 0, 0);
                    int[] laps = block(b, l -> {
                        value(l, V_LAPS, 1, 1);
                        say(l, null, -1, "第/V[14]圈。");
                        branch(l, 1, V_LAPS, 3, 3, t -> t.cmd(9), null);
                    });
                    b.set(loop, 0, laps[0]);
                    b.set(loop, 1, laps[1]);
                },
                b -> {
                    for (int kind = 0; kind <= 4; kind++) {
                        if (kind > 0)
                            b.cmd(45, 1);
                        b.cmd(39, kind);
                    }
                },
                b -> b.cmd(41),
                b -> {
                    b.cmd(13, true, 3, 1, 60);
                    say(b, "魔术师", 1, "换一首曲子。");
                    b.cmd(13, false);
                    say(b, "魔术师", 1, "音乐停了。");
                    b.cmd(13, true, 0, -1, 75);
                });
    }

    /** Screen 24: smaller than the screen, dark, two mushrooms and the stairs back. */
    static void cellar() throws IOException {
        Obj setup = new Obj(0, 0, 0, 3);
        Script s = setup.script;
        s.setSwitch(4, true);
        show(s, 1, true, 8);
        show(s, 2, true, 9);
        show(s, 3, true, 6);
        s.erase();
        Obj red = touch(3, 3, 1), green = touch(6, 3, 2);
        red.counter = new int[]{V_RED, 0};
        green.counter = new int[]{V_GREEN, 0};
        item(red.script, 5, true, 1);
        value(red.script, V_RED, 0, -1);
        item(green.script, 6, true, 1);
        value(green.script, V_GREEN, 0, -1);
        Obj stairs = touch(1, 1, 3);
        stairs.script.setSwitch(4, false);
        transfer(stairs.script, 23, 11, 26, 2);
        screen(24, "地下室", 1, MAP_CELLAR, setup, red, green, stairs);
    }

    /**
     * The picture page (type 1, MapScene): int background, int panel (images), x, y, then the
     * script as int count and commands. It turns the panel (44) and goes back to the hall.
     */
    static void picture() throws IOException {
        Script s = new Script();
        s.cmd(45, 10);
        s.cmd(44, 0, 3, 0);
        say(s, null, -1, "画中的人影转过身来……");
        transfer(s, 23, 12, 1, 2);
        write("/screen/s_d_screen" + PICTURE, bytes(d -> {
            d.writeUTF("画");
            d.writeBoolean(false);
            d.writeInt(-1);
            d.writeInt(75);
            d.writeByte(1);
            d.writeInt(0);
            d.writeInt(84);
            d.writeInt(120);
            d.writeInt(160);
            s.write(d, false);
        }));
    }
}
