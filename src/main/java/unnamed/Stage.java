/*
 * Builds a playfield from a data stream, then runs its per-step update and its drawing. The
 * constructor reads a map index, the tile bytes row by row and the object records, then creates
 * the player and places the view. step runs the object scripts and ticks, rebuilds the draw lists,
 * moves the camera and checks the values[16] and values[17] pools, in that order. draw stacks the
 * map, black margins, optional parallax strips, both object lists, and the mask and HUD overlays,
 * with GameData.screenId and GameData.switches picking the extras. The view offset lives in
 * GameData.renderer, which the camera, letterbox, mask and strip code all share.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A playfield on a fixed 240x320 screen: a tile map, its objects, the player, and a
 * camera that either follows an anchor or glides to a target.
 */
public final class Stage extends BaseScreen
{
    /**
     * Indexed [row][column] and filled row by row from the stream, so the first index runs over
     * the map height.
     */
    public byte[][] mapTiles;
    /**
     * Half of the 240-pixel screen width; adding it to a view offset gives the view centre, and
     * subtracting it from a centre gives the offset.
     */
    private int halfScreenWidth = 120;
    private int halfScreenHeight = 160;
    /**
     * Largest view offset in pixels, set by computeScrollLimits; when the map is smaller than the
     * screen it is negative, and the clamps then pin the offset at 0.
     */
    private int maxScrollX;
    private int maxScrollY;
    /**
     * Speed requested by setTarget, copied into curSpeed only when a glide starts.
     */
    private int moveSpeed = 1;
    /**
     * The anchor the view snaps to on each update; null switches updateCamera to the gliding path.
     */
    public Anchor focus;
    /**
     * True while a glide runs; while it is set, smoothCamera keeps its latched target and speed
     * and does not read the pending ones.
     */
    public boolean moving;
    public int curSpeed;
    public int targetX;
    public int targetY;
    /**
     * World coordinates of the view centre during a glide, seeded from the current offset when the
     * glide starts.
     */
    public int camX;
    public int camY;
    private int maskWidth;
    private int maskHeight;
    private Image maskImage;
    private Image hudFrameA;
    private Image hudFrameB;
    private Image hudIconC;
    private Image barBackground;
    private Image barFrame;
    private Image panelBackground;
    private Image panelFrame;
    private Image hpBar;
    /**
     * Counts 1 to 20 in drawHud and then wraps to 0, a 21-frame cycle that drives the low-value
     * warning blink.
     */
    private int blinkTimer;
    private Image tileStripB;
    private Image tileStripA;
    public Sprite scoreHud;

