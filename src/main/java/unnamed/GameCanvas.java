/*
 * Runs the command scripts attached to actors and also serves as the splash canvas shown while
 * packaged data is loaded. As an interpreter, setScript loads an actor's command list, and
 * runScript steps commandIndex through it, calling executeCommand for each entry until one reports
 * it must wait; blocks started by branches, choices, loops and calls run first in subInterpreter.
 * Commands read and change shared state in GameData, GameData2, SpeechBubble and the active page.
 * As a splash canvas, the static initializer reads a resource into data, the MIDlet constructor
 * decrypts it with an RC4 key derived by SHA-1 and builds a splash image from it, and run waits
 * out timeLimit before raising initLevel and starting the game.
 */
package unnamed;

import cn.com.garrevel.GameMIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Instances built with the no-argument constructor serve as script interpreters, while the MIDlet
 * constructor builds the splash screen. The static fields (data, encodedStrings, elapsed, midlet,
 * initLevel and the guard numbers) are shared by every instance, so the splash state is visible to
 * interpreters too.
 */
public final class GameCanvas extends Canvas
    implements Runnable
{

    /**
     * Local position of the running command within commands. runScript advances it after each
     * command that returns true, and block commands move it to the end of the block they hand off
     * or skip.
     */
    public int commandIndex;
    /**
     * Actor whose script runs; every nested block receives the same owner, and findSprite resolves
     * id -1 to it. isBusy reads owner.active, so it must be set before runScript.
     */
    public Actor owner;
    /**
     * Command list being run, or null once the script has ended; hasCommands reports exactly this
     * null check, which is how a parent knows a nested block is done.
     */
    public ObjectPair commands[];
    /**
     * Runs nested blocks before this interpreter continues. Every setScript replaces it with a
     * fresh instance, dropping a nested block still running. It stays null until setScript or
     * setScriptBlock has run, and runScript needs it set.
     */
    private GameCanvas subInterpreter;
    /**
     * Start and end indices of each branch, one row per option, recorded on a command's first pass
     * and read on its second. The indices are absolute in the top-level script, so commandOffset
     * is subtracted before they index commands.
     */
    private int jumpTable[][];
    /**
     * Absolute index of commands[0] in the top-level script: zero for setScript and the block
     * start for a nested block. Example: a block starting at absolute 40 gets offset 40, so
     * absolute index 43 is commands[3].
     */
    private int commandOffset;
    /**
     * Local index the second pass of a branching command moves commandIndex to, derived from the
     * last index of the construct's final block.
     */
    private int returnIndex;
    /**
     * When set, running past the end of commands restarts at index 0 instead of clearing the
     * script. cmdLoopBlock sets it on the sub-interpreter and cmdBreakLoop clears it.
     */
    private boolean loopScript;
    /**
     * Marks the second pass of a two-pass command. While it is set, runScript does not advance
     * commandIndex, so the same command runs again and then moves commandIndex to returnIndex.
     */
    public boolean pendingReturn;
    /**
     * Count of runScript steps still to skip. The post-decrement test means a value of 3 stops
     * three steps and lets the fourth through, leaving the counter at -1.
     */
    private int waitFrames;
    /**
     * Set between the two passes of cmdMoveToCell so the rerun checks cameraMoving instead of
     * starting another scroll.
     */
    private boolean awaitingScroll;
    /**
     * Twenty slots filled by loadResources with the decimal text of the first 20 ints of the
     * decrypted data, then rewritten one per paint call by decodeString; the verifyGuard methods
     * hash entries 7, 16 and 18.
     */
    private static String encodedStrings[];
    /**
     * Raw bytes of resource /_bb read by the static initializer into a 921-byte array, replaced by
     * the decrypted payload in loadResources and set to null once the splash image is built.
     */
    private static byte data[];
    /**
     * Next encodedStrings slot that paint will rewrite; paint stops rewriting once it reaches 20.
     */
    private int decodeIndex = 0;
    /**
     * Milliseconds per splash frame; run sleeps off whatever part of it a frame did not use.
     */
    private int frameRate;
    /**
     * Total splash time in milliseconds; with 64 ms frames, 2048 ms is 32 counted frames.
     */
    private long timeLimit;
    /**
     * Splash time counted by run, advanced by frameRate per shown frame rather than by the clock;
     * the verifyGuard methods subtract it from the string hashes.
     */
    private static long elapsed;
    /**
     * Application passed to the splash constructor; used for the Display, for notifyDestroyed when
     * loading fails and for starting the game.
     */
    private static MIDlet midlet;
    /**
     * Image decoded from the payload after its first 80 bytes; paint centres it on a black screen.
     */
    private Image splashImage;
    /**
     * Interpreter constructor; none of the resource loading or display setup of the MIDlet
     * constructor runs here.
     */
    public GameCanvas()
    {
    }

    /**
     * Clears the branch state left by the previous script. loopScript, pendingReturn, waitFrames
     * and awaitingScroll keep their values across it.
     */
    private void resetState()
    {
        jumpTable = null;
        commandOffset = 0;
        returnIndex = 0;
        // A new instance per script is what drops a nested block still in progress. The fresh
        // instance has no commands, so runScript skips it until it is handed a block, and its own
        // subInterpreter is only created then.
        subInterpreter = new GameCanvas();
    }

    /**
     * Starts the actor's own command list from the top; resetState has already set commandOffset
     * to zero, so indices inside the list are absolute.
     */
    public final void setScript(Actor actor)
    {
        resetState();
        owner = actor;
        // The actor's array is shared by reference, so this interpreter reads the same entries the
        // actor holds.
        commands = actor.commands;
        commandIndex = 0;
    }

    /**
     * Loads a slice cut from an enclosing script. Callers set commandOffset afterwards because
     * resetState zeroes it. A null block leaves the interpreter with no commands, so the parent
     * moves on at once.
     */
    private void setScriptBlock(Actor actor, ObjectPair block[])
    {
        resetState();
        owner = actor;
        commands = block;
        commandIndex = 0;
    }

    /**
     * True while a script is loaded and unfinished. commands becomes null when the end is reached
     * without looping, at cmdRemoveSprite, at cmdBreakLoop inside a loop and when cmdEndScript
     * clears the owner's interpreter.
     */
    public final boolean hasCommands()
    {
        if(commands != null)
            return true;
        else
            return false;
    }

    /**
     * Reads owner.active, so owner must be set before this runs; GameData.loaded also holds the
     * script while it is set.
     */
    private boolean isBusy()
    {
        // Any of these flags holds the script. Several commands set messageShown, spriteTextShown, active
        // or cameraMoving to wait until something outside the interpreter clears it.
        if(!GameData.messageShown && !GameData.spriteTextShown && !owner.active && !GameData.cameraMoving && !GameData.loaded)
            return false;
        else
            return true;
    }

    // Runs commands until one blocks, the script waits or the script ends.
    public final void runScript()
    {
        do
        {
            // A nested block gets its turn first. If it still has commands after that turn, this
            // interpreter stops for the call; once it has finished, the parent carries on in the
            // same call.
            if(subInterpreter.hasCommands())
            {
                subInterpreter.runScript();
                if(subInterpreter.hasCommands())
                    return;
            }
            // A screen fill in progress pauses the script; cmdStartFill sets fillActive and
            // nothing in this class clears it.
            if(GameScene.activePage.fillActive)
                return;
            // GameData.dirty pauses every script until it is cleared.
            if(GameData.dirty)
                return;
            if(isBusy())
                return;
            // The post-decrement runs on each pass that reaches it, so the counter keeps falling
            // below zero while commands run; cmdSetWaitFrames only reloads it when it is at or
            // below zero.
            if(waitFrames-- > 0)
                return;
            // false means the command is waiting or has handed control elsewhere, so the call ends
            // and the same commandIndex is tried on the next call unless the command moved it.
            if(!executeCommand())
                return;
            // A first pass that set pendingReturn keeps commandIndex on its command, so the loop
            // reruns it and reaches the second pass.
            if(!pendingReturn)
                commandIndex++;
        } while(true);
    }

    // -2 is the player, -1 the owner of this script, other ids are looked up on the stage.
    private Anchor findSprite(int id)
    {
        switch(id)
        {
        case -2: 
            return GameData.player;

        case -1: 
            return (Anchor)owner;

        default:
            break;
        }
        // Any other id is matched against the active page's objects, so the page must be a Stage
        // here and the id should exist on it; an id not found gives null.
        Anchor objects[] = ((Stage)GameScene.activePage).objects;
        for(int i = 0; i < objects.length; i++)
            if(objects[i].id == id)
                return objects[i];

        return null;
    }

    /**
     * Dispatches commands[commandIndex] by its code and returns the handler's result: true lets
     * runScript move on, false ends the current runScript call. Codes outside 1 to 51 and 100
     * return false, so the script stays on such a command.
     */
    private boolean executeCommand()
    {
        if(commands == null)
            return false;
        // Running past the end either wraps a looping block to its start or clears the script.
        // Both return false, so a looping block completes at most one lap per runScript call.
        if(commandIndex >= commands.length)
        {
            if(loopScript)
            {
                commandIndex = 0;
                return false;
            } else
            {
                // Clearing commands is what tells a parent interpreter that this nested block is
                // done.
                clearCommands();
                return false;
            }
        }
        switch(commands[commandIndex].code)
        {
        default:
            return false;

        case 100:
            return cmdNoop();

        case 1:
            return applyDialogParams();

        case 2:
            return cmdShowChoice();

        case 3:
            return cmdShowTextWithJump();

        case 4:
            return cmdShowText();

        case 5:
            return cmdBranch();

        case 6:
            return cmdLoopBlock();

        case 7:
            return cmdBreakLoop();

        case 8:
            return cmdCallBlock();

        case 9:
            return cmdEndScript();

        case 10:
            return cmdStartFill();

        case 11:
            return cmdStartSway();

        case 12:
            return cmdPlaySound();

        case 13:
            return cmdSetSound();

        case 14:
            return cmdSetSpriteFace();

        case 15:
            return cmdRemoveSprite();

        case 16:
            return cmdSetFlag();

        case 17:
            return cmdSetVariable();

        case 18:
            return cmdAddOffset();

        case 19:
            return cmdAddItem();

        case 20:
            return cmdAddGroupOffset();

        case 21:
            return cmdSetInParty();

        case 22:
            return cmdAddMemberStat();

        case 23:
            return cmdSetMemberFlag();

        case 24:
            return cmdAddMemberBonus();

        case 25:
            return cmdAddMemberLevel();

        case 26:
            return cmdAddMemberTotal();

        case 27:
            return cmdSetMemberItem();

        case 28:
            return cmdSetMemberId();

        case 29:
            return cmdSetMemberName();

        case 30:
            return cmdSetSpriteNoop();

        case 31:
            return cmdSetMemberSprite();

        case 32:
            return cmdAdvanceMembers();

        case 33:
            return cmdTransfer();

        case 34:
            return cmdPlaceSprite();

        case 35:
            return cmdMoveToCell();

        case 36:
            return cmdAttachTrigger();

        case 37:
            return cmdMarkActive();

        case 38:
            return cmdFalse();

        case 39:
            return cmdPushScreen();

        case 40:
            return cmdPass();

        case 41:
            return cmdPushBattleScreen();

        case 42:
            return cmdQuit();

        case 43:
            return cmdPushTitle();

        case 44:
            return cmdSetAnimation();

        case 45:
            return cmdSetWaitFrames();

        case 46:
            return cmdDebugRun();

        case 47:
            return cmdSetSpriteVisible();

        case 48:
            return cmdSetSpeed();

        case 49:
            return cmdSetTileFlags();

        case 50:
            return cmdShowSpriteText();

        case 51:
            return cmdShowTimedText();
        }
    }

    /**
     * Ends the script: hasCommands turns false and executeCommand returns false from then on.
     */
    private void clearCommands()
    {
        commands = null;
    }

    /**
     * Sets the defaults later speech bubbles are built with: [0] alignment, [2] line count, [3]
     * frame visibility, [4] whether a fixed rectangle is used and [5] to [8] its x, y, width and
     * height. [1] is read and discarded. Returns true so the script continues at once.
     */
    private boolean applyDialogParams()
    {
        SpeechBubble.defaultAlignment = ((Byte)commands[commandIndex].items[0]).byteValue();
        ((Byte)commands[commandIndex].items[1]).byteValue();
        SpeechBubble.defaultLines = ((Integer)commands[commandIndex].items[2]).intValue();
        SpeechBubble.defaultFrameVisible = ((Boolean)commands[commandIndex].items[3]).booleanValue();
        SpeechBubble.fixedPosition = ((Boolean)commands[commandIndex].items[4]).booleanValue();
        SpeechBubble.fixedX = ((Integer)commands[commandIndex].items[5]).intValue();
        SpeechBubble.fixedY = ((Integer)commands[commandIndex].items[6]).intValue();
        SpeechBubble.fixedWidth = ((Integer)commands[commandIndex].items[7]).intValue();
        SpeechBubble.fixedHeight = ((Integer)commands[commandIndex].items[8]).intValue();
        return true;
    }

    /**
     * Two-pass choice menu. The first pass builds one bubble with an option per line and records
     * each option's block in jumpTable; the second pass hands the chosen block to subInterpreter
     * and jumps to returnIndex. Items are [0] the option count, then three per option: label,
     * first index and last index.
     */
    private boolean cmdShowChoice()
    {
        // Waits while any message is open, which is also why the second pass can only start after
        // the menu has closed and messageShown is cleared.
        if(GameData.messageShown)
            return false;
        // The bubble receives this interpreter, and pendingReturn is not set in this method, so
        // this second pass runs only once it is set from outside. The chosen index comes from
        // dialog.selected.
        if(pendingReturn)
        {
            int choice = GameData.dialog.selected;
            // Block length includes both ends: first 12 and last 15 give four commands.
            ObjectPair block[] = new ObjectPair[(jumpTable[choice][1] - jumpTable[choice][0]) + 1];
            // jumpTable holds absolute indices, so commandOffset turns them into positions in this
            // interpreter's array. Example: offset 40 and first 43 copy commands[3] onward.
            for(int n = 0; n < block.length; n++)
                block[n] = commands[(jumpTable[choice][0] + n) - commandOffset];

            // Replacing the sub-interpreter's script drops any block it was still running.
            subInterpreter.setScriptBlock(owner, block);
            // The block's offset is its absolute start, so nested commands that name absolute
            // indices resolve against the slice.
            subInterpreter.commandOffset = jumpTable[choice][0];
            commandIndex = returnIndex;
            pendingReturn = false;
            // Returning false ends this runScript call; the chosen block runs first on the next
            // call, and this interpreter resumes at returnIndex once it finishes.
            return false;
        }
        GameData.messageShown = true;
        GameData.choiceShown = true;
        // Example: with two options, the labels sit at items 1 and 4, the first indices at 2 and 5
        // and the last indices at 3 and 6.
        int optionCount = ((Integer)commands[commandIndex].items[0]).intValue();
        jumpTable = new int[optionCount][2];
        StringBuffer text = new StringBuffer();
        for(int n = 0; n < optionCount; n++)
        {
            text.append((String)commands[commandIndex].items[(n * 3) + 1]);
            // Labels are joined with newlines. Only the last option sets returnIndex, from its
            // last index, since its block ends the whole construct.
            if(n < optionCount - 1)
                text.append('\n');
            else
                returnIndex = ((Integer)commands[commandIndex].items[(n * 3) + 3]).intValue() - commandOffset;
            jumpTable[n][0] = ((Integer)commands[commandIndex].items[(n * 3) + 2]).intValue();
            jumpTable[n][1] = ((Integer)commands[commandIndex].items[(n * 3) + 3]).intValue();
        }

        // defaultLines is parked in savedLines so the bubble is built with one line per option;
        // the default is restored right after.
        SpeechBubble.savedLines = SpeechBubble.defaultLines;
        SpeechBubble.defaultLines = optionCount;
        GameData.dialog = new SpeechBubble(text.toString(), this);
        SpeechBubble.defaultLines = SpeechBubble.savedLines;
        KeyState.clearInput();
        // Returning false keeps commandIndex on this command, so later calls rerun it and wait at
        // the messageShown check.
        return false;
    }

    /**
     * Two-option prompt: a one-line bubble with text [0] and labels [1] and [4], whose answers
     * lead to blocks [2]..[3] and [5]..[6]. Unlike cmdShowChoice it sets pendingReturn itself, so
     * after the bubble closes the rerun takes the second pass.
     */
    private boolean cmdShowTextWithJump()
    {
        if(GameData.messageShown)
            return false;
        if(pendingReturn)
        {
            // dialog.selected is used as the jumpTable row: 0 for the left answer's block, 1 for
            // the right.
            int choice = GameData.dialog.selected;
            ObjectPair block[] = new ObjectPair[(jumpTable[choice][1] - jumpTable[choice][0]) + 1];
            for(int n = 0; n < block.length; n++)
                block[n] = commands[(jumpTable[choice][0] + n) - commandOffset];

            subInterpreter.setScriptBlock(owner, block);
            subInterpreter.commandOffset = jumpTable[choice][0];
            commandIndex = returnIndex;
            pendingReturn = false;
            return false;
        }
        GameData.messageShown = true;
        GameData.twoChoiceShown = true;
        jumpTable = new int[2][2];
        jumpTable[0][0] = ((Integer)commands[commandIndex].items[2]).intValue();
        jumpTable[0][1] = ((Integer)commands[commandIndex].items[3]).intValue();
        jumpTable[1][0] = ((Integer)commands[commandIndex].items[5]).intValue();
        jumpTable[1][1] = ((Integer)commands[commandIndex].items[6]).intValue();
        // returnIndex comes from the right block's last index, taken as the end of the construct,
        // in local coordinates.
        returnIndex = jumpTable[1][1] - commandOffset;
        // Saves defaultLines and defaultAlignment in savedLines and savedAlignment, forces a
        // one-line bubble with alignment 1, and puts both back after the labels are set.
        SpeechBubble.savedLines = SpeechBubble.defaultLines;
        SpeechBubble.savedAlignment = SpeechBubble.defaultAlignment;
        SpeechBubble.defaultLines = 1;
        SpeechBubble.defaultAlignment = 1;
        GameData.dialog = new SpeechBubble((String)commands[commandIndex].items[0]);
        GameData.dialog.leftLabel = (String)commands[commandIndex].items[1];
        GameData.dialog.rightLabel = (String)commands[commandIndex].items[4];
        SpeechBubble.defaultLines = SpeechBubble.savedLines;
        SpeechBubble.defaultAlignment = SpeechBubble.savedAlignment;
        KeyState.clearInput();
        // With pendingReturn set, runScript does not advance; the rerun waits on messageShown and
        // then branches.
        pendingReturn = true;
        return false;
    }

    /**
     * Opens a plain message bubble. [0] enables a title, taken from [2] when [1] is set or from
     * the name of level entry [3] otherwise; [4] enables portrait image [5]; [6] is the title
     * alignment and [7] the text. When [0] or [4] is false, the title or portrait stays as an
     * earlier command set it. Returns true; the script then waits because isBusy sees
     * messageShown.
     */
    private boolean cmdShowText()
    {
        // A message already open makes this command wait and retry on later calls.
        if(GameData.messageShown)
            return false;
        GameData.messageShown = true;
        if(((Boolean)commands[commandIndex].items[0]).booleanValue())
            if(((Boolean)commands[commandIndex].items[1]).booleanValue())
                SpeechBubble.title = (String)commands[commandIndex].items[2];
            else
                SpeechBubble.title = GameData2.levels[((Integer)commands[commandIndex].items[3]).intValue()].name;
        if(((Boolean)commands[commandIndex].items[4]).booleanValue())
            SpeechBubble.portrait = MediaLoader.getImage(3, ((Integer)commands[commandIndex].items[5]).intValue());
        SpeechBubble.titleAlignment = ((Byte)commands[commandIndex].items[6]).byteValue();
        String text = (String)commands[commandIndex].items[7];
        GameData.dialog = new SpeechBubble(text);
        KeyState.clearInput();
        return true;
    }

    /**
     * Tests the condition of a branch command. [0] picks the kind, [6] and [7] are its operands
     * and [8] a comparison code: 0 equal, 1 greater, 2 less, 3 at least, 4 at most, 5 not equal.
     * Kind 2, and kind 1 with a code outside 0 to 5, break label0 to compare two variables; kinds
     * 10, and 9 with a code other than 0 or 1, break the switch to the item-count test.
     */
    private boolean evaluateCondition()
    {
label0:
        {
            switch(((Integer)commands[commandIndex].items[0]).intValue())
            {
            // Kind 0: switch [6] equals boolean [7].
            case 0:
                if(GameData.switches[((Integer)commands[commandIndex].items[6]).intValue()] == ((Boolean)commands[commandIndex].items[7]).booleanValue())
                    return true;
                else
                    return false;

            case 1:
                // Kind 1: variable [6] against constant [7] using comparison code [8].
                switch(((Byte)commands[commandIndex].items[8]).byteValue())
                {
                case 0:
                    if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] == ((Integer)commands[commandIndex].items[7]).intValue())
                        return true;
                    else
                        return false;

                case 1:
                    if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] > ((Integer)commands[commandIndex].items[7]).intValue())
                        return true;
                    else
                        return false;

                case 2:
                    if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] < ((Integer)commands[commandIndex].items[7]).intValue())
                        return true;
                    else
                        return false;

                case 3:
                    if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] >= ((Integer)commands[commandIndex].items[7]).intValue())
                        return true;
                    else
                        return false;

                case 4:
                    if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] <= ((Integer)commands[commandIndex].items[7]).intValue())
                        return true;
                    else
                        return false;

                case 5:
                    if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] != ((Integer)commands[commandIndex].items[7]).intValue())
                        return true;
                    else
                        return false;

                default:
                    break label0;
                }

            case 2:
                break label0;

            // Kind 3: whether member [6] is in the party.
            case 3:
                return GameData.inParty[((Integer)commands[commandIndex].items[6]).intValue()];

            // Kind 4: the name of level entry [6] equals the string in [7].
            case 4:
                return GameData2.levels[((Integer)commands[commandIndex].items[6]).intValue()].name.equals(commands[commandIndex].items[7]);

            // Kind 5: member [6] holds value [7] in its item list.
            case 5:
            {
                EntryList items = GameData.members[((Integer)commands[commandIndex].items[6]).intValue()].items;
                for(int i = 0; i < items.size; i++)
                    if(((Integer)items.get(i)).intValue() == ((Integer)commands[commandIndex].items[7]).intValue())
                        return true;

                return false;
            }

            // Kind 6: member [6] has id [7] in any id slot.
            case 6:
            {
                int ids[] = GameData.members[((Integer)commands[commandIndex].items[6]).intValue()].ids;
                for(int i = 0; i < ids.length; i++)
                    if(ids[i] == ((Integer)commands[commandIndex].items[7]).intValue())
                        return true;

                return false;
            }

            // Kind 7: true only when the member's flags array is not empty and flag [7] of member
            // [6] is set.
            case 7:
            {
                boolean flags[] = GameData.members[((Integer)commands[commandIndex].items[6]).intValue()].flags;
                for(int i = 0; i < flags.length; i++)
                    if(flags[((Integer)commands[commandIndex].items[7]).intValue()])
                        return true;

                return false;
            }

            // Kind 8: sprite [6] faces direction [7].
            case 8:
                if(findSprite(((Integer)commands[commandIndex].items[6]).intValue()).direction == ((Byte)commands[commandIndex].items[7]).byteValue())
                    return true;
                else
                    return false;

            // Kind 9: GameData.mode is at least (code 0) or at most (code 1) the value [6], code
            // taken from [7].
            case 9:
                switch(((Byte)commands[commandIndex].items[7]).byteValue())
                {
                case 0:
                    if(GameData.mode >= ((Integer)commands[commandIndex].items[6]).intValue())
                        return true;
                    else
                        return false;

                case 1:
                    if(GameData.mode <= ((Integer)commands[commandIndex].items[6]).intValue())
                        return true;
                    else
                        return false;
                }
                break;

            case 10:
                break;

            // Kind 11: listC entry [6] is above zero, given listC is not empty.
            case 11:
            {
                int counts[] = GameData.listC;
                for(int i = 0; i < counts.length; i++)
                    if(counts[((Integer)commands[commandIndex].items[6]).intValue()] > 0)
                        return true;

                return false;
            }

            case 12:
            {
                // Kind 12: whether the key chosen by index [6] was tapped; indices 0 to 18 each
                // select one bit mask, and any other index gives false.
                switch(((Integer)commands[commandIndex].items[6]).intValue())
                {
                case 0:
                    return KeyState.tapped(32768);

                case 1:
                    return KeyState.tapped(65536);

                case 2:
                    return KeyState.tapped(16384);

                case 3:
                    return KeyState.tapped(4096);

                case 4:
                    return KeyState.tapped(8192);

                case 5:
                    return KeyState.tapped(1024);

                case 6:
                    return KeyState.tapped(2048);

                case 7:
                    return KeyState.tapped(2);

                case 8:
                    return KeyState.tapped(4);

                case 9:
                    return KeyState.tapped(8);

                case 10:
                    return KeyState.tapped(16);

                case 11:
                    return KeyState.tapped(32);

                case 12:
                    return KeyState.tapped(64);

                case 13:
                    return KeyState.tapped(128);

                case 14:
                    return KeyState.tapped(256);

                case 15:
                    return KeyState.tapped(512);

                case 16:
                    return KeyState.tapped(1);

                case 17:
                    return KeyState.tapped(0x40000);

                case 18:
                    return KeyState.tapped(0x80000);

                default:
                    return false;
                }
            }

            // Kind 13: sprites [6] and [7] stand on the same cell. The non-short-circuit & means
            // all four lookups run, so both ids must resolve.
            case 13:
                return findSprite(((Integer)commands[commandIndex].items[6]).intValue()).cellX == findSprite(((Integer)commands[commandIndex].items[7]).intValue()).cellX & findSprite(((Integer)commands[commandIndex].items[6]).intValue()).cellY == findSprite(((Integer)commands[commandIndex].items[7]).intValue()).cellY;

            default:
                return false;
            }
            // Counts come from listB while switch 0 is on and from listA otherwise; cmdSetVariable
            // and cmdAddItem pick the list the same way.
            int counts[] = GameData.listA;
            if(GameData.switches[0])
                counts = GameData.listB;
            for(int i = 0; i < counts.length; i++)
                if(counts[((Integer)commands[commandIndex].items[6]).intValue()] > 0)
                    return true;

            return false;
        }
        // Variable [6] against variable [7] with comparison code [8]; a code outside 0 to 5 falls
        // back to whether member [6] is in the party.
        switch(((Byte)commands[commandIndex].items[8]).byteValue())
        {
        case 0:
            if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] == GameData.values[((Integer)commands[commandIndex].items[7]).intValue()])
                return true;
            else
                return false;

        case 1:
            if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] > GameData.values[((Integer)commands[commandIndex].items[7]).intValue()])
                return true;
            else
                return false;

        case 2:
            if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] < GameData.values[((Integer)commands[commandIndex].items[7]).intValue()])
                return true;
            else
                return false;

        case 3:
            if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] >= GameData.values[((Integer)commands[commandIndex].items[7]).intValue()])
                return true;
            else
                return false;

        case 4:
            if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] <= GameData.values[((Integer)commands[commandIndex].items[7]).intValue()])
                return true;
            else
                return false;

        case 5:
            if(GameData.values[((Integer)commands[commandIndex].items[6]).intValue()] != GameData.values[((Integer)commands[commandIndex].items[7]).intValue()])
                return true;
            else
                return false;
        }
        return GameData.inParty[((Integer)commands[commandIndex].items[6]).intValue()];
    }

    /**
     * Two-pass conditional. The first pass stores the then-block [2]..[3] and else-block [4]..[5]
     * and sets pendingReturn; the second, rerun at once by runScript, evaluates the condition and
     * starts the chosen block in subInterpreter. [1] says whether the else-block exists.
     */
    private boolean cmdBranch()
    {
        if(pendingReturn)
        {
            int branch = 0;
            // With an else-block, a true condition picks row 0 and a false one row 1.
            if(((Boolean)commands[commandIndex].items[1]).booleanValue())
            {
                if(evaluateCondition())
                    branch = 0;
                else
                    branch = 1;
                ObjectPair block[] = new ObjectPair[(jumpTable[branch][1] - jumpTable[branch][0]) + 1];
                for(int n = 0; n < block.length; n++)
                    block[n] = commands[(jumpTable[branch][0] + n) - commandOffset];

                subInterpreter.setScriptBlock(owner, block);
                subInterpreter.commandOffset = jumpTable[branch][0];
                commandIndex = returnIndex;
            } else
            {
                int result;
                // Without an else-block, a false condition starts nothing: setScriptBlock with
                // null leaves the sub-interpreter empty, and the then-block is skipped.
                if(evaluateCondition())
                    result = 0;
                else
                    result = 1;
                if(result == 0)
                {
                    ObjectPair block[] = new ObjectPair[(jumpTable[0][1] - jumpTable[0][0]) + 1];
                    for(int n = 0; n < block.length; n++)
                        block[n] = commands[(jumpTable[0][0] + n) - commandOffset];

                    subInterpreter.setScriptBlock(owner, block);
                    subInterpreter.commandOffset = jumpTable[0][0];
                    commandIndex = returnIndex;
                } else
                {
                    ObjectPair emptyBlock[] = null;
                    subInterpreter.setScriptBlock(owner, emptyBlock);
                    subInterpreter.commandOffset = commandOffset;
                    commandIndex = returnIndex;
                }
            }
            // Returning true lets runScript step past returnIndex; on its next loop the started
            // block runs first.
            pendingReturn = false;
            return true;
        } else
        {
            jumpTable = new int[2][2];
            jumpTable[0][0] = ((Integer)commands[commandIndex].items[2]).intValue();
            jumpTable[0][1] = ((Integer)commands[commandIndex].items[3]).intValue();
            jumpTable[1][0] = ((Integer)commands[commandIndex].items[4]).intValue();
            jumpTable[1][1] = ((Integer)commands[commandIndex].items[5]).intValue();
            // returnIndex is the last index of the final block, so the parent continues after the
            // else-block or, with none, after the then-block. Example: then 10..14, else 15..18,
            // offset 0 give returnIndex 18 and the parent resumes at 19.
            if(((Boolean)commands[commandIndex].items[1]).booleanValue())
                returnIndex = ((Integer)commands[commandIndex].items[5]).intValue() - commandOffset;
            else
                returnIndex = ((Integer)commands[commandIndex].items[3]).intValue() - commandOffset;
            // pendingReturn makes runScript rerun this command straight away, reaching the second
            // pass in the same call.
            pendingReturn = true;
            return true;
        }
    }

    /**
     * Runs commands [0]..[1] as a looping block in subInterpreter and moves this interpreter to
     * index [1] minus its offset. Returning false skips the increment, so once the loop is broken
     * the parent next runs the command at that index. The block repeats until a cmdBreakLoop
     * inside it runs.
     */
    private boolean cmdLoopBlock()
    {
        ObjectPair block[] = new ObjectPair[(((Integer)commands[commandIndex].items[1]).intValue() - ((Integer)commands[commandIndex].items[0]).intValue()) + 1];
        for(int i = 0; i < block.length; i++)
            block[i] = commands[(((Integer)commands[commandIndex].items[0]).intValue() + i) - commandOffset];

        subInterpreter.setScriptBlock(owner, block);
        subInterpreter.commandOffset = ((Integer)commands[commandIndex].items[0]).intValue();
        // With loopScript set the block restarts at its first command instead of ending, until
        // cmdBreakLoop clears it.
        subInterpreter.loopScript = true;
        commandIndex = ((Integer)commands[commandIndex].items[1]).intValue() - commandOffset;
        return false;
    }

    /**
     * Inside a looping block, ends that block so the parent can resume; outside one it does
     * nothing and the script continues.
     */
    private boolean cmdBreakLoop()
    {
        if(loopScript)
        {
            // The interpreter is reused for the parent's next block, which must not loop.
            loopScript = false;
            clearCommands();
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Runs the cells of board [0] as a nested script with offset zero, then returns true so the
     * board's commands run first on runScript's next loop. A null board entry is skipped.
     */
    private boolean cmdCallBlock()
    {
        Board board;
        if((board = GameData2.boards[((Integer)commands[commandIndex].items[0]).intValue()]) != null)
            subInterpreter.setScriptBlock(owner, board.cells);
        return true;
    }

    /**
     * Clears the script held by the owner's interpreter field, which is a different instance from
     * this one when called from a nested block; it returns true either way.
     */
    private boolean cmdEndScript()
    {
        owner.interpreter.clearCommands();
        return true;
    }

    /**
     * Starts a page fill with colour [0] over [1] frames; runScript then pauses at the fillActive
     * check until the fill ends.
     */
    private boolean cmdStartFill()
    {
        GameScene.activePage.fillActive = true;
        GameScene.activePage.fillColor = ((Integer)commands[commandIndex].items[0]).intValue();
        GameScene.activePage.fillFrames = ((Integer)commands[commandIndex].items[1]).intValue();
        return true;
    }

    /**
     * Starts a sway of amplitude [0] for [1] frames; unlike the fill, nothing in runScript waits
     * on it.
     */
    private boolean cmdStartSway()
    {
        GameScene.activePage.swayActive = true;
        GameScene.activePage.swayAmplitude = ((Integer)commands[commandIndex].items[0]).intValue();
        GameScene.activePage.swayFrames = ((Integer)commands[commandIndex].items[1]).intValue();
        return true;
    }

    private boolean cmdPlaySound()
    {
        ((Byte)commands[commandIndex].items[0]).byteValue();
        return true;
    }

    /**
     * true plays track [1] with [2] loops at volume [3]; false stops the music.
     */
    private boolean cmdSetSound()
    {
        if(((Boolean)commands[commandIndex].items[0]).booleanValue())
            GameData.playMusic(((Integer)commands[commandIndex].items[1]).intValue(), ((Integer)commands[commandIndex].items[2]).intValue(), ((Integer)commands[commandIndex].items[3]).intValue());
        else
        {
            // Stopping clears musicPlaying first, then stops and closes the player.
            GameData.musicPlaying = false;
            GameData.music.stopPlayback();
            GameData.music.closePlayer();
        }
        return true;
    }

    /**
     * Gives sprite [0] a new Sprite from face definition [1] and resizes its anchor to that
     * definition's cell size; the new layer's loopIndex is set to -1.
     */
    private boolean cmdSetSpriteFace()
    {
        int spriteId = ((Integer)commands[commandIndex].items[0]).intValue();
        int faceIndex = ((Integer)commands[commandIndex].items[1]).intValue();
        Anchor target;
        (target = findSprite(spriteId)).sprite = new Sprite(GameData2.faceDefs[faceIndex]);
        target.width = GameData2.faceDefs[faceIndex].cellWidth;
        target.height = GameData2.faceDefs[faceIndex].cellHeight;
        target.sprite.layer.loopIndex = -1;
        return true;
    }

    /**
     * Marks the owner as removed and ends this script at once; owner must be an Anchor for the
     * cast.
     */
    private boolean cmdRemoveSprite()
    {
        ((Anchor)owner).removed = true;
        clearCommands();
        return true;
    }

    /**
     * Sets switch [0] to boolean [1]; switch 0 also selects listB over listA for item counts.
     */
    private boolean cmdSetFlag()
    {
        GameData.switches[((Integer)commands[commandIndex].items[0]).intValue()] = ((Boolean)commands[commandIndex].items[1]).booleanValue();
        return true;
    }

    /**
     * Computes an operand from source [2] and applies it to variable [0] with operator [1]: 0 set,
     * 1 add, 2 subtract, 3 multiply, 4 divide, 5 remainder. Example: values[4] 10, operator 5 and
     * constant 3 leave values[4] at 1. An unknown source leaves the operand 0, an unknown operator
     * changes nothing, and dividing by 0 throws ArithmeticException.
     */
    private boolean cmdSetVariable()
    {
        int source = ((Integer)commands[commandIndex].items[2]).intValue();
        int value = 0;
        switch(source)
        {
        // Sources 0 and 1 both take [3] as a constant.
        case 0:
            value = ((Integer)commands[commandIndex].items[3]).intValue();
            break;

        case 1:
            value = ((Integer)commands[commandIndex].items[3]).intValue();
            break;

        case 2:
            // Source 2: a random number between [3] and [4] from ImageUtil.randomInRange.
            value = ImageUtil.randomInRange(((Integer)commands[commandIndex].items[3]).intValue(), ((Integer)commands[commandIndex].items[4]).intValue());
            break;

        case 3:
            // Source 3: count of item [3], from listB while switch 0 is on and listA otherwise.
            int itemIndex = ((Integer)commands[commandIndex].items[3]).intValue();
            int counts[] = GameData.listA;
            if(GameData.switches[0])
                counts = GameData.listB;
            value = counts[itemIndex];
            break;

        case 4:
            // Source 4: a value of member [3]. Kind [4] 0 gives level when slot [5] is 0 and bonus
            // otherwise, 1 gives stored stat [5] and 2 gives entry [5] of computeAll(); another
            // kind leaves 0.
            int member = ((Integer)commands[commandIndex].items[3]).intValue();
            int kind = ((Integer)commands[commandIndex].items[4]).intValue();
            int slot = ((Integer)commands[commandIndex].items[5]).intValue();
            switch(kind)
            {
            case 0:
                if(slot == 0)
                {
                    value = GameData.members[member].level;
                    break;
                }
                value = GameData.members[member].bonus;
                break;

            case 1:
                value = GameData.members[member].stats[slot];
                break;

            case 2:
                value = GameData.members[member].computeAll()[slot];
                break;
            }
            break;

        case 5:
            // Source 5: cell x (field 0), cell y (1) or direction (2) of sprite [3]; other fields
            // leave 0.
            int spriteId = ((Integer)commands[commandIndex].items[3]).intValue();
            int field;
            if((field = ((Integer)commands[commandIndex].items[4]).intValue()) == 0)
                value = findSprite(spriteId).cellX;
            if(field == 1)
                value = findSprite(spriteId).cellY;
            if(field == 2)
                value = findSprite(spriteId).direction;
            break;

        case 6:
            // Source 6: loaded screen id (0), party size counted over inParty (1) or GameData.mode
            // (2).
            int query;
            if((query = ((Integer)commands[commandIndex].items[3]).intValue()) == 0)
                value = GameData.loadedScreenId;
            if(query == 1)
            {
                int partySize = 0;
                for(int i = 0; i < GameData.inParty.length; i++)
                    if(GameData.inParty[i])
                        partySize++;

                value = partySize;
            }
            if(query == 2)
                value = GameData.mode;
            break;
        }
        switch(((Integer)commands[commandIndex].items[1]).intValue())
        {
        case 0:
            GameData.values[((Integer)commands[commandIndex].items[0]).intValue()] = value;
            return true;

        case 1:
            GameData.values[((Integer)commands[commandIndex].items[0]).intValue()] += value;
            return true;

        case 2:
            GameData.values[((Integer)commands[commandIndex].items[0]).intValue()] -= value;
            return true;

        case 3:
            GameData.values[((Integer)commands[commandIndex].items[0]).intValue()] *= value;
            return true;

        case 4:
            GameData.values[((Integer)commands[commandIndex].items[0]).intValue()] /= value;
            return true;

        case 5:
            GameData.values[((Integer)commands[commandIndex].items[0]).intValue()] %= value;
            return true;
        }
        return true;
    }

    /**
     * Adds to GameData.mode or subtracts from it. The member and item commands share this rule:
     * the add flag picks add or subtract, and the value flag true uses the amount as a literal,
     * false as an index into values. Example: flags false and false with amount 5 subtract
     * values[5].
     */
    private boolean cmdAddOffset()
    {
        boolean addFlag = ((Boolean)commands[commandIndex].items[0]).booleanValue();
        boolean valueFlag = ((Boolean)commands[commandIndex].items[1]).booleanValue();
        int amount = ((Integer)commands[commandIndex].items[2]).intValue();
        GameData.mode += addFlag ? (valueFlag ? amount : GameData.values[amount])
                                 : (valueFlag ? -amount : -GameData.values[amount]);
        return true;
    }

    /**
     * Changes the count of item [0] by the amount rule of cmdAddOffset, in listB while switch 0 is
     * on and listA otherwise. Adding also pushes an ItemPopup over the current scene, whatever the
     * amount; subtracting does not.
     */
    private boolean cmdAddItem()
    {
        int item = ((Integer)commands[commandIndex].items[0]).intValue();
        boolean addFlag = ((Boolean)commands[commandIndex].items[1]).booleanValue();
        boolean valueFlag = ((Boolean)commands[commandIndex].items[2]).booleanValue();
        int amount = ((Integer)commands[commandIndex].items[3]).intValue();
        if(addFlag)
            GameCanvas2.setScene(new ItemPopup(GameCanvas2.currentScene, item));
        if(GameData.switches[0])
        {
            GameData.listB[item] += addFlag ? (valueFlag ? amount : GameData.values[amount])
                                            : (valueFlag ? -amount : -GameData.values[amount]);
            return true;
        } else
        {
            GameData.listA[item] += addFlag ? (valueFlag ? amount : GameData.values[amount])
                                            : (valueFlag ? -amount : -GameData.values[amount]);
            return true;
        }
    }

    /**
     * Applies the same amount rule to listC[idx]; unlike listA and listB there is no switch-0
     * alternative.
     */
    private boolean cmdAddGroupOffset()
    {
        int idx = ((Integer)commands[commandIndex].items[0]).intValue();
        boolean addFlag = ((Boolean)commands[commandIndex].items[1]).booleanValue();
        boolean valueFlag = ((Boolean)commands[commandIndex].items[2]).booleanValue();
        int amount = ((Integer)commands[commandIndex].items[3]).intValue();
        GameData.listC[idx] += addFlag ? (valueFlag ? amount : GameData.values[amount])
                                       : (valueFlag ? -amount : -GameData.values[amount]);
        return true;
    }

    /**
     * Sets whether member [0] is in the party from [1]; [2] also calls load on the member, whether
     * it joins or leaves.
     */
    private boolean cmdSetInParty()
    {
        int member = ((Integer)commands[commandIndex].items[0]).intValue();
        boolean enableFlag = ((Boolean)commands[commandIndex].items[1]).booleanValue();
        boolean resetFlag = ((Boolean)commands[commandIndex].items[2]).booleanValue();
        GameData.inParty[member] = enableFlag;
        if(resetFlag)
            GameData.members[member].load();
        return true;
    }

    // A negative member index applies the change to every party member.
    private boolean cmdAddMemberStat()
    {
        // Items are [0] member, [1] stat slot, [2] add flag, [3] value flag and [4] amount.
        int member = ((Integer)commands[commandIndex].items[0]).intValue();
        int stat = ((Integer)commands[commandIndex].items[1]).intValue();
        boolean addFlag = ((Boolean)commands[commandIndex].items[2]).booleanValue();
        boolean valueFlag = ((Boolean)commands[commandIndex].items[3]).booleanValue();
        int amount = ((Integer)commands[commandIndex].items[4]).intValue();
        if(member < 0)
        {
            // Members outside the party are skipped, so a negative index changes only current
            // members.
            for(int k = 0; k < GameData.inParty.length; k++)
            {
                if(!GameData.inParty[k])
                    continue;
                if(addFlag)
                {
                    if(valueFlag)
                        GameData.members[k].stats[stat] += amount;
                    else
                        GameData.members[k].stats[stat] += GameData.values[amount];
                    continue;
                }
                if(valueFlag)
                    GameData.members[k].stats[stat] -= amount;
                else
                    GameData.members[k].stats[stat] -= GameData.values[amount];
            }

        } else
        if(addFlag)
        {
            if(valueFlag)
                GameData.members[member].stats[stat] += amount;
            else
                GameData.members[member].stats[stat] += GameData.values[amount];
        } else
        if(valueFlag)
            GameData.members[member].stats[stat] -= amount;
        else
            GameData.members[member].stats[stat] -= GameData.values[amount];
        return true;
    }

    /**
     * Sets flag [1] of member [0] to [2]; a negative member index sets it on each party member.
     * evaluateCondition kind 7 reads these flags.
     */
    private boolean cmdSetMemberFlag()
    {
        int member;
        if((member = ((Integer)commands[commandIndex].items[0]).intValue()) < 0)
        {
            for(int k = 0; k < GameData.inParty.length; k++)
                if(GameData.inParty[k])
                {
                    int flagIndex = ((Integer)commands[commandIndex].items[1]).intValue();
                    boolean value = ((Boolean)commands[commandIndex].items[2]).booleanValue();
                    GameData.members[k].flags[flagIndex] = value;
                }

        } else
        {
            int flagIndex = ((Integer)commands[commandIndex].items[1]).intValue();
            boolean value = ((Boolean)commands[commandIndex].items[2]).booleanValue();
            GameData.members[member].flags[flagIndex] = value;
        }
        return true;
    }

    /**
     * Changes a member's bonus by the shared amount rule, for member [0] or, with a negative
     * index, each party member.
     */
    private boolean cmdAddMemberBonus()
    {
        int member;
        if((member = ((Integer)commands[commandIndex].items[0]).intValue()) < 0)
        {
            for(int j = 0; j < GameData.inParty.length; j++)
                if(GameData.inParty[j])
                {
                    boolean addFlag = ((Boolean)commands[commandIndex].items[1]).booleanValue();
                    boolean valueFlag = ((Boolean)commands[commandIndex].items[2]).booleanValue();
                    int amount = ((Integer)commands[commandIndex].items[3]).intValue();
                    GameData.members[j].bonus += addFlag ? (valueFlag ? amount : GameData.values[amount])
                                                         : (valueFlag ? -amount : -GameData.values[amount]);
                }

        } else
        {
            boolean addFlag = ((Boolean)commands[commandIndex].items[1]).booleanValue();
            boolean valueFlag = ((Boolean)commands[commandIndex].items[2]).booleanValue();
            int amount = ((Integer)commands[commandIndex].items[3]).intValue();
            GameData.members[member].bonus += addFlag ? (valueFlag ? amount : GameData.values[amount])
                                                      : (valueFlag ? -amount : -GameData.values[amount]);
        }
        return true;
    }

    // Changes the level, then reloads the stats and bonus for the new level.
    private boolean cmdAddMemberLevel()
    {
        // Member k's tables are GameData2.levels[k], the level entry with the same index.
        int member;
        if((member = ((Integer)commands[commandIndex].items[0]).intValue()) < 0)
        {
            for(int k = 0; k < GameData.inParty.length; k++)
            {
                if(!GameData.inParty[k])
                    continue;
                boolean addFlag = ((Boolean)commands[commandIndex].items[1]).booleanValue();
                boolean valueFlag = ((Boolean)commands[commandIndex].items[2]).booleanValue();
                int amount = ((Integer)commands[commandIndex].items[3]).intValue();
                GameData.members[k].level += addFlag ? (valueFlag ? amount : GameData.values[amount])
                                                     : (valueFlag ? -amount : -GameData.values[amount]);
                // The level stays within 1 and maxLevel, the columns of the tables. A level clamped
                // to the maximum skips the reload below, leaving stats and bonus as they were.
                if(GameData.members[k].level < 1)
                    GameData.members[k].level = 1;
                if(GameData.members[k].level > GameData2.levels[k].maxLevel)
                {
                    GameData.members[k].level = GameData2.levels[k].maxLevel;
                    continue;
                }
                // Each stat is reloaded from statTable at column level-1, and advance is called
                // once per stat slot, so a member with six stats gets six advance calls.
                for(int stat = 0; stat < GameData.members[k].stats.length; stat++)
                {
                    GameData.members[k].stats[stat] = GameData2.levels[k].statTable[stat][GameData.members[k].level - 1];
                    GameData.members[k].advance();
                }

                // The clamp above keeps the level at least 1 here, so bonus comes from
                // bonusTable[level-1].
                if(GameData.members[k].level > 0)
                    GameData.members[k].bonus = GameData2.levels[k].bonusTable[GameData.members[k].level - 1];
                else
                    GameData.members[k].bonus = 0;
                // Only a raise grants items: each threshold in stageIds at or below the new level
                // adds the matching itemIds entry, skipping ones already held. Example: thresholds
                // 2, 5 and 9 at level 6 add the first two items.
                if(addFlag)
                {
                    int thresholds[] = GameData2.levels[k].stageIds;
                    for(int n = 0; n < thresholds.length; n++)
                        if(thresholds[n] <= GameData.members[k].level)
                            addUniqueValue(GameData.members[k], GameData2.levels[k].itemIds[n]);

                }
            }

        } else
        {
            boolean addFlag = ((Boolean)commands[commandIndex].items[1]).booleanValue();
            boolean valueFlag = ((Boolean)commands[commandIndex].items[2]).booleanValue();
            int amount = ((Integer)commands[commandIndex].items[3]).intValue();
            GameData.members[member].level += addFlag ? (valueFlag ? amount : GameData.values[amount])
                                                      : (valueFlag ? -amount : -GameData.values[amount]);
            // Same clamp for the single member: below 1 becomes 1, and a clamp to maxLevel returns
            // before the stats and bonus are reloaded.
            if(GameData.members[member].level < 1)
                GameData.members[member].level = 1;
            if(GameData.members[member].level > GameData2.levels[member].maxLevel)
            {
                GameData.members[member].level = GameData2.levels[member].maxLevel;
                return true;
            }
            for(int stat = 0; stat < GameData.members[member].stats.length; stat++)
            {
                GameData.members[member].stats[stat] = GameData2.levels[member].statTable[stat][GameData.members[member].level - 1];
                GameData.members[member].advance();
            }

            if(GameData.members[member].level > 0)
                GameData.members[member].bonus = GameData2.levels[member].bonusTable[GameData.members[member].level - 1];
            else
                GameData.members[member].bonus = 0;
            if(addFlag)
            {
                int thresholds[] = GameData2.levels[member].stageIds;
                for(int n = 0; n < thresholds.length; n++)
                    if(thresholds[n] <= GameData.members[member].level)
                        addUniqueValue(GameData.members[member], GameData2.levels[member].itemIds[n]);

            }
        }
        return true;
    }

    /**
     * Appends value to the member's item list unless an equal Integer is already there; the scan
     * is linear and keeps going after a match.
     */
    private static void addUniqueValue(LevelState state, int value)
    {
        int found = 0;
        for(int i = 0; i < state.items.size; i++)
            if(((Integer)state.items.get(i)).intValue() == value)
                found = 1;

        if(found == 0)
            state.items.add(new Integer(value));
    }

    /**
     * Changes totals slot [1] by the shared amount rule with flags [2] and [3] and amount [4], for
     * member [0] or, with a negative index, each party member.
     */
    private boolean cmdAddMemberTotal()
    {
        int member;
        if((member = ((Integer)commands[commandIndex].items[0]).intValue()) < 0)
        {
            for(int k = 0; k < GameData.inParty.length; k++)
                if(GameData.inParty[k])
                {
                    int slot = ((Integer)commands[commandIndex].items[1]).intValue();
                    boolean addFlag = ((Boolean)commands[commandIndex].items[2]).booleanValue();
                    boolean valueFlag = ((Boolean)commands[commandIndex].items[3]).booleanValue();
                    int amount = ((Integer)commands[commandIndex].items[4]).intValue();
                    GameData.members[k].totals[slot] += addFlag ? (valueFlag ? amount : GameData.values[amount])
                                                                    : (valueFlag ? -amount : -GameData.values[amount]);
                }

        } else
        {
            int slot = ((Integer)commands[commandIndex].items[1]).intValue();
            boolean addFlag = ((Boolean)commands[commandIndex].items[2]).booleanValue();
            boolean valueFlag = ((Boolean)commands[commandIndex].items[3]).booleanValue();
            int amount = ((Integer)commands[commandIndex].items[4]).intValue();
            GameData.members[member].totals[slot] += addFlag ? (valueFlag ? amount : GameData.values[amount])
                                                                 : (valueFlag ? -amount : -GameData.values[amount]);
        }
        return true;
    }

    /**
     * Adds item [1] to member [0] when [2] is set and the value is not held yet, otherwise removes
     * it. The list receives, and is asked to remove, the command's own Integer object.
     */
    private boolean cmdSetMemberItem()
    {
        int member = ((Integer)commands[commandIndex].items[0]).intValue();
        boolean add = ((Boolean)commands[commandIndex].items[2]).booleanValue();
        int value = ((Integer)commands[commandIndex].items[1]).intValue();
        int found = 0;
        if(add)
        {
            for(int i = 0; i < GameData.members[member].items.size; i++)
                if(((Integer)GameData.members[member].items.get(i)).intValue() == value)
                    found = 1;

            if(found == 0)
                GameData.members[member].items.add(commands[commandIndex].items[1]);
        } else
        {
            GameData.members[member].items.remove(commands[commandIndex].items[1]);
        }
        return true;
    }

    /**
     * Writes id [2] into slot [1] of member [0]; evaluateCondition kind 6 searches these slots.
     */
    private boolean cmdSetMemberId()
    {
        int member = ((Integer)commands[commandIndex].items[0]).intValue();
        int slot = ((Integer)commands[commandIndex].items[1]).intValue();
        int value = ((Integer)commands[commandIndex].items[2]).intValue();
        GameData.members[member].ids[slot] = value;
        return true;
    }

    private boolean cmdSetMemberName()
    {
        int member = ((Integer)commands[commandIndex].items[0]).intValue();
        GameData.members[member].name = (String)commands[commandIndex].items[1];
        return true;
    }

    private boolean cmdSetSpriteNoop()
    {
        ((Integer)commands[commandIndex].items[0]).intValue();
        ((Integer)commands[commandIndex].items[1]).intValue();
        return true;
    }

    /**
     * Stores image index [1] for member [0] and, when it is not negative, rebuilds the player's
     * sprite from that image at the player's position. The frame is moved<<2 | direction, four
     * directions per movement state; example: moved 1 and direction 2 give frame 6.
     */
    private boolean cmdSetMemberSprite()
    {
        int member = ((Integer)commands[commandIndex].items[0]).intValue();
        GameData.members[member].spriteIndex = ((Integer)commands[commandIndex].items[1]).intValue();
        // A negative spriteIndex keeps the current overlay.
        if(GameData.members[member].spriteIndex >= 0)
        {
            GameData.player.sprite = new Sprite(GameData2.images[GameData.members[member].spriteIndex]);
            GameData.player.sprite.setFrame(GameData.player.moved << 2 | GameData.player.direction);
            GameData.player.sprite.setPosition(GameData.player.posX, GameData.player.posY);
        }
        return true;
    }

    /**
     * Calls advance on member [0] or on each party member.
     */
    private boolean cmdAdvanceMembers()
    {
        int member;
        // Only -1 means every party member here, unlike the other member commands, which take
        // any negative index.
        if((member = ((Integer)commands[commandIndex].items[0]).intValue()) == -1)
        {
            for(int j = 0; j < GameData.inParty.length; j++)
            {
                if(!GameData.inParty[j])
                    continue;
                GameData.members[j].advance();
            }

        } else
        {
            GameData.members[member].advance();
        }
        return true;
    }

    /**
     * Records a destination by setting the start cell, screen id and facing, then returns false so
     * the script stops for this call; no screen is loaded in this method.
     */
    private boolean cmdTransfer()
    {
        boolean literal = ((Boolean)commands[commandIndex].items[0]).booleanValue();
        int x = ((Integer)commands[commandIndex].items[1]).intValue();
        int y = ((Integer)commands[commandIndex].items[2]).intValue();
        int screen = ((Integer)commands[commandIndex].items[3]).intValue();
        byte facing = ((Byte)commands[commandIndex].items[4]).byteValue();
        // A loaded screen id of 64 is reset to -1 before the destination is stored.
        if(GameData.loadedScreenId == 64)
            GameData.loadedScreenId = -1;
        // With [0] true, x, y and screen are literals; otherwise they are variable indices. A negative
        // facing byte takes the player's direction.
        GameData.startCellX = literal ? x : GameData.values[x];
        GameData.startCellY = literal ? y : GameData.values[y];
        GameData.screenId = literal ? screen : GameData.values[screen];
        GameData.startDirection = facing >= 0 ? facing : GameData.player.direction;
        return false;
    }

    /**
     * Mode 0 places sprite [0] at cell ([2], [3]) and mode 1 at the cells held in variables [2]
     * and [3]; both take facing [4] unless it is negative. Mode 2 swaps the cells of sprites [0]
     * and [2] and applies facing [3] to sprite [0] only. Other modes do nothing.
     */
    private boolean cmdPlaceSprite()
    {
        int spriteId = ((Integer)commands[commandIndex].items[0]).intValue();
        int mode;
        switch(mode = ((Integer)commands[commandIndex].items[1]).intValue())
        {
        case 0:
        case 1:
            int x = ((Integer)commands[commandIndex].items[2]).intValue();
            int y = ((Integer)commands[commandIndex].items[3]).intValue();
            byte facing = ((Byte)commands[commandIndex].items[4]).byteValue();
            findSprite(spriteId).setPosition(mode == 0 ? x : GameData.values[x], mode == 0 ? y : GameData.values[y]);
            findSprite(spriteId).direction = facing >= 0 ? facing : findSprite(spriteId).direction;
            break;

        case 2:
            int otherId = ((Integer)commands[commandIndex].items[2]).intValue();
            int swapFacing = ((Byte)commands[commandIndex].items[3]).byteValue();
            // The other sprite's cell is saved first because it is overwritten before sprite [0]
            // moves.
            int oldX = findSprite(otherId).cellX;
            int oldY = findSprite(otherId).cellY;
            findSprite(otherId).setPosition(findSprite(spriteId).cellX, findSprite(spriteId).cellY);
            findSprite(spriteId).setPosition(oldX, oldY);
            findSprite(spriteId).direction = swapFacing >= 0 ? swapFacing : findSprite(spriteId).direction;
            break;
        }
        return true;
    }

    // Either follows a sprite at once or scrolls to a cell and waits until scrolling ends.
    private boolean cmdMoveToCell()
    {
        // Second pass: returns false while cameraMoving is still set, then clears the wait and moves
        // on.
        if(awaitingScroll)
        {
            if(GameData.cameraMoving)
                return false;
            awaitingScroll = false;
            return true;
        }
        // With [0] set the camera focus becomes sprite [1] and the script goes on at once, without
        // waiting.
        if(((Boolean)commands[commandIndex].items[0]).booleanValue())
        {
            int spriteId = ((Integer)commands[commandIndex].items[1]).intValue();
            ((Stage)GameScene.activePage).focus = findSprite(spriteId);
            return true;
        }
        ((Stage)GameScene.activePage).setTarget(((Integer)commands[commandIndex].items[1]).intValue() * Dimensions.tileWidth + Dimensions.tileWidth / 2, ((Integer)commands[commandIndex].items[2]).intValue() * Dimensions.tileHeight + Dimensions.tileHeight / 2, ((Integer)commands[commandIndex].items[3]).intValue());
        // cameraMoving makes isBusy hold the script until the scroll clears it, and awaitingScroll sends
        // the rerun of this command to the second pass.
        GameData.cameraMoving = true;
        awaitingScroll = true;
        return false;
    }

    /**
     * Copies commands [3]..[4] into an EventTrigger with active [1] and done [2], attaches it to
     * sprite [0] with this owner, and skips the block so this script does not run it inline.
     * commandIndex becomes the block's last local index, and runScript's increment lands after it.
     */
    private boolean cmdAttachTrigger()
    {
        EventTrigger trigger = new EventTrigger();
        int spriteId = ((Integer)commands[commandIndex].items[0]).intValue();
        boolean active = ((Boolean)commands[commandIndex].items[1]).booleanValue();
        boolean done = ((Boolean)commands[commandIndex].items[2]).booleanValue();
        int first = ((Integer)commands[commandIndex].items[3]).intValue();
        int last = ((Integer)commands[commandIndex].items[4]).intValue();
        ObjectPair block[] = new ObjectPair[(last - first) + 1];
        for(int n = 0; n < block.length; n++)
            block[n] = commands[(first + n) - commandOffset];

        trigger.active = active;
        trigger.done = done;
        trigger.entries = block;
        findSprite(spriteId).attachEvents(trigger, owner);
        commandIndex = last - commandOffset;
        return true;
    }

    /**
     * Sets owner.active, which isBusy treats as busy, so the script holds from the next step until
     * it is cleared; nothing in this class clears it.
     */
    private boolean cmdMarkActive()
    {
        owner.active = true;
        return true;
    }

    /**
     * Code 38 returns false, so the script stays on this command on every call.
     */
    private static boolean cmdFalse()
    {
        return false;
    }

    /**
     * Screen 4 pushes a TransitionScreen over the current scene; any other value opens an
     * AnimScene with that id over it.
     */
    private boolean cmdPushScreen()
    {
        int screen;
        if((screen = ((Integer)commands[commandIndex].items[0]).intValue()) == 4)
        {
            GameCanvas2.setScene(new TransitionScreen(GameCanvas2.getScene()));
            return true;
        } else
        {
            GameCanvas2.setScene(new AnimScene(screen, GameCanvas2.getScene()));
            return true;
        }
    }

    private static boolean cmdPass()
    {
        return true;
    }

    /**
     * Opens a battle screen over the current scene, wrapped in a LoadingScreen.
     */
    private static boolean cmdPushBattleScreen()
    {
        GameCanvas2.setScene(new LoadingScreen(new BattleScreen(GameCanvas2.getScene())));
        return true;
    }

    /**
     * Asks the MIDlet to quit; the script still returns true.
     */
    private static boolean cmdQuit()
    {
        GameMIDlet.quitApp();
        return true;
    }

    /**
     * Sets a loading screen for a new TitleScreen as the scene without passing the current one,
     * and returns false so nothing more runs in this call.
     */
    private static boolean cmdPushTitle()
    {
        GameCanvas2.setScene(new LoadingScreen(new TitleScreen()));
        return false;
    }

    private boolean cmdSetAnimation()
    {
        // Page type 0 switches the sprite [0] to animation [1] unless it already plays it. Page
        // type 1 with target 0 switches the map page's panel. [2] sets the frame the loop
        // restarts at.
        switch(GameData.pageType)
        {
        case 0:
            int spriteId = ((Integer)commands[commandIndex].items[0]).intValue();
            if(findSprite(spriteId).sprite.layer.frameIndex == ((Integer)commands[commandIndex].items[1]).intValue())
                return true;
            findSprite(spriteId).sprite.layer.setFrame(((Integer)commands[commandIndex].items[1]).intValue());
            findSprite(spriteId).sprite.layer.loopIndex = ((Integer)commands[commandIndex].items[2]).intValue();
            break;

        case 1:
            if(((Integer)commands[commandIndex].items[0]).intValue() == 0)
            {
                ((MapScene)GameScene.activePage).panel.layer.setFrame(((Integer)commands[commandIndex].items[1]).intValue());
                ((MapScene)GameScene.activePage).panel.layer.loopIndex = ((Integer)commands[commandIndex].items[2]).intValue();
            }
            break;
        }
        return true;
    }

    /**
     * Loads the wait counter from [0] only when no wait is pending, then returns true. Example:
     * [0] 5 stops the current call at the countdown and the next four calls; the fifth later call
     * runs on.
     */
    private boolean cmdSetWaitFrames()
    {
        if(waitFrames <= 0)
            waitFrames = ((Integer)commands[commandIndex].items[0]).intValue();
        return true;
    }

    /**
     * Two-pass command that logs to standard output. The first pass records blocks [6]..[7] and
     * [8]..[9], sets returnIndex from [9] and stores a row in GameData.pendingIndex by type [0];
     * the second, on the next call, starts that row's block. Types 2 and 3 pick row 0 when flag 3
     * or 4 is already activated or activation succeeds, row 1 when it fails; other types leave
     * pendingIndex unchanged.
     */
    private boolean cmdDebugRun()
    {
        System.out.println("cmd 46 ---------");
        if(pendingReturn)
        {
            int branch = GameData.pendingIndex;
            System.out.println((new StringBuffer()).append("offset ").append(branch).toString());
            ObjectPair block[] = new ObjectPair[(jumpTable[branch][1] - jumpTable[branch][0]) + 1];
            for(int n = 0; n < block.length; n++)
                block[n] = commands[(jumpTable[branch][0] + n) - commandOffset];

            subInterpreter.setScriptBlock(owner, block);
            subInterpreter.commandOffset = jumpTable[branch][0];
            commandIndex = returnIndex;
            pendingReturn = false;
            return false;
        }
        ScriptParams params;
        (params = new ScriptParams()).type = ((Integer)commands[commandIndex].items[0]).intValue();
        commands[commandIndex].items[1].toString();
        commands[commandIndex].items[2].toString();
        commands[commandIndex].items[3].toString();
        jumpTable = new int[2][2];
        jumpTable[0][0] = ((Integer)commands[commandIndex].items[6]).intValue();
        jumpTable[0][1] = ((Integer)commands[commandIndex].items[7]).intValue();
        jumpTable[1][0] = ((Integer)commands[commandIndex].items[8]).intValue();
        jumpTable[1][1] = ((Integer)commands[commandIndex].items[9]).intValue();
        returnIndex = ((Integer)commands[commandIndex].items[9]).intValue() - commandOffset;
        pendingReturn = true;
        switch(params.type)
        {
        case 0: // '\0'
            GameData.pendingIndex = 0;
            break;

        case 1: // '\001'
            GameData.pendingIndex = 0;
            break;

        case 2: // '\002'
            if(!Flags.isActivated((byte)3))
                GameData.pendingIndex = Flags.activate((byte)3) ? 0 : 1;
            else
                GameData.pendingIndex = 0;
            break;

        case 3: // '\003'
            if(!Flags.isActivated((byte)4))
                GameData.pendingIndex = Flags.activate((byte)4) ? 0 : 1;
            else
                GameData.pendingIndex = 0;
            break;
        }
        return false;
    }

    /**
     * Shows or hides sprite [0]. Showing refreshes it only when animation id [2] differs from its
     * current one; hiding removes it from altItemList or itemList, chosen by its useAltList flag.
     */
    private boolean cmdSetSpriteVisible()
    {
        int spriteId = ((Integer)commands[commandIndex].items[0]).intValue();
        boolean visible = ((Boolean)commands[commandIndex].items[1]).booleanValue();
        int animId = ((Integer)commands[commandIndex].items[2]).intValue();
        findSprite(spriteId).visible = visible;
        if(findSprite(spriteId).visible)
        {
            if(findSprite(spriteId).animId != animId)
            {
                findSprite(spriteId).animId = animId;
                findSprite(spriteId).refresh();
            }
        } else
        if(findSprite(spriteId).useAltList)
            GameData.altItemList.remove(findSprite(spriteId));
        else
            GameData.itemList.remove(findSprite(spriteId));
        return true;
    }

    private boolean cmdSetSpeed()
    {
        // The player and the stored status get the same speed, so it lasts across screens.
        findSprite(-2).speed = ((Integer)commands[commandIndex].items[0]).intValue();
        GameData2.status.speed = ((Integer)commands[commandIndex].items[0]).intValue();
        return true;
    }

    // Arguments are (x, y) pairs followed by one mode byte.
    private boolean cmdSetTileFlags()
    {
        int last = commands[commandIndex].items.length - 1;
        byte mode = ((Byte)commands[commandIndex].items[last]).byteValue();
        // j is bumped twice per pair, reading items 0 and 1, then 2 and 3; the pairs must be
        // complete, since a lone x would pair with the mode byte and the Integer cast would throw.
        for(int j = 0; j < last; j++)
        {
            int x = ((Integer)commands[commandIndex].items[j]).intValue();
            int y = ((Integer)commands[commandIndex].items[++j]).intValue();
            // Pages other than Stage are skipped; mode 0 writes 1 into each listed tile and any
            // other mode writes 0.
            if(GameScene.activePage instanceof Stage)
                ((Stage)GameScene.activePage).mapTiles[y][x] = (byte)(mode != 0 ? 0 : 1);
        }

        return true;
    }

    /**
     * Same header as command 4 for items 0..6; [7] is the sprite the bubble belongs to, [8]
     * alignment, [9] anchor, [10] text. spriteTextShown is the busy flag here, so isBusy holds the script
     * until it is cleared.
     */
    private boolean cmdShowSpriteText()
    {
        if(GameData.spriteTextShown)
            return false;
        GameData.spriteTextShown = true;
        if(((Boolean)commands[commandIndex].items[0]).booleanValue())
            if(((Boolean)commands[commandIndex].items[1]).booleanValue())
                SpeechBubble.title = (String)commands[commandIndex].items[2];
            else
                SpeechBubble.title = GameData2.levels[((Integer)commands[commandIndex].items[3]).intValue()].name;
        if(((Boolean)commands[commandIndex].items[4]).booleanValue())
            SpeechBubble.portrait = MediaLoader.getImage(3, ((Integer)commands[commandIndex].items[5]).intValue());
        SpeechBubble.titleAlignment = ((Byte)commands[commandIndex].items[6]).byteValue();
        byte align = ((Byte)commands[commandIndex].items[8]).byteValue();
        byte anchor = ((Byte)commands[commandIndex].items[9]).byteValue();
        String text = (String)commands[commandIndex].items[10];
        // The bubble is tied to sprite [7] through findSprite; unlike cmdShowText, pending key
        // input is not cleared here.
        GameData.dialog = new SpeechBubble(text, align, anchor, findSprite(((Integer)commands[commandIndex].items[7]).intValue()));
        return true;
    }

    /**
     * Same header as cmdShowText with the text at [10]. [7] true leaves the bubble to be closed by
     * the player; false sets autoAdvance, copies pause length [8] into pauseTicks and stores [9]
     * in messageReady.
     */
    private boolean cmdShowTimedText()
    {
        if(GameData.messageShown)
            return false;
        GameData.messageShown = true;
        if(((Boolean)commands[commandIndex].items[0]).booleanValue())
            if(((Boolean)commands[commandIndex].items[1]).booleanValue())
                SpeechBubble.title = (String)commands[commandIndex].items[2];
            else
                SpeechBubble.title = GameData2.levels[((Integer)commands[commandIndex].items[3]).intValue()].name;
        if(((Boolean)commands[commandIndex].items[4]).booleanValue())
            SpeechBubble.portrait = MediaLoader.getImage(3, ((Integer)commands[commandIndex].items[5]).intValue());
        SpeechBubble.titleAlignment = ((Byte)commands[commandIndex].items[6]).byteValue();
        String text = (String)commands[commandIndex].items[10];
        GameData.dialog = new SpeechBubble(text);
        boolean manual = ((Boolean)commands[commandIndex].items[7]).booleanValue();
        GameData.dialog.autoAdvance = !manual;
        if(!manual)
        {
            GameData.dialog.pauseDuration = ((Integer)commands[commandIndex].items[8]).intValue();
            GameData.dialog.pauseTicks = GameData.dialog.pauseDuration;
            GameData.messageReady = ((Boolean)commands[commandIndex].items[9]).booleanValue();
        }
        return true;
    }

    /**
     * Code 100 does nothing and lets the script continue.
     */
    private static boolean cmdNoop()
    {
        return true;
    }

    /**
     * Maps each char by subtracting 1 and then XORing with its position, counted from 0. Example:
     * 68 at position 2 becomes 67 ^ 2 = 65.
     */
    private String decodeString(String s)
    {
        char chars[] = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        char c = '\0';
        for(int i = 0; i < chars.length; i++)
            chars[i] = (char)(chars[i] - 1 ^ c++);

        return new String(chars);
    }

    /**
     * Permutation state of the stream cipher; rc4I and rc4J carry its two indices between rc4Crypt
     * calls so the keystream continues where it stopped.
     */
    private final byte rc4State[] = new byte[256];
    private int rc4I;
    private int rc4J;

    // RC4 key schedule.
    private void rc4Init(byte key[])
    {
        for(int i = 0; i < 256; i++)
            rc4State[i] = (byte)i;

        int j = 0;
        for(int k = 0; k < 256; k++)
        {
            // Key bytes repeat cyclically; state bytes are signed, and masking the sum with 0xff
            // keeps j within 0 to 255.
            j = j + rc4State[k] + key[k % key.length] & 0xff;
            byte swap = rc4State[k];
            rc4State[k] = rc4State[j];
            rc4State[j] = swap;
        }

        rc4I = 0;
        rc4J = 0;
    }

    /**
     * XORs len bytes of in with the keystream into out, continuing from where the previous call
     * stopped; rc4Init must run first.
     */
    private void rc4Crypt(byte in[], int inOff, byte out[], int outOff, int len)
    {
        int x = rc4I;
        int y = rc4J;
        for(int n = 0; n < len; n++)
        {
            x = x + 1 & 0xff;
            // The masks keep x and y within 0 to 255 even though the added state byte can be
            // negative.
            y = y + rc4State[x] & 0xff;
            byte swap = rc4State[x];
            rc4State[x] = rc4State[y];
            rc4State[y] = swap;
            // The sum of two signed state bytes can be negative; masking with 0xff brings the
            // index back into 0 to 255.
            out[outOff + n] = (byte)(in[inOff + n] ^ rc4State[rc4State[x] + rc4State[y] & 0xff]);
        }

        rc4I = x;
        rc4J = y;
    }

    /**
     * Five chaining words of the running SHA-1; hashCount counts bits in whole blocks processed,
     * bufferLen the bytes waiting in hashBuffer, and hashWords holds the 80-word schedule.
     */
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    private long hashCount;
    private int bufferLen;
    private byte hashBuffer[];
    private int hashWords[];

    // SHA-1 initial state.
    private final void sha1Reset()
    {
        hashA = 0x67452301;
        hashB = 0xefcdab89;
        hashC = 0x98badcfe;
        hashD = 0x10325476;
        hashE = 0;
        hashCount = 0L;
        bufferLen = 0;
        hashE = 0xc3d2e1f0;
        // Fresh buffers are allocated because sha1Finish drops them, so a reset is needed before
        // each new hash.
        hashBuffer = new byte[64];
        hashWords = new int[80];
    }

    /**
     * Feeds len bytes: first tops up a partly filled buffer, then hashes whole 64-byte blocks
     * straight from in, then keeps the rest buffered. Example: 10 buffered and 100 given: 54
     * complete the first block, and the remaining 46 are buffered.
     */
    private final void sha1Update(byte in[], int off, int len)
    {
        if(bufferLen > 0)
        {
            int free = 64 - bufferLen;
            if(len >= free)
            {
                System.arraycopy(in, off, hashBuffer, bufferLen, free);
                sha1Block(hashBuffer, 0);
                bufferLen = 0;
                off += free;
                len -= free;
            }
        }
        for(; len >= 64; len -= 64)
        {
            sha1Block(in, off);
            off += 64;
        }

        System.arraycopy(in, off, hashBuffer, bufferLen, len);
        bufferLen += len;
    }

    /**
     * Big-endian read of four bytes, each masked so sign extension does not spill into the higher
     * bits.
     */
    private static int readIntBE(byte in[], int off)
    {
        return (in[off] & 0xff) << 24 | (in[off + 1] & 0xff) << 16 | (in[off + 2] & 0xff) << 8 | in[off + 3] & 0xff;
    }

    private static void writeIntBE(byte out[], int off, int value)
    {
        out[off] = (byte)(value >>> 24);
        out[off + 1] = (byte)(value >>> 16);
        out[off + 2] = (byte)(value >>> 8);
        out[off + 3] = (byte)value;
    }

    /**
     * Compresses one 64-byte block into the chaining words: 16 big-endian words are expanded to
     * 80, four rounds of 20 steps run, the results are added back and 512 bits are counted.
     */
    private void sha1Block(byte in[], int off)
    {
        int w[] = hashWords;
        int n = 0;
        while(n < 16)
        {
            // The top byte needs no mask because shifting it left by 24 discards its sign
            // extension.
            w[n] = in[off] << 24 | (in[off + 1] & 0xff) << 16 | (in[off + 2] & 0xff) << 8 | in[off + 3] & 0xff;
            n++;
            off += 4;
        }

        for(int i = 16; i < 80; i++)
        {
            int x = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = x << 1 | x >>> 31;
        }

        int a = hashA;
        int b = hashB;
        int c = hashC;
        int d = hashD;
        int e = hashE;
        int i;
        for(i = 0; i < 20; i++)
        {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i] + 0x5a827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; i < 40; i++)
        {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 0x6ed9eba1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; i < 60; i++)
        {
            // In 32-bit arithmetic, subtracting these constants equals adding the standard round
            // constants 0x8f1bbcdc and 0xca62c1d6.
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] - 0x70e44324;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        for(; i < 80; i++)
        {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] - 0x359d3e2a;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        hashA += a;
        hashB += b;
        hashC += c;
        hashD += d;
        hashE += e;
        hashCount += 512L;
    }

    // Pads the last block once, then writes the 20-byte digest.
    private final void sha1Finish(byte out[], int off)
    {
        byte buffer[] = hashBuffer;
        if(buffer != null)
        {
            int pos = bufferLen;
            // bits counts whole blocks plus eight per buffered byte, the message length the
            // padding stores.
            long bits = hashCount + (pos << 3);
            buffer[pos++] = -128;
            // The 0x80 marker and the 8-byte length need room up to byte 56; when the marker
            // leaves more than 56 bytes used, a zero-filled extra block is hashed first.
            if(pos > 56)
            {
                while(pos < 64)
                    buffer[pos++] = 0;

                sha1Block(buffer, 0);
                pos = 0;
            }
            while(pos < 56)
                buffer[pos++] = 0;

            writeIntBE(buffer, 56, (int)(bits >> 32));
            writeIntBE(buffer, 60, (int)bits);
            sha1Block(buffer, 0);
            // Dropping the buffers makes a later call skip the padding and write the same digest
            // again.
            hashBuffer = null;
            hashWords = null;
        }
        writeIntBE(out, off, hashA);
        writeIntBE(out, off + 4, hashB);
        writeIntBE(out, off + 8, hashC);
        writeIntBE(out, off + 12, hashD);
        writeIntBE(out, off + 16, hashE);
    }

    private final byte[] sha1Digest()
    {
        byte digest[] = new byte[20];
        sha1Finish(digest, 0);
        return digest;
    }

    /**
     * Folds the bytes from last to first with hash = hash * 147 ^ byte, starting at 147 and
     * wrapping on overflow. Example: the single byte 65 gives 21609 ^ 65 = 21544. getBytes uses
     * the platform's default encoding.
     */
    private static final int hashString(String s)
    {
        byte bytes[] = s.getBytes();
        int hash = 147;
        try
        {
            for(int j = bytes.length; j > 0;)
                hash = hash * 147 ^ bytes[--j];

        }
        catch(Exception _ex) { }
        return hash;
    }

    // Layout: magic byte, 7 salt bytes, RC4 body ending in a SHA-1 check value.
    private byte[] decryptData(byte key[], byte input[])
    {
        int length = input.length;
        // Input shorter than 36 bytes cannot hold the 8-byte header, the 8-byte inner header and
        // the 20-byte check value; a wrong first byte is rejected too.
        if(length < 36 || input[0] != magicByte)
            throw new IllegalArgumentException();
        // The cipher key is the SHA-1 of the 7 salt bytes followed by the caller's key.
        sha1Reset();
        sha1Update(input, 1, 7);
        sha1Update(key, 0, key.length);
        rc4Init(sha1Digest());
        byte plain[] = new byte[length - 8];
        // Everything after the 8-byte header is deciphered, so plain has length-8 bytes, the last
        // 20 of them being the check value.
        rc4Crypt(input, 8, plain, 0, length - 8);
        // The check covers the 8 header bytes and the plaintext without its last 20 bytes; any
        // mismatch throws.
        sha1Reset();
        sha1Update(input, 0, 8);
        sha1Update(plain, 0, length - 28);
        byte digest[] = sha1Digest();
        for(int k = 0; k < 20; k++)
            if(digest[k] != plain[(length - 28) + k])
                throw new IllegalArgumentException();

        // Plaintext begins with a declared size and a marker that must be -1; the length-36
        // payload bytes after them go into an array of the declared size. Example: 921 input bytes
        // leave 885 payload bytes.
        int size = readIntBE(plain, 0);
        int marker = readIntBE(plain, 4);
        byte result[] = new byte[size];
        if(marker == -1)
            System.arraycopy(plain, 8, result, 0, length - 36);
        else
            throw new IllegalArgumentException();
        return result;
    }

    /**
     * Builds a 16-byte key from two decoded 8-character strings and decrypts data; any exception,
     * including rejection by decryptData, yields null.
     */
    private byte[] decryptResource()
    {
        try
        {
            byte key[] = new byte[16];
            System.arraycopy(decodeString("b6<2227@").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("3edh1361").getBytes(), 0, key, 8, 8);
            return decryptData(key, data);
        }
        catch(Exception _ex)
        {
            return null;
        }
    }

    /**
     * Value the first byte of the resource must hold for decryptData to accept it.
     */
    private byte magicByte = 2;

    // The first 80 bytes hold 20 big-endian ints, the rest is the splash image.
    private void loadResources()
    {
        try
        {
            // A null result makes the loop below throw, which the catch turns into
            // notifyDestroyed.
            data = decryptResource();
            int offset = 0;
            for(int j = 0; j < encodedStrings.length; j++)
            {
                // Each int is stored as its decimal text; paint later passes each entry through
                // decodeString.
                encodedStrings[j] = "" + ((data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff);
                offset += 4;
            }

            // Image bytes start at offset 80, right after the 20 ints.
            splashImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if(splashImage == null)
                midlet.notifyDestroyed();
        }
        catch(Exception _ex)
        {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Returns the clock only once run has raised initLevel; before that it gives 0.
     */
    public static long timeNow()
    {
        if(initLevel >= 1)
            return System.currentTimeMillis();
        else
            return 0L;
    }

    /**
     * After the splash, loads a resource relative to owner's class or, with no owner, as an
     * absolute path from the String class; before that it returns null. Example: "a.png" with no
     * owner is looked up as "/a.png".
     */
    public static InputStream openResource(Class owner, String name)
    {
        if(initLevel >= 1)
        {
            if(owner != null)
                return owner.getResourceAsStream(name);
            if(!name.startsWith("/"))
                name = "/" + name;
            return "".getClass().getResourceAsStream(name);
        } else
        {
            return null;
        }
    }

    /**
     * Gives the current Displayable only when one is set and initLevel is at least 1; otherwise
     * null.
     */
    public static Displayable currentDisplayable()
    {
        return Display.getDisplay(midlet).getCurrent() != null ? initLevel >= 1 ? Display.getDisplay(midlet).getCurrent() : null : null;
    }

    /**
     * Marks the splash as finished; timeNow, openResource, currentDisplayable and paint all test
     * initLevel against 1.
     */
    private void raiseInitLevel()
    {
        initLevel++;
    }

    /**
     * Zero during the splash and raised once run stops waiting.
     */
    private static int initLevel;

    /**
     * Each verifyGuard method returns true when a stored guard number differs from the hash of one
     * encodedStrings entry minus elapsed. The result depends on timing, since paint rewrites the
     * entries and run advances elapsed.
     */
    public static boolean verifyGuard0()
    {
        return guardInt18 != hashString(encodedStrings[18]) - elapsed;
    }

    public static boolean verifyGuard1()
    {
        return guardLong7 != (long)hashString(encodedStrings[7]) - elapsed;
    }

    public static boolean verifyGuard2()
    {
        return guardInt16 != hashString(encodedStrings[16]) - elapsed;
    }

    /**
     * Draws white text with a black one-pixel outline: four offset black copies, then the white
     * one on top; anchor 20 is TOP|LEFT.
     */
    private static final void DrawEffect(Graphics g, String s, int x, int y)
    {
        g.setColor(0);
        g.drawString(s, x, y - 1, 20);
        g.drawString(s, x - 1, y, 20);
        g.drawString(s, x + 1, y, 20);
        g.drawString(s, x, y + 1, 20);
        g.setColor(0xffffff);
        g.drawString(s, x, y, 20);
    }

    /**
     * Stored guard numbers; within this class only entries 7, 16 and 18 are read, by the
     * verifyGuard methods.
     */
    private static int guardInt0 = -161234297;
    private static long guardLong1 = 429826583L;
    private static int guardInt2 = -2125584492;
    private static long guardLong3 = 19526L;
    private static int guardInt4 = -531976851;
    private static long guardLong5 = -1757983097L;
    private static int guardInt6 = -1882539868;
    private static long guardLong7 = -1938690742L;
    private static int guardInt8 = 466668252;
    private static long guardLong9 = -1882539868L;
    private static int guardInt10 = 1788025160;
    private static long guardLong11 = -126577053L;
    private static int guardInt12 = -779149751;
    private static long guardLong13 = -1882539868L;
    private static int guardInt14 = 466668252;
    private static long guardLong15 = 1333439271L;
    private static int guardInt16 = 1333439271;
    private static long guardLong17 = 1333439271L;
    private static int guardInt18 = 19526;
    private static long guardLong19 = 258756883L;

    /**
     * Hands control to the application: initialize, then resumeGame; midlet must be a GameMIDlet
     * for the casts.
     */
    public void startGame()
        throws Exception
    {
        ((GameMIDlet)midlet).initialize();
        ((GameMIDlet)midlet).resumeGame();
    }

    private void updateFrame()
    {
    }

    /**
     * Sets up the splash with 64 ms frames over 2048 ms, decrypts the payload and shows this
     * canvas full screen. The thread is not started here; start2 starts it.
     */
    public GameCanvas(MIDlet owner)
    {
        super();
        frameRate = 64;
        timeLimit = 2048L;
        elapsed = 0L;
        midlet = owner;
        // When loading fails, notifyDestroyed has already been called before the canvas is made
        // current.
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    // Shows the splash screen until timeLimit has passed, then starts the game.
    public void run()
    {
        do
        {
            if(elapsed >= timeLimit)
                break;
            // Time only advances while the canvas is shown, so a hidden splash keeps the loop
            // spinning without counting.
            if(isShown())
            {
                long start = System.currentTimeMillis();
                updateFrame();
                repaint();
                serviceRepaints();
                int spent;
                // A frame shorter than frameRate sleeps off the remainder; either way elapsed
                // grows by exactly frameRate.
                if((spent = (int)(System.currentTimeMillis() - start)) < frameRate)
                {
                    try
                    {
                        Thread.sleep(frameRate - spent);
                    }
                    catch(Exception _ex) { }
                    elapsed += frameRate;
                } else
                {
                    elapsed += frameRate;
                }
            }
        } while(true);
        // After 32 counted frames initLevel rises, which stops paint from drawing the splash, and
        // startGame runs with its exceptions ignored.
        raiseInitLevel();
        try
        {
            startGame();
        }
        catch(Exception _ex) { }
    }

    /**
     * Starts run on a new thread.
     */
    public void start2()
    {
        (new Thread(this)).start();
    }

    /**
     * During the splash each paint decodes one more encodedStrings entry until all 20 are done,
     * clears to black and centres the splash image with anchor 3, HCENTER|VCENTER. Once initLevel
     * reaches 1 it draws nothing.
     */
    public void paint(Graphics g)
    {
        if(initLevel < 1)
        {
            if(decodeIndex < 20)
            {
                encodedStrings[decodeIndex] = decodeString(encodedStrings[decodeIndex]);
                decodeIndex++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            if(splashImage != null)
                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
        }
    }

    /**
     * Allocates the 20 string slots, reads resource /_bb into a 921-byte array and resets
     * initLevel. A failed or short read is ignored, leaving data as far as it was filled for
     * decryptData to check.
     */
    static 
    {
        encodedStrings = new String[20];
        data = new byte[921];
        initLevel = 0;
        InputStream str = null;

        try{
            str = "".getClass().getResourceAsStream("/_bb");
            str.read(data);
            str.close();
        }catch(Exception e){}
    }
}
