package unnamed;

public class Actor {

    public GameCanvas listener;
    public int width,  height,  frame,  timer;
    public int phase;
    public boolean active;
    public ObjectPair[] parts;

    /**
     * Phases 3 and 4 both pass this actor to listener.setScene. Any other value does nothing.
     */
    public final void updatePhase() {
        switch (phase) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                listener.setScene(this);
                break;
            case 4:
                listener.setScene(this);
                break;
        }
    }
}
