package unnamed;

public class Actor {

    public GameCanvas interpreter;
    public int width,  height,  frame,  timer;
    public int phase;
    public boolean active;
    public ObjectPair[] commands;

    /**
     * Phases 3 and 4 both pass this actor to interpreter.setScript. Any other value does nothing.
     */
    public final void updatePhase() {
        switch (phase) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                interpreter.setScript(this);
                break;
            case 4:
                interpreter.setScript(this);
                break;
        }
    }
}
