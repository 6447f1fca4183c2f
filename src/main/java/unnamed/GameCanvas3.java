package unnamed;

public final class GameCanvas3 extends Actor {

    public GameCanvas3() {
        super();
    }

    /**
     * Creates a fresh GameCanvas and registers this actor as its scene.
     */
    public final void start() {
        listener = new GameCanvas();
        listener.setScene(this);
    }

    /**
     * Relies on the listener set by start.
     */
    public final void stop() {
        listener.runScript();
    }

}
