/**
 * Integer rectangle stored as a top-left corner plus width and height; right() and bottom() give
 * the edge just past its last column and row, and centerX() and centerY() round half the size
 * down, so width 5 at x 0 gives centre 2.
 */
class Rect
{
  static final int ANCHOR_NONE = 0;
  static final int ANCHOR_HCENTER = 0x01;
  static final int ANCHOR_VCENTER = 0x02;
  static final int ANCHOR_LEFT = 0x04;
  static final int ANCHOR_RIGHT = 0x08;
  int x;
  int y;
  int width;
  int height;

  public Rect()
  {
    x = y = width = height = 0;
  }

  public Rect(Rect r)
  {
    copyFrom(r);
  }

  public void copyFrom(Rect r)
  {
    x = r.x;
    y = r.y;
    width = r.width;
    height = r.height;
  }

  public void translate(int tx, int ty)
  {
    x += tx;
    y += ty;
  }

  public int right()
  {
    return x + width;
  }

  public int bottom()
  {
    return y + height;
  }

  public int centerX()
  {
    return x + width / 2;
  }

  public int centerY()
  {
    return y + height / 2;
  }

  /**
   * Rectangles that only share an edge don't overlap: x 0 width 10 against x 10 gives right() 10
   * <= 10, so false.
   */
  public boolean intersects(Rect r)
  {
    if (bottom() <= r.y)
      return false;
    if (y >= r.bottom())
      return false;
    if (right() <= r.x)
      return false;
    if (x >= r.right())
      return false;
    return true;
  }
}
