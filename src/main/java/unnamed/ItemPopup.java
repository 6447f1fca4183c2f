package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * "获得了" and the item, in a box over the parent; confirm returns to the parent. The parent may be
 * another ItemPopup when one script pass gains several items.
 */
public final class ItemPopup implements Scene {
    private Scene parent;
    private Image icon;
    private String text;

    public ItemPopup(Scene parent, int itemId) {
        this.parent = parent;
        this.icon = MediaLoader.getImage(4, GameData2.items[itemId].iconId);
        this.text = "获得了" + GameData2.items[itemId].name;
    }

    public final void render(Graphics g) {
        this.parent.render(g);
        g.setColor(0);
        g.fillRect(30, 116, 180, 76);
        g.setColor(8301553);
        g.drawRect(31, 117, 177, 73);
        g.drawImage(this.icon, 120, 156, Graphics.BOTTOM | Graphics.HCENTER);
        g.setFont(Fonts.font);
        g.setColor(16777215);
        g.drawString(this.text, 120, 160, Graphics.TOP | Graphics.HCENTER);
    }

    public final void update() {
        if (KeyState.consume(49184)) {
            GameCanvas2.setScene(this.parent);
        }
    }

    public final void enter() {
    }
}
