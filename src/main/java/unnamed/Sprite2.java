/*
 * Plays frame-based animations described by a SpriteSheet and draws each frame's elements relative
 * to an origin, mirroring them by a flip code; subclasses supply both the flip and the origin.
 * setFrame chooses an animation and must run before advance, paint or any marker query, since it
 * sets frameCount and frameRef. advance runs once per tick and steps through the frames by their
 * durations, either looping from loopIndex or calling onAnimationEnd. paint reads the current
 * frame's elements and hands each one to drawElement, which picks an image part or a shape by the
 * element's kind. Elements of kind 15 are never drawn, but they can be counted and read back as
 * rectangles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reads its animation tables from SpriteSheet. animRanges holds the first and last frame of each
 * animation. frameSteps holds four values per frame: [0] a reference and [1] a duration. elementRanges holds,
 * per reference, the start and end of its elements in elements. elements holds four values per
 * element: index, x, y and kind.
 */
public abstract class Sprite2 {

    private SpriteSheet data;
    public int frameIndex;
    /**
     * Position within the current animation, from 0 to frameCount - 1.
     */
    private int frameOffset;
    private int frameCount;
    /**
     * The offset to restart from after the last frame; a negative value stops on the last frame
     * and calls onAnimationEnd instead.
     */
    public int loopIndex;
    /**
     * Ticks spent on the current frame, compared against that frame's duration in frameSteps.
     */
    private int elapsed;
    /**
     * Reference of the current frame, used to look up its elements and its bounds.
     */
    private int frameRef;
    /**
     * Both coordinate arrays are reused, so each call overwrites the array that an earlier call
     * returned.
     */
    private int[] markerCoords = new int[4];
    private int[] frameCoords = new int[4];

    public Sprite2(SpriteSheet sheet) {
        this.data = sheet;
    }

    public final void setFrame(int frame) {
        this.frameIndex = frame;
        int i = this.frameIndex << 1;
        // animRanges stores inclusive bounds, so first 4 and last 7 give 4 frames.
        this.frameCount = this.data.animRanges[i + 1] - this.data.animRanges[i] + 1;
        // Starting at offset 0 also resets elapsed and frameRef for the new animation.
        setFrameOffset(0);
    }

    public abstract byte getFlip();

    public abstract int getOriginX();

    public abstract int getOriginY();

    /**
     * Returns the four frameBounds values for the current frame's reference, in the shared
     * frameCoords array.
     */
    public final int[] getFrameCoords() {
        int idx = this.data.animRanges[this.frameIndex << 1] + this.frameOffset;
        this.frameRef = this.data.frameSteps[idx << 2];
        for (int i = 0; i < 4; i++) {
            this.frameCoords[i] = this.data.frameBounds[(this.frameRef << 2) + i];
        }

        return this.frameCoords;
    }

    public final void setFrameOffset(int off) {
        this.frameOffset = off;
        this.elapsed = 0;
        int idx = this.data.animRanges[this.frameIndex << 1] + off;
        // Each frame step takes four values, so the step's reference is at idx * 4.
        this.frameRef = this.data.frameSteps[idx << 2];
    }

    public final int countMarkers() {
        int count = 0;
        int pos = this.data.elementRanges[this.frameRef << 1];
        short end = this.data.elementRanges[(this.frameRef << 1) + 1];
        // Each element takes four shorts; only the fourth, the kind, is tested, and a kind of 15
        // marks a marker.
        while (pos < end) {
            pos++;
            pos++;
            pos++;
            if ((byte) this.data.elements[pos++] == 15) {
                count++;
            }
        }

        return count;
    }

