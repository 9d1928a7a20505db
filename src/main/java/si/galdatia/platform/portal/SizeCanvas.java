/*
 * Measures the canvas in normal mode and keeps 90 percent of each side, so a 240-pixel width gives
 * 240 - 24 = 216.
 */
package si.galdatia.platform.portal;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class SizeCanvas extends Canvas
{

  public int contentHeight = 0;

  public int contentWidth = 0;

  public void paint(Graphics g)
  {
  }

  public SizeCanvas(PortalSession session)
  {
    setFullScreenMode(false);
    contentHeight = getHeight() - (int)( getHeight() * 0.1 );
    contentWidth = getWidth() - (int)( getWidth() * 0.1 );
  }
}
