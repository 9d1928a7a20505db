/*
 * Draws a clickable bar 20 pixels high inside a form. It is filled with one of two colours
 * depending on a focus flag, with white bold text at x 25 and an optional icon at the top-left
 * corner. The size it reports to the form comes from the constructor width and a constant height
 * of 20. A FIRE key press goes to the one command and listener stored by setItemCommand. Vertical
 * traversal sets the focus flag, traverseOut clears it, and hiding skips all drawing.
 */
package si.galdatia.platform.account;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemCommandListener;

public final class ButtonItem extends CustomItem {
    
    private Image icon;
    private String label;
    private int width;

    /**
     * Colours are 0xRRGGBB values for Graphics.setColor; paint uses activeColor while focused and
     * normalColor otherwise.
     */
    private int activeColor  = 0x4C67CC;
    private int normalColor = 0x183292;
    private int textColor = 0xFFFFFF;
    private Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);

    private boolean focused = false;
    private boolean hidden = false;

    private Command     command = null;
    private ItemCommandListener commandListener = null;


    /**
     * Constructor
     * @param icon Image icon for button
     * @param label Button text label
     */
    public ButtonItem(Image icon, String label, int width) {
        // A null label leaves the whole item area to what paint draws.
        super(null);
        this.icon = icon;
        this.width = width;
        this.label = label;

        this.font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
        // Centered, with a line break after, so each button sits on its own row.
        this.setLayout(CustomItem.LAYOUT_CENTER | CustomItem.LAYOUT_NEWLINE_AFTER);
        System.out.println(0);
        this.focused = false;

        this.repaint();

    }

    protected final void keyPressed(int keyCode){
       
        // getGameAction maps the device key code to an action; nothing happens unless the action
        // is FIRE and both command and listener are set.
        if(this.getGameAction(keyCode)==Canvas.FIRE
           && command != null && commandListener != null)
            {
            System.out.println("KeyCode = "+keyCode);
            System.out.println("Game Canvas enter = "+ this.getGameAction(keyCode));

            commandListener.commandAction(command, this);
            }
    }


    /** {@inheritDoc} */
    protected final int getMinContentWidth() {
        // Minimum and preferred width both return the constructor width and ignore the width hint;
        // both heights return 20 to match the filled rectangle.
        return this.width;
    }

    /** {@inheritDoc} */
    protected final int getMinContentHeight() {
        return 20;
    }

    /** {@inheritDoc} */
    protected final int getPrefContentWidth(final int width) {        
        return this.width;
    }

    /** {@inheritDoc} */
    protected final int getPrefContentHeight(final int width) {
        return 20;
    }

    /**
     * Set focused of the button
     * @param inFocused In focused flag
     */
    public final void setFocused(final boolean inFocused) {
        // No repaint here, so the new colour shows only on the next paint.
        this.focused = inFocused;
    }

    public final void setHidden(final boolean inHidden){
        // Only paint checks this flag; size, traversal and FIRE handling stay the same while
        // hidden.
        this.hidden = inHidden;
    }

    /** {@inheritDoc} */
    protected final void paint(final Graphics g,
                               final int w,
                               final int h) {

        // Hide button if hidden.
        if(!this.hidden){

            // Set Stroke style.
            g.setStrokeStyle(Graphics.DOTTED);

            // Change button focus.
            if (this.focused) {
                g.setColor(this.activeColor);
            } else {
                g.setColor(this.normalColor);
            }

            // Fill button background
            g.fillRect(0, 0, this.width, 20);
            g.setStrokeStyle(Graphics.SOLID);

            // Draw label text
            g.setFont(this.font);
            g.setColor(this.textColor);
            // x of 25 leaves room for the icon drawn at 0,0.
            g.drawString(label, 25, 0, Graphics.TOP | Graphics.LEFT);

            // Attach icon to label
            if (this.icon != null) {
                g.drawImage(this.icon,
                            0,
                            0,
                            Graphics.TOP | Graphics.LEFT);
            }

        }
    }


    /** {@inheritDoc} */
    protected final void traverseOut() {        
        super.traverseOut();
        // Clearing focus and repainting switches the bar back to normalColor when focus leaves.
        this.focused = false;
        this.repaint();
    }

    /** {@inheritDoc} */
    protected final boolean traverse(final int dir,
                               final int viewportWidth,
                               final int viewportHeight,
                               final int[] visRect_inout) {

        this.repaint();

        // Returning false for UP and DOWN reports no internal traversal, so vertical moves pass on
        // to other items. Other directions return true and keep traversal in this item.
        switch (dir) {
        case Canvas.UP:
        case Canvas.DOWN:
            this.focused = true;
            this.repaint();
            return false;
        default:
            return true;
        }
    }

    public final void setItemCommand(Command incommand, ItemCommandListener listener){
        this.command = incommand;
        this.commandListener = listener;
        // A second call replaces the stored command and listener, but the earlier command stays
        // added to the item.
        super.addCommand(this.command);
    }

}