    /**
     * no is zero-based among the frame's kind-15 elements, and null is returned when there are
     * fewer. The result is relative to the origin, which is not added here.
     */
    public final int[] getMarkerCoords(int no) {
        int found = -1;
        int pos = this.data.elementRanges[this.frameRef << 1];
        short end = this.data.elementRanges[(this.frameRef << 1) + 1];
        while (pos < end) {
            short index = this.data.elements[pos++];
            int x = this.data.elements[pos++];
            int y = this.data.elements[pos++];
            if ((byte) this.data.elements[pos++] == 15) {
                found++;
                if (found == no) {
                    // markerSizes holds a width and a height for each marker index.
                    int i = index << 1;
                    this.markerCoords[2] = this.data.markerSizes[i];
                    this.markerCoords[3] = this.data.markerSizes[i + 1];
                    byte flip;
                    if ((flip = getFlip()) == 1) {
                        // Mirroring keeps the box's left-top corner: x 10 with width 6 spans 10 to
                        // 16, and the mirrored x of -16 spans -16 to -10.
                        x = -x - this.markerCoords[2];
                    } else if (flip == 2) {
                        y = -y - this.markerCoords[3];
                    }
                    this.markerCoords[0] = x;
                    this.markerCoords[1] = y;
                    return this.markerCoords;
                }
            }
        }

        return null;
    }

    public abstract void onAnimationEnd();

    public final void advance() {
        int idx = this.data.animRanges[this.frameIndex << 1] + this.frameOffset;
        // A frame advances once elapsed reaches its duration. setFrame leaves elapsed at 0, while
        // later steps start at 1, so the first frame of an animation gets one extra tick.
        if (this.elapsed < this.data.frameSteps[(idx << 2) + 1]) {
            this.elapsed++;
            return;
        }

        if (this.frameOffset >= this.frameCount - 1) { // is final frame
            if (this.loopIndex < 0) {
                // elapsed and frameOffset stay unchanged, so onAnimationEnd is called again on
                // every later tick until setFrame or setFrameOffset changes the frame.
                onAnimationEnd();
                return;
            }
            // Subtracting one lets the step below land on loopIndex: a loopIndex of 2 sets the
            // offset to 1, which then becomes 2.
            this.frameOffset = this.loopIndex - 1;
        }

        setFrameOffset(this.frameOffset + 1);
        this.elapsed++;
    }

    public final void paint(Graphics g) {
        int pos = this.data.elementRanges[this.frameRef << 1];
        short end = this.data.elementRanges[(this.frameRef << 1) + 1];
        while (pos < end) {
            short index = this.data.elements[pos++];
            // Java evaluates arguments left to right, so the three pos++ reads take x, y and kind
            // in that order.
            drawElement(g, this.data.elements[pos++], this.data.elements[pos++], index, (byte) this.data.elements[pos++]);
        }
    }

    public final void drawElement(Graphics g, int x, int y, int index, byte kind) {
        // An even kind is an image part: bits 3 to 7 give the image and bits 1 and 2 give the
        // orientation, so kind 26 selects image 3 with orientation 1.
        if ((kind & 1) == 0) {
            byte imageIndex = (byte) ((kind & 248) >> 3);
            byte orientation = (byte) ((kind & 7) >> 1);
            drawImagePart(g, x, y, imageIndex, index, orientation);
        } else if (kind == 1 || kind == 3) {
            index *= 5;
            drawArc(g, x, y, this.data.arcs[index], this.data.arcs[index + 1], this.data.arcs[index + 2], this.data.arcs[index + 3], this.data.arcs[index + 4], kind == 3);
        } else if (kind == 5) {
            index *= 3;
            drawLine(g, x, y, this.data.lines[index], this.data.lines[index + 1], this.data.lines[index + 2]);
        } else if (kind == 7 || kind == 9) {
            index *= 3;
            drawRect(g, x, y, this.data.rects[index], this.data.rects[index + 1], this.data.rects[index + 2], kind == 9);
        } else if (kind == 11 || kind == 13) {
            index *= 5;
            drawRoundRect(g, x, y, this.data.roundRects[index], this.data.roundRects[index + 1], this.data.roundRects[index + 2], this.data.roundRects[index + 3], this.data.roundRects[index + 4], kind == 13);
        }
    }

