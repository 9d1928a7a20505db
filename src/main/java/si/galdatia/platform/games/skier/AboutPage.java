/*
 * Builds an about screen on an InfoScreen created from the currently shown displayable. On colour
 * displays it adds a centred logo, then the centred description text and a visit command, and
 * makes the screen current.
 */
package si.galdatia.platform.games.skier;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import si.galdatia.platform.account.InfoScreen;

public final class AboutPage
{
	
	private static String aboutText =                                  
		"\nSki is a fun free game " +
		"for your mobile phone. \n " +
		"Guide your ski racer down a " +
		"fast slalom course to gain as " +
		"many points as possible! \n" +
		"Have fun !\n\n" +
		"Published by : \nwww.publisher.example \nwap.publisher.example";

	private AboutPage() {}


	public static void show(Display display)	
	{
		InfoScreen form = new InfoScreen(display.getCurrent());
		
		// The logo is added only when the display reports more than two colours, so monochrome
		// screens get the text alone.
		if (display.numColors() > 2)
		{
			String logoPath = "/FWlogo.png";
			// A failed image load is ignored, so the page still shows without the logo.
			try 
			{
				Image logo = Image.createImage(logoPath);
				form.append(new ImageItem("", logo, Item.LAYOUT_CENTER, "wap.publisher.example"));
			}
			catch (IOException e){}
		}
		
		StringItem textItem = new StringItem("", aboutText);
		textItem.setLayout(Item.LAYOUT_CENTER);
		form.append(textItem);
		// addVisitCommand runs after all items are appended and before the form is made current.
		form.addVisitCommand();
				
		display.setCurrent(form);
	}
	
}
