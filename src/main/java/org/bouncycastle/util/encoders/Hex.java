package org.bouncycastle.util.encoders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Hex
{
  /**
   * One HexEncoder is shared by every static method here.
   */
  private static final Encoder encoder = new HexEncoder();

  public static byte[]
  encode(
      byte[] data)
  {
    // Encodes the whole array. Each input byte becomes two hex characters, so 3 bytes give 6.
    return encode(data, 0, data.length);
  }

  public static byte[]
  encode(
      byte[] data,
      int off,
      int length)
  {
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();

    try
    {
      encoder.encode(data, off, length,bOut);
    }
    catch (IOException e)
    {
      // The IOException is rethrown unchecked, without its message or cause.
      throw new RuntimeException("exception encoding Hex string: " );
    }

    return bOut.toByteArray();
  }

  /**
   * encode the input data producing a Hex output stream.
   *
   * @return the number of bytes produced.
   */
  public static int encode(
      byte[]          data,
      OutputStream    out)
      throws IOException
  {
    return encoder.encode(data, 0, data.length, out);
  }

  /**
   * encode the input data producing a Hex output stream.
   *
   * @return the number of bytes produced.
   */
  public static int encode(
      byte[]          data,
      int             off,
      int             length,
      OutputStream    out)
      throws IOException
  {
    return encoder.encode(data, off, length, out);
  }

  /**
   * Turns hex characters given as bytes back into the raw bytes. Failures surface only as
   * RuntimeException.
   */
  public static byte[]
  decode(
      byte[] data)
  {
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();

    try
    {
      encoder.decode(data, 0, data.length, bOut);
    }
    catch (IOException e)
    {
      throw new RuntimeException("exception decoding Hex string: " );
    }

    return bOut.toByteArray();
  }

  /**
   * decode the Hex encoded String data.
   *
   * @return a byte array representing the decoded data.
   */
  public static byte[]
  decode(
      String data)
  {
    ByteArrayOutputStream    bOut = new ByteArrayOutputStream();

    try
    {
      encoder.decode(data, bOut);
    }
    catch (IOException e)
    {
      throw new RuntimeException("exception decoding Hex string: " );
    }

    return bOut.toByteArray();
  }

  /**
   * decode the Hex encoded String data writing it to the given output stream.
   *
   * @return the number of bytes produced.
   */
  public static int decode(
      String      data,
      OutputStream    out)
      throws IOException
  {
    return encoder.decode(data, out);
  }
}
