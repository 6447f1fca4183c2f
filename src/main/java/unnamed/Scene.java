/*
 * Contract for the screens GameCanvas2 runs: update then render each frame, plus enter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Scene
{
    void render(final Graphics graphics);
    
    void update();
    
    void enter();
}
