/*
 * Places the app's SQLite databases in the files directory and seeds missing ones. getDatabasePath
 * maps a name to <filesDir>/<name>.db. When that file is absent, it copies a same-named file from
 * the assets folder db, or else moves a matching file from an AppDBImport folder in the directory
 * that holds Android/data. Both openOrCreateDatabase overrides resolve their file through
 * getDatabasePath and open it directly.
 */
package app.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import image.header.StringUtils2;
import app.files.FileUtils;

import java.io.File;
import java.io.IOException;

public class DatabaseContextWrapper extends ContextWrapper {

    public DatabaseContextWrapper(final Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {

        String dbDir = getFilesDir().getAbsolutePath() + File.separator + name;
        String dbPath = "";

        // The .db suffix is added only when it is missing, so "notes" and "notes.db" both map to
        // <filesDir>/notes.db.
        if (!dbDir.endsWith(".db")) {
            dbPath = dbDir + ".db";
        } else {
            dbPath = dbDir;
        }

        File result = new File(dbPath);
        if (!result.exists()) {

            //search in assets first
            final AssetManager am = this.getAssets();
            String fileName = name;
            if (!name.endsWith(".db")) {
                fileName = name + ".db";
            }
            try {

                // Asset names are compared with the suffixed name. The first match is copied and
                // returned at once, so the import folder is not checked.
                String[] list = am.list("db");
                for (int i=0; i<list.length; i++) {
                    if (list[i].equals(fileName)) {
                        FileUtils.copyAssetFile(am, "db/" + fileName, dbPath);
                        return result;
                    }
                }

            }
            catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // The import folder lies beside the Android/data tree: for an external files dir
                // of /storage/emulated/0/Android/data/pkg/files, the prefix is
                // /storage/emulated/0. If that marker is absent, indexOf returns -1, substring
                // throws, and the catch skips the import.
                final File fj = new File(this.getBaseContext().getExternalFilesDir(null).getAbsolutePath());
                final String postFix = File.separator + "Android" + File.separator + "data";
                final String prefix = fj.getAbsolutePath().substring(0, fj.getAbsolutePath().indexOf(postFix));

                final File importFolder = new File(prefix + File.separator + "AppDBImport");

                if (importFolder.exists()) {
                    File[] files = importFolder.listFiles();

                    for (final File f : files) {
                        // Import files are compared with name as passed, not with the suffixed
                        // fileName used for the asset lookup.
                        if(StringUtils2.equalsSafe(f.getName(),name)) {
                            // move from import folder to the database path
                            File targetFile = new File(dbPath);

                            if (!targetFile.exists()) {
                                targetFile.createNewFile();
                            }

                            FileUtils.copyFile(f, new File(dbPath));
                            // The source is deleted after the copy, so an imported file is
                            // consumed once, and break stops after the first match.
                            f.delete();
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.getAbsolutePath();
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // mode is not used; the file opens with the default flags of
        // SQLiteDatabase.openOrCreateDatabase.
        final File dbPath = getDatabasePath(name);
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(dbPath, factory);
        result.getPath();
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // mode and errorHandler are not passed on; this overload behaves like the three-argument
        // one.
        final File dbPath = getDatabasePath(name);
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(dbPath, factory);
        result.getPath();
        return result;
    }
}