    public final void drawImagePart(Graphics g, int x, int y, byte image, int region, byte orientation) {
        int i = region * 4;
        short srcX = this.data.imageRegions[i++];
        short srcY = this.data.imageRegions[i++];
        short width = this.data.imageRegions[i++];
        short height = this.data.imageRegions[i];
        byte flip = getFlip();
        byte transform;

        // Orientation and flip are each 0, 1 or 2. Equal values cancel to 0, 1 with 2 combines to
        // 3, and when one of them is 0 the other is used.
        if (orientation == flip) {
            transform = 0;
        } else if (orientation != 0 && flip != 0) {
            transform = 3;
        } else {
            transform = (byte) (orientation + flip);
        }

        if (flip == 1) {
            x = -x - width;
        } else if (flip == 2) {
            y = -y - height;
        }

        int posX = x + this.getOriginX();
        int posY = y + this.getOriginY();

        // maps the combined flip to a drawRegion transform value
        int gfxTransform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
        // 1 is a horizontal mirror, 2 is a vertical mirror expressed as a mirror plus a 180-degree
        // rotation, and 3 combines both, which is a 180-degree rotation.
        switch (transform) {
            case 0:
                gfxTransform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
                break;
            case 1:
                gfxTransform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
                break;
            case 2:
                gfxTransform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
                break;
            case 3:
                gfxTransform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
                break;
        }

        g.drawRegion((Image) this.data.images[image], srcX, srcY, width, height, gfxTransform, posX, posY, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawArc(Graphics g, int x, int y, int width, int height, int start, int angle, int color, boolean fill) {
        byte flip;
        if ((flip = getFlip()) == 1) {
            x = -x - width;
            // The start angle is reflected while the sweep stays the same: start 0 with angle 90
            // becomes start 90 under flip 1 and start 270 under flip 2.
            start = (180 - (start + angle)) % 360;
        } else if (flip == 2) {
            y = -y - height;
            start = (360 - (start + angle)) % 360;
        }

        int posX = x + this.getOriginX();
        int posY = y + this.getOriginY();
        g.setColor(color);
        if (fill) {
            g.fillArc(posX, posY, width, height, start, angle);
        } else {
            g.drawArc(posX, posY, width, height, start, angle);
        }
    }

    public final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        byte flip;
        if ((flip = getFlip()) == 1) {
            // A line has no width or height to subtract, so flipping only negates its endpoints.
            x1 = -x1;
            x2 = -x2;
        } else if (flip == 2) {
            y1 = -y1;
            y2 = -y2;
        }

        int startX = x1 + this.getOriginX();
        int endX = x2 + this.getOriginX();
        int startY = y1 + this.getOriginY();
        int endY = y2 + this.getOriginY();

        g.setColor(color);
        g.drawLine(startX, startY, endX, endY);
    }

    public final void drawRect(Graphics g, int x, int y, int width, int height, int color, boolean fill) {
        g.setColor(color);
        byte flip;
        if ((flip = getFlip()) == 1) {
            x = -x - width;
        } else if (flip == 2) {
            y = -y - height;
        }

        int posX = x + this.getOriginX();
        int posY = y + this.getOriginY();
        if (fill) {
            g.fillRect(posX, posY, width, height);
        } else {
            g.drawRect(posX, posY, width, height);
        }
    }

    public final void drawRoundRect(Graphics g, int x, int y, int width, int height, int arcW, int arcH, int color, boolean fill) {
        byte flip;
        if ((flip = getFlip()) == 1) {
            x = -x - width;
        } else if (flip == 2) {
            y = -y - height;
        }

        int posX = x + this.getOriginX();
        int posY = y + this.getOriginY();

        g.setColor(color);
        if (fill) {
            g.fillRoundRect(posX, posY, width, height, arcW, arcH);
        } else {
            g.drawRoundRect(posX, posY, width, height, arcW, arcH);
        }
    }
}
