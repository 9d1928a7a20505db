/*
 * Attaches a help, about, high-score, submit and exit menu to the game screen and routes those
 * commands to the portal and the game. install builds a single instance, adds its five commands
 * and makes it the screen's listener. The instance also receives the asynchronous high-score table
 * from PortalSession as a ScoreListener, and showHighScores displays it. Score submission reads
 * SkierCanvas.gameOver and the game's score.
 */
package si.galdatia.platform.games.skier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import si.galdatia.platform.account.InfoScreen;
import si.galdatia.platform.portal.PortalSession;
import si.galdatia.platform.portal.ScoreListener;

final class GameMenu implements CommandListener, ScoreListener {

	private Ski midlet;

	/**
	 * In MIDP a lower priority value ranks higher, so 1001 to 1005 keep help first and exit last
	 * in the menu.
	 */
	private Command helpCommand = new Command("Help",
			Command.SCREEN,
			1001);
	private Command aboutCommand = new Command("About",
			Command.SCREEN,
			1002);
	private Command exitCommand = new Command("Exit",
			Command.EXIT,
			1005);

	private Command highScoreCommand = new Command("High Score",
			Command.SCREEN,
			1003);
	private Command submitCommand = new Command("Submit Score",
			Command.SCREEN,
			1004);

	static void install(Ski midlet, Displayable screen) {
		GameMenu gm = new GameMenu(midlet);
		screen.addCommand(gm.helpCommand);

		screen.addCommand(gm.aboutCommand);

		screen.addCommand(gm.highScoreCommand);
		screen.addCommand(gm.submitCommand);

		screen.addCommand(gm.exitCommand);
		screen.setCommandListener(gm);
	}

	private GameMenu(Ski midlet) {
		this.midlet = midlet;
	}

	/**
	 * Opens an InfoScreen built from the portal's current screen, holding the score text. If
	 * building or showing it throws, nothing is shown.
	 */
	public final void showHighScores(String scores) {
		Form highForm;

		try {
			highForm = new InfoScreen(PortalSession.getCurrentScreen());
			highForm.setTitle("TOP 10 HIGH SCORES");
			highForm.append(scores);
			PortalSession.showScreen(highForm);
		} catch(Exception e) {
			return;
		}
	}

	public final void commandAction(Command c, Displayable screen) {
		if(c == helpCommand) {
			midlet.showHelp();
			return;
		}

		if(c == aboutCommand) {
			AboutPage.show(Display.getDisplay(midlet));
			return;
		}

		if(c == exitCommand)
			PortalSession.exitApp();

		// Loading is asynchronous: the table comes back later through showHighScores on this
		// object.
		if(c == highScoreCommand)
			PortalSession.loadHighScores(this);

		if(c == submitCommand) {
			InfoScreen submitForm;
			String result = null;

			// gameOver is the static flag that SkierCanvas sets at the finish line and clears on
			// Start, so submitting is refused during a run.
			if(SkierCanvas.gameOver)
				result = PortalSession.submitScore(
						Long.toString(midlet.getGame().getScore()),
						this);
			else
				result = "You can not submit your score, until you don't end your game";

			// A registered user's submit returns null at once; the table comes later through
			// showHighScores.
			if(result == null)
				return;

			submitForm = new InfoScreen();
			submitForm.append(result);
			PortalSession.showScreen(submitForm);
		}
	}

}
