/*
 * Static helper that builds and shows an about screen on the given display: an info screen built
 * from the currently shown screen, an optional centred logo, the publisher text and a visit
 * command. The class holds no instance state and cannot be instantiated.
 */
package si.galdatia.platform.games.pong;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import si.galdatia.platform.account.InfoScreen;

public
final
class PongAboutScreen
{
    private static String aboutText =
        "\n" +
        " Welcome in game Pong!\n" +
        "Main goal of game is that you get best score and driven away balls.\n" +
        "Have fun!\n" +
        "Published by : \n" +
        "www.publisher.example \n" +
        "wap.publisher.example";

    private static Command visitCommand =
        new Command("Visit", Command.CANCEL, 1);


    private PongAboutScreen() {
    }


    public static void show(Display display) {
    	InfoScreen about = new InfoScreen(display.getCurrent());

        /* add title image if possible */
        if (display.numColors() > 2) {
            String imageName = "/FWlogo.png";
            String urlName = "wap.publisher.example";
            try {
                Image img = Image.createImage(imageName);
                ImageItem imgItem = new ImageItem("", img, Item.LAYOUT_CENTER, urlName);
                about.append(imgItem);
            } catch (IOException e) {
            }
        }

        StringItem item = new StringItem("", aboutText);
        item.setLayout(Item.LAYOUT_CENTER);
        about.append(item);

        about.addVisitCommand();

        display.setCurrent(about);
    }
}
