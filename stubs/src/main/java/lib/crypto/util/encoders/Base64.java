// Stand-in for the outside lib.crypto Base64 encoder: only the member the suite calls, handed on
// to bcprov's Base64.
package lib.crypto.util.encoders;

public class Base64
{

  public static byte[] encode(byte[] data)
  {
    return org.bouncycastle.util.encoders.Base64.encode(data);
  }
}
