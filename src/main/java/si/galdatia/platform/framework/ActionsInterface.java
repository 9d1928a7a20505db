/*
 * Callback through which Connect hands over the page text it received, stripped of its HTML
 * wrapper.
 */
package si.galdatia.platform.framework;

public interface ActionsInterface
{

  public String continueConnectionFW(String result);

}
