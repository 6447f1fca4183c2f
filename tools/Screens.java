import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The maps and screens DataGen writes: one section a screen, scripts in GameCanvas's commands.
 */
public class Screens extends DataGen {
    static List<String[]> maps = new ArrayList<>();
    static int MAP_START, MAP_HALL, MAP_OVER;

    static int map(String... rows) {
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
                "#..##..........##......#",
                "#..##..........##......#",
                "#......................#",
                "#......................#",
                "#.......######.........#",
                "#.......#....#.........#",
                "#.......#....#.........#",
                "#.......##..##.........#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#########....###########",
                "#......................#",
                "#......................#",
                "#...##............##...#",
                "#...##............##...#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#.........####.........#",
                "#.........#..#.........#",
                "#.........#..#.........#",
                "#......................#",
                "#......................#",
                "#......................#",
                "#......................#",
                "########################");
        MAP_OVER = map(blank(15, 20));
    }

    static final int START_SCREEN = 1, START_X = 7, START_Y = 10;

    static void screens() throws IOException {
        // The start screen: its autorun opens the title.
        Obj boot = new Obj(0, 0, 0, 3);
        boot.script.title();
        screen(START_SCREEN, "开始", -1, MAP_START, boot);

        // New game. The autorun gives the old man his sprite on every visit; on the first visit
        // (switch 10 off) it places the player and turns on the bag and shop (3), both stamina
        // bars (2, 27), the map key (114) and the stamina drain (115). Then it erases itself.
        Obj intro = new Obj(0, 0, 0, 3);
        Script s = intro.script;
        s.sprite(1, 0);
        int first = s.ifSwitch(10, false);
        s.place(-2, 5, 6, 0);
        for (int sw : new int[]{2, 3, 27, 114, 115, 10})
            s.setSwitch(sw, true);
        s.endIf(first);
        s.erase();
        Obj oldMan = new Obj(11, 6, 1, 0).solid();
        oldMan.script.say("老人", "这座古堡里藏着许多钥匙，找到它们才能出去。");
        screen(23, "古堡大厅", 0, MAP_HALL, intro, oldMan);

        // Game over, one screen per empty stamina pool (values 16 and 17).
        for (int n = 62; n <= 63; n++) {
            Obj end = new Obj(0, 0, 0, 3);
            end.script.say(null, "体力耗尽了……游戏结束。");
            end.script.title();
            screen(n, "游戏结束", 7, MAP_OVER, end);
        }
    }
}
