import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** 
  A class for loading, parsing, and storing image data from a binary image file.
*/
class SpriteSheet
{
/** The name of the sprite sheet resource, without the ".bin" extension. */
  private String name;
  
/** Contains an entry for each frame (sprite) in the binary image file. */
  Frame[] frames;

/** 
  Loads the frames of the sprite sheet from the resource "/name.bin". The file
  starts with a byte holding the number of frames. Each frame then has a
  16-bit length, eight header bytes and the image data.

  If a frame list is given, only the listed frames are loaded; with skip set,
  only the frames that are not listed are loaded. Frames not loaded stay null.
*/
  SpriteSheet(String name, int[] listed, boolean skip)
  {
    this.name = name;

    // Any read error is only printed; frames then keeps whatever was loaded before it, or stays
    // null if the count byte was never read.
    try
    {
      // Load sprites from classpath resource
      InputStream in = getClass().getResourceAsStream("/" + this.name + ".bin");
      // The leading slash makes the resource path absolute, from the root of the jar.
      DataInputStream din = new DataInputStream(in);
      
      // One unsigned byte, so a sheet holds at most 255 frames.
      int count = din.readUnsignedByte();
      frames = new Frame[count];

      long startTime = 0L;

      // Load each frame into its own image
      for (int i = 0; i < count; i++)
      {
      /* Decide whether this frame is loaded or skipped. */
        boolean ok = true;
        
        if (listed != null)
        {
          // The length is read here so a skipped frame can be passed over; it is a signed 16-bit
          // value, so image data must stay under 32768 bytes.
          int len = din.readShort();
          ok = true;
          
          for (int j = 0; j < listed.length; j++)
          {
            if (listed[j] == i) 
              ok = false;
          }
          
          // Without skip the list selects the frames to load; with skip it selects the frames to
          // leave out.
          if (!skip)
            ok = !ok;
          
          if (ok)
            frames[i] = new Frame(in, din, len);
          else
          {
            frames[i] = null;
            // Both the 8 header bytes and the image data are passed over, so the next frame's
            // length is read from the right place.
            din.skipBytes(8);
            din.skipBytes(len);
          }
        }
        else
          frames[i] = new Frame(in, din, -1);
      } // end for frames

      // Okay! That does it.
      in.close();
    }
    catch (Exception e) { e.printStackTrace(); }
  
  } // end constructor

  Image getImage(int frameNumber)
  {
    // Frames left out return null; an index beyond the count throws.
    return (frames[frameNumber] == null) ? null : frames[frameNumber].image;
  }
  
  Frame getFrame(int frameNumber)
  {
    return frames[frameNumber];
  }

/** 
  One frame of the sprite sheet: its header bytes and its image.
*/
  class Frame
  {
  /** The frame's image. */
    Image image;

  /* Header bytes read ahead of the image data. */
    int           clipLeft;

    int           clipTop;

    int           clipRight;

    int           clipBottom;
  
    int           frameColumns;
  
    int           frameRows;
  
    int           repeatX;
  
    int           repeatY;

  /** Reads a frame from the stream. A length of -1 means the length is
  read from the stream first. */
    Frame(InputStream in, DataInputStream din, int len)
      throws Exception
    {
      // -1 means the caller has not read the length yet.
      int length = len;
      
    // Find out how many bytes the image holds.
      if (length == -1)
        length = din.readShort();
      
    // Set up byte buffer
      byte[] data = new byte[length];
  
    // Frame stats
      clipLeft = din.readUnsignedByte();
      clipTop = din.readUnsignedByte();
      clipRight = din.readUnsignedByte();
      clipBottom = din.readUnsignedByte();
      frameColumns = din.readUnsignedByte();
      frameRows = din.readUnsignedByte();
      repeatX = din.readUnsignedByte();
      repeatY = din.readUnsignedByte();
  
      // Blocks until the whole image is read; a short file throws EOFException.
      din.readFully(data);
      image = Image.createImage(data, 0, data.length);
    } // end Frame constructor

  } // end class Frame
} // end class SpriteSheet
