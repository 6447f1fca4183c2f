/*
 * Holds the game's shared static state, read and written by scenes such as the bag: the player,
 * two mushroom targets, the dialog and music objects, party members, three int lists, and the
 * values and switches arrays that menus and scripts index. playMusic and showDialog are small
 * helpers over the music player and speech bubble. Saving uses one index record holding a saved
 * flag and timestamp for each of three slots, plus one full record per slot with the whole state.
 * saveGameState and loadGameState walk the fields in one fixed order, so any change to one must be
 * matched in the other. Loading writes into values, switches, player and GameScene.activePage,
 * which must already exist.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameData {
	
	
	public static int startCellX, startCellY, startDirection;
	/** Save slot that GameScene.enter loads, or -1 for none. */
	public static int loadSlot = -1;

    //Actor members
    public static Player2 player;
    /**
     * BagScreen feeds items to mushroom or mushroomAlt, choosing by switches[0] just as it chooses
     * between values[16] and values[17].
     */
    public static Heading mushroom = new Heading();
    public static Heading mushroomAlt = new Heading();
	public static int stageNum = 0;
    
    //Save data
    public static SaveSlot[] saveSlots;
	public static boolean enabled = true;
	public static boolean paused;
	public static boolean cameraMoving;
	public static boolean playerFree;
	public static boolean loaded;
	public static boolean locked;
	public static int mapOriginX;
	public static int mapOriginY;
    public static int pageType;
    
    //HUD widgets
    public static SpeechBubble dialog;
    /**
     * playMusic calls this directly, so it must be set before any music call.
     */
    public static SoundPlayer music;
    public static EntryList itemList = new EntryList();
    public static EntryList altItemList = new EntryList();
    
    //Party members
    public static LevelState[] members;
    /**
     * Indexed like members; both are saved and loaded per member, with inParty first.
     */
    public static boolean[] inParty;
    /**
     * playMusic stores the loop count here; the music calls in that method do not take it.
     */
    public static int musicLoops;
    /**
     * Each list is saved as its length followed by its ints, and loading replaces the array with a
     * new one of the saved length.
     */
    public static int[] listA;
    public static int[] listB;
    public static int[] listC;
    public static boolean initialized;
	
	/**
	 * Flipped by the bag's option entry 1; saveGameState does not write it.
	 */
	public static boolean soundOn;
	/**
	 * loadGameState reads the saved id and then sets this to -1.
	 */
	public static int loadedScreenId;
	public static int mode;
    public static int screenId;
	public static boolean dirty;
	public static boolean twoChoiceShown;
	/**
	 * While this or messageShown is set, BagScreen.update passes input only to dialog.
	 */
	public static boolean spriteTextShown;
	/**
	 * showDialog sets this and messageReady together with a new dialog.
	 */
	public static boolean messageShown;//showing pop up message?
	public static boolean messageReady;
	/** Set while a choice-list bubble is up: the bubble draws and moves its selection box. */
	public static boolean choiceShown;
    public static Dimensions renderer;
    public static int pendingIndex;
    public static boolean musicPlaying;//music should be playing
    
    //runtime state
    public static int[] values;
    /**
     * Switch 0 selects values[16] over values[17] for stamina and picks mushroomAlt; switches
     * 60-61 and values[60] carry a used item to a blocker's script.
     */
    public static boolean[] switches;
	
	/**
	 * Entries 0-4 are picked by the random roll of item 5 and entry 5 by item 6; each amount goes
	 * through BagScreen.addStamina, so the result never exceeds 20000.
	 */
	public static int[] staminaTable = {4000, 6000, 8000, -2000, 4000, 9000};

	/**
	 * track -1 stops playback; a different track restarts with the new volume; the same track
	 * replays only while sound is on, and also sets musicPlaying.
	 */
	public static void playMusic(int track, int loops, int volume) {
		// The loop count is stored before the branches, so it is kept even for track -1.
		GameData.musicLoops = loops;
		if (track == -1) {
			GameData.music.stopPlayback();
			GameData.music.closePlayer();
		} else if (GameData.music.currentTrack != track) {
			GameData.music.stopPlayback();
			GameData.music.closePlayer();
			GameData.music.playTrack(track, volume);
		} else if (GameData.soundOn) {
			GameData.musicPlaying = true;
			GameData.music.playAndSetVolume(volume);
		}
		// The track and volume are recorded in every branch, including track -1.
		GameData.music.currentTrack = track;
		GameData.music.volumeLevel = volume;
	}

	 /**
     * Shows a dialog with a specific line count and alignment.
     * Restores speech bubble properties after creating the dialog.
     */
    public static void showDialog(String text, int 顯示行數, int align) {
        // The static bubble defaults are swapped only around the constructor call, so bubbles
        // built elsewhere keep the previous line count and alignment.
        int saved1 = SpeechBubble.defaultLines;
        byte saved2 = SpeechBubble.defaultAlignment;
        SpeechBubble.defaultLines = 顯示行數;
        SpeechBubble.defaultAlignment = (byte) align;
        // Both flags go up before the bubble exists; BagScreen's input check reads messageShown.
        messageShown = true;
        messageReady = true;
        dialog = new SpeechBubble(text);
        SpeechBubble.defaultLines = saved1;
        SpeechBubble.defaultAlignment = saved2;
    }
    
    /**
     * Loads and populates the 3 save slots from record store.
     */
    public static void loadSaveSlots() {
        // Slots are rebuilt each call, so with no stored record all three keep their new-object
        // defaults.
        saveSlots = new SaveSlot[3];
        for (int a = 0; a < 3; a++) saveSlots[a] = new SaveSlot();
        // The index record is named GB2Record with no slot number; full states use GB2Record plus
        // the slot.
        byte[] data = ImageUtil.accessRecordStore(true, null, "GB2Record");
        try {
            if (data != null) {
                ByteArrayInputStream 位元組輸入串流 = new ByteArrayInputStream(data);
                DataInputStream 資料輸入串流 = new DataInputStream(位元組輸入串流);
                for (int a = 0; a < 3; a++) {
                    // Per slot, a boolean, then five ints only when it is true; slot 0 saved and
                    // the other two empty make 1 + 20 + 1 + 1 = 23 bytes.
                    saveSlots[a].saved = 資料輸入串流.readBoolean();
                    if (saveSlots[a].saved) {
                        saveSlots[a].year = 資料輸入串流.readInt();
                        saveSlots[a].month = 資料輸入串流.readInt();
                        saveSlots[a].day = 資料輸入串流.readInt();
                        saveSlots[a].hour = 資料輸入串流.readInt();
                        saveSlots[a].minute = 資料輸入串流.readInt();
                    }
                }
                資料輸入串流.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Restores the entire game state from a saved record.
     */
    public static void loadGameState(int 欄位) {
        // Slot 2 reads the record named GB2Record2.
        byte[] record = ImageUtil.accessRecordStore(true, null, "GB2Record" + 欄位);
        try {
            // A missing record changes nothing; any exception while reading ends the load
            // silently, and fields read before it keep their new values.
            if (record != null) {
                ByteArrayInputStream 位元組輸入串流 = new ByteArrayInputStream(record);
                DataInputStream 資料輸入串流 = new DataInputStream(位元組輸入串流);
                // The member count is not stored; it comes from GameData2.memberNames, so that
                // array must have the same length as when the record was written.
                members = new LevelState[GameData2.memberNames.length];
                inParty = new boolean[GameData2.memberNames.length];
                for (int a = 0; a < members.length; a++) {
                    inParty[a] = 資料輸入串流.readBoolean();
                    // Each member is built fresh and every field read over it, in the order
                    // saveGameState writes them.
                    members[a] = new LevelState(0);
                    members[a].name = 資料輸入串流.readUTF();
                    members[a].levelIndex = 資料輸入串流.readInt();
                    // Each array is stored as an int length followed by that many entries, so
                    // sizes come from the record, not from current arrays.
                    int flagCount = 資料輸入串流.readInt();
                    members[a].flags = new boolean[flagCount];
                    for (int n = 0; n < flagCount; n++) members[a].flags[n] = 資料輸入串流.readBoolean();
                    int itemCount = 資料輸入串流.readInt();
                    members[a].items = new EntryList();
                    // Items are stored as plain ints and wrapped in Integer here; saveGameState
                    // unwraps them.
                    for (int g = 0; g < itemCount; g++) members[a].items.add(new Integer(資料輸入串流.readInt()));
                    members[a].bonus = 資料輸入串流.readInt();
                    members[a].level = 資料輸入串流.readInt();
                    int statCount = 資料輸入串流.readInt();
                    members[a].stats = new int[statCount];
                    for (int n = 0; n < statCount; n++) members[a].stats[n] = 資料輸入串流.readInt();
                    int totalCount = 資料輸入串流.readInt();
                    members[a].totals = new int[totalCount];
                    for (int n = 0; n < totalCount; n++) members[a].totals[n] = 資料輸入串流.readInt();
                    int idCount = 資料輸入串流.readInt();
                    members[a].ids = new int[idCount];
                    for (int n = 0; n < idCount; n++) members[a].ids[n] = 資料輸入串流.readInt();
                    members[a].rowCount = 資料輸入串流.readInt();
                    members[a].spriteIndex = 資料輸入串流.readInt();
                }
                int countA = 資料輸入串流.readInt();
                listA = new int[countA];
                for (int n = 0; n < countA; n++) listA[n] = 資料輸入串流.readInt();
                int countB = 資料輸入串流.readInt();
                listB = new int[countB];
                for (int n = 0; n < countB; n++) listB[n] = 資料輸入串流.readInt();
                int countC = 資料輸入串流.readInt();
                listC = new int[countC];
                for (int n = 0; n < countC; n++) listC[n] = 資料輸入串流.readInt();
                mode = 資料輸入串流.readInt();
                // values and switches are not resized: their current lengths decide how many
                // entries are read, so they must match the lengths used when saving.
                for (int h = 0; h < values.length; h++) values[h] = 資料輸入串流.readInt();
                for (int j = 0; j < switches.length; j++) switches[j] = 資料輸入串流.readBoolean();
                loadedScreenId = 資料輸入串流.readInt();
                screenId = 資料輸入串流.readInt();
                // player must already exist; these fields are set on the current object.
                player.direction = 資料輸入串流.readInt();
                player.cellX = 資料輸入串流.readInt();
                player.cellY = 資料輸入串流.readInt();
                player.lives = 資料輸入串流.readInt();
                // The facing and cell are mirrored into the values Player2.init reads back.
                startDirection = player.direction;
                startCellX = player.cellX;
                startCellY = player.cellY;
                // The stored screen id was read only to keep the stream in step; it is replaced by
                // -1.
                loadedScreenId = -1;
                // As many slots are read as GameScene.activePage currently has, into its existing
                // slot objects.
                for (int h = 0; h < GameScene.activePage.slots.length; h++) {
                    GameScene.activePage.slots[h].found = 資料輸入串流.readBoolean();
                    GameScene.activePage.slots[h].hp = 資料輸入串流.readInt();
                    GameScene.activePage.slots[h].mp = 資料輸入串流.readInt();
                    GameScene.activePage.slots[h].exp = 資料輸入串流.readInt();
                    GameScene.activePage.slots[h].score = 資料輸入串流.readInt();
                    GameScene.activePage.slots[h].level = 資料輸入串流.readInt();
                    GameScene.activePage.slots[h].speed = 資料輸入串流.readInt();
                }
				// The dialog line count is the last value in the record.
				SpeechBubble.defaultLines = 資料輸入串流.readInt();
                資料輸入串流.close();
            }
        } catch (Exception 例外) {
        }
    }
	
    // 存檔系統 - 儲存所有遊戲數據
    /**
     * Saves all 3 save slots to the record store.
     */
    public static void saveSaveSlots() {
        // Mirrors loadSaveSlots: the writes here must follow the reads there field for field.
        try {
            ByteArrayOutputStream 位元組輸出串流 = new ByteArrayOutputStream();
            DataOutputStream 資料輸出串流 = new DataOutputStream(位元組輸出串流);
            for (int a = 0; a < 3; a++) {
                資料輸出串流.writeBoolean(saveSlots[a].saved);
                if (saveSlots[a].saved) {
                    資料輸出串流.writeInt(saveSlots[a].year);
                    資料輸出串流.writeInt(saveSlots[a].month);
                    資料輸出串流.writeInt(saveSlots[a].day);
                    資料輸出串流.writeInt(saveSlots[a].hour);
                    資料輸出串流.writeInt(saveSlots[a].minute);
                }
            }
            // toByteArray runs before close; DataOutputStream writes straight through to the byte
            // array stream, so the bytes are already complete.
            ImageUtil.accessRecordStore(false, 位元組輸出串流.toByteArray(), "GB2Record");
            資料輸出串流.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Saves the entire game state to a record slot.
     */
    public static void saveGameState(int 欄位) {
        // Each write here is matched by a read in loadGameState in the same order; adding a field
        // means changing both.
        try {
            ByteArrayOutputStream 位元組輸出串流 = new ByteArrayOutputStream();
            DataOutputStream 資料輸出串流 = new DataOutputStream(位元組輸出串流);
            // 寫入 Levels 數據
            for (int a = 0; a < members.length; a++) {
                資料輸出串流.writeBoolean(inParty[a]);
                資料輸出串流.writeUTF(members[a].name);
                資料輸出串流.writeInt(members[a].levelIndex);
                資料輸出串流.writeInt(members[a].flags.length);
                for (int b = 0; b < members[a].flags.length; b++) 資料輸出串流.writeBoolean(members[a].flags[b]);
                // The count is items.size, followed by each entry cast to Integer.
                資料輸出串流.writeInt(members[a].items.size);
                for (int b = 0; b < members[a].items.size; b++) 資料輸出串流.writeInt(((Integer) members[a].items.get(b)).intValue());
                資料輸出串流.writeInt(members[a].bonus);
                資料輸出串流.writeInt(members[a].level);
                資料輸出串流.writeInt(members[a].stats.length);
                for (int c = 0; c < members[a].stats.length; c++) 資料輸出串流.writeInt(members[a].stats[c]);
                資料輸出串流.writeInt(members[a].totals.length);
                for (int c = 0; c < members[a].totals.length; c++) 資料輸出串流.writeInt(members[a].totals[c]);
                資料輸出串流.writeInt(members[a].ids.length);
                for (int c = 0; c < members[a].ids.length; c++) 資料輸出串流.writeInt(members[a].ids[c]);
                資料輸出串流.writeInt(members[a].rowCount);
                資料輸出串流.writeInt(members[a].spriteIndex);
            }
            // 寫入列表
            資料輸出串流.writeInt(listA.length);
            for (int a = 0; a < listA.length; a++) 資料輸出串流.writeInt(listA[a]);
            資料輸出串流.writeInt(listB.length);
            for (int a = 0; a < listB.length; a++) 資料輸出串流.writeInt(listB[a]);
            資料輸出串流.writeInt(listC.length);
            for (int a = 0; a < listC.length; a++) 資料輸出串流.writeInt(listC[a]);
            // 寫入變數開關
            資料輸出串流.writeInt(mode);
            for (int a = 0; a < values.length; a++) 資料輸出串流.writeInt(values[a]);
            for (int b = 0; b < switches.length; b++) 資料輸出串流.writeBoolean(switches[b]);
            // 寫入遊戲狀態
            資料輸出串流.writeInt(loadedScreenId);
            資料輸出串流.writeInt(screenId);
            // 寫入玩家狀態
            資料輸出串流.writeInt(player.direction);
            資料輸出串流.writeInt(player.cellX);
            資料輸出串流.writeInt(player.cellY);
            資料輸出串流.writeInt(player.lives);
            // One boolean and six ints per slot of the active page, followed only by the dialog
            // line count.
            for (int a = 0; a < GameScene.activePage.slots.length; a++) {
                資料輸出串流.writeBoolean(GameScene.activePage.slots[a].found);
                資料輸出串流.writeInt(GameScene.activePage.slots[a].hp);
                資料輸出串流.writeInt(GameScene.activePage.slots[a].mp);
                資料輸出串流.writeInt(GameScene.activePage.slots[a].exp);
                資料輸出串流.writeInt(GameScene.activePage.slots[a].score);
                資料輸出串流.writeInt(GameScene.activePage.slots[a].level);
                資料輸出串流.writeInt(GameScene.activePage.slots[a].speed);
            }
            資料輸出串流.writeInt(SpeechBubble.defaultLines);
            // Each slot has its own record, e.g. slot 1 writes GB2Record1; the index record is
            // written separately by saveSaveSlots.
            ImageUtil.accessRecordStore(false, 位元組輸出串流.toByteArray(), "GB2Record" + 欄位);
            資料輸出串流.close();
        } catch (Exception e) {
            // 靜默忽略存檔錯誤
        }
    }
	
}
