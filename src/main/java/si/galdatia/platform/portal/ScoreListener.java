package si.galdatia.platform.portal;

/**
 * Receives the formatted high score table that PortalSession builds from the server's reply.
 */
public interface ScoreListener
{

  public void showHighScores(String highScores);

}
