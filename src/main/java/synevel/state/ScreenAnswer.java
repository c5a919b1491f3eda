package synevel.state;

/**
 * An answer as the question controller sees it: the controller keeps the focused answer of each
 * screen and hands the screen's answers to the search filter. The live Answer is one.
 */
public interface ScreenAnswer
{
}
