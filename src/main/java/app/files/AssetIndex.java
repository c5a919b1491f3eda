/*
 * Loads a list of bundled asset paths from the assets.index asset once and answers listing queries
 * against it. The constructor fills entries line by line. listEntries then filters that list by
 * entry type and folder prefix without opening the asset again.
 */
package app.files;

import android.content.res.AssetManager;

import image.header.StringUtils2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public final class AssetIndex {

		public final ArrayList<Entry2> entries;

		public AssetIndex(AssetManager assets) {
			entries = new ArrayList<>();
			InputStream fi = null;
			Scanner scan = null;
			try {
				fi = assets.open("assets.index");
				BufferedInputStream bis = new BufferedInputStream(fi);
				scan = new Scanner(bis);
				while (scan.hasNextLine()) {
					String line = scan.nextLine();
					if (!StringUtils2.isBlank(line)) {
						// The first character of each line is a type flag: a leading D marks a
						// directory and anything else a file. The rest of the line is the path.
						boolean dir = line.startsWith("D");
						String path = line.substring(1);
						entries.add(new Entry2(path, dir));
					}
				}
				scan.close();
				fi.close();
			} catch (IOException e) {
				// Reached if opening or closing the asset fails. Scanner itself reports no
				// IOException, so entries keeps whatever was parsed, possibly nothing, and the
				// constructor does not throw.
				if (scan != null) scan.close();
				if (fi != null) try {
					fi.close();
				} catch (IOException e2) {}
			} finally {
				if (scan != null) scan.close();
				if (fi != null) try {
					fi.close();
				} catch (IOException e) {}
			}
		}

		/**
		 * @param entriesType if = 1 then only files, if = 0 only folders, any other value all
		 */
		public String[] listEntries(String folder, byte entriesType) {
			ArrayList<String> list = new ArrayList<>();
			if (entries == null || entries.size() > 0) {
				for (Entry2 e : entries) {
					// filter by type
					if (e.directory && entriesType == 1 || !e.directory && entriesType == 0) {
						continue;
					}
					String path = e.path;
					if (!StringUtils2.isBlank(folder)) {
						if (StringUtils2.isBlank(path)) continue;
						// The folder plus one separator character is cut off, so folder "img" and
						// path "img/sub/a.png" give "sub/a.png". Nested paths are returned as
						// well, not only direct children.
						if (path.startsWith(folder) && path.length() > folder.length()) {
							String entry = path.substring(folder.length() + 1);
							list.add(entry);
						}
					} else {
						list.add(path);
					}
				}
			}
			return list.toArray(new String[0]);
		}

		public class Entry2 {
			public Entry2(String path, boolean dir) {
				this.path = path;
				this.directory = dir;
			}
			public String path;
			public boolean directory;
		}

	}
