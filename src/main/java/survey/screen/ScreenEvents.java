package survey.screen;

import app.session.engine.ModeValue;

/**
 * What a screen hands to its controller: the route (mode) it asks to play, unset by default, and
 * the answer index that the last command selected, -1 for none.
 */
public class ScreenEvents extends ModeValue
{
	public int selectedIndex = -1;
}
