package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An object on a Stage map, and the base of the player. The record fields come first, in the
 * order Stage.loadObjects reads them.
 * <p>
 * Conditions (isActive), all that are present must hold: hasFlag needs switches[flagValue] on,
 * hasSecondSwitch needs switches[secondSwitch] on, hasCounter needs values[counterIndex] >= counterMin, hasItem
 * needs a count above 0 of item param in listB while switches[0] is on, else in listA.
 * <p>
 * Move-route steps (ObjectPair.code, items from GameData2.readItems): 0 down, 1 left, 2 up,
 * 3 right, one cell each, turning first; a move into a blocked cell waits until it is free.
 * 4 waits items[0] (Integer) steps; 5 faces direction items[0] (Integer). Directions: 0 +y,
 * 1 -x, 2 -y, 3 +x.
 */
public class Anchor extends Actor
{
    public int spawnX;
    public int spawnY;
    public int spawnKind;
    public boolean hasFlag;
    public int flagValue;
    public boolean hasSecondSwitch;
    public int secondSwitch;
    public boolean hasCounter;
    public int counterIndex;
    public int counterMin;
    public boolean hasLink;
    public boolean hasExtra;
    public boolean hasItem;
    public int param;
    public boolean hasRoute;
    /**
     * The object's own route; its pairs stay null when the record has none.
     */
    public RouteSet ownRoute = new RouteSet();
    /**
     * 0 action key, 1 player touch, 2 touch (always), 3 autorun (holds the others), 4 parallel.
     */
    public int priority;
    /**
     * Pushes the player back instead of letting it pass.
     */
    public boolean solid;
    public boolean visible;
    public boolean collidable;
    public boolean animated;
    /**
     * Lets the player pass and is drawn under the other objects.
     */
    public boolean hidden;
    /**
     * Set when the script shows text (commands 2 or 4): the object turns to the player when
     * triggered.
     */
    public boolean flagged;

    public int id;
    public int posX;
    public int posY;
    public int cellX;
    public int cellY;
    public int direction;
    public int moved;
    public int speed;
    public int targetX;
    public int targetY;
    public Sprite sprite;
    public boolean removed;
    public int animId = -1;
    public boolean useAltList;
    public boolean blocked;
    /**
     * Set by trigger and cleared when the script ends, so the object turns once per run.
     */
    public boolean consumed;
    public boolean triggerable;
    /**
     * True while a move route runs.
     */
    public boolean queued;
    /**
     * The script that attached the running route (command 36); its active flag is cleared when
     * the route ends.
     */
    public Actor owner;
    private RouteSet route;
    private int routeIndex;
    private int waitSteps;
    private boolean retrying;

    public void init()
    {
        id = spawnKind;
        interpreter = new GameCanvas();
        speed = 2;
        triggerable = flagged;
        useAltList = hidden;
        setPosition(spawnX, spawnY);

        if (hasRoute)
        {
            route = ownRoute;
            queued = true;
        }
    }

    public final boolean isActive()
    {
        if (removed)
        {
            return false;
        }

        if (hasFlag && !GameData.switches[flagValue])
        {
            return false;
        }

        if (hasSecondSwitch && !GameData.switches[secondSwitch])
        {
            return false;
        }

        if (hasCounter && GameData.values[counterIndex] < counterMin)
        {
            return false;
        }

        if (hasItem && (GameData.switches[0] ? GameData.listB : GameData.listA)[param] <= 0)
        {
            return false;
        }

        return true;
    }

    /**
     * Puts the object at rest with the look its animId gives.
     */
    public final void reset()
    {
        moved = 0;
        refresh();
    }

    /**
     * Runs the script while it has commands.
     */
    public void tick()
    {
        if (interpreter.hasCommands())
        {
            interpreter.runScript();
        }
        else
        {
            consumed = false;
        }
    }

    public final void lateTick()
    {
        if (queued)
        {
            takeQueued();

            if (isMoving())
            {
                advance();
                moved = 1;
            }
            else
            {
                stall();
            }
        }
    }

    /**
     * Frame moved << 2 | direction, one animation step, then the draw list of a present, visible
     * object.
     */
    public final void preTick()
    {
        if (sprite == null)
        {
            return;
        }

        sprite.setFrame(moved << 2 | direction);
        sprite.animate();

        if (visible && isActive())
        {
            if (useAltList)
            {
                GameData.altItemList.addSorted(this);
            }
            else
            {
                GameData.itemList.addSorted(this);
            }
        }
    }

    public final void postTick()
    {
        GameData.player.pending.add(this);
    }

    public final void draw(Graphics g)
    {
        sprite.setPosition(GameData.mapOriginX + posX - GameData.renderer.offsetX, GameData.mapOriginY + posY - GameData.renderer.offsetY);
        sprite.draw(g);
    }

    /**
     * Higher on the map draws first.
     */
    public final boolean sortsBefore(Object other)
    {
        return posY < ((Anchor) other).posY;
    }

    /**
     * Takes cells and puts the object at rest on the cell's centre.
     */
    public void setPosition(int x, int y)
    {
        cellX = x;
        cellY = y;
        posX = x * Dimensions.tileWidth + Dimensions.tileWidth / 2;
        posY = y * Dimensions.tileHeight + Dimensions.tileHeight / 2;
        targetX = posX;
        targetY = posY;
    }

