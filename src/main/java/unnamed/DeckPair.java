/*
 * Builds two CountLists from GameData.listA and listB, swapping which one is primary when
 * GameData.switches[0] is set.
 */
package unnamed;

public final class DeckPair {
    public CountList primary;
    public CountList secondary;

    public DeckPair() {
    }

    public void init() {
        this.primary = new CountList();
        this.secondary = new CountList();
        this.primary.fill(GameData.switches[0] ? GameData.listB : GameData.listA);
        this.secondary.fill(GameData.switches[0] ? GameData.listA : GameData.listB);
    }
}
