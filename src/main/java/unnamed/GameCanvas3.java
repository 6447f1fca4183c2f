package unnamed;

public final class GameCanvas3 extends Actor {

    public GameCanvas3() {
        super();
    }

    /**
     * Creates a fresh GameCanvas and registers this actor as its scene.
     */
    public final void start() {
        interpreter = new GameCanvas();
        interpreter.setScript(this);
    }

    /**
     * Relies on the interpreter set by start.
     */
    public final void runScript() {
        interpreter.runScript();
    }

}
