/*
 * Shows dialog text in a framed box on a 240 x 320 screen, typing it out one character at a time.
 * The constructor strips control codes from the text into chars plus color and speed change
 * tables. It then lays out the box either from the static settings (initLayout) or around an
 * anchor (layout and computePosition). Each tick, update advances the typing timer, pages and
 * choices from keys; paint or paintWithTail then calls drawText, which draws reached characters
 * into the offscreen buffer and copies it to the scene with portrait and title. reset ends the
 * bubble by clearing shared GameData flags and the static portrait and title.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble {

    /**
     * Static settings like these are read by initLayout at construction, so they must be set
     * before a bubble is built; changing them later does not move an existing bubble.
     */
    public static int defaultLines = 2;
    public static int savedLines = 0;
    /**
     * 0 puts the bubble at the top, 1 centers it vertically and 2 puts it at the bottom of the
     * screen.
     */
    public static byte defaultAlignment = 2;
    public static byte savedAlignment = 0;
    public static boolean defaultFrameVisible = true;
    /**
     * When true, initLayout takes fixedX, fixedY, fixedWidth and fixedHeight as the text area
     * instead of computing one.
     */
    public static boolean fixedPosition = false;
    public static int fixedX = 0;
    public static int fixedY = 0;
    public static int fixedWidth = 0;
    public static int fixedHeight = 0;
    /**
     * title and portrait are cleared by reset, so each applies to one bubble only.
     */
    public static String title;
    public static Image portrait;
    /**
     * Also chooses the portrait side: 0 left, 1 centered, 2 right.
     */
    public static byte titleAlignment = 0;
    private String text;
    private int textSpeed = 0;
    private int textColor;
    private int charWidth;
    private int lineHeight;
    /**
     * Index into chars, the parsed text; colorChanges and speedChanges positions are compared
     * against it.
     */
    private int charIndex;
    private int tickCounter;
    /**
     * Each row holds a position in chars and a value, a color for colorChanges and a tick count
     * for speedChanges, in text order.
     */
    private int[][] colorChanges;
    private int[][] speedChanges;
    private char[] chars;
    /**
     * Characters are drawn into this buffer one at a time and it is copied to the scene on each
     * paint, so earlier characters persist across frames until refresh clears it.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    private int cursorX;
    private int cursorY;
    /**
     * pageDone means the buffer is full or the text has ended; refresh asks drawText to clear the
     * buffer before the next character.
     */
    private boolean pageDone;
    private boolean refresh;
    private boolean fastForward;
    private boolean finished;
    /**
     * False until the first update call; drawText skips the buffer until then.
     */
    private boolean started;
    private int padding = 8;
    private int alignment;
    private boolean frameVisible = true;
    private boolean positionFixed;
    private int lines;
    /**
     * bubbleX, bubbleY, contentWidth and contentHeight give the text area; frameX, frameY,
     * outerWidth and outerHeight give the frame, which extends padding px beyond it on each side.
     */
    private int bubbleX;
    private int bubbleY;
    private int contentWidth;
    private int contentHeight;
    private int frameX;
    private int frameY;
    private int outerWidth;
    private int outerHeight;
    /**
     * These copy frameX and frameY at construction, while both are still 0.
     */
    private int portraitX = frameX;
    private int portraitY = frameY;
    private int portraitAnchor = Graphics.BOTTOM | Graphics.LEFT;
    private int titleX;
    private int titleY;
    private int titleWidth;
    private int titleHeight;
    /**
     * Highlighted line in a list choice, or 0 for the left and 1 for the right label in a two-way
     * choice.
     */
    public int selected;
    public String leftLabel;
    public String rightLabel;
    private GameCanvas owner;
    private Image frameImage;
    private Image tailImage;
    /**
     * Set only by the anchor constructor; update then repositions the bubble around anchor on
     * every tick.
     */
    private boolean anchored;
    private Anchor anchor;
    private byte tailTransform;
    private int tailX;
    private int tailY;
    /**
     * With autoAdvance, pages advance once pauseTicks counts down instead of on a key press;
     * pauseDuration is the value pauseTicks is reloaded with.
     */
    public int pauseDuration;
    public int pauseTicks;
    public boolean autoAdvance;

    /**
     * Screen-aligned bubble built from the static settings; updateColor and updateSpeed then set
     * the color and speed for the first character.
     */
    public SpeechBubble(String text) {
        super();
        this.text = text;
        initLayout();
        updateColor();
        updateSpeed();
    }

    /**
     * owner is the object whose pendingReturn is set when a list choice is confirmed in update.
     */
    public SpeechBubble(String text, GameCanvas owner) {
        this(text);
        this.owner = owner;
    }

    /**
     * Anchored bubble sized by maxChars and maxLines; anchor is set before the single update call
     * because that call runs computePosition and marks the bubble started.
     */
    public SpeechBubble(String text, byte maxChars, byte maxLines, Anchor anchor) {
        super();
        anchored = true;
        this.text = text;
        layout(maxChars, maxLines);
        this.anchor = anchor;
        update();
        updateColor();
        updateSpeed();
        KeyState.clearInput();
    }

    /**
     * The text width is the smaller of maxChars and the number of whole cells that fit in 240
     * px less padding. Example: charWidth 12 and padding 8 give (240 - 16) / 12 = 18 cells, so
     * maxChars 20 yields a 216 px text area.
     */
    private void layout(byte maxChars, byte maxLines) { 
        // The width of this one fixed character is the cell size for the width limit here and for
        // wrapping in advanceChar.
        charWidth = Fonts.defaultFont.charWidth((char) 25996);
        lineHeight = Fonts.defaultFont.getHeight();
        frameImage = ImageUtil.loadImage("/ui/text_bubble.png");
        tailImage = ImageUtil.loadImage("/ui/text_bubblev.png");
        lines = maxLines;
        int maxCharsPerLine = (240 - padding * 2) / charWidth;
        contentWidth = (maxChars < maxCharsPerLine ? maxChars : maxCharsPerLine) * charWidth;
        contentHeight = lines * lineHeight;
        outerWidth = contentWidth + padding * 2;
        outerHeight = outerWidth + padding * 2;
        if (title != null) {
            titleHeight = lineHeight + 4;
            titleWidth = Fonts.defaultFont.stringWidth(title) + 8;
        }
        // The buffer starts filled with color 0; positions and frame size are left to
        // computePosition.
        buffer = Image.createImage(contentWidth, contentHeight);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setFont(Fonts.defaultFont);
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        started = false;
        textSpeed = GameData2.textDefaults.defaultSpeed;
        textColor = 15658734;
        parseText();
        System.gc();
        selected = 0;
    }

    /**
     * Lays out a non-anchored bubble from the static settings, then creates the text buffer and
     * parses the text.
     */
    private void initLayout() {
        lineHeight = Fonts.defaultFont.getHeight();
        charWidth = Fonts.defaultFont.charWidth((char) 31859);
        frameImage = ImageUtil.loadImage("/ui/text_bubble.png");
        tailImage = ImageUtil.loadImage("/ui/text_bubblev.png");
        lines = defaultLines;
        alignment = defaultAlignment;
        frameVisible = defaultFrameVisible;
        positionFixed = fixedPosition;
        // A portrait exactly 44 px wide is drawn inside the frame, so the text area shifts right
        // and narrows by 44 px; any other portrait sits above the frame.
        boolean portraitWide = portrait != null && portrait.getWidth() == 44;
        if (positionFixed) {
            bubbleX = fixedX;
            bubbleY = fixedY;
            contentWidth = fixedWidth;
            contentHeight = fixedHeight;
            frameX = bubbleX - padding;
            frameY = bubbleY - padding;
            outerWidth = contentWidth + padding * 2;
            outerHeight = contentHeight + padding * 2;
        } else {
            // Example: padding 8 with a 44 px portrait gives contentWidth 240 - 16 - 44 = 180 and
            // bubbleX 52, while frameX 0 and outerWidth 240 make the frame span the screen.
            contentWidth = 240 - padding * 2 - (portraitWide ? 44 : 0);
            contentHeight = lines * lineHeight;
            bubbleX = padding + (portraitWide ? 44 : 0);
            frameX = 0;
            outerWidth = 240;
            outerHeight = contentHeight + padding * 2;
            if (portraitWide) {
                // The frame must hold the 44 px portrait, its padding and a title line. Example:
                // lineHeight 16, a title and two lines give outerHeight 48 against minHeight 76,
                // so outerHeight becomes 76 and contentHeight 60.
                int minHeight = 44 + padding * 2 + (title == null ? 0 : lineHeight);
                outerHeight = outerHeight > minHeight ? outerHeight : minHeight;
                contentHeight = outerHeight > minHeight ? outerHeight - padding * 2 : minHeight - padding * 2;
            }
            switch (alignment) {
                case 0:
                    bubbleY = padding;
                    break;
                case 1:
                    bubbleY = (320 - contentHeight) / 2;
                    break;
                case 2:
                    // Example: contentHeight 32 and padding 8 put bubbleY at 280, so the frame's
                    // bottom edge lands on 320.
                    bubbleY = 320 - contentHeight - padding;
                    break;
            }
            frameY = bubbleY - padding;
        }
        if (portrait != null) {
            // A wide portrait sits padding px in from the frame's top-left corner; otherwise its
            // bottom rests on the frame's top edge.
            portraitY = frameY + (portraitWide ? padding : 0);
            switch (titleAlignment) {
                case 0:
                    portraitX = frameX + (portraitWide ? padding : 0);
                    portraitAnchor = portraitWide ? (Graphics.TOP | Graphics.LEFT) : (Graphics.BOTTOM | Graphics.LEFT);
                    break;
                case 1:
                    portraitX = frameX + outerWidth / 2;
                    portraitAnchor = Graphics.BOTTOM | Graphics.HCENTER;
                    break;
                case 2:
                    portraitX = frameX + outerWidth;
                    portraitAnchor = Graphics.BOTTOM | Graphics.RIGHT;
                    break;
            }
        }
        if (title != null) {
            titleHeight = lineHeight + 4;
            titleWidth = Fonts.defaultFont.stringWidth(title) + 8;
            // The title tab sits directly above the text area and is aligned against its width by
            // titleAlignment.
            titleY = bubbleY - titleHeight;
            switch (titleAlignment) {
                case 0:
                    titleX = bubbleX;
                    break;
                case 1:
                    titleX = bubbleX + (contentWidth - titleWidth) / 2;
                    break;
                case 2:
                    titleX = bubbleX + contentWidth - titleWidth;
                    break;
            }
        }
        buffer = Image.createImage(contentWidth, contentHeight);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setFont(Fonts.defaultFont);
        // With a frame the buffer is filled with color 0; without one it receives the scene behind
        // the text area.
        drawBackground(bufferGraphics);
        started = false;
        textSpeed = GameData2.textDefaults.defaultSpeed;
        textColor = 15658734;
        parseText();
        System.gc();
        selected = 0;
    }

    /**
     * frameImage is read as a 3 x 3 grid of 8 px cells: corner cells go to the four frame corners,
     * edge cells are tiled between them and the center cell is not used.
     */
    private void drawFrame(Graphics scene) { 
        if (frameVisible) {
            scene.setColor(0);
            scene.fillRect(bubbleX, bubbleY, contentWidth, contentHeight);
            scene.drawRegion(frameImage, 0, 0, 8, 8, 0, frameX, frameY, Graphics.TOP | Graphics.LEFT);
            scene.drawRegion(frameImage, 16, 0, 8, 8, 0, frameX + outerWidth - 8, frameY, Graphics.TOP | Graphics.LEFT);
            ImageUtil.drawTiled(scene, frameImage, 8, 0, 8, 8, 0, outerWidth - 16, 8, frameX + 8, frameY, Graphics.TOP | Graphics.LEFT);
            ImageUtil.drawTiled(scene, frameImage, 0, 8, 8, 8, 0, 8, outerHeight - 16, frameX, frameY + 8, Graphics.TOP | Graphics.LEFT);
            ImageUtil.drawTiled(scene, frameImage, 16, 8, 8, 8, 0, 8, outerHeight - 16, frameX + outerWidth - 8, frameY + 8, Graphics.TOP | Graphics.LEFT);
            ImageUtil.drawTiled(scene, frameImage, 8, 16, 8, 8, 0, outerWidth - 16, 8, frameX + 8, frameY + outerHeight - 8, Graphics.TOP | Graphics.LEFT);
            scene.drawRegion(frameImage, 0, 16, 8, 8, 0, frameX, frameY + outerHeight - 8, Graphics.TOP | Graphics.LEFT);
            scene.drawRegion(frameImage, 16, 16, 8, 8, 0, frameX + outerWidth - 8, frameY + outerHeight - 8, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Returns without drawing when GameCanvas.verifyGuard0 is true.
     */
    private void drawBackground(Graphics target) { 
        if (GameCanvas.verifyGuard0()) {
            return;
        }
        if (frameVisible) {
            target.setColor(0);
            target.fillRect(0, 0, contentWidth, contentHeight);
            return;
        }
        // Without a frame, the scene behind the bubble is copied into the text buffer
        Image sceneImage = Image.createImage(240, 320);
        Graphics sceneGraphics = sceneImage.getGraphics();
        GameScene.activePage.draw(sceneGraphics);
        // Drawing the full 240 x 320 scene at minus bubbleX and minus bubbleY places the part
        // under the text area at the buffer's origin.
        target.drawImage(sceneImage, -bubbleX, -bubbleY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shared by both paint methods: draws the frame, adds characters to the buffer, copies it to
     * the scene and overlays any choice display.
     */
    private void drawText(Graphics scene) { 
        drawFrame(scene);
        if (started) {
            if (GameData.choiceShown || GameData.twoChoiceShown) {
                // Choices are shown at once, so their text is completed in a single paint.
                fastForward = true;
            }
            if (refresh) {
                drawBackground(bufferGraphics);
                refresh = false;
            }
            if (!pageDone) {
                if (!fastForward) {
                    // Normally only the current character is drawn here; update advances
                    // charIndex, so the same character is redrawn in place until textSpeed ticks
                    // pass.
                    if (chars[charIndex] != '\n') {
                        bufferGraphics.setColor(textColor);
                        bufferGraphics.drawChar(chars[charIndex], cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    // Repeats per character what update does per step, until the page fills or the
                    // text ends, keeping speed and color in step with charIndex.
                    while (!pageDone && fastForward) {
                        if (chars[charIndex] != '\n') {
                            bufferGraphics.setColor(textColor);
                            bufferGraphics.drawChar(chars[charIndex], cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
                        }
                        updateSpeed();
                        advanceChar();
                        charIndex++;
                        updateColor();
                    }
                }
            }
            scene.drawImage(buffer, bubbleX, bubbleY, Graphics.TOP | Graphics.LEFT);
        }
        if (GameData.choiceShown) {
            scene.setColor(15658734);
            // Outlines line number selected of the text area, one line height per option.
            scene.drawRect(bubbleX - 1, bubbleY - 1 + selected * lineHeight, contentWidth, lineHeight);
        }
        if (GameData.twoChoiceShown) {
            scene.setFont(Fonts.defaultFont);
            scene.setColor(0);
            // Black backdrops for the two labels, which are then anchored bottom-left and
            // bottom-right.
            scene.fillRect(0, 320 - lineHeight - 4, Fonts.defaultFont.stringWidth(leftLabel) + 8, lineHeight + 4);
            scene.fillRect(240 - Fonts.defaultFont.stringWidth(rightLabel) - 8, 320 - lineHeight - 4, Fonts.defaultFont.stringWidth(rightLabel) + 8, lineHeight + 4);
            scene.setColor(15658734);
            scene.drawString(leftLabel, 2, 318, Graphics.BOTTOM | Graphics.LEFT);
            scene.drawString(rightLabel, 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Clears the message and choice flags in GameData and the shared portrait and title, and drops
     * the buffer and images.
     */
    private void reset() { 
        GameData.messageShown = false;
        GameData.messageReady = true;
        GameData.choiceShown = false;
        GameData.twoChoiceShown = false;
        GameData.spriteTextShown = false;
        portrait = null;
        title = null;
        buffer = null;
        bufferGraphics = null;
        frameImage = null;
        tailImage = null;
    }

    /**
     * Called once per tick; the first call only marks the bubble started, and later calls handle
     * choices, the typing timer, and page or end advance by autoAdvance or key.
     */
    public final synchronized void update() { 
        if (anchored) {
            computePosition();
        }
        if (started) {
            if (GameData.twoChoiceShown) {
                // A two-way choice stores 0 or 1 in selected and closes the bubble; until one of
                // its two keys arrives nothing else is processed.
                if (KeyState.consume(32768)) {
                    selected = 0;
                    reset();
                } else if (KeyState.consume(65536)) {
                    selected = 1;
                    reset();
                }
                return;
            }
            if (GameData.choiceShown) {
                // Confirming closes the bubble and sets owner.pendingReturn; the other keys move
                // selected within 0 to lines - 1.
                if (KeyState.consume(49184)) {
                    reset();
                    owner.pendingReturn = true;
                }
                if (KeyState.consume(2304)) {
                    selected = selected + 1 == lines ? lines - 1 : selected + 1;
                    return;
                }
                if (KeyState.consume(1028)) {
                    selected = selected - 1 < 0 ? 0 : selected - 1;
                }
                return;
            }
            if (!pageDone) {
                updateSpeed();
                tickCounter++;
                // Example: textSpeed 3 advances one character every third update, while 0 or 1
                // advances one per update.
                if (tickCounter >= textSpeed) {
                    advanceChar();
                    charIndex++;
                    tickCounter = 0;
                }
                updateColor();
            }
            if (autoAdvance) {
                if (finished) {
                    // pauseTicks is decremented after the test, so with pauseTicks 2 the bubble
                    // waits three updates before acting; it closes on the last page, or starts the
                    // next page and reloads pauseTicks.
                    if (pauseTicks-- <= 0) {
                        reset();
                    }
                } else if (pageDone && pauseTicks-- <= 0) {
                    pauseTicks = pauseDuration;
                    pageDone = false;
                    refresh = true;
                    fastForward = false;
                }
            } else if (KeyState.consume(49184)) {
                if (finished) {
                    reset();
                    return;
                }
                if (!fastForward && !pageDone) {
                    fastForward = true;
                }
                if (pageDone) {
                    pageDone = false;
                    refresh = true;
                    fastForward = false;
                }
            }
        } else {
            // Text starts drawing from the paint after this first update.
            started = true;
        }
    }

    /**
     * Draws the bubble without a tail, then the portrait and title tab on top of it.
     */
    public final void paint(Graphics scene) { 
        drawText(scene);
        if (portrait != null) {
            scene.drawImage(portrait, portraitX, portraitY, portraitAnchor);
        }
        if (title != null) {
            scene.setFont(Fonts.defaultFont);
            scene.setColor(0);
            scene.fillRect(titleX, titleY, titleWidth, titleHeight);
            scene.setColor(16777215);
            scene.drawRect(titleX, titleY, titleWidth - 1, titleHeight - 1);
            scene.drawString(title, titleX + 4, titleY + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Same as paint, with the tail image drawn between portrait and title.
     */
    public final void paintWithTail(Graphics scene) { 
        drawText(scene);
        if (portrait != null) {
            scene.drawImage(portrait, portraitX, portraitY, portraitAnchor);
        }
        // tailTransform is the Sprite transform that mirrors or flips the tail image.
        scene.drawRegion(tailImage, 0, 0, tailImage.getWidth(), tailImage.getHeight(), tailTransform, tailX, tailY, Graphics.TOP | Graphics.LEFT);
        if (title != null) {
            scene.setFont(Fonts.defaultFont);
            scene.setColor(0);
            scene.fillRect(titleX, titleY, titleWidth, titleHeight);
            scene.setColor(16777215);
            scene.drawRect(titleX, titleY, titleWidth - 1, titleHeight - 1);
            scene.drawString(title, titleX + 4, titleY + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Places an anchored bubble over the anchor's screen point, its position minus the renderer
     * offset, then clamps it to the screen and sets the tail's position and transform. With a
     * portrait, the bubble goes above the portrait at the screen bottom, on the side set by
     * titleAlignment.
     */
    private void computePosition() { 
        if (GameCanvas.verifyGuard0()){
            return;
        }
        int pointX = anchor.posX - GameData.renderer.offsetX;
        int pointY = anchor.posY - GameData.renderer.offsetY;
        int x = pointX - contentWidth / 2;
        // Example: an anchor at screen y 250 with contentHeight 32 and padding 8 gives y = 250 -
        // 60 - 32 - 8 = 150.
        int y = pointY - 60 - contentHeight - padding;
        tailTransform = 0;
        if (portrait != null) {
            portraitY = 320;
            switch (titleAlignment) {
                case 0:
                    portraitX = 0;
                    portraitAnchor = Graphics.BOTTOM | Graphics.LEFT;
                    pointX = portrait.getWidth();
                    x = pointX - contentWidth / 2 - padding;
                    break;
                case 1:
                    portraitX = 120;
                    portraitAnchor = Graphics.BOTTOM | Graphics.HCENTER;
                    pointX = portraitX;
                    x = pointX - contentWidth / 2;
                    break;
                case 2:
                    portraitX = 240;
                    portraitAnchor = Graphics.BOTTOM | Graphics.RIGHT;
                    pointX = 240 - portrait.getWidth();
                    x = pointX - contentWidth / 2 + padding;
                    // Transform 2 mirrors the tail for a right-side portrait.
                    tailTransform = 2;
                    break;
            }
            // The tail fills the gap between the portrait's top and the bubble, so pointY is the
            // tail's top.
            y = 320 - portrait.getHeight() - tailImage.getHeight();
            pointY = y;
            y = y - contentHeight - padding;
        }
        tailX = pointX;
        // Clamping keeps padding px between the text area and each screen edge for the frame, and
        // the bottom limit also keeps room for the tail.
        if (x < padding){
            x = padding;
        }
        if (x + contentWidth + padding > 240){
            x = 240 - contentWidth - padding;
        }
        if (y + contentHeight + padding + tailImage.getHeight() > 320){
            y = 320 - (contentHeight + padding + tailImage.getHeight());
        }
        if (y < padding){
            y = padding;
        }
        // Not enough room above the anchor: move the bubble to the top of the screen
        if (portrait == null && pointY < y + contentHeight + padding * 2 + 30) {
            y = 11 + padding;
            // tailY works out to 0, and transform 1 flips the tail to point up.
            tailY = y - 11 - padding;
            tailTransform = 1;
        }
        // The tail stays within the text area's width; at the right limit 2 is added to the
        // transform, turning 0 into 2 and 1 into 3.
        if (tailX < x) {
            tailX = x;
        }
        if (tailX > x + contentWidth - 8) {
            tailX = x + contentWidth - 8;
            tailTransform = (byte) (tailTransform + 2);
        }
        bubbleX = x;
        bubbleY = y;
        frameX = bubbleX - padding;
        frameY = bubbleY - padding;
        outerWidth = contentWidth + padding * 2;
        outerHeight = contentHeight + padding * 2;
        // A tail below the bubble overlaps the frame's bottom edge by 3 px; a flipped tail keeps
        // the tailY set above.
        if (tailTransform == 0 || tailTransform == 2){
            tailY = frameY + outerHeight - 3;
        }
    }

    /**
     * Moves the cursor past the character at charIndex and decides wrapping; callers increment
     * charIndex afterwards. The last character sets finished and pageDone before any wrap check.
     */
    private void advanceChar() { 
        if (charIndex + 1 > 0) {
            cursorX += Fonts.defaultFont.charWidth(chars[charIndex]);
            if (charIndex + 1 == chars.length) {
                finished = true;
                pageDone = true;
                return;
            }
        }
        // Example: contentWidth 216 and charWidth 12 wrap once cursorX exceeds 204.
        if (chars[charIndex] == '\n' || cursorX + charWidth > contentWidth) {
            // A width wrap right before a '\n' is skipped, so the newline does not add a blank line.
            if (chars[charIndex] != '\n' && chars[charIndex + 1] == '\n') {
                return;
            }
            cursorY += lineHeight;
            cursorX = 0;
            // When the next line would not fit, the cursor returns to the top and the page ends;
            // refresh later clears the buffer for the next page.
            if (cursorY + lineHeight > contentHeight) {
                cursorY = 0;
                pageDone = true;
            }
        }
    }

    // Control codes take the form /X[value] and are removed from the displayed text
    private void parseText() { 
        // /C records a hex color and /T a decimal tick count at the current output length; /N, /V
        // and /E insert a dialog name, a GameData value or a slot label by decimal index. Example:
        // "ab/T[4]cd" yields chars "abcd" and a speedChanges row {2, 4}, so from the third
        // character each step waits 4 ticks.
        String result = "";
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            switch (c) {
                case '/': {
                    i++;
                    // Any other letter after '/' is dropped with the slash, while its bracketed
                    // text stays in the output.
                    c = text.charAt(i);
                    int endBracket;
                    int[][] newChanges;
                    String value;
                    switch (c) {
                        case 'C': {
                            // Skips the code letter and '['; the loop's i++ then steps past ']'.
                            i = i + 2;
                            endBracket = text.indexOf(']', i);
                            value = text.substring(i, endBracket);
                            i = endBracket;
                            if (colorChanges == null) {
                                colorChanges = new int[1][2];
                                colorChanges[0][0] = result.length();
                                colorChanges[0][1] = Integer.parseInt(value, 16);
                            } else {
                                newChanges = new int[colorChanges.length + 1][2];
                                System.arraycopy(colorChanges, 0, newChanges, 0, colorChanges.length);
                                newChanges[colorChanges.length][0] = result.length();
                                newChanges[colorChanges.length][1] = Integer.parseInt(value, 16);
                                colorChanges = newChanges;
                            }
                            break;
                        }
                        case 'T': {
                            i = i + 2;
                            endBracket = text.indexOf(']', i);
                            value = text.substring(i, endBracket);
                            i = endBracket;
                            if (speedChanges == null) {
                                speedChanges = new int[1][2];
                                speedChanges[0][0] = result.length();
                                speedChanges[0][1] = Integer.parseInt(value);
                            } else {
                                newChanges = new int[speedChanges.length + 1][2];
                                System.arraycopy(speedChanges, 0, newChanges, 0, speedChanges.length);
                                newChanges[speedChanges.length][0] = result.length();
                                newChanges[speedChanges.length][1] = Integer.parseInt(value);
                                speedChanges = newChanges;
                            }
                            break;
                        }
                        case 'N': {
                            i = i + 2;
                            endBracket = text.indexOf(']', i);
                            value = text.substring(i, endBracket);
                            i = endBracket;
                            // Inserted text is not scanned for codes, and later change positions
                            // include its length.
                            result = new StringBuffer().append(result).append(GameData2.dialogs[Integer.parseInt(value)].name).toString();
                            break;
                        }
                        case 'V': {
                            i = i + 2;
                            endBracket = text.indexOf(']', i);
                            value = text.substring(i, endBracket);
                            i = endBracket;
                            result = new StringBuffer().append(result).append(GameData.values[Integer.parseInt(value)]).toString();
                            break;
                        }
                        case 'E': {
                            i = i + 2;
                            endBracket = text.indexOf(']', i);
                            value = text.substring(i, endBracket);
                            i = endBracket;
                            result = new StringBuffer().append(result).append(GameData2.slots[Integer.parseInt(value)].label).toString();
                            break;
                        }
                    }
                    break;
                }
                default: {
                    result = new StringBuffer().append(result).append(c).toString();
                }
            }
            i++;
        }
        chars = result.toCharArray();
    }

    /**
     * Picks the color of the last change at or before charIndex, or the default before the first
     * change. Example: rows at 2 and 5 give the default for indices 0 and 1, row 0's color for 2
     * to 4, and row 1's from 5 on.
     */
    private void updateColor() { 
        if (colorChanges != null) {
            int i = 0;
            while (i < colorChanges.length) {
                if (charIndex < colorChanges[i][0]) {
                    if (i == 0) {
                        textColor = 15658734;
                    } else {
                        textColor = colorChanges[i - 1][1];
                    }
                    return;
                }
                if (charIndex >= colorChanges[i][0] && i == colorChanges.length - 1) {
                    textColor = colorChanges[i][1];
                    return;
                }
                i++;
            }
        }
    }

    /**
     * Same lookup as updateColor, falling back to the GameData2 default speed before the first
     * change; with no changes textSpeed keeps the value set during layout.
     */
    private void updateSpeed() { 
        if (speedChanges != null) {
            int i = 0;
            while (i < speedChanges.length) {
                if (charIndex < speedChanges[i][0]) {
                    if (i == 0) {
                        textSpeed = GameData2.textDefaults.defaultSpeed;
                    } else {
                        textSpeed = speedChanges[i - 1][1];
                    }
                    return;
                }
                if (charIndex >= speedChanges[i][0] && i == speedChanges.length - 1) {
                    textSpeed = speedChanges[i][1];
                    return;
                }
                i++;
            }
        }
    }

}
