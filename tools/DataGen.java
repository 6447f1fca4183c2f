import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes every shipped resource of the game: placeholder art, packs, animations, music, texts,
 * the database and the screens. Plain Java SE, run from the project root:
 *
 *   javac -d target/gen tools/*.java && java -cp target/gen DataGen src/main/resources
 *
 * All numbers are big-endian, as DataOutputStream writes them.
 *  - pack (/media/*): int count, count x {int offset, int size}, then the data; an offset counts
 *    from the end of its own 8-byte entry (MediaLoader.readResource).
 *  - animation entry (/media/m_d_anu, m_d_face; AnimationLoader): each SpriteSheet array in
 *    declaration order as int value count, then the values (short or int). Placeholders use only
 *    filled (kind 9) and outlined (kind 7) rectangles, so no frame images are needed.
 *  - command items (GameData2.readItems): int n, n x {byte tag, value}; tag 0 int, 1 byte,
 *    2 boolean, 3 UTF.
 *  - screen (/screen/s_d_screen<N>): UTF name, bool hasBgm, int track, int volume, byte page type
 *    (0 Stage), int mapIndex, H x W collision bytes, int objectCount, objects (Obj.write); page
 *    type 1 (MapScene) is written by Screens.picture.
 *  - database (/data/d_db): written by db(), read in the same order by GameData2.
 */
public class DataGen {
    static Path root;

    public static void main(String[] args) throws Exception {
        root = Path.of(args.length > 0 ? args[0] : "src/main/resources");
        ui();
        packs();
        animations();
        music();
        texts();
        Screens.maps();
        Screens.screens();
        db();
    }

