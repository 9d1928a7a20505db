// Stand-in for the outside lib.crypto MD5 class: only the members the suite calls, handed on to
// bcprov's MD5Digest.
package lib.crypto.digest.md5;

import org.bouncycastle.crypto.digests.MD5Digest;

public class Md5
{

  private MD5Digest digest = new MD5Digest();

  public void update(byte[] in, int off, int len)
  {
    digest.update(in, off, len);
  }

  public void digest(byte[] out, int off)
  {
    digest.doFinal(out, off);
  }
}
