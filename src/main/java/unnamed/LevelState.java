/*
 * Copies the values of one level from GameData2.levels[levelIndex] into working arrays and derives
 * stat values from them. load must run before the other methods, because it fills name, flags,
 * items, stats and ids and then calls computeTotals. computeTotals sums item definition values
 * over ids. computeAll adds the table value for the current stage to those totals. advance stores
 * the first two results in stats, and snapshot mixes stored and derived values per index.
 */
package unnamed;

public final class LevelState {
    public int bonus;
    public int spriteIndex;
    public int[] ids;
    public EntryList items;
    public int levelIndex;
    public String name;
    public int rowCount;
    public int level;
    public int[] stats;
    public int[] totals;
    public boolean[] flags;

    public LevelState(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public void load() {
        int i;
        this.name = GameData2.levels[this.levelIndex].name;
        this.flags = new boolean[GameData2.flagNames.length];
        this.items = new EntryList();
        // The stage is 1-based, because the tables are read at level - 1; a stage of 0 would index
        // -1.
        this.level = GameData2.levels[this.levelIndex].stage;
        // stageIds and itemIds are parallel arrays, and items receives each itemId whose stageId
        // equals the current stage.
        if (GameData2.levels[this.levelIndex].stageIds != null) {
            for (i = 0; i < GameData2.levels[this.levelIndex].stageIds.length; i++) {
                if (this.level == GameData2.levels[this.levelIndex].stageIds[i]) {
                    this.items.add(new Integer(GameData2.levels[this.levelIndex].itemIds[i]));
                }
            }
        }
        this.bonus = 0;
        this.stats = new int[GameData2.statNames.length];
        for (i = 0; i < this.stats.length; i++) {
            this.stats[i] = GameData2.levels[this.levelIndex].statTable[i][this.level - 1];
        }
        this.ids = new int[GameData2.idNames.length];
        for (i = 0; i < this.ids.length; i++) {
            this.ids[i] = GameData2.levels[this.levelIndex].idTable[i];
        }
        // Runs after ids is filled, because the totals are summed over ids.
        computeTotals();
        this.rowCount = GameData2.levels[this.levelIndex].rowCount;
        this.spriteIndex = GameData2.levels[this.levelIndex].spriteIndex;
    }

    private void computeTotals() {
        this.totals = new int[GameData2.totalNames.length];
        for (int i = 0; i < this.ids.length; i++) {
            for (int j = 0; j < this.totals.length; j++) {
                // -1 marks an empty id slot, which is skipped. For ids {3, -1}, totals[j] is
                // itemDefs[3].values[j].
                if (this.ids[i] != -1) {
                    this.totals[j] = this.totals[j] + GameData2.itemDefs[this.ids[i]].values[j];
                }
            }
        }
    }

    public void advance() {
        int[] all = computeAll();
        this.stats[0] = all[0];
        this.stats[1] = all[1];
    }

    private int valueAt(int i) {
        return GameData2.levels[this.levelIndex].statTable[i][this.level - 1] + this.totals[i];
    }

    public int[] computeAll() {
        int[] values = new int[GameData2.totalNames.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = valueAt(i);
        }
        return values;
    }

    public int[] snapshot() {
        int[] values = new int[GameData2.totalNames.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = componentAt(i);
        }
        return values;
    }

    /**
     * Indices 0 and 1 return stored stats, as set by load or advance. Indices 2 and 3 add totals
     * to the stored stats. Other indices are recomputed from the table.
     */
    private int componentAt(int i) {
        if (i == 0 || i == 1) {
            return this.stats[i];
        }
        if (i == 3 || i == 2) {
            return this.stats[i] + this.totals[i];
        }
        return valueAt(i);
    }
}