    static void write(String name, byte[] data) throws IOException {
        Path p = root.resolve(name.substring(1));
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    interface Body { void write(DataOutputStream d) throws IOException; }

    static byte[] bytes(Body body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.write(new DataOutputStream(out));
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- images

    static BufferedImage image(int w, int h) {
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    /** Fills a rectangle; colours without an alpha byte are opaque. */
    static void fill(BufferedImage im, int x, int y, int w, int h, int color) {
        int argb = (color >>> 24) == 0 ? 0xff000000 | color : color;
        for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++)
                im.setRGB(i, j, argb);
    }

    /** A filled box with a one-pixel border. */
    static BufferedImage box(int w, int h, int color, int border) {
        BufferedImage im = image(w, h);
        fill(im, 0, 0, w, h, border);
        fill(im, 1, 1, w - 2, h - 2, color);
        return im;
    }

    static byte[] png(BufferedImage im) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    static byte[] plain(int w, int h, int color) throws IOException {
        return png(box(w, h, color, 0x202020));
    }

    /** Ten seven-segment digits, 7 x 11 each, side by side (ImageUtil.drawNumber). */
    static byte[] digits() throws IOException {
        String[] lit = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
        int[][] seg = {{1, 0, 5, 1}, {6, 1, 1, 4}, {6, 6, 1, 4}, {1, 10, 5, 1}, {0, 6, 1, 4}, {0, 1, 1, 4}, {1, 5, 5, 1}};
        BufferedImage im = image(70, 11);
        for (int n = 0; n < 10; n++)
            for (char c : lit[n].toCharArray()) {
                int[] s = seg[c - 'a'];
                fill(im, n * 7 + s[0], s[1], s[2], s[3], 0xffffff);
            }
        return png(im);
    }

    /** Black with a clear round centre: the light around the player in dark rooms. */
    static byte[] lightMask() throws IOException {
        BufferedImage im = image(96, 96);
        for (int y = 0; y < 96; y++)
            for (int x = 0; x < 96; x++) {
                int d = (int) Math.hypot(x - 47.5, y - 47.5);
                int alpha = Math.max(0, Math.min(255, (d - 24) * 255 / 24));
                im.setRGB(x, y, alpha << 24);
            }
        return png(im);
    }

    static void ui() throws IOException {
        write("/ui/290.png", png(box(160, 80, 0xffffff, 0x99cc00)));
        write("/ui/292.png", png(box(160, 80, 0xffffff, 0xffa800)));
        write("/ui/title.png", png(box(200, 80, 0x663322, 0xffcc66)));
        write("/ui/canpress.png", plain(120, 12, 0xffcc00));
        write("/ui/h01.png", plain(28, 28, 0x3366cc));
        write("/ui/h02.png", plain(28, 28, 0xcc3366));
        write("/ui/h03.png", plain(24, 24, 0xcc9933));
        write("/ui/b00.png", plain(24, 24, 0x666699));
        write("/ui/b03.png", plain(24, 24, 0x996666));
        write("/ui/k00.png", png(box(156, 60, 0x222244, 0x8888cc)));
        write("/ui/k01.png", png(box(156, 40, 0x222244, 0x8888cc)));
        write("/ui/khp.png", png(box(100, 8, 0x33cc33, 0x117711)));
        write("/ui/mask.png", lightMask());
        write("/ui/num01.png", digits());
        write("/ui/text_bubble.png", png(box(24, 24, 0x102040, 0xeeeeee)));
        BufferedImage tail = image(8, 11);
        for (int y = 0; y < 11; y++)
            fill(tail, y * 4 / 11, y, 8 - 2 * (y * 4 / 11), 1, 0xeeeeee);
        write("/ui/text_bubblev.png", png(tail));
    }

    // ---------------------------------------------------------------- packs

    static byte[] pack(List<byte[]> entries) throws IOException {
        return bytes(d -> {
            int n = entries.size(), at = 0;
            d.writeInt(n);
            for (int i = 0; i < n; i++) {
                d.writeInt(8 * (n - 1 - i) + at);
                d.writeInt(entries.get(i).length);
                at += entries.get(i).length;
            }
            for (byte[] e : entries)
                d.write(e);
        });
    }

    static List<byte[]> placeholders(int count, int w, int h, int color) throws IOException {
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < count; i++)
            list.add(plain(w, h, color));
        return list;
    }

    static void packs() throws IOException {
        // anime: 49 the shop pedestal, 52 the shop highlight (5 frames stacked)
        List<byte[]> anime = placeholders(53, 8, 8, 0x808080);
        anime.set(49, plain(100, 24, 0x885533));
        BufferedImage glow = image(160, 110);
        for (int k = 0; k < 5; k++)
            fill(glow, 0, 22 * k, 160, 22, (40 + 40 * k) << 24 | 0xffaa00);
        anime.set(52, png(glow));
        write("/media/m_g_anime", pack(anime));

        // background: 2 the title, 5-8 the strips of screens 6, 7, 8 and 55
        List<byte[]> background = placeholders(9, 240, 320, 0x101828);
        BufferedImage title = image(240, 320);
        for (int y = 0; y < 320; y++)
            fill(title, 0, y, 240, 1, (y * 96 / 320) << 8 | (y * 160 / 320));
        background.set(2, png(title));
        background.set(5, plain(240, 64, 0x334455));
        background.set(6, plain(360, 48, 0x445566));
        background.set(7, plain(240, 64, 0x553344));
        background.set(8, plain(360, 48, 0x664455));
        write("/media/m_g_background", pack(background));

        write("/media/m_g_face", pack(placeholders(1, 16, 16, 0x808080)));

        // head: 44 x 44 portraits for the message box
        int[] heads = {0x3366cc, 0xcc3366, 0x669933, 0x999999};
        List<byte[]> head = new ArrayList<>();
        for (int c : heads)
            head.add(png(box(44, 44, c, 0xffffff)));
        write("/media/m_g_head", pack(head));

        // icon: one 24 x 24 icon per item, item i uses icon i
        int[] icons = {0xcccc66, 0xcc8844, 0xcccccc, 0xffcc00, 0x888877, 0xdd2222, 0x88aa44, 0xff6600, 0x3399ff, 0xcc66ff};
        List<byte[]> icon = new ArrayList<>();
        for (int c : icons)
            icon.add(png(box(24, 24, c, 0x000000)));
        write("/media/m_g_icon", pack(icon));

        // tiles: 0 floor, 1 wall, 2 black
        List<byte[]> tiles = List.of(png(box(16, 16, 0x6b5a45, 0x5a4a38)), png(box(16, 16, 0x8a8a96, 0x4a4a56)), png(box(16, 16, 0x000000, 0x000000)));
        write("/media/m_g_tiles", pack(tiles));

        // UI: 12-15 the castle map pages 0-3, 16 and 17 the two characters' arrows
        List<byte[]> ui = placeholders(18, 8, 8, 0x808080);
        int[] pages = {0x334433, 0x333344, 0x443333, 0x444433};
        for (int p = 0; p < 4; p++)
            ui.set(12 + p, png(box(200, 260, pages[p], 0xcccccc)));
        ui.set(16, png(box(11, 11, 0x3366ff, 0xffffff)));
        ui.set(17, png(box(11, 11, 0xff3366, 0xffffff)));
        write("/media/m_g_UI", pack(ui));
    }

    // ---------------------------------------------------------------- animations

    /** A rectangle element: x, y relative to the sprite position, size, colour, filled or not. */
    static int[] rect(int x, int y, int w, int h, int color) { return new int[]{x, y, w, h, color, 9}; }
    static int[] outline(int x, int y, int w, int h, int color) { return new int[]{x, y, w, h, color, 7}; }

    /** A filled panel with a border and n small marks along its top, to tell frames apart. */
    static List<int[]> marked(int x, int y, int w, int h, int color, int border, int n) {
        List<int[]> r = new ArrayList<>(List.of(rect(x, y, w, h, color), outline(x, y, w - 1, h - 1, border)));
        for (int i = 0; i < n; i++)
            r.add(rect(x + 3 + 5 * i, y + 3, 3, 3, 0xffffff));
        return r;
    }

    /** One animation entry: animations of frames, each frame a duration and its elements. */
    static class Anim {
        List<Integer> animRanges = new ArrayList<>(), frameSteps = new ArrayList<>(), elements = new ArrayList<>();
        List<Integer> rects = new ArrayList<>(), elementRanges = new ArrayList<>(), frameBounds = new ArrayList<>();
        List<List<int[]>> frames = new ArrayList<>();
        List<Integer> durations = new ArrayList<>();

        /** Adds a frame to the animation being built. */
        Anim frame(int duration, List<int[]> elements) {
            frames.add(elements);
            durations.add(duration);
            return this;
        }

        /** Closes the animation built from the frames added since the last call. */
        Anim end() {
            int first = frameSteps.size() / 4;
            animRanges.add(first);
            animRanges.add(first + frames.size() - 1);
            for (int f = 0; f < frames.size(); f++) {
                int ref = elementRanges.size() / 2;
                elementRanges.add(elements.size());
                for (int[] e : frames.get(f)) {
                    elements.addAll(List.of(rects.size() / 3, e[0], e[1], e[5]));
                    rects.addAll(List.of(e[2], e[3], e[4]));
                }
                elementRanges.add(elements.size());
                int[] b = frames.get(f).isEmpty() ? new int[4] : frames.get(f).get(0);
                frameBounds.addAll(List.of(b[0], b[1], b[2], b[3]));
                frameSteps.addAll(List.of(ref, durations.get(f), 0, 0));
            }
            frames.clear();
            durations.clear();
            return this;
        }

        /** A one-frame animation. */
        Anim still(List<int[]> elements) {
            return frame(1, elements).end();
        }

        byte[] bytes() throws IOException {
            List<Integer> none = List.of();
            return DataGen.bytes(d -> {
                for (List<Integer> s : List.of(animRanges, frameSteps, elements, none))
                    shorts(d, s);
                for (List<Integer> i : List.of(none, none, rects, none))
                    ints(d, i);
                for (List<Integer> s : List.of(none, elementRanges, frameBounds))
                    shorts(d, s);
            });
        }

        static void shorts(DataOutputStream d, List<Integer> v) throws IOException {
            d.writeInt(v.size());
            for (int x : v) d.writeShort(x);
        }

        static void ints(DataOutputStream d, List<Integer> v) throws IOException {
            d.writeInt(v.size());
            for (int x : v) d.writeInt(x);
        }
    }

    /**
     * A walking figure drawn around the cell centre: animation moved << 2 | direction (0 down,
     * 1 left, 2 up, 3 right); the moving ones step their feet.
     */
    static Anim figure(int body) {
        // per direction: eye mark size and the positions of its two marks {x, y, w, h, x2, y2}
        int[][] eyes = {{-4, -9, 3, 3, 1, -9}, {-6, -9, 3, 3, -6, -9}, {-4, -11, 8, 2, -4, -11}, {3, -9, 3, 3, 3, -9}};
        Anim a = new Anim();
        for (int moved = 0; moved < 2; moved++)
            for (int dir = 0; dir < 4; dir++) {
                for (int step = 0; step <= moved; step++) {
                    int[] e = eyes[dir];
                    int lift = moved == 0 ? 0 : step == 0 ? -1 : 1;
                    a.frame(3, List.of(rect(-6, -12, 12, 16, body), rect(e[0], e[1], e[2], e[3], 0xffffff),
                            rect(e[4], e[5], e[2], e[3], 0xffffff),
                            rect(-5, 4 + lift, 4, 3, 0x222222), rect(1, 4 - lift, 4, 3, 0x222222)));
                }
                a.end();
            }
        return a;
    }

    /** n one-frame animations of marked panels. */
    static Anim panels(int n, int x, int y, int w, int h, int[] colors) {
        Anim a = new Anim();
        for (int i = 0; i < n; i++)
            a.still(marked(x, y, w, h, colors[i % colors.length], 0xffffff, i));
        return a;
    }

    static final int[] PALETTE = {0x3366cc, 0xcc6633, 0x339966, 0x996699, 0x999933, 0x336699};

    /** Title cursor (images 40): frame selected | soundOff << 3, six item rows, row 3 the sound. */
    static Anim titleMenu() {
        Anim a = new Anim();
        for (int f = 0; f < 16; f++) {
            List<int[]> r = new ArrayList<>();
            for (int item = 1; item <= 6; item++) {
                int y = -62 + 22 * (item - 1);
                r.addAll(marked(-50, y, 100, 18, item == (f & 7) ? 0xcc3300 : 0x332222, 0x888888, item));
            }
            r.add(rect(54, -14, 10, 10, f >> 3 == 0 ? 0x00cc00 : 0xcc0000));
            a.still(r);
        }
        return a;
    }

    /** Bag frames (images 41): 0-3 header, 4-5 grid panel, 6-11 system bar, 12-13 sound, 14-15 popup, 16 cursor. */
    static Anim bagFrames() {
        Anim a = new Anim();
        for (int f = 0; f < 4; f++)
            a.still(List.of(rect(0, 0, 172, 70, f >> 1 == 0 ? 0x334466 : 0x664433), outline(0, 0, 171, 69, (f & 1) == 1 ? 0xffff00 : 0x888888),
                    rect(6, 6, 28, 28, f >> 1 == 0 ? 0xcc3366 : 0x3366cc)));
        for (int f = 4; f < 6; f++) {
            List<int[]> r = new ArrayList<>(List.of(rect(0, 0, 172, 75, 0x222233), outline(0, 0, 171, 74, f == 5 ? 0xffff00 : 0x888888)));
            for (int c = 0; c < 8; c++)
                r.add(outline(21 + 39 * (c & 3), 4 + 35 * (c >> 2), 35, 31, 0x555566));
            a.still(r);
        }
        for (int f = 6; f < 12; f++) {
            List<int[]> r = new ArrayList<>(List.of(rect(0, 0, 172, 40, 0x222233), outline(0, 0, 171, 39, f >= 7 ? 0xffff00 : 0x888888)));
            for (int k = 0; k < 4; k++)
                r.addAll(marked(6 + 41 * k, 8, 36, 24, f - 8 == k ? 0xcc3300 : 0x333344, 0x888888, k + 1));
            a.still(r);
        }
        a.still(List.of(rect(73, 24, 6, 6, 0xcc0000)));
        a.still(List.of(rect(73, 24, 6, 6, 0x00cc00)));
        for (int f = 14; f < 16; f++)
            a.still(List.of(rect(0, 0, 40, 30, 0x000000), outline(0, 0, 39, 29, 0xffffff), rect(2, 2 + 13 * (f - 14), 36, 12, 0xcc3300)));
        a.still(List.of(outline(0, 0, 35, 31, 0xffff00), outline(1, 1, 33, 29, 0xffff00)));
        return a;
    }

    /** Trade screen (images 45): 0, 1 the two piles, 2 cursor, 3-4 popup with a choice, 5 popup. */
    static Anim tradeFrames() {
        Anim a = new Anim();
        for (int color : new int[]{0x334466, 0x664433}) {
            List<int[]> r = new ArrayList<>(List.of(rect(0, 0, 230, 76, color), outline(0, 0, 229, 75, 0x888888)));
            for (int c = 0; c < 8; c++)
                r.add(outline(61 + 39 * (c & 3), 6 + 35 * (c >> 2), 35, 31, 0x555566));
            a.still(r);
        }
        a.still(List.of(outline(0, 0, 35, 31, 0xffff00), outline(1, 1, 33, 29, 0xffff00)));
        for (int f = 3; f < 5; f++)
            a.still(List.of(rect(0, 0, 40, 30, 0x000000), outline(0, 0, 39, 29, 0xffffff), rect(2, 2 + 13 * (f - 3), 36, 12, 0xcc3300)));
        return a.still(List.of(rect(0, 0, 40, 30, 0x000000), outline(0, 0, 39, 29, 0xffffff)));
    }

    /** Score HUD (images 38): 0-9 a digit, 10 a bar of 21 frames (setFrameOffset), 11 empty. */
    static Anim scoreFrames() {
        Anim a = new Anim();
        for (int d = 0; d < 10; d++)
            a.still(marked(0, 0, 56, 40, 0x224422, 0x66ff66, d));
        for (int k = 0; k <= 20; k++)
            a.frame(1, List.of(rect(0, 0, 56, 40, 0x224422), rect(2, 30, 1 + k * 52 / 20, 6, 0x66ff66)));
        a.end();
        return a.still(List.of(outline(0, 0, 55, 39, 0x66ff66)));
    }

    /** Save slots (images 77): slot << 2 | saved << 1 | selected, drawn from the slot's top centre. */
    static Anim saveFrames() {
        Anim a = new Anim();
        for (int f = 0; f < 12; f++) {
            List<int[]> r = new ArrayList<>(List.of(rect(-70, 0, 140, 24, (f & 2) != 0 ? 0x224466 : 0x333333),
                    outline(-70, 0, 139, 23, (f & 1) != 0 ? 0xffff00 : 0x777777)));
            for (int k = 0; k <= f >> 2; k++)
                r.add(rect(-70 + 5 * k, -5, 3, 3, 0xffffff));
            a.still(r);
        }
        return a;
    }

    /** The sixteen-step guide (images 85): frames 4-6 hang from the bottom right, 10-12 from the top left. */
    static Anim guideFrames() {
        Anim a = new Anim();
        for (int f = 0; f < 16; f++) {
            boolean corner = f >= 4 && f <= 6, top = f >= 10 && f <= 12;
            a.still(marked(corner ? -200 : top ? 10 : -95, corner ? -110 : top ? 10 : -50, 190, 100, 0x203040, 0xffcc00, f + 1));
        }
        return a;
    }

    static void animations() throws IOException {
        List<byte[]> anu = new ArrayList<>();
        anu.add(figure(0x3366cc).bytes());                                     // 0 first character
        anu.add(figure(0xcc3366).bytes());                                     // 1 second character
        anu.add(figure(0x999999).bytes());                                     // 2 any other sprite
        anu.add(panels(8, -12, -16, 24, 32, PALETTE).bytes());                 // 3 picture figure A
        anu.add(panels(8, -12, -16, 24, 32, new int[]{0xcc6633}).bytes());    // 4 picture figure B
        anu.add(scoreFrames().bytes());                                        // 5 score HUD
        anu.add(new Anim().frame(5, List.of(outline(50, 130, 139, 149, 0x886644)))
                .frame(5, List.of(outline(49, 129, 141, 151, 0xccaa66))).end().bytes()); // 6 title/shop frame
        anu.add(titleMenu().bytes());                                          // 7 title cursor
        anu.add(bagFrames().bytes());                                          // 8 bag
        Anim label = new Anim();
        for (int c : new int[]{0x33cc33, 0xcccc33, 0xcc3333})
            label.still(List.of(rect(0, 4, 14, 14, c), rect(16, 23, 52, 7, 0xdddddd)));
        anu.add(label.bytes());                                                // 9 bag stamina label
        anu.add(tradeFrames().bytes());                                        // 10 trade
        anu.add(saveFrames().bytes());                                         // 11 save slots
        anu.add(panels(15, -100, -120, 200, 240, PALETTE).bytes());            // 12 picture panels
        anu.add(guideFrames().bytes());                                        // 13 guide
        anu.add(eight(List.of(rect(-7, -7, 14, 14, 0x777766), outline(-7, -7, 13, 13, 0x444433))));   // 14 floor plate
        anu.add(eight(List.of(rect(-8, -8, 16, 16, 0x222222), rect(-6, -4, 12, 2, 0x888888), rect(-6, 0, 12, 2, 0x888888),
                rect(-6, 4, 12, 2, 0x888888))));                                // 15 stairs
        anu.add(eight(List.of(rect(-7, -6, 14, 12, 0xaa8833), rect(-5, -4, 10, 8, 0x335577))));        // 16 painting
        anu.add(eight(List.of(rect(-6, -5, 12, 5, 0xdd2222), rect(-2, 0, 4, 5, 0xeeeecc))));           // 17 red mushroom
        anu.add(eight(List.of(rect(-6, -5, 12, 5, 0x88aa44), rect(-2, 0, 4, 5, 0xeeeecc))));           // 18 green mushroom
        write("/media/m_d_anu", pack(anu));

        Anim chest = new Anim();
        for (int i = 0; i < 8; i++)
            chest.still(List.of(rect(-7, -6, 14, 12, 0x996633), outline(-7, -6, 13, 11, 0x442200), rect(-1, -2, 2, 3, 0xffcc00)));
        write("/media/m_d_face", pack(List.of(figure(0x33aa55).bytes(), chest.bytes())));
    }

    /** Eight stills of one look, for objects (frame moved << 2 | direction). */
    static byte[] eight(List<int[]> look) throws IOException {
        Anim a = new Anim();
        for (int i = 0; i < 8; i++)
            a.still(look);
        return a.bytes();
    }

    /** images[i] -> m_d_anu entry; unlisted entries use entry 2. */
    static int anuOf(int i) {
        int[][] map = {{1, 3}, {2, 4}, {3, 0}, {4, 1}, {5, 14}, {6, 15}, {7, 16}, {8, 17}, {9, 18}, {12, 4}, {38, 5}, {39, 6}, {40, 7}, {41, 8}, {44, 9}, {45, 10}, {77, 11}, {84, 12}, {85, 13}};
        for (int[] m : map)
            if (m[0] == i) return m[1];
        return 2;
    }

    // ---------------------------------------------------------------- music

    /** A minimal one-track MIDI file: a few quarter notes from base. */
    static byte[] midi(int base, int[] steps) throws IOException {
        byte[] track = bytes(d -> {
            d.write(new byte[]{0, (byte) 0xc0, 0});
            for (int s : steps) {
                d.write(new byte[]{0, (byte) 0x90, (byte) (base + s), 80});
                d.write(new byte[]{0x60, (byte) 0x80, (byte) (base + s), 0});
            }
            d.write(new byte[]{0, (byte) 0xff, 0x2f, 0});
        });
        return bytes(d -> {
            d.writeBytes("MThd");
            d.writeInt(6);
            d.writeShort(0);
            d.writeShort(1);
            d.writeShort(96);
            d.writeBytes("MTrk");
            d.writeInt(track.length);
            d.write(track);
        });
    }

    static final int TRACKS = 8;

    static void music() throws IOException {
        List<byte[]> bgm = new ArrayList<>();
        for (int t = 0; t < TRACKS; t++)
            bgm.add(t == 6 ? midi(60, new int[]{0, 4, 7, 12, 7, 4, 0, -5}) : midi(52 + t, new int[]{0, 3, 7, 3}));
        write("/media/m_d_bgm", pack(bgm));
    }

    static void texts() throws IOException {
        write("/help.txt", String.join("\n",
                "【操作说明】",
                "方向键或数字键2、4、6、8：移动角色，在菜单中移动光标。",
                "确认键或数字键5：调查、对话，确认选择。",
                "右软键：打开包裹；在菜单中返回。",
                "左软键：打开商店。",
                "数字键3：查看古堡地图，上、下键翻页。",
                "【对话】",
                "文字还没显示完时按确认键，会立刻显示整页；再按一次继续。",
                "有选项时，用上、下键选择，按确认键决定。",
                "回答是否时，左软键表示同意，右软键表示拒绝。",
                "【体力】",
                "行走会消耗当前角色的体力。",
                "体力不足时，画面上会闪烁提示。",
                "任何一人的体力耗尽，游戏就会结束。",
                "【包裹】",
                "包裹分为三页，用上、下键切换，按确认键进入。",
                "面对箱子或门时，打开包裹，选择对应的钥匙并使用，就可以把它们打开。",
                "红色蘑菇是魔力蘑菇，吃下后会有奇特的变化：可能走得更快，也可能方向颠倒，体力也会随之增减。",
                "草菇可以回复体力，并消除这些变化。",
                "系统页可以存档、开关声音、查看帮助和返回标题。",
                "【存档与读取】",
                "共有三个存档位置，存档时会记下日期和时间。",
                "在标题画面选择读取进度，就可以从存档继续游戏。",
                "【游戏提示】",
                "与古堡里的人物交谈，可以得到线索和物品；有些人物还可以交易物品。",
                "交易时先选一件自己的物品，再选一件对方的物品，两件物品就会交换。",
                "两位主角的包裹各自独立，体力也各自计算，请注意合理分配。",
                "有些房间一片漆黑，只能看清身边的地方。",
                "游戏中断后，按任意键即可恢复。").getBytes(StandardCharsets.UTF_8));
        write("/about.txt", String.join("\n",
                "【关于游戏】",
                "一款解谜冒险游戏：两位主角被困在阴冷的古堡中，要找到钥匙、解开机关，才能逃出古堡。",
                "两人各有自己的体力和包裹，可以轮流行动、交换物品。",
                "本版本的图像与音乐为占位素材。").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- maps and screens

    /** Map rows: '#' wall (tile 1), '.' floor (tile 0), ' ' outside (tile 2); walls and outside block. */
    /** A script: commands with absolute indices, as GameCanvas runs them. */
    static class Script {
        List<Object[]> cmds = new ArrayList<>();

        /** Appends command code with its items and returns its index. */
        int cmd(int code, Object... items) {
            Object[] c = new Object[items.length + 1];
            c[0] = code;
            System.arraycopy(items, 0, c, 1, items.length);
            cmds.add(c);
            return cmds.size() - 1;
        }

        int last() { return cmds.size() - 1; }

        void set(int at, int item, Object value) { cmds.get(at)[item + 1] = value; }

        /** 4: a message box with an optional literal title and no portrait. */
        int say(String title, String text) { return cmd(4, title != null, true, title == null ? "" : title, 0, false, 0, (byte) 0, text); }

        int sprite(int id, int faceDef) { return cmd(14, id, faceDef); }
        int erase() { return cmd(15); }
        int setSwitch(int sw, boolean on) { return cmd(16, sw, on); }
        /** 34, mode 0: object id (-2 the player) to cell x, y facing dir (0 down, 1 left, 2 up, 3 right). */
        int place(int id, int x, int y, int dir) { return cmd(34, id, 0, x, y, (byte) dir); }
        int title() { return cmd(43); }

        /** int count, then each command as int code and its items; end appends command END. */
        void write(DataOutputStream d, boolean end) throws IOException {
            d.writeInt(cmds.size() + (end ? 1 : 0));
            for (Object[] c : cmds) {
                d.writeInt((Integer) c[0]);
                items(d, c);
            }
            if (end) {
                d.writeInt(END);
                d.writeInt(0);
            }
        }
    }

    /** Command 100 does nothing; it closes every object's list, as Player2 starts only lists longer than one. */
    static final int END = 100;

    static void items(DataOutputStream d, Object[] c) throws IOException {
        d.writeInt(c.length - 1);
        for (int i = 1; i < c.length; i++) {
            Object v = c[i];
            if (v instanceof Integer n) { d.writeByte(0); d.writeInt(n); }
            else if (v instanceof Byte b) { d.writeByte(1); d.writeByte(b); }
            else if (v instanceof Boolean z) { d.writeByte(2); d.writeBoolean(z); }
            else { d.writeByte(3); d.writeUTF((String) v); }
        }
    }

    /**
     * One map object, in the order Stage.loadObjects reads it; id is the id scripts use
     * (-2 the player). priority: 0 action key, 1 player touch, 2 touch, 3 autorun, 4 parallel.
     * Conditions (Anchor.isActive), null = none: flag and timer need that switch on, counter
     * {a, b} needs values[a] >= b, param needs the item in the active character's bag. route:
     * steps 0-3 move down/left/up/right, 4 wait n, 5 face n (Anchor).
     */
    static class Obj {
        int x, y, id, priority;
        Integer flag, timer, param;
        int[] counter;
        Script route;
        boolean routeLoop, routeReverse;
        boolean solid, visible, collidable, animated, hidden;
        Script script = new Script();

        /** The object's script is closed with END when written. */
        Obj(int x, int y, int id, int priority) {
            this.x = x;
            this.y = y;
            this.id = id;
            this.priority = priority;
        }

        /** A visible object that blocks the player. */
        Obj solid() {
            solid = visible = collidable = animated = true;
            return this;
        }

        static void optional(DataOutputStream d, Integer v) throws IOException {
            d.writeBoolean(v != null);
            if (v != null) d.writeInt(v);
        }

        void write(DataOutputStream d) throws IOException {
            d.writeInt(x);
            d.writeInt(y);
            d.writeInt(id);
            optional(d, flag);
            optional(d, timer);
            d.writeBoolean(counter != null);
            if (counter != null) { d.writeInt(counter[0]); d.writeInt(counter[1]); }
            d.writeBoolean(false); // link
            d.writeBoolean(false); // extra
            optional(d, param);
            // the route's steps are read only when there are more than one
            if (route == null || route.cmds.size() < 2) {
                d.writeInt(0);
            } else {
                route.write(d, false);
                d.writeBoolean(routeLoop);
                d.writeBoolean(routeReverse);
            }
            d.writeInt(priority);
            for (boolean b : new boolean[]{solid, visible, collidable, animated, hidden})
                d.writeBoolean(b);
            script.write(d, true);
        }
    }

    /** Writes /screen/s_d_screen<n> as a Stage page; track -1 keeps the music playing. */
    static void screen(int n, String name, int track, int mapIndex, Obj... objects) throws IOException {
        String[] rows = Screens.maps.get(mapIndex);
        write("/screen/s_d_screen" + n, bytes(d -> {
            d.writeUTF(name);
            d.writeBoolean(track >= 0);
            d.writeInt(track);
            d.writeInt(75);
            d.writeByte(0);
            d.writeInt(mapIndex);
            for (String row : rows)
                for (char c : row.toCharArray())
                    d.writeByte(c == '.' ? 0 : 1);
            d.writeInt(objects.length);
            for (Obj o : objects)
                o.write(d);
        }));
    }

    // ---------------------------------------------------------------- database

    static void names(DataOutputStream d, String... names) throws IOException {
        d.writeInt(names.length);
        for (String s : names) d.writeUTF(s);
    }

    static void ints(DataOutputStream d, int... values) throws IOException {
        d.writeInt(values.length);
        for (int v : values) d.writeInt(v);
    }

    static final int IMAGES = 86, SWITCHES = 128, VALUES = 128;

    static void db() throws IOException {
        String[] members = {"阿杰", "小雪"};
        write("/data/d_db", bytes(d -> {
            String[] stats = {"体力", "力量", "防御", "速度"};
            names(d, stats);                                  // statNames
            names(d, "中毒", "麻痹");                          // flagNames
            names(d, "武器", "饰品");                          // idNames (equipment slots)
            names(d, stats);                                  // totalNames
            names(d, members);                                // memberNames, one per party member
            d.writeInt(members.length);                       // levels
            for (int m = 0; m < members.length; m++) {
                d.writeUTF(members[m]);
                d.writeInt(1);                                // stage (starting level)
                d.writeInt(10);                               // maxLevel
                d.writeInt(stats.length);                     // statTable[stat][level - 1]
                for (int st = 0; st < stats.length; st++) {
                    int[] row = new int[10];
                    for (int l = 0; l < 10; l++) row[l] = (st == 0 ? 100 : 10) + l * (st == 0 ? 20 : 2);
                    ints(d, row);
                }
                ints(d, 0, 10, 30, 60, 100, 150, 210, 280, 360, 450); // bonusTable
                ints(d);                                      // stageIds
                ints(d);                                      // itemIds
                ints(d, -1, -1);                              // idTable (no equipment)
                d.writeInt(0);                                // rowCount
                d.writeInt(3 + m);                            // spriteIndex: images entry of the walking sprite
            }
            Object[][] items = {
                    {"小钥匙", 0}, {"铜钥匙", 0}, {"银钥匙", 0}, {"金钥匙", 0}, {"石板", 0},
                    {"红蘑菇", 1}, {"草菇", 1}, {"火纹钥匙", 0}, {"水纹钥匙", 0}, {"神奇钥匙", 0}};
            d.writeInt(items.length);                         // items: name, icon, effect, consumable
            for (int i = 0; i < items.length; i++) {
                d.writeUTF((String) items[i][0]);
                d.writeInt(i);
                d.writeInt((Integer) items[i][1]);
                d.writeBoolean(i != 9);
            }
            d.writeInt(2);                                    // itemDefs: values per totalNames
            ints(d, 0, 2, 0, 0);
            ints(d, 0, 0, 1, 0);
            names(d, members);                                // dialogs (/N)
            names(d, "火纹", "水纹");                          // slots (/E)
            d.writeInt(Screens.maps.size());                        // mapData
            for (String[] rows : Screens.maps) {
                d.writeInt(rows[0].length());
                d.writeInt(rows.length);
                StringBuilder all = new StringBuilder();
                for (String r : rows) all.append(r);
                ints(d, all.chars().map(c -> c == '.' ? 0 : c == '#' ? 1 : 2).toArray());
            }
            d.writeInt(1);                                    // boards (cmd 8): present flag, commands
            d.writeBoolean(true);
            Script nothing = new Script();
            nothing.say(null, "这里什么也没有。");
            nothing.write(d, false);
            d.writeInt(IMAGES);                               // images: cache slot, m_d_anu entry, m_g_anime entries
            for (int i = 0; i < IMAGES; i++) {
                d.writeInt(i);
                d.writeInt(anuOf(i));
                ints(d);
            }
            d.writeInt(2);                                    // faceDefs: slot, m_d_face entry, m_g_face entries, cell size
            for (int i = 0; i < 2; i++) {
                d.writeInt(i);
                d.writeInt(i);
                ints(d);
                d.writeInt(16);
                d.writeInt(16);
            }
            d.writeInt(1);                                    // textDefaults.defaultSpeed
            d.writeInt(4);                                    // status.speed
            d.writeInt(Screens.START_SCREEN);                        // startInfo: screen, cellX, cellY
            d.writeInt(Screens.START_X);
            d.writeInt(Screens.START_Y);
            d.writeInt(TRACKS);                               // mediaTypes: all midi
            d.write(new byte[TRACKS]);
            d.writeInt(SWITCHES);                             // switch count, all off
            int[] values = new int[VALUES];                   // starting values
            values[16] = values[17] = 20000;
            values[0] = values[4] = 5;                        // both characters' rooms on the castle map (MenuCursor keys)
            ints(d, values);
            ints(d, 0, 0, 0, 0, 0, 2, 1);                     // starting items of the first character (listA)
            ints(d, 0, 0, 0, 0, 0, 0, 1);                     // and of the second (listB)
            ints(d, 0);                                       // starting party
        }));
    }
}
