// Stand-in for the portal server (www.portal.example) and the games server (www.games.example),
// which cannot be had here. A small HTTP server on a loopback port, reached through the JVM's
// http.proxyHost/http.proxyPort settings, so requests arrive with absolute URIs. It keeps its
// scores in memory and its users in memory and, when given one, in a file (name=password hash);
// it answers in the shapes the suite parses and needs no internet.
package stubs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import si.galdatia.platform.portal.StringCipher;

public class PortalServer implements HttpHandler
{

  private Map<String, String> users = new HashMap<String, String>();

  // Where the users are kept between starts, or null.
  private File store;

  // Per game, entries {name, score} kept highest first.
  private Map<String, List<String[]>> hiscores = new HashMap<String, List<String[]>>();

  private Map<String, Integer> visits = new HashMap<String, Integer>();

  // Entries {name, score} sent by the snow fight.
  private List<String[]> uploads = new ArrayList<String[]>();

  // Starts with the users of the store file, if it exists; a null store keeps them in memory only.
  public static HttpServer start(int port, File store) throws IOException
  {
    PortalServer portal = new PortalServer();
    portal.store = store;
    if (store != null && store.exists())
    {
      Properties saved = new Properties();
      try (Reader in = new FileReader(store))
      {
        saved.load(in);
      }
      for (String name : saved.stringPropertyNames())
      {
        portal.users.put(name, saved.getProperty(name));
      }
    }
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", portal);
    server.start();
    return server;
  }

  // Arguments: the port (default 8089) and an optional file for the users.
  public static void main(String[] args) throws IOException
  {
    HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
      args.length > 1 ? new File(args[1]) : null);
    System.out.println("Portal stand-in on 127.0.0.1:" + server.getAddress().getPort());
  }

  public void handle(HttpExchange exchange) throws IOException
  {
    URI uri = exchange.getRequestURI();
    String host = uri.getHost();
    if (host == null)
    {
      host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
    }
    String route = host + uri.getPath();
    String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
    String answer = null;
    if (route.equals("www.portal.example/Portal/mobile.htm") && query.length() > 2)
    {
      // The query is one key and Base64 of the StringCipher text; Base64 keeps its '+', '/', '='.
      Map<String, String> request = fields(decrypt(new String(Base64.getDecoder().decode(query.substring(2)))));
      answer = portal(query.charAt(0), request);
    }
    else if (route.startsWith("www.portal.example/ads/") && route.endsWith(".png"))
    {
      BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
      Graphics g = image.getGraphics();
      g.setColor(Color.LIGHT_GRAY);
      g.fillRect(0, 0, 64, 32);
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(image, "png", png);
      send(exchange, 200, "image/png", png.toByteArray());
      return;
    }
    else if (route.equals("www.games.example/hiscore") && query.startsWith("d="))
    {
      answer = upload(new String(unhex(query.substring(2))));
    }
    if (answer == null)
    {
      send(exchange, 404, "text/plain", "Not found".getBytes());
    }
    else
    {
      send(exchange, 200, "text/html", answer.getBytes());
    }
  }

  // Answers one decoded portal request by its query key, or null when it is none of them.
  private String portal(char key, Map<String, String> request) throws IOException
  {
    String mode = request.get("mode");
    if (key == 'y' && "register".equals(mode))
    {
      String name = request.get("username");
      if (users.containsKey(name))
      {
        return "Username " + name + " is already taken, please choose another one.";
      }
      users.put(name, request.get("password"));
      if (store != null)
      {
        Properties saved = new Properties();
        saved.putAll(users);
        try (Writer out = new FileWriter(store))
        {
          saved.store(out, "Users of the portal stand-in");
        }
      }
      return "Successfully registered " + name + ".";
    }
    if (key == 'y' && "auth".equals(mode))
    {
      String name = request.get("username");
      String password = users.get(name);
      if (password != null && !password.equals(request.get("password")))
      {
        return "Wrong password for " + name + ".";
      }
      if (password == null && !name.equals("unregistered"))
      {
        return "Unknown user " + name + ", please register first.";
      }
      // Per ad: id, image URL, text, sponsor link; no trailing separator.
      return "<html>"
        + "advert-1*http://www.portal.example/ads/boots.png*Warm boots for snow fights*http://www.boots.example/shop*"
        + "advert-2*http://www.portal.example/ads/skis.png*Skis for every slope*http://www.skis.example/sale*"
        + "advert-3*http://www.portal.example/ads/tea.png*Hot tea after the game*http://www.tea.example/cups"
        + "</html>";
    }
    if (key == 'x' && "hiscore".equals(mode))
    {
      List<String[]> table = hiscores.get(request.get("game"));
      if (table == null)
      {
        table = new ArrayList<String[]>();
        hiscores.put(request.get("game"), table);
      }
      int score = Integer.parseInt(request.get("score"));
      if (score != -256)
      {
        int i = 0;
        while (i < table.size() && Integer.parseInt(table.get(i)[1]) >= score)
        {
          i++;
        }
        table.add(i, new String[] {request.get("username"), String.valueOf(score)});
      }
      StringBuilder rows = new StringBuilder("<html>");
      for (int i = 0; i < table.size() && i < 10; i++)
      {
        rows.append(i + 1).append('*').append(table.get(i)[0]).append('*').append(table.get(i)[1]).append('*');
      }
      return rows.append("</html>").toString();
    }
    if (key == 'z')
    {
      String ad = request.get("adid");
      int count = visits.containsKey(ad) ? visits.get(ad) + 1 : 1;
      visits.put(ad, count);
      return "Visit of ad " + ad + " by " + request.get("user") + " counted (" + count + " so far).";
    }
    if (key == 'g' && "invite".equals(mode))
    {
      return "Invitation sent to " + request.get("email") + " from " + request.get("user") + ".";
    }
    return null;
  }

  // Keeps the "name*score*" pairs of a snow fight upload and sums up what is kept.
  private String upload(String table)
  {
    String[] parts = table.split("\\*");
    for (int i = 0; i + 1 < parts.length; i += 2)
    {
      uploads.add(new String[] {parts[i], parts[i + 1]});
    }
    String best = "none";
    int top = Integer.MIN_VALUE;
    for (String[] entry : uploads)
    {
      if (Integer.parseInt(entry[1]) > top)
      {
        top = Integer.parseInt(entry[1]);
        best = entry[0] + " " + entry[1];
      }
    }
    return parts.length / 2 + " scores received, " + uploads.size() + " kept, best " + best;
  }

  // StringCipher shifts each printable character by an amount that depends only on its position,
  // so encrypting spaces (the bottom of that range) gives the shifts, which are taken off here.
  static String decrypt(String text)
  {
    char[] spaces = new char[text.length()];
    Arrays.fill(spaces, ' ');
    String shifts = StringCipher.encrypt(new String(spaces));
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      out.append(c < 32 || c > 126 ? c : (char)(32 + (c - shifts.charAt(i) + 95) % 95));
    }
    return out.toString();
  }

  // Splits "a=1&b=2" at '&' and at the first '=' of each part.
  private static Map<String, String> fields(String text)
  {
    Map<String, String> map = new HashMap<String, String>();
    for (String part : text.split("&"))
    {
      int at = part.indexOf('=');
      map.put(at < 0 ? part : part.substring(0, at), at < 0 ? "" : part.substring(at + 1));
    }
    return map;
  }

  private static byte[] unhex(String hex)
  {
    byte[] data = new byte[hex.length() / 2];
    for (int i = 0; i < data.length; i++)
    {
      data[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return data;
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
  {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }
}
