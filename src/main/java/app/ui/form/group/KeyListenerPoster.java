/*
 * A Runnable that, when run, sets an ActionDialog as its own key listener, so that its onKey
 * starts receiving key events.
 */
package app.ui.form.group;

public class KeyListenerPoster implements Runnable
{
	public KeyListenerPoster(ActionDialog owner)
	{
		this.owner = owner;
	}

	public final ActionDialog owner;

	@Override
	public void run()
	{
		owner.setOnKeyListener(owner);
	}
}
