/**
 * Pairs a Rect bounds, which both constructors create fresh through setBounds, with flags, a tag
 * object and a layer starting at -1.
 */
public class Region
{
  Rect bounds;
  int flags;
  Object tag;
  int layer = -1; // not assigned

  public Region()
  {
    setBounds(0, 0, 0, 0);
  }

  public Region(int x, int y, int w, int h)
  {
    setBounds(x, y, w, h);
  }

  private void setBounds(int x, int y, int w, int h)
  {
    bounds = new Rect();
    bounds.x = x;
    bounds.y = y;
    bounds.width = w;
    bounds.height = h;
  }
}
