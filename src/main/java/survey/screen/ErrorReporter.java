package survey.screen;

import app.error.CodedException;
import app.session.engine.StartupDelegate;

/** Hands the errors that a screen model finds in its question on to the session's error log. */
public class ErrorReporter
{
	private final StartupDelegate delegate;

	public ErrorReporter(StartupDelegate delegate)
	{
		this.delegate = delegate;
	}

	public void report(CodedException error)
	{
		if (delegate != null)
		{
			delegate.reportException(error);
		}
	}
}
