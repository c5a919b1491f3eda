/*
 * Subclass of ServiceRegistry that hands both constructor arguments unchanged to the parent
 * constructor.
 */
package app.connect;

import app.session.engine.RequestConfig;

public class DefaultServiceRegistry
	extends ServiceRegistry
{

	public DefaultServiceRegistry(SplashScreenConfig preferences, RequestConfig config)
	{
		super(preferences, config);
	}

}
