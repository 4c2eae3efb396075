package obnotor.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/** A one-pixel border in lighter and darker shades of the background, raised or sunken. */
public class ThinBorder extends AbstractBorder
{
    Color light_, dark_;
    boolean raised_;

    public ThinBorder(Color background, boolean raised)
    {
        light_ = background.brighter();
        dark_ = background.darker();
        raised_ = raised;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
    {
        // Raised puts the light shade top and left and the dark bottom and right; sunken swaps
        // them.
        g.setColor(raised_ ? light_ : dark_); //top and left
        // w - 1 and h - 1 keep the lines on the last pixels inside the area.
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        g.setColor(raised_ ? dark_ : light_); //bottom and right
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
    }

    /**
     * One pixel each side, matching the lines drawn.
     */
    public Insets getBorderInsets(Component c) { return new Insets(1, 1, 1, 1); }
}