    /**
     * Runs the given steps as this object's route (looping from trigger.active, reversed from
     * trigger.done), starting from the centre of the current cell.
     */
    public final void attachEvents(EventTrigger trigger, Actor owner)
    {
        route = new RouteSet();
        route.pairs = trigger.entries;
        route.looping = trigger.active;
        route.reversed = trigger.done;
        routeIndex = 0;
        waitSteps = 0;
        retrying = false;
        this.owner = owner;
        targetX = cellX * Dimensions.tileWidth + Dimensions.tileWidth / 2;
        targetY = cellY * Dimensions.tileHeight + Dimensions.tileHeight / 2;
        queued = true;
    }

    public final void refresh()
    {
        if (animId >= 0)
        {
            sprite = new Sprite(GameData2.images[animId]);
        }
    }

    /**
     * Turns to face the player.
     */
    public final void trigger()
    {
        direction = (GameData.player.direction + 2) & 3;
        consumed = true;
    }

    public final boolean isOnMap(int x, int y)
    {
        return x >= 0 && y >= 0 && x < GameData.renderer.tilesX && y < GameData.renderer.tilesY;
    }

    public final void faceDown()
    {
        direction = 0;
    }

    public final void faceLeft()
    {
        direction = 1;
    }

    public final void faceUp()
    {
        direction = 2;
    }

    public final void faceRight()
    {
        direction = 3;
    }

    public void queueDown(boolean first)
    {
        if (first)
            faceDown();
        if (canQueue())
            targetY = posY + Dimensions.tileHeight;
    }

    public void queueLeft(boolean first)
    {
        if (first)
            faceLeft();
        if (canQueue())
            targetX = posX - Dimensions.tileWidth;
    }

    public void queueUp(boolean first)
    {
        if (first)
            faceUp();
        if (canQueue())
            targetY = posY - Dimensions.tileHeight;
    }

    public void queueRight(boolean first)
    {
        if (first)
            faceRight();
        if (canQueue())
            targetX = posX + Dimensions.tileWidth;
    }

    /**
     * At rest, and the cell ahead is on the map, walkable, and holds neither the player nor
     * another present solid object that does not let others pass.
     */
    public final boolean canQueue()
    {
        int nx = cellX + (direction == 3 ? 1 : (direction == 1 ? -1 : 0));
        int ny = cellY + (direction == 0 ? 1 : (direction == 2 ? -1 : 0));

        if (isMoving() || !isOnMap(nx, ny) || ((Stage) GameScene.activePage).mapTiles[ny][nx] != 0)
        {
            return false;
        }

        if (this != GameData.player && GameData.player.cellX == nx && GameData.player.cellY == ny)
        {
            return false;
        }

        Anchor[] objects = GameScene.activePage.objects;

        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i] != this && objects[i].cellX == nx && objects[i].cellY == ny && objects[i].solid && !objects[i].hidden && objects[i].isActive())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes the next route step once the object is at rest. At the end the route starts over when
     * looping; otherwise the owner's wait is cleared and the object's own route, if any, resumes.
     */
    public final void takeQueued()
    {
        if (isMoving())
        {
            return;
        }

        if (waitSteps > 0)
        {
            waitSteps--;
            return;
        }

        if (routeIndex >= route.pairs.length)
        {
            if (!route.looping)
            {
                if (owner != null)
                {
                    owner.active = false;
                }

                owner = null;
                queued = hasRoute && route != ownRoute;
                route = ownRoute;
                routeIndex = 0;
                return;
            }

            routeIndex = 0;
        }

        ObjectPair step = route.pairs[route.reversed ? route.pairs.length - 1 - routeIndex : routeIndex];

        switch (step.code)
        {
            case 0:
                queueDown(!retrying);
                break;
            case 1:
                queueLeft(!retrying);
                break;
            case 2:
                queueUp(!retrying);
                break;
            case 3:
                queueRight(!retrying);
                break;
            case 4:
                waitSteps = ((Integer) step.items[0]).intValue();
                break;
            case 5:
                direction = ((Integer) step.items[0]).intValue();
                break;
        }

        retrying = step.code <= 3 && !isMoving();

        if (!retrying)
        {
            routeIndex++;
        }
    }

    /**
     * Not yet at the target.
     */
    public final boolean isMoving()
    {
        return posX != targetX || posY != targetY;
    }

    /**
     * Steps toward the target by at most speed on each axis, without overshooting.
     */
    public final void advance()
    {
        if (targetX > posX)
            posX = posX + speed < targetX ? posX + speed : targetX;
        if (targetX < posX)
            posX = posX - speed > targetX ? posX - speed : targetX;
        if (targetY > posY)
            posY = posY + speed < targetY ? posY + speed : targetY;
        if (targetY < posY)
            posY = posY - speed > targetY ? posY - speed : targetY;
        cellX = posX / Dimensions.tileWidth;
        cellY = posY / Dimensions.tileHeight;
    }

    public final void stall()
    {
        moved = 0;
    }

    /**
     * Player input waits while a message or an anchored bubble is up.
     */
    public final boolean isLocked()
    {
        return GameData.messageShown || GameData.spriteTextShown;
    }
}
