/*
 * load picks GameData.listB when switch 0 is set, otherwise listA, and fills a new CountList from
 * it.
 */
package unnamed;

public final class StageLoader
{
    public int[] activeTable;
    public CountList mapView;
    
    public final void load() {
        this.activeTable = (GameData.switches[0] ? GameData.listB : GameData.listA);
        (this.mapView = new CountList()).fill(this.activeTable);
    }
}