    /**
     * Reads the map index, then mapHeight rows of mapWidth tile bytes, then the object records; an
     * IOException is printed and construction carries on with whatever was read.
     */
    public Stage(DataInputStream stream)
    {
        try
        {
            int mapIndex = stream.readInt();
            // The renderer must exist before computeScrollLimits and updateCamera, which both read
            // it.
            GameData.renderer = new Dimensions(GameData2.mapData[mapIndex]);
            int mapWidth = GameData2.mapData[mapIndex].width;
            int mapHeight = GameData2.mapData[mapIndex].height;
            mapTiles = new byte[mapHeight][mapWidth];

            for (int row = 0; row < mapHeight; row++)
            {
                for (int col = 0; col < mapWidth; col++)
                {
                    mapTiles[row][col] = stream.readByte();
                }
            }

            loadObjects(stream);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        // The player is created before the scroll limits and the camera, because focus starts on
        // the player and snapCamera needs the limits to clamp.
        GameData.player = new Player2();
        GameData.player.init();
        computeScrollLimits();
        focus = GameData.player;
        // With focus set, this first update snaps the view onto the player.
        updateCamera();
        loadMask();
        loadHud();

        // The strips are loaded only for these screenId values, and drawTilesA and drawTilesB
        // need them non-null.
        if (GameData.screenId == 55 || GameData.screenId == 6 || GameData.screenId == 7 || GameData.screenId == 8)
        {
            loadTileStrips();
        }

        // scoreHud stays null unless screenId is 22 here, and drawScoreHud needs it.
        if (GameData.screenId == 22)
        {
            loadScoreHud();
        }
    }

    /**
     * Map size in pixels minus the screen size; for example, 40 tiles 16 pixels wide give 640 -
     * 240 = 400 as the largest horizontal offset.
     */
    private void computeScrollLimits()
    {
        if (GameCanvas.verifyGuard0())
        {
            return;
        }

        maxScrollX = GameData.renderer.tilesX * Dimensions.tileWidth - 240;
        maxScrollY = GameData.renderer.tilesY * Dimensions.tileHeight - 320;
    }

    /**
     * Clearing focus makes the next updateCamera glide. The target and speed wait in the pending
     * fields and are taken up only when no glide is running, so a call made during a glide takes
     * effect after that glide stops.
     */
    public final void setTarget(int x, int y, int speed)
    {
        focus = null;
        this.pendingTargetX = x;
        this.pendingTargetY = y;
        moveSpeed = speed;
    }

    /**
     * Both paths leave a new offset in the renderer, and recalc runs after either of them so it
     * sees that offset.
     */
    private void updateCamera()
    {
        if (focus == null)
        {
            smoothCamera();
        }
        else
        {
            snapCamera();
        }

        GameData.renderer.recalc();
    }

    /**
     * Each call moves each axis by at most curSpeed and never overshoots; with camX 120, targetX
     * 130 and speed 4, camX goes 124, 128, then 130.
     */
    private void smoothCamera()
    {
        // Starting a glide: take up the pending target and speed, and seed the centre from the
        // current view so the glide begins where the view already is.
        if (!moving)
        {
            curSpeed = moveSpeed;
            targetX = pendingTargetX;
            targetY = pendingTargetY;
            camX = GameData.renderer.offsetX + halfScreenWidth;
            camY = GameData.renderer.offsetY + halfScreenHeight;
            moving = true;
        }

        if (targetY > camY)
        {
            camY = camY + curSpeed < targetY ? camY + curSpeed : targetY;
        }

        if (targetY < camY)
        {
            camY = camY - curSpeed > targetY ? camY - curSpeed : targetY;
        }

        if (targetX > camX)
        {
            camX = camX + curSpeed < targetX ? camX + curSpeed : targetX;
        }

        if (targetX < camX)
        {
            camX = camX - curSpeed > targetX ? camX - curSpeed : targetX;
        }

        // The glide goes on only while an axis is short of its target and the view is strictly
        // inside its scroll range, judged on the offset before this step's move. A view pinned at
        // an edge ends it early. cameraMoving mirrors moving.
        GameData.cameraMoving = camX != targetX && isBetween(GameData.renderer.offsetX, 0, maxScrollX)
                || camY != targetY && isBetween(GameData.renderer.offsetY, 0, maxScrollY);
        moving = GameData.cameraMoving;
        // The offset is the centre minus half the screen, clamped to 0..maxScroll; camX keeps its
        // own value even while the clamp holds the offset back.
        GameData.renderer.offsetX = Math.max(0, Math.min(camX - halfScreenWidth, maxScrollX));
        GameData.renderer.offsetY = Math.max(0, Math.min(camY - halfScreenHeight, maxScrollY));
    }

    /**
     * Exclusive at both ends: isBetween(0, 0, 400) and isBetween(400, 0, 400) are both false.
     */
    private static boolean isBetween(int value, int low, int high)
    {
        if (value > low && value < high)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Centres the focus, then clamps; a focus at x 50 gives 50 - 120 = -70, which is clamped to 0.
     */
    private void snapCamera()
    {
        GameData.renderer.offsetX = Math.max(0, Math.min(focus.posX - halfScreenWidth, maxScrollX));
        GameData.renderer.offsetY = Math.max(0, Math.min(focus.posY - halfScreenHeight, maxScrollY));
    }

    /**
     * Field order must match the stream record exactly, and each optional int is present only when
     * the boolean before it is true. On a read error the remaining records are skipped and their
     * objects entries stay null.
     */
    private void loadObjects(DataInputStream stream)
    {
        try
        {
            int count = stream.readInt();
            objects = new Anchor[count];

            for (int i = 0; i < count; i++)
            {
                objects[i] = new Anchor();
                objects[i].spawnX = stream.readInt();
                objects[i].spawnY = stream.readInt();
                objects[i].spawnKind = stream.readInt();
                objects[i].hasFlag = stream.readBoolean();

                if (objects[i].hasFlag)
                {
                    objects[i].flagValue = stream.readInt();
                }

                objects[i].hasSecondSwitch = stream.readBoolean();

                if (objects[i].hasSecondSwitch)
                {
                    objects[i].secondSwitch = stream.readInt();
                }

                objects[i].hasCounter = stream.readBoolean();

                if (objects[i].hasCounter)
                {
                    objects[i].counterIndex = stream.readInt();
                    objects[i].counterMin = stream.readInt();
                }

                objects[i].hasLink = stream.readBoolean();

                if (objects[i].hasLink)
                {
                    // Read only to keep the stream aligned; the value is not stored.
                    stream.readInt();
                }

                objects[i].hasExtra = stream.readBoolean();

                if (objects[i].hasExtra)
                {
                    stream.readInt();
                }

                objects[i].hasItem = stream.readBoolean();

                if (objects[i].hasItem)
                {
                    objects[i].param = stream.readInt();
                }

                int pairCount = stream.readInt();
                // A count of 0 or 1 means no route, so no pair records and no looping or reversed
                // flags are read, and the stream must hold none for that object.
                objects[i].hasRoute = pairCount > 1;

                if (objects[i].hasRoute)
                {
                    objects[i].ownRoute.pairs = new ObjectPair[pairCount];

                    for (int j = 0; j < pairCount; j++)
                    {
                        int pairKey = stream.readInt();
                        objects[i].ownRoute.pairs[j] = new ObjectPair();
                        objects[i].ownRoute.pairs[j].code = pairKey;
                        // readItems consumes a payload whose layout depends on the pair code, so
                        // the code must be read before it.
                        objects[i].ownRoute.pairs[j].items = GameData2.readItems(stream, pairKey);
                    }

                    objects[i].ownRoute.looping = stream.readBoolean();
                    objects[i].ownRoute.reversed = stream.readBoolean();
                }

                // priority picks the runActions pass: 3 first, then 4, then 0 to 2; any other
                // value is never ticked there.
                objects[i].priority = stream.readInt();
                objects[i].solid = stream.readBoolean();
                objects[i].visible = stream.readBoolean();
                objects[i].collidable = stream.readBoolean();
                objects[i].animated = stream.readBoolean();
                objects[i].hidden = stream.readBoolean();
                // The command count is always present, even when it is zero.
                int stateCount = stream.readInt();
                objects[i].commands = new ObjectPair[stateCount];

                for (int j = 0; j < stateCount; j++)
                {
                    int stateKey = stream.readInt();
                    objects[i].commands[j] = new ObjectPair();
                    objects[i].commands[j].code = stateKey;

                    // Keys 2 and 4 mark the object as flagged; the command is still stored like
                    // any other.
                    if (stateKey == 2 || stateKey == 4)
                    {
                        objects[i].flagged = true;
                    }

                    objects[i].commands[j].items = GameData2.readItems(stream, stateKey);
                }

                // init runs after all fields are read, and reset runs only for objects that report
                // active after init.
                objects[i].init();

                if (objects[i].isActive())
                {
                    objects[i].reset();
                }
            }
        }
        catch (IOException ex)
        {
            return;
        }
    }

    /**
     * Order matters: scripts and ticks move the objects, refreshObjects rebuilds the draw lists,
     * the camera follows the new positions, and checkLife reads the playerFree value that
     * tickObjects left in this step.
     */
    public final void step()
    {
        if (GameData.initialized)
        {
            return;
        }

        runActions();
        refreshObjects();
        updateCamera();
        checkLife();
    }

    private void runActions()
    {
        // Becomes 1 once any active priority-3 object ticks.
        int blocked = 0;

        for (int j = 0; j < objects.length; j++)
        {
            if (!objects[j].isActive())
            {
                continue;
            }

            switch (objects[j].priority)
            {
                case 3:
                    if (!objects[j].interpreter.hasCommands())
                    {
                        objects[j].interpreter.setScript(objects[j]);
                    }

                    objects[j].tick();
                    blocked = 1;
                    break;
            }
        }

        // Called whether or not a priority-3 object ticked, so the late ticks and player.update
        // run every step.
        tickObjects();

        // A priority-3 object suspends all other object updates this frame
        if (blocked != 0)
        {
            return;
        }

        // Reached only when no priority-3 object is active; priority 4 ticks before priorities 0
        // to 2, and player.tick comes last. With priorities [4, 3, 1], only the second object
        // ticks and this point is not reached.
        for (int j = 0; j < objects.length; j++)
        {
            if (!objects[j].isActive())
            {
                continue;
            }

            switch (objects[j].priority)
            {
                case 4:
                    // As with priority 3, an object whose interpreter has run out of commands gets
                    // its script loaded again before it ticks.
                    if (!objects[j].interpreter.hasCommands())
                    {
                        objects[j].interpreter.setScript(objects[j]);
                    }

                    objects[j].tick();
                    break;
            }
        }

        for (int j = 0; j < objects.length; j++)
        {
            if (!objects[j].isActive())
            {
                continue;
            }

            switch (objects[j].priority)
            {
                case 0:
                case 1:
                case 2:
                    objects[j].tick();
                    break;
            }
        }

        GameData.player.tick();
    }

    private void tickObjects()
    {
        // Set to true before the late ticks and player.update, so checkLife reads whatever value
        // these calls leave.
        GameData.playerFree = true;

        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i].isActive())
            {
                objects[i].lateTick();
            }
        }

