package app.variables;

import app.dns.reply.Synevel;
import app.session.SessionContext;

/**
 * What a main-menu session client works on: the session, the Synevel and whether the main menu
 * stays pinned while it runs.
 */
public class MenuHandler {

	public final SessionContext session;
	public final Synevel synevel;
	public final boolean pinMainMenu;

	public MenuHandler(SessionContext session, Synevel synevel, boolean pinMainMenu) {
		super();
		this.session = session;
		this.synevel = synevel;
		this.pinMainMenu = pinMainMenu;
	}
}
