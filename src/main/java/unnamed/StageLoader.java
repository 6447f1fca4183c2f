package unnamed;

public final class StageLoader
{
    public int[] activeTable;
    public CountList mapView;
    
    public final void load() {
        // switches[0] selects listB instead of listA as the table shown in mapView.
        this.activeTable = (GameState.switches[0] ? GameState.listB : GameState.listA);
        (this.mapView = new CountList()).fill(this.activeTable);
    }
}
