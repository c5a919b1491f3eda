/*
 * Keeps cached documents as files in per-pool directories under an active documents directory,
 * which is either baseDir/docdata on internal storage or a docdata folder on secondary external
 * storage, and keeps the entry index in I.dat. Media broadcasts and updateExternalState maintain
 * externalAvailable; accept and the option write set useExternalStorage, and the write also moves
 * files between the two places. updateActiveDir then repoints documentsDir. Pool operations go
 * through getPoolDir, which calls checkExternalAvailable first, so in external mode with no card
 * they throw rather than fall back. load hands out RandomAccessFile handles that write fills and
 * release closes.
 */
package app.data.sqlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.util.Log;

import app.cache.store.CacheStore;
import app.cache.store.index.EntryIndex;
import app.cache.store.index.key.NamedOffset;
import app.camera3.PropertiesStore;
import app.camera3.ResultMarker;
import app.camera3.SplashActivity;
import app.copy.FileCopier;
import app.files.EncryptedFiles;
import app.files.FileUtils;
import app.files.StorageUtil;
import app.filter.PrefixFilenameFilter;
import app.storage.events.Sink;
import app.util.ByteUtils;
import image.header.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DocumentStorage implements CacheStore, Sink {

    public final Context context;
    public ResultMarker platform;
    public File baseDir = null;
    public File internalDir = null;
    public File externalDocDir = null;
    public File externalBaseDir = null;
    /**
     * Stays at internalDir/I.dat on every path shown, even while documents live on external
     * storage.
     */
    public File indexFile;
    public boolean externalAvailable = false;
    public boolean useExternalStorage;
    public BroadcastReceiver mediaReceiver;
    /**
     * Active directory holding the pool folders; it starts as internalDir and only updateActiveDir
     * repoints it.
     */
    public File documentsDir;

    public DocumentStorage(Context c, File baseDir, ResultMarker platform) throws Exception {
        if (!baseDir.exists()) {
            throw new FileNotFoundException("Base directory missing: " + baseDir.getPath());
        }
        if (!baseDir.isDirectory()) {
            throw new FileNotFoundException("Base directory not a directory: "
                    + baseDir.getPath());
        }
        this.context = c;
        this.baseDir = baseDir;
        this.platform = platform;

        documentsDir = new File(this.baseDir, "docdata");
        indexFile = new File(documentsDir, "I.dat");
        internalDir = documentsDir;

        // Setup receiver
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Removal-type actions only clear the flag; a mount also recomputes the external
                // paths and the active directory.
                if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)
                        || action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)
                        || action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)
                        || action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)) {
                    externalAvailable = false;
                } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                    externalAvailable = true;
                    updateExternalState();
                    updateActiveDir();
                }
            }
        };

        // Setup filters
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media intents carry a file: URI, and a filter without a data scheme does not match
        // intents that have data, so this line is what lets the receiver fire.
        intentFilter.addDataScheme("file");

        // Register the receiver only when a platform is given
        if (platform != null) {
            context.registerReceiver(mediaReceiver, intentFilter);
        }

        if (!documentsDir.exists()) {
            // On first run the directory is seeded from the docdata asset folder; a copy error is
            // only printed, leaving whatever was already copied.
            documentsDir.mkdir();
            AssetManager assetManager = c.getAssets();
            try {
                FileUtils.copyAssetDirectory(assetManager, "docdata", documentsDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (documentsDir.isFile()) {
            throw new IllegalStateException("Appcore documents location " + documentsDir.getAbsolutePath() + " is a file");
        }

    }

    @Override
    public void initialize() throws Exception {
        // Empties the active directory; in external mode that is the card's folder, so the
        // internal one is emptied as well. In internal mode both are the same directory.
        if (documentsDir.exists()) {
            FileUtils.deleteContents(documentsDir);
        }
        if (useExternalStorage)
            FileUtils.deleteContents(internalDir);
    }

    @Override
    public boolean exists(long pool, String filenamePrefix, String newFilenamePrefix) throws Exception {
        // Returns false when no file in the pool starts with filenamePrefix; otherwise the result
        // is the outcome of the rename.
        File dataFile = findDocumentFile(pool, filenamePrefix);
        if (dataFile == null)
            return false;

        // keep the original extension under the new prefix
        String ext = dataFile.getName();
        int pos = ext.lastIndexOf('.');
        ext = ext.substring(pos + 1);

        File renamedFile = new File(dataFile.getParentFile(), newFilenamePrefix + "." + ext);
        boolean success = dataFile.renameTo(renamedFile);
        if (success && useExternalStorage) {
            // In external mode, files with an allowed extension also get an encrypted copy next to
            // them, named "<name>.enc".
            if (FileCopier.isExtensionAllowed(renamedFile)) {
                File outFile = new File(renamedFile.getAbsolutePath() + ".enc");
                EncryptedFiles.encryptFile(context, renamedFile, outFile, true);
            }
        }
        return success;
    }

    @Override
    public Object load(long pool, String filename, String extension, boolean loadOnly, Long expectedSize) throws Exception {
        File poolDir = getPoolDir(pool);
        String basename = filename + "." + extension;
        File dataFile = new File(poolDir, basename);

        // An existing directory at the path throws. A missing file returns null for loadOnly;
        // otherwise it is created empty and opened for writing. The caller owns the handle and
        // frees it with release.
        if (dataFile.exists()) {
            if (dataFile.isDirectory()) {
                throw new IllegalStateException();
            }
        } else {
            if (loadOnly)
                return null;
            dataFile.createNewFile();
        }

        return new RandomAccessFile(dataFile, loadOnly ? "r" : "rw");
    }

    @Override
    public void saveIndex(EntryIndex val) throws Exception {
        String d = "updateDocumentInfo " + val;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // The index is serialized in memory first and written to I.dat in one call.
        val.writeTo(dos);
        FileUtils.writeBytes(indexFile, baos.toByteArray());
    }

    @Override
    public void write(Object record, long offset, byte[] buffer) throws Exception {
        checkExternalAvailable();

        RandomAccessFile raf = (RandomAccessFile) record;
        long curOffset = raf.getFilePointer();
        // The seek is skipped for sequential writes: after 100 bytes written at offset 0 the
        // pointer is already at 100, so a write at 100 goes straight on.
        if (curOffset != offset) {
            raf.seek(offset);
        }
        raf.write(buffer);
    }

    @Override
    public long lastModified(long pool, String name) throws Exception {
        File file = findDocumentFile(pool, name);
        // Returns the matching file's length in bytes, or 0 when none matches, not a timestamp.
        return (file != null) ? file.length() : 0;
    }

    @Override
    public NamedOffset[] listEntries(long pool) throws Exception {
        File dir = getPoolDir(pool);
        File[] children = dir.listFiles();
        // One slot per child; slots for children that are not files stay null, so callers must
        // skip nulls. The offset recorded is the file length.
        NamedOffset[] result = new NamedOffset[children.length];
        for (int i = 0; i < result.length; i++) {
            File child = children[i];
            if (child.isFile()) {
                String name = child.getName();
                name = FileUtils.getBaseName(name);
                result[i] = new NamedOffset(name, child.length());
            }
        }
        return result;
    }

    @Override
    public EntryIndex loadIndex() throws Exception {
        if (!indexFile.exists()) {
            return null;
        }

        byte[] buffer;
        buffer = FileUtils.readBytes(indexFile);
        // A missing I.dat and an empty one both mean no index and give null.
        if (buffer == null || ByteUtils.isEmpty(buffer)) {
            return null;
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));
        EntryIndex documentInfos = new EntryIndex(dis);
        return documentInfos;
    }

    @Override
    public void accept(int id, Object value) {
        String message = "onPlatformOptionValueInitialized id=" + id + " value:" + value;

        // Only sets the mode and repoints the directory; unlike the option write, no files are
        // moved. The value is saved under prop.DocumentStorageExtSD.
        useExternalStorage = (Boolean) value;
        updateExternalState();
        updateActiveDir();

        PropertiesStore.saveSetting("prop.DocumentStorageExtSD", String.valueOf(useExternalStorage));
    }

    @Override
    public void remove(long pool) throws Exception {
        File poolDir = getPoolDir(pool);
        String message = "deleteDocumentPool: " + poolDir;
        if (poolDir.exists() && poolDir.isDirectory()) {
            FileUtils.deleteDirectory(poolDir);
        }
    }

    @Override
    public String readText(long pool, String filenamePrefix) throws Exception {
        File dataFile = findDocumentFile(pool, filenamePrefix);
        if (dataFile == null) {
            return null;
        }
        // Returns the canonical path of the matching file, or null when none matches, and prints
        // that path to standard output.
        String path = dataFile.getCanonicalPath();
        System.out.println(path);
        return path;
    }

    /**
     * Moves documents between storages when the option changes. On failure, the partial copy
     * target is cleared, the flag is set to the opposite of the request, and the exception is
     * rethrown; a complete copy to the card is kept, with the flag.
     */
    @Override
    public void write(int id, Object value) throws Exception {

        try {
            boolean extState = (Boolean) value;
            Log.i("sdcardd", "(DocumentDataaccessFileIO)  onPlatformOptionValueChanged: " + extState);
            // The external paths are refreshed first, so externalAvailable and externalDocDir
            // reflect the card before any copy.
            updateExternalState();
            boolean copied = false;

            try {
                if (extState) {
                    if (!externalAvailable) {
                        throw new Exception("Cannot move documents to external SDCard. No external SDCard available!");
                    }
                    // The card folder is cleared before copying so that no leftovers mix with the
                    // new copy. The mode flips and copied is set only after the copy finishes, and
                    // the internal pool folders are removed only after that.
                    FileUtils.deleteContents(externalDocDir);
                    FileCopier.copyRecursive(context, internalDir, externalDocDir, true);
                    useExternalStorage = true;
                    copied = true;
                    FileUtils.deleteSubdirectories(internalDir);
                    PropertiesStore.saveSetting("prop.DocumentStorageExtSD", String.valueOf(extState));
                } else {
                    // Switching back clears the internal pool folders first, then copies from the
                    // card only if it is present and holds pool folders. Otherwise the index is
                    // deleted and the platform resets its documents, so the platform must be a
                    // SplashActivity here.
                    FileUtils.deleteSubdirectories(internalDir);
                    if (externalAvailable && FileUtils.countSubdirectories(externalDocDir) != 0) {
                        FileCopier.copyRecursive(context, externalDocDir, internalDir, false);
                        useExternalStorage = false;
                        FileUtils.deleteContents(externalDocDir);
                        PropertiesStore.saveSetting("prop.DocumentStorageExtSD", String.valueOf(extState));
                    } else {
                        indexFile.delete();
                        indexFile = new File(internalDir, "I.dat");
                        ((SplashActivity) platform).resetDocuments();
                        useExternalStorage = false;
                        PropertiesStore.saveSetting("prop.DocumentStorageExtSD", String.valueOf(extState));
                    }
                }
            } catch (Exception e) {
                try {
                    if (extState) {
                        if (!copied) {
                            FileUtils.deleteContents(externalDocDir);
                        }
                    } else {
                        FileUtils.deleteSubdirectories(internalDir);
                    }
                } catch (Exception e1) {
                }
                useExternalStorage = copied || !((Boolean) value);
                throw e;
            }
        } finally {
            // Runs on success and on failure, so documentsDir follows the final flag unless
            // external mode is on with no card.
            updateActiveDir();
        }
    }

    @Override
    public void writeText(long pool, String filenamePrefix) throws Exception {
        File poolDir = getPoolDir(pool);
        String message = "deleteDocumentEntry: " + poolDir;
        // Deletes every regular file in the pool whose name starts with filenamePrefix;
        // directories are skipped, and a failed delete throws and leaves later matches in place.
        for (File dataFile : poolDir.listFiles(new PrefixFilenameFilter(filenamePrefix))) {
            if (!dataFile.exists()) {
                continue;
            }
            if (dataFile.isFile()) {
                dataFile.getAbsolutePath();
                if (!dataFile.delete()) {
                    throw new IllegalStateException("Could not delete: " + dataFile.getCanonicalPath());
                }
            }
        }
    }

    @Override
    public void release(Object record) throws Exception {
        // The availability check comes before close, so in external mode with no card the handle
        // is not closed and the call throws.
        checkExternalAvailable();

        RandomAccessFile raf = (RandomAccessFile) record;
        if (raf != null) {
            raf.close();
        }
    }

    @Override
    public String describe() {
        try {
            return documentsDir.getCanonicalPath();
        } catch (Exception e) {
            return documentsDir.getAbsolutePath();
        }
    }

    @Override
    public int size() {
        return 512 * 1024;
    }

    public final File getPoolDir(long poolId) throws Exception {
        checkExternalAvailable();

        // Pool folders are named "P" plus the hex form of the id from StringUtils2.longToHex and
        // are created on first use. mkdir creates one level only, so documentsDir must already
        // exist; the constructor and updateActiveDir ensure that.
        String name = "P" + StringUtils2.longToHex(poolId);
        File dir = new File(documentsDir, name);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                throw new IllegalStateException("Could not create dir: " + dir.getPath());
            }
        }
        return dir;
    }

    public final void updateExternalState() {
        try {
            // Paths are computed once; later calls only re-check that the base folder exists.
            if (externalBaseDir == null) {
                File externalAppDir = StorageUtil.getExternalFilesDir(context);
                String externalFilesPath = externalAppDir.getAbsolutePath();
                // Keeps the app-specific tail: "/storage/emulated/0/Android/data/<pkg>/files"
                // gives "Android/data/<pkg>/files", which is then placed under the secondary
                // storage root.
                externalFilesPath = externalFilesPath.substring(externalFilesPath.indexOf("Android" + File.separator + "data" + File.separator));
                String secondaryStorage = StorageUtil.findSecondaryStorage(context);
                // With no secondary storage the method returns without caching anything, so the
                // next call tries again.
                if (secondaryStorage == null) {
                    externalAvailable = false;
                    return;
                }
                if (!StringUtils2.isBlank(secondaryStorage)) {
                    secondaryStorage = StorageUtil.findSecondaryStorage(context);
                    externalBaseDir = new File(secondaryStorage + File.separator + externalFilesPath);
                    if (!externalBaseDir.exists()) {
                        externalBaseDir.mkdirs();
                    }
                    externalDocDir = new File(externalBaseDir, "docdata");
                    if (!externalDocDir.exists())
                        externalDocDir.mkdir();
                }
            }
            externalAvailable = externalBaseDir.exists();
            String msg = "InternalSDCardDir: " + internalDir;

            msg = "ExternalSDCardBaseDir: " + externalBaseDir;

            msg = "ExternalSDCardDir: " + externalDocDir;
        } catch (Exception e) {
            externalAvailable = false;
        }
    }

    public final void updateActiveDir() {
        // In external mode without external storage, documentsDir keeps its current value.
        if (!externalAvailable && useExternalStorage) {
            return;
        }

        // Otherwise picks the folder for the current mode and creates it, with its parents, if it
        // is missing.
        documentsDir = (useExternalStorage) ? externalDocDir : internalDir;

        if (!documentsDir.exists()) {
            documentsDir.mkdirs();
        }

        documentsDir.getAbsolutePath();
        indexFile.getAbsolutePath();
    }

    public final void checkExternalAvailable() throws Exception {
        if (useExternalStorage && !externalAvailable) {
            throw new Exception("DocumentStorage configured for use with external SDCard. No external SDCard is available.");
        }
    }

    public final File findDocumentFile(long pool, String filenamePrefix) throws Exception {
        File poolDir = getPoolDir(pool);
        File result = null;
        // When several regular files share the prefix, the last one in listFiles order wins, and
        // that order is not defined.
        for (File dataFile : poolDir.listFiles(new PrefixFilenameFilter(filenamePrefix))) {
            if (dataFile.exists()) {
                if (dataFile.isFile()) {
                    result = dataFile;
                }
            }
        }
        return result;
    }
}
