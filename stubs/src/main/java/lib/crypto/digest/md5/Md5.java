// Stand-in for the outside lib.crypto MD5 class: only the members the suite calls, handed on to
// the JDK's MD5. (bcprov's MD5Digest would need bcprov's full Hex class, which the suite's own
// partial org.bouncycastle.util.encoders.Hex hides inside the emulator.)
package lib.crypto.digest.md5;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5
{

  private MessageDigest digest;

  public Md5()
  {
    try
    {
      digest = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new RuntimeException(e.toString());
    }
  }

  public void update(byte[] in, int off, int len)
  {
    digest.update(in, off, len);
  }

  public void digest(byte[] out, int off)
  {
    byte[] hash = digest.digest();
    System.arraycopy(hash, 0, out, off, hash.length);
  }
}
