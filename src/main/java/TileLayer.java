import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Layer of tiles almost like layer in 2D map editor
class TileLayer
{
  /**
   * Never null after construction. addTile and removeTile replace the array with one exactly one
   * slot longer or shorter, and keep the order.
   */
  Tile[] tiles;
  int width;
  int height;

  TileLayer(int width, int height)
  {
    this.width = width;
    this.height = height;
    tiles = new Tile[0];
  }

  void addTile(Tile tile)
  {
    Tile[] newTiles = new Tile[tiles.length + 1];
    for (int i = 0; i < tiles.length; i++)
      newTiles[i] = tiles[i];
    newTiles[tiles.length] = tile;
    tiles = newTiles;
  }

  /**
   * Negative indexes and those at or past the end are ignored. The remaining tiles keep their
   * order, so indexes after tileIndex shift down by one.
   */
  void removeTile(int tileIndex)
  {
    if (tiles == null || tileIndex < 0 || tileIndex >= tiles.length)
      return;

    Tile[] newTiles = new Tile[tiles.length - 1];
    int n = 0;
    for (int i = 0; i < tiles.length; i++)
      if (i != tileIndex) {
        newTiles[n] = tiles[i];
        n++;
      }
    tiles = newTiles;
  }

  /**
   * Collects, in array order, every tile of the given mask whose clipBounds overlaps clipRect.
   * Returns an empty Vector when none do.
   */
  Vector findTiles(Rect clipRect, int mask)
  {
    Vector v = new Vector();
    Rect r1 = clipRect;
    for (int i = 0; i < tiles.length; i++) {
      if (tiles[i].mask == mask) {
        Rect r2c = tiles[i].clipBounds;
        if (r1.intersects(r2c))
          v.addElement(tiles[i]);
      }
    }
    return v;
  }

  /**
   * Same test as findTiles, but it stops at the first match. -1 means no tile of that mask
   * overlaps.
   */
  int indexOfTile(Rect clipRect, int mask)
  {
    int index = -1;
    Rect r1 = clipRect;
    for (int i = 0; i < tiles.length; i++) {
      if (tiles[i].mask == mask) {
        Rect r2 = tiles[i].clipBounds;
        if (r1.intersects(r2)) {
          index = i;
          break;
        }
      }
    }
    return index;
  }

  public void sort()
  {
    sortByBottom(tiles);
  }

  /**
   * In-place bubble sort by bottom edge, ascending. Swapping only on strictly greater keeps tiles
   * with equal bottoms in their old order. Example: bottoms 40, 20, 30 become 20, 30, 40.
   */
  static private void sortByBottom(Tile[] tiles)
  {
    int n = tiles.length;

    for (int j = n - 1; j > 0; j--) {
      for (int i = 0; i < j; i++) {
        if (tiles[i].bounds.bottom() > tiles[i + 1].bounds.bottom()) {
          Tile tmp = tiles[i + 1];
          tiles[i + 1] = tiles[i];
          tiles[i] = tmp;
        }
      }
    }
  }

  class Tile
  {
    Rect bounds;
    Rect clipBounds;
    int type;
    int mask;
    int currentFrame = -1;
    boolean visible;
    boolean animated;
    boolean tiled;
    Object tag;
    SpriteSheet.Frame sheet;
    int stepX;
    int frame, frameCount;
    int stepY, hits;
    int stepTimer;

    Tile(int type, int mask, int x, int y)
    {
      bounds = new Rect();
      this.type = type;
      this.mask = mask;
      bounds.x = x;
      bounds.y = y;
      initFromSheet();
    }

    void initFromSheet()
    {
      visible = true;
      sheet = Assets.sheet.getFrame(type);
      // With no frame for this type the tile stays visible, with zero size and a null
      // clipBounds.
      if (sheet == null)
        return;
      // Multiply before dividing so integer division loses less. Example: an image 64 wide with
      // repeatX 1 and frameColumns 4 gives width 16.
      bounds.width = sheet.repeatX * sheet.image.getWidth();
      bounds.height = sheet.repeatY * sheet.image.getHeight();
      bounds.width /= sheet.frameColumns;
      bounds.height /= sheet.frameRows;
      clipBounds = new Rect(bounds);
      // clipBounds is bounds inset by clipLeft and clipTop on the left and top, and by clipRight
      // and clipBottom on the right and bottom.
      clipBounds.x += sheet.clipLeft;
      clipBounds.y += sheet.clipTop;
      clipBounds.width -= sheet.clipLeft + sheet.clipRight;
      clipBounds.height -= sheet.clipTop + sheet.clipBottom;
      frame = 0;
      frameCount = sheet.frameColumns * sheet.frameRows;
      animated = frameCount > 1;
      tiled = sheet.repeatX > 1 || sheet.repeatY > 1;
    }

    void setPosition(int x, int y)
    {
      bounds.x = x;
      bounds.y = y;
      // Must add the same left and top inset as initFromSheet, or the clip drifts from the image.
      clipBounds.x = x + sheet.clipLeft;
      clipBounds.y = y + sheet.clipTop;
    }

    void move(int dx, int dy)
    {
      bounds.x += dx;
      clipBounds.x += dx;
      bounds.y += dy;
      clipBounds.y += dy;
    }

    void draw(Graphics g)
    {
      if (!visible)
        return;
      if (animated) {
        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        // Frames are laid out row by row. Example: an image 64 wide with width 16 gives cols 4, so
        // frame 5 is column 1, row 1, and the image shifts left 16 and up one height to bring that
        // cell under the clip.
        int cols = sheet.image.getWidth() / bounds.width;
        g.drawImage(sheet.image, bounds.x - bounds.width * (frame % cols),
            bounds.y - bounds.height * (frame / cols), Graphics.LEFT | Graphics.TOP);
        // Resets to a fixed 132x176 area, not to whatever clip the caller had set.
        g.setClip(0, 0, 132, 176); // restore clipping
      } else if (tiled) {
        // Repeats the whole image repeatX times across and repeatY times down.
        for (int i = 0; i < sheet.repeatX; i++)
          for (int j = 0; j < sheet.repeatY; j++)
            g.drawImage(sheet.image, bounds.x + (i * sheet.image.getWidth()), bounds.y + (j * sheet.image.getHeight()), Graphics.LEFT | Graphics.TOP);
      } else {
        g.drawImage(sheet.image, bounds.x, bounds.y, Graphics.LEFT | Graphics.TOP);
      }
    }
  }
}