        GameData.player.update();
    }

    /**
     * Both lists are replaced each step, which drops the previous step's entries; draw walks
     * altItemList before itemList.
     */
    private void refreshObjects()
    {
        GameData.altItemList = new EntryList();
        GameData.itemList = new EntryList();

        for (int i = 0; i < objects.length; i++)
        {
            // preTick runs on every object, active or not; postTick runs only on active ones.
            objects[i].preTick();

            if (objects[i].isActive())
            {
                objects[i].postTick();
            }
        }

        GameData.player.preTick();
    }

    /**
     * Layers from back to front: map, black margins, strip A, altItemList, itemList, strip B,
     * score HUD, mask, HUD, so the mask darkens objects while the HUD stays above it.
     */
    public final void draw(Graphics g)
    {
        if (fillActive)
        {
            fillScreen(g);

            // While fillFrames is 0 or more, the fill is the whole frame; only a negative count
            // lets the scene draw over it.
            if (fillFrames >= 0)
            {
                return;
            }
        }

        // The sway is applied before the map is drawn.
        if (swayActive)
        {
            swayScreen(g);
        }

        GameData.renderer.draw(g);
        drawLetterbox(g);

        if (GameData.screenId == 55 || GameData.screenId == 6 || GameData.screenId == 7 || GameData.screenId == 8)
        {
            drawTilesA(g);
        }

        GameData.altItemList.reset();

        // size is read as the loop bound, and next is called that many times after reset.
        for (int i = 0; i < GameData.altItemList.size; i++)
        {
            Anchor item = (Anchor) GameData.altItemList.next();
            item.draw(g);
        }

        GameData.itemList.reset();

        for (int i = 0; i < GameData.itemList.size; i++)
        {
            Anchor item = (Anchor) GameData.itemList.next();
            item.draw(g);
        }

        if (GameData.screenId == 55 || GameData.screenId == 6 || GameData.screenId == 7 || GameData.screenId == 8)
        {
            drawTilesB(g);
        }

        if (GameData.screenId == 22)
        {
            drawScoreHud(g);
        }

        // The mask shows while switches[4] is on, except while Flags.isHeld(5).
        if (GameData.switches[4] && !Flags.isHeld((byte) 5))
        {
            drawMask(g);
        }

        if (GameData.switches[27])
        {
            drawHud(g);
        }
    }

    /**
     * GameData.mapOriginX and mapOriginY give the map's top-left corner, so subtracting the offset yields
     * its screen edge. The area outside the map is filled black, and fillRect draws nothing for a
     * side with zero or negative size.
     */
    private static void drawLetterbox(Graphics g)
    {
        int leftWidth;
        // leftWidth is the screen x of the map's left edge and rightEdge that of its right edge;
        // origin 0, offset 0 and a 200-pixel-wide map give 0 and 200, so only the band from 200 to
        // 240 is filled.
        int rightEdge = (leftWidth = GameData.mapOriginX - GameData.renderer.offsetX) + GameData.renderer.tilesX * Dimensions.tileWidth;
        int topHeight;
        int bottomEdge = (topHeight = GameData.mapOriginY - GameData.renderer.offsetY) + GameData.renderer.tilesY * Dimensions.tileHeight;
        g.setColor(0);
        g.fillRect(0, 0, leftWidth, 320);
        g.fillRect(rightEdge, 0, 240 - rightEdge, 320);
        g.fillRect(0, 0, 240, topHeight);
        g.fillRect(0, bottomEdge, 240, 320 - bottomEdge);
    }

    private void loadMask()
    {
        maskImage = ImageUtil.loadImage("/ui/mask.png");
        maskWidth = maskImage.getWidth();
        maskHeight = maskImage.getHeight();
    }

    private void drawMask(Graphics g)
    {
        // Top-left screen corner of a mask centred on the player; a player at x 200, offset 80 and
        // a mask 100 wide give 200 - 50 - 80 = 70.
        int maskX = GameData.player.posX - maskWidth / 2 - GameData.renderer.offsetX;
        int maskY = GameData.player.posY - maskHeight / 2 - GameData.renderer.offsetY;

        if (GameData.switches[1])
        {
            // Two light masks: one around the player, one around the first object
            int maskRight = maskX + maskWidth;
            int maskBottom = maskY + maskHeight;
            // This branch reads objects[0], so at least one object must exist while switches[1] is
            // set.
            int spriteX = objects[0].posX - maskWidth / 2 - GameData.renderer.offsetX;
            int spriteY = objects[0].posY - maskHeight / 2 - GameData.renderer.offsetY;
            int spriteRight = spriteX + maskWidth;
            int spriteBottom = spriteY + maskHeight;
            // Rectangles outside both masks that get filled black
            int[][] rects = new int[14][4];
            // Each entry holds left, top, right, bottom; the fill loop turns them into width and
            // height, so an entry whose right or bottom lies before its left or top fills nothing.
            rects[0][0] = 0;
            rects[0][1] = 0;
            rects[0][2] = 240;
            rects[0][3] = maskY < spriteY ? maskY : spriteY;
            rects[1][0] = 0;
            rects[1][1] = rects[0][3];
            rects[1][2] = maskX < spriteX ? maskX : spriteX;
            rects[1][3] = maskBottom > spriteBottom ? maskBottom : spriteBottom;
            rects[2][0] = maskRight > spriteRight ? maskRight : spriteRight;
            rects[2][1] = rects[0][3];
            rects[2][2] = rects[0][2];
            rects[2][3] = rects[1][3];
            rects[3][0] = 0;
            rects[3][1] = rects[1][3];
            rects[3][2] = rects[0][2];
            rects[3][3] = 320;
            rects[4][0] = maskX;
            rects[4][1] = maskBottom;
            rects[4][2] = spriteX;
            rects[4][3] = spriteBottom;
            rects[5][0] = maskRight;
            rects[5][1] = maskY;
            rects[5][2] = spriteRight;
            rects[5][3] = spriteY;
            rects[6][0] = spriteX;
            rects[6][1] = maskY;
            rects[6][2] = maskX;
            rects[6][3] = spriteY;
            rects[7][0] = spriteRight;
            rects[7][1] = maskBottom;
            rects[7][2] = maskRight;
            rects[7][3] = spriteBottom;
            rects[8][0] = spriteX;
            rects[8][1] = spriteBottom;
            rects[8][2] = maskX;
            rects[8][3] = maskBottom;
            rects[9][0] = spriteRight;
            rects[9][1] = spriteY;
            rects[9][2] = maskRight;
            rects[9][3] = maskY;
            rects[10][0] = maskX;
            rects[10][1] = spriteY;
            rects[10][2] = spriteX;
            rects[10][3] = maskY;
            rects[11][0] = maskRight;
            rects[11][1] = spriteBottom;
            rects[11][2] = spriteRight;
            rects[11][3] = maskBottom;
            rects[12][0] = maskX < spriteX ? maskX : spriteX;
            rects[12][1] = maskY < spriteY ? maskBottom : spriteBottom;
            rects[12][2] = maskX < spriteX ? spriteRight : maskRight;
            rects[12][3] = maskY < spriteY ? spriteY : maskY;
            rects[13][0] = maskRight < spriteRight ? maskRight : spriteRight;
            rects[13][1] = maskY < spriteY ? maskY : spriteY;
            rects[13][2] = maskX < spriteX ? spriteX : maskX;
            rects[13][3] = maskY < spriteY ? spriteBottom : maskBottom;

            // The comparisons are strict, so masks that only touch at an edge take the separate
            // branch.
            if (spriteX < maskRight && maskX < spriteRight && spriteY < maskBottom && maskY < spriteBottom)
            {
                // Overlap: combine both mask pixels with AND, then draw the non-overlapping parts
                int left = maskX > spriteX ? maskX : spriteX;
                int top = maskY > spriteY ? maskY : spriteY;
                int right = maskRight < spriteRight ? maskRight : spriteRight;
                int bottom = maskBottom < spriteBottom ? maskBottom : spriteBottom;
                // The intersection in screen pixels: maskX 50 and spriteX 80 with a width of 100
                // give columns 80 to 150, read from mask column 30 for the first copy and from
                // column 0 for the second.
                int[] pixelsA = new int[(right - left) * (bottom - top)];
                int[] pixelsB = new int[(right - left) * (bottom - top)];
                maskImage.getRGB(pixelsA, 0, right - left, maskX > spriteX ? 0 : left - maskX, maskY > spriteY ? 0 : top - maskY, right - left, bottom - top);
                maskImage.getRGB(pixelsB, 0, right - left, maskX > spriteX ? left - spriteX : 0, maskY > spriteY ? top - spriteY : 0, right - left, bottom - top);

                for (int p = 0; p < pixelsA.length; p++)
                {
                    // Bitwise AND of the two ARGB words, so each alpha and colour bit survives
                    // only where both copies have it; drawRGB then blends with that alpha.
                    pixelsA[p] &= pixelsB[p];
                }

                g.drawRGB(pixelsA, 0, right - left, left, top, right - left, bottom - top, true);
                // a names the mask further left and b the other one; they swap when maskX >
                // spriteX, so the strip drawing below handles a single arrangement.
                int ax = maskX;
                int ay = maskY;
                int ar = maskRight;
                int ab = maskBottom;
                int bx = spriteX;
                int by = spriteY;
                int br = spriteRight;
                int bb = spriteBottom;

                if (maskX > spriteX)
                {
                    ax = spriteX;
                    ay = spriteY;
                    ar = spriteRight;
                    ab = spriteBottom;
                    bx = maskX;
                    by = maskY;
                    br = maskRight;
                    bb = maskBottom;
                }

                // With equal x the two masks share their columns, and no side strips are drawn.
                if (maskX != spriteX)
                {
                    // Transform 0 leaves the region unchanged.
                    g.drawRegion(maskImage, 0, 0, bx - ax, ab - ay, 0, ax, ay, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(maskImage, ar - bx, 0, br - ar, bb - by, 0, ar, by, Graphics.TOP | Graphics.LEFT);
                }

                // The middle columns from bx to ar, above and below the intersection, come from
                // whichever mask sticks out there; equal y draws neither.
                if (ay < by)
                {
                    g.drawRegion(maskImage, bx - ax, 0, ar - bx, by - ay, 0, bx, ay, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(maskImage, 0, ab - by, ar - bx, bb - ab, 0, bx, ab, Graphics.TOP | Graphics.LEFT);
                }
                else if (ay > by)
                {
                    g.drawRegion(maskImage, 0, 0, ar - bx, ay - by, 0, bx, by, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(maskImage, bx - ax, bb - ay, ar - bx, ab - bb, 0, bx, bb, Graphics.TOP | Graphics.LEFT);
                }
            }
            else
            {
                // Apart: each mask is drawn whole.
                g.drawImage(maskImage, maskX, maskY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(maskImage, spriteX, spriteY, Graphics.TOP | Graphics.LEFT);
            }

            // The caller's colour is restored after the black fills.
            int color = g.getColor();
            g.setColor(0);

            for (int rect = 0; rect < rects.length; rect++)
            {
                g.fillRect(rects[rect][0], rects[rect][1], rects[rect][2] - rects[rect][0], rects[rect][3] - rects[rect][1]);
            }

            g.setColor(color);
        }
        else
        {
            // One mask: the four fills form a pinwheel around the image, each band reaching a
            // different screen edge, so every pixel outside the mask is covered exactly once.
            g.drawImage(maskImage, maskX, maskY, Graphics.TOP | Graphics.LEFT);
            int color = g.getColor();
            g.setColor(0);
            g.fillRect(0, 0, maskX, maskY + maskHeight);
            g.fillRect(maskX, 0, 240 - maskX, maskY);
            g.fillRect(0, maskY + maskHeight, maskX + maskWidth, 320 - maskY - maskHeight);
            g.fillRect(maskX + maskWidth, maskY, 240 - maskX - maskWidth, 320 - maskY);
            g.setColor(color);
        }
    }

    /**
     * Loaded once in the constructor; blinkTimer restarts at 0.
     */
    private void loadHud()
    {
        hudFrameA = ImageUtil.loadImage("/ui/h01.png");
        hudFrameB = ImageUtil.loadImage("/ui/h02.png");
        hudIconC = ImageUtil.loadImage("/ui/h03.png");
        barBackground = ImageUtil.loadImage("/ui/b00.png");
        barFrame = ImageUtil.loadImage("/ui/b03.png");
        panelBackground = ImageUtil.loadImage("/ui/k00.png");
        panelFrame = ImageUtil.loadImage("/ui/k01.png");
        hpBar = ImageUtil.loadImage("/ui/khp.png");
        blinkTimer = 0;
    }

    private void drawHud(Graphics g)
    {
        // The pools are scaled to bar pixels: 20000 / 200 = 100, the width of the trough; the
        // warning shows below 30, which is a pool under 6000.
        int hpA = GameData.values[16] / 200;
        int hpB = GameData.values[17] / 200;
        // Wraps after 20, so the warning is drawn on 10 of every 21 frames.
        blinkTimer = ++blinkTimer > 20 ? 0 : blinkTimer;

        // switches[0] swaps the pools between the panels: while it is set the top panel shows hpB
        // and the bottom one hpA, and the reverse otherwise; the frame images swap the same way.
        if (GameData.switches[2])
        {
            g.drawImage(panelBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(GameData.switches[0] ? hudFrameA : hudFrameB, 7, 7, Graphics.TOP | Graphics.LEFT);
            g.drawImage(barBackground, 45, 45, Graphics.HCENTER | Graphics.VCENTER);
            // A dark gray trough is drawn first, then the bar image cut to hp pixels wide on top
            // of it.
            g.setColor(3355443);
            g.fillRect(47, 8, 100, 8);
            g.drawRegion(hpBar, 0, 0, GameData.switches[0] ? hpB : hpA, 8, 0, 47, 8, Graphics.TOP | Graphics.LEFT);

            if ((GameData.switches[0] ? hpB : hpA) < 30 && blinkTimer < 10)
            {
                // Red warning, shown during the first ten values of the blink cycle.
                g.setColor(16711680);
                g.drawString("体力不足!", 50, 20, Graphics.TOP | Graphics.LEFT);
            }
        }

        // These hang from the lower-right corner.
        g.drawImage(panelFrame, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(GameData.switches[0] ? hudFrameB : hudFrameA, 233, 313, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(3355443);
        g.fillRect(92, 304, 100, 8);
        g.drawRegion(hpBar, 0, 0, GameData.switches[0] ? hpA : hpB, 8, 0, 92, 304, Graphics.TOP | Graphics.LEFT);
        int bottomHp = GameData.switches[0] ? hpA : hpB;

        if (bottomHp < 30 && blinkTimer < 10)
        {
            g.setColor(16711680);
            g.drawString("体力不足!", 190, 300, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // switches[114] adds an icon and a bar frame at the top right.
        if (GameData.switches[114])
        {
            g.drawImage(hudIconC, 235, 5, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(barFrame, 195, 45, Graphics.HCENTER | Graphics.VCENTER);
        }

        // This outlined label is drawn in the bottom-left corner whenever the HUD is drawn.
        ImageUtil.drawOutlinedString(g, "秘籍", 2, 318, Graphics.BOTTOM | Graphics.LEFT, 16777215, 7199743);
    }

    private void loadTileStrips()
    {
        // screenId 7 uses images 7 and 8; the other strip screens use 5 and 6.
        tileStripA = GameData.screenId == 7 ? MediaLoader.getImage(1, 7) : MediaLoader.getImage(1, 5);
        tileStripB = GameData.screenId == 7 ? MediaLoader.getImage(1, 8) : MediaLoader.getImage(1, 6);
    }

    private void drawTilesA(Graphics g)
    {
        int leftX = GameData.mapOriginX - GameData.renderer.offsetX;
        int topY = GameData.mapOriginY - GameData.renderer.offsetY;
        int tileW = tileStripA.getWidth();
        // Three copies of the strip wrapped around as the view scrolls
        int x1 = leftX - (leftX - tileW * 2) / (tileW * 3) * tileW * 3;
        int x2 = leftX + tileW - (leftX - tileW) / (tileW * 3) * tileW * 3;
        int x3 = leftX + tileW + tileW - leftX / (tileW * 3) * tileW * 3;
        // Java division truncates toward zero; with a width of 100 and leftX -250 the copies land
        // at 50, 150 and -50, covering -50 to 250, and with leftX 0 they land at 0, 100 and 200.
        g.drawImage(tileStripA, x1, topY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(tileStripA, x2, topY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(tileStripA, x3, topY, Graphics.TOP | Graphics.LEFT);
    }

    private void drawTilesB(Graphics g)
    {
        // Doubling the map's screen x makes this strip scroll twice as fast as the map; the two
        // copies sit 360 apart and wrap every 720, so a map edge at -200 gives doubled -400 and
        // copies at 320 and -40.
        int doubled = (GameData.mapOriginX - GameData.renderer.offsetX) * 2;
        int y = GameData.mapOriginY - GameData.renderer.offsetY;
        int x1 = doubled - (doubled - 360) / 720 * 360 * 2;
        int x2 = doubled + 360 - doubled / 720 * 360 * 2;
        g.drawImage(tileStripB, x1, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(tileStripB, x2, y, Graphics.TOP | Graphics.LEFT);
    }

    private void loadScoreHud()
    {
        if (GameCanvas.verifyGuard0())
        {
            return;
        }

        scoreHud = new Sprite(GameData2.images[38]);
    }

    private void drawScoreHud(Graphics g)
    {
        int value;
        // values[22] is shown as value / 20 in two digit frames plus a remainder sprite: 1234
        // gives digits 6 and 1 (61) and remainder 14, so frame 10 with offset 20 - 14 = 6; the
        // first digit stays within 0 to 9 only while the value is below 2000.
        int hundreds = (value = GameData.values[22]) / 200;
        int tens = value / 20 - hundreds * 10;
        int ones = value % 20;
        scoreHud.setFrame(hundreds);
        scoreHud.setPosition(16, 208);
        scoreHud.draw(g);
        scoreHud.setFrame(tens);
        scoreHud.setPosition(78, 208);
        scoreHud.draw(g);

        // A value of zero or below shows frame 11 in place of the remainder frame.
        if (value > 0)
        {
            scoreHud.setFrame(10);
            scoreHud.layer.setFrameOffset(20 - ones);
        }
        else
        {
            scoreHud.setFrame(11);
        }

        scoreHud.setPosition(140, 208);
        scoreHud.draw(g);
    }

    /**
     * Pool 16 is checked first, and only one empty pool is handled per step. With
     * Flags.isPressed(7), both pools refill to 20000 and the use is counted; otherwise screenId
     * becomes 62 or 63.
     */
    private static void checkLife()
    {
        // Both pools refill together, whichever one emptied; listB counts refills after pool 16
        // ran out and listA counts those after pool 17 ran out.
        if (GameData.values[16] <= 0)
        {
            if (Flags.isPressed((byte) 7))
            {
                GameData.values[16] = 20000;
                GameData.values[17] = 20000;
                GameData.listB[6]++;
            }
            else
            {
                GameData.screenId = 62;
            }
        }
        else if (GameData.values[17] <= 0)
        {
            if (Flags.isPressed((byte) 7))
            {
                GameData.values[16] = 20000;
                GameData.values[17] = 20000;
                GameData.listA[6]++;
            }
            else
            {
                GameData.screenId = 63;
            }
        }

        // The drain runs only outside messages and sprite text, with switches[115] set and playerFree
        // raised this step. It takes one unit per step from both pools, or while Flags.isHeld(6)
        // only from the pool switches[0] picks. A full pool lasts 20000 drained steps.
        if (!GameData.messageShown && !GameData.spriteTextShown && GameData.switches[115])
        {
            if (GameData.playerFree)
            {
                // mushroom and mushroomAlt update only on the steps where the pools drain.
                GameData.mushroom.update();
                GameData.mushroomAlt.update();

                if (Flags.isHeld((byte) 6))
                {
                    if (GameData.switches[0])
                    {
                        GameData.values[16]--;
                    }
                    else
                    {
                        GameData.values[17]--;
                    }
                }
                else
                {
                    GameData.values[16]--;
                    GameData.values[17]--;
                }
            }
        }
        else
        {
            return;
        }
    }
}
