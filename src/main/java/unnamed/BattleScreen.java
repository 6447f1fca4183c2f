/*
 * Item exchange screen between two four-by-two grids: the upper grid shows deck.primary and the
 * lower shows deck.secondary, with counts drawn from listA or listB depending on
 * GameData.switches[0]. update sends input to the upper or lower handler by mode. In mode 0 the
 * cursor moves and confirming opens a popup with two options: switch to the lower list, or open a
 * TransitionScene for the item. In mode 1 the lower cursor moves, and confirming swaps one unit
 * between the two chosen slots through applySwap, then returns to mode 0. enter must run before
 * drawing, and exit returns to the parent scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements Scene {

    /**
     * deck.primary fills the upper grid and deck.secondary the lower one; enter calls init on the
     * deck.
     */
    private DeckPair deck = new DeckPair();
    public Sprite sprite;
    public Image numberImage;
    private Scene parent;
    public int mode;	// 0: picking in the upper list, 1: picking in the lower list
    /**
     * Both cursors index a grid four columns wide and two rows tall: the column is cursor & 3 and
     * the row is cursor >> 2, so cursor 6 is column 2, row 1.
     */
    public int cursor = 0, lowerCursor;
    public boolean upperOccupied, lowerOccupied; // positioned on non-empty slot
    /**
     * Selects the highlighted popup option: 0 switches to the lower list and 1 opens a
     * TransitionScene for the item under the cursor.
     */
    public int subIndex;
    public boolean confirmed;

    public BattleScreen(Scene parent) {
        this.parent = parent;
        KeyState.clearInput();
    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        sprite.setPosition(5, 5);
        // switches[0] decides which of the two frames goes on top; the lower panel always uses the
        // other one.
        sprite.setFrame((GameData.switches[0] ? 0 : 1));
        sprite.draw(g);

        sprite.setPosition(5, 240);
        sprite.setFrame((GameData.switches[0] ? 1 : 0));
        sprite.draw(g);

        paintCursors(g);
    }

    private void paintCursors(Graphics g) {
        // Each slot is 39 pixels wide and 35 tall, so cursor 6 draws at (66 + 78, 11 + 35) = (144,
        // 46).
        int x = (cursor & 3) * 39;
        int y = (cursor >> 2) * 35;
        sprite.setFrame(2);
        sprite.setPosition(66 + x, 11 + y);
        sprite.draw(g);

        if (mode == 1) {
            x = (lowerCursor & 3) * 39;
            y = (lowerCursor >> 2) * 35;
            sprite.setPosition(66 + x, 246 + y);
            sprite.draw(g);
        }

        paintItems(g);

        // In mode 1, x and y hold the lower cursor's offsets, but confirmed is cleared whenever
        // mode becomes 1, so the popup sits 30 pixels under the upper cursor. Frame 3 or 4 marks
        // the chosen option, and frame 5 is shown for an empty slot.
        if (confirmed) {
            sprite.setFrame((upperOccupied ? (3 + subIndex) : 5));
            sprite.setPosition(66 + x, 11 + y + 30);
            sprite.draw(g);
        }
    }

    private void paintItems(Graphics g) {
        int x, y;
        g.setColor(0xff0000);

        int[] items = deck.primary.toArray();
        for (int i = 0; i < items.length; i++) {
            x = 69 + (i & 3) * 39;
            y = 14 + (i >> 2) * 35;
            g.drawImage(MediaLoader.getImage(4, GameData2.items[items[i]].iconId), x, y, Graphics.TOP | Graphics.LEFT);

            // The upper list reads listB when switches[0] is set and listA otherwise, and the
            // lower list uses the opposite table, as applySwap does; a count of 1 draws no number.
            int amt = (GameData.switches[0] ? GameData.listB[items[i]] : GameData.listA[items[i]]);
            if (amt > 1) {
                ImageUtil.drawNumber(g, numberImage, amt, x + 24, y + 24, Graphics.BOTTOM | Graphics.RIGHT, 0);
            }
        }

        items = deck.secondary.toArray();
        for (int i = 0; i < items.length; i++) {
            x = 69 + (i & 3) * 39;
            y = 249 + (i >> 2) * 35;
            g.drawImage(MediaLoader.getImage(4, GameData2.items[items[i]].iconId), x, y, Graphics.TOP | Graphics.LEFT);

            int amt = (GameData.switches[0] ? GameData.listA[items[i]] : GameData.listB[items[i]]);
            if (amt > 1) {
                ImageUtil.drawNumber(g, numberImage, amt, x + 24, y + 24, Graphics.BOTTOM | Graphics.RIGHT, 0);
            }
        }
    }

    public final void update() {
        switch (mode) {
            case 0:
                handleUpperInput(deck.primary);
                break;
            case 1:
                handleLowerInput(deck.secondary);
                break;
        }
    }

    private void handleUpperInput(CountList pile) {
        if (confirmed) {

            // The cancel key clears confirmed, but the code below still runs in the same tick, so
            // an option can still be picked there.
            confirmed = !KeyState.consume(65536);

            if (upperOccupied) {
                subIndex = (KeyState.consume(1024) ? 0 : subIndex);
                subIndex = (KeyState.consume(2048) ? 1 : subIndex);

                // Without the confirm code 49184 the popup stays open and only the highlighted
                // option can change.
                if (!KeyState.consume(49184)) {
                    return;
                }

                switch (subIndex) {
                    case 0:
                        mode = 1;
                        break;
                    case 1:
                        GameCanvas2.setScene(new TransitionScene(this, pile.get(cursor)));
                        break;
                }

                confirmed = false;
            } else {
                // On an empty slot, confirming also switches to the lower list and the back key
                // cancels; otherwise confirmed stays set.
                mode = (KeyState.consume(49184) ? 1 : mode);
                confirmed = confirmed && mode == 0;
            }

            return;
        }

        if (KeyState.consume(65536)) {
            exit();
            return;
        }

        // The && skips consume when the row test fails, which leaves that key unconsumed; 2048
        // moves row 0 to row 1 and 1024 moves row 1 back.
        cursor = (cursor >> 2 == 0 && KeyState.consume(2048) ? (cursor | 4) : cursor);
        cursor = (cursor >> 2 == 1 && KeyState.consume(1024) ? (cursor ^ 4) : cursor);

        // Here consume runs before the column test, so the key is used up even at the edge;
        // columns stay within 0 to 3 and never wrap to the other row.
        cursor = (KeyState.consume(8192) && (cursor & 3) != 3 ? (cursor + 1) : cursor);
        cursor = (KeyState.consume(4096) && (cursor & 3) != 0 ? (cursor - 1) : cursor);

        confirmed = KeyState.consume(49184);

        // Items fill slots from index 0, so a cursor at or past size() is on an empty slot.
        upperOccupied = cursor < pile.size();
        subIndex = 0;
    }

    private void handleLowerInput(CountList pile) {
        if (KeyState.consume(65536)) {
            mode = 0;
            return;
        }

        lowerCursor = (lowerCursor >> 2 == 0 && KeyState.consume(2048) ? (lowerCursor | 4) : lowerCursor);
        lowerCursor = lowerCursor >> 2 == 1 && KeyState.consume(1024) ? (lowerCursor ^ 4) : lowerCursor;

        lowerCursor = (KeyState.consume(8192) && (lowerCursor & 3) != 3 ? (lowerCursor + 1) : lowerCursor);
        lowerCursor = (KeyState.consume(4096) && (lowerCursor & 3) != 0 ? (lowerCursor - 1) : lowerCursor);

        lowerOccupied = lowerCursor < pile.size();

        if (KeyState.consume(49184)) {
            // A swap needs an item in at least one of the two chosen slots; with both empty,
            // confirming only returns to mode 0.
            if (upperOccupied | lowerOccupied) {
                applySwap(cursor, lowerCursor);
            }

            mode = 0;
        }
    }

    private void applySwap(int upperIndex, int lowerIndex) {
        // Both item ids are read before any count changes, so the increments below add the
        // original items.
        int upperItem = deck.primary.get(upperIndex);
        int lowerItem = deck.secondary.get(lowerIndex);

        if (upperOccupied) {
            // Each side loses one unit of its chosen item and gains one of the other side's item,
            // using the same switches[0] table choice as paintItems.
            deck.primary.decrement((GameData.switches[0] ? GameData.listB : GameData.listA), upperIndex);
        }

        if (lowerOccupied) {
            deck.secondary.decrement((GameData.switches[0] ? GameData.listA : GameData.listB), lowerIndex);
        }

        if (lowerOccupied) {
            deck.primary.increment((GameData.switches[0] ? GameData.listB : GameData.listA), lowerItem);
        }

        if (upperOccupied) {
            deck.secondary.increment((GameData.switches[0] ? GameData.listA : GameData.listB), upperItem);
        }
    }

    private void exit() {
        // With the sprite dropped, enter must run again before this scene can draw.
        this.sprite = null;
        GameData.paused = false;
        GameCanvas2.setScene(this.parent);
    }

    public final void enter() {
        // Builds the deck and loads the sprite and digit images that render needs, so it must run
        // before the first render.
        this.deck.init();
        this.sprite = new Sprite(GameData2.images[45]);
        this.numberImage = ImageUtil.loadImage("/ui/num01.png");
    }
}
