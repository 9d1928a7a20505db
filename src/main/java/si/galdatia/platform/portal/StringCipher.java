package si.galdatia.platform.portal;

public final class StringCipher
{

  private static String key = "snowball";

  // Shifts each printable ASCII character (32 to 126) by the key character at its position,
  // wrapping inside that range, so the result stays printable; other characters pass unchanged.
  public static String encrypt(String text)
  {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c >= 32 && c < 127)
      {
        c = (char)(32 + (c - 32 + key.charAt(i % key.length())) % 95);
      }
      out.append(c);
    }
    return out.toString();
  }
}
