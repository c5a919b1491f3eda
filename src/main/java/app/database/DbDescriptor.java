/*
 * Names a database along with its location and collects further file locations. The files list is
 * created on the first addFile call, so it stays null until then.
 */
package app.database;

import java.util.ArrayList;
import java.util.List;

public class DbDescriptor {
	
	public final String name; 
	public final String location;
	
	public List<String> files;

	public DbDescriptor(final String name, final String location) {
		this.name = name;
		this.location = location;
	}
	
	public void addFile (final String location) {
		if (files == null) {
			files = new ArrayList<String>();
		}
		files.add(location);
	}

}
