/*
 * Stores document entries as files inside per-pool folders of a docdata folder, which lives either
 * under the given base directory or on secondary external storage. A Boolean option picks the
 * location: accept only sets it, while write(int, Object) moves the whole tree first.
 * updateExternalSdCard must run before updateDocumentDir, because the latter re-points docDir from
 * the external paths and availability that the former computes. A media broadcast receiver keeps
 * availability current. Pool operations go through getDocumentPoolDir, and load hands out
 * RandomAccessFile handles that write and release take back.
 */
package app.storage.document;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.util.Log;

import app.cache.store.CacheStore;
import app.cache.store.index.EntryIndex;
import app.cache.store.index.key.NamedOffset;
import app.camera3.ResultMarker;
import app.camera3.SplashActivity;
import app.copy.FileCopier;
import app.files.EncryptedFiles;
import app.files.FileUtils;
import app.files.StorageUtil;
import app.filter.PrefixFilenameFilter;
import app.storage.events.Sink;
import image.header.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DocumentFileStorage implements CacheStore, Sink {
    public final Context context;
    public BroadcastReceiver mediaReceiver;

    public ResultMarker listener;
    /**
     * True only while the external base folder is known to exist. It is set by
     * updateExternalSdCard and by the media receiver, and checked before pool access whenever
     * external storage is selected.
     */
    public boolean externalAvailable = false;

    public File baseDir = null;
    public File internalDocDir = null;
    public File externalDocDir = null;
    /**
     * Resolved once; while it is non-null, later updateExternalSdCard calls only re-check that it
     * still exists.
     */
    public File externalBaseDir = null;

    public File docDir;
    /**
     * Set once under the internal docdata folder and never re-pointed, so the index file stays
     * internal whichever location docDir points to.
     */
    public File infoFile;
    public boolean useExternalSdCard;

    public DocumentFileStorage(Context context, File _baseDir, ResultMarker listener) throws Exception {
        if (!_baseDir.exists()) {
            throw new FileNotFoundException("Base directory missing: " + _baseDir.getPath());
        }
        if (!_baseDir.isDirectory()) {
            throw new FileNotFoundException("Base directory not a directory: " + _baseDir.getPath());
        }
        this.context = context;
        baseDir = _baseDir;
        this.listener = listener;

        docDir = new File(baseDir, "docdata");
        infoFile = new File(docDir, "I.dat");
        internalDocDir = docDir;
            
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Actions compare case-insensitively. A removal-type action marks external storage
                // gone without re-pointing docDir, so pool access then throws while external is
                // selected.
                if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)
                        || action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)
                        || action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)
                        || action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)) {
                    externalAvailable = false;
                } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                    externalAvailable = true;
                    // Paths are recomputed first because updateDocumentDir reads externalDocDir
                    // and externalAvailable.
                    updateExternalSdCard();
                    updateDocumentDir();
                }
            }
        };

        IntentFilter decideToIUseExternal;
        decideToIUseExternal = new IntentFilter();
        decideToIUseExternal.addAction(Intent.ACTION_MEDIA_REMOVED);
        decideToIUseExternal.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        decideToIUseExternal.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        decideToIUseExternal.addAction(Intent.ACTION_MEDIA_EJECT);
        decideToIUseExternal.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file URI, and a filter without this data scheme would not match
        // them.
        decideToIUseExternal.addDataScheme("file");

        if (listener != null) {
            context.registerReceiver(mediaReceiver, decideToIUseExternal);
        }

        // On first run the folder is created and seeded from the docdata asset directory. A copy
        // error is only printed, and the early return skips the file check below.
        if (!docDir.exists()) {
            docDir.mkdir();

            AssetManager assets = context.getAssets();
            try {
                FileUtils.copyAssetDirectory(assets, "docdata", docDir);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return;
        }
        if (docDir.isFile()) {
            throw new IllegalStateException("Appcore documents location " + docDir.getAbsolutePath()
                    + " is a file");
        }

    }

    /** Stops listening to media broadcasts; the receiver is registered only with a listener. */
    public void unregisterReceiver() {
        if (listener != null) {
            context.unregisterReceiver(mediaReceiver);
        }
    }

    @Override
    public void remove(long poolId) throws Exception {
        File pool = getDocumentPoolDir(poolId);
        String msg = "deleteDocumentPool: " + pool;
        if (pool.exists() && pool.isDirectory()) {
            FileUtils.deleteDirectory(pool);
        }
    }

    @Override
    public boolean exists(long poolId, String entId, String physicalFormat) throws Exception {

        // Renames the matched regular file to physicalFormat plus its old extension, so 'abc.pdf'
        // with 'xyz' becomes 'xyz.pdf'. A name without a dot gives lastIndexOf -1, substring(0),
        // and so 'xyz.abc'.
        File entry = findDocumentFile(poolId, entId);
        if (entry != null) {

            // rename the entry, keeping its extension
            String oldFileName = entry.getName();
            String srcExt = oldFileName.substring(oldFileName.lastIndexOf('.') + 1);
            File newFile = new File(entry.getParentFile(), physicalFormat + "." + srcExt);
            boolean result = entry.renameTo(newFile);

            // Only a successful rename on external storage with an allowed extension also writes
            // an encrypted copy with '.enc' appended.
            if (result && useExternalSdCard && FileCopier.isExtensionAllowed(newFile)) {
                File encryptedFile = new File(newFile.getAbsolutePath() + ".enc");
                EncryptedFiles.encryptFile(context, newFile, encryptedFile, true);
            }

            return result;
        }
        return false;
    }

    @Override
    public int size() {
        // 1 * 512 * 1024 = 524288 bytes.
        return 1 * 512 * 1024; // half a MB
    }

    @Override
    public String describe() {
        return docDir.getAbsolutePath();
    }

    @Override
    public void initialize() throws Exception {
        // When external is selected, the internal folder is cleared as well, so neither location
        // keeps old documents.
        if (docDir.exists()) {
            FileUtils.deleteContents(docDir);
        }

        if (useExternalSdCard) {
            FileUtils.deleteContents(internalDocDir);
        }
    }

    @Override
    public EntryIndex loadIndex() throws Exception {

        // Returns null when no index has been saved or its bytes could not be read; otherwise
        // EntryIndex parses the whole file from memory.
        if (infoFile.exists() == false) {
            return null;
        }

        byte[] bytes = FileUtils.readBytes(infoFile);
        if (bytes == null) {
            return null;
        }

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        EntryIndex docDataInfo = new EntryIndex(in);

        return docDataInfo;
    }

    @Override
    public Object load(long poolId, String entId, String physicalFormat, boolean readOnly, Long entryLength) throws Exception {

        File poolDir = getDocumentPoolDir(poolId);
        String entryFileName = entId + "." + physicalFormat;

        File entry = new File(poolDir, entryFileName);

        // An existing directory with the entry's name is an error. A missing file yields null when
        // read-only, or is created empty so 'rw' mode can open it.
        if (entry.exists()) {
            if (entry.isDirectory()) {
                throw new IllegalStateException();
            }
        } else {
            if (readOnly) {
                return null;
            }
            entry.createNewFile();
        }

        // The caller must hand this handle to release to close it.
        return new RandomAccessFile(entry, readOnly ? "r" : "rw");
    }

    @Override
    public void saveIndex(EntryIndex index) throws Exception {

        String msg = "updateDocumentInfo " + index;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(out);
        index.writeTo(dout);

        FileUtils.writeBytes(infoFile, out.toByteArray());
    }

    @Override
    public void write(Object rafObj, long position, byte[] bytes) throws Exception {

        checkExternalAvailable();

        RandomAccessFile raf = (RandomAccessFile) rafObj;
        // Seeks only when the pointer is elsewhere, so after writing 100 bytes at 0 the pointer is
        // 100, and a write at 100 continues without seeking.
        if (raf.getFilePointer() != position) {
            raf.seek(position);
        }
        raf.write(bytes);
    }

    @Override
    public void accept(int functionId, Object value) {
        String msg = "onPlatformOptionValueInitialized id=" + functionId + " value:" + value;

        // The value must be a Boolean; unlike write(int, Object), this only selects the location
        // and moves no files.
        useExternalSdCard = (Boolean) value;
        updateExternalSdCard();
        updateDocumentDir();
    }

    /**
     * Option change that moves all documents. The flag flips only after the copy succeeds, and
     * before the source is cleared. On failure the partial target is removed and the flag is set to
     * the opposite of the requested value, unless a move to external already flipped the flag; the
     * exception is rethrown. finally always re-points docDir.
     */
    @Override
    public void write(int functionId, Object value) throws Exception {

        boolean _value = (Boolean) value;
        boolean copied = false;

        Log.i("sdcardd", "(DocumentDataaccessFileIO)  onPlatformOptionValueChanged: " + _value);
        try {
            updateExternalSdCard();

            if (_value == true) {

                if (!externalAvailable) {
                    throw new Exception("Cannot move documents to external SDCard. No external SDCard available!");
                }

                // The target is emptied first so the copy does not mix with stale external files.
                FileUtils.deleteContents(externalDocDir);
                FileCopier.copyRecursive(context, internalDocDir, externalDocDir, true);
                useExternalSdCard = true;
                copied = true;
                // Internal subfolders are removed only after the flag points external, so a
                // failure here keeps the copied data in use.
                FileUtils.deleteSubdirectories(internalDocDir);

            } else if (_value == false) {

                // Moving back empties the internal pool folders first, then copies from external
                // only if it is available and holds subfolders.
                FileUtils.deleteSubdirectories(internalDocDir);
                if (externalAvailable && FileUtils.countSubdirectories(externalDocDir) != 0) {
                    FileCopier.copyRecursive(context, externalDocDir, internalDocDir, false);
                    useExternalSdCard = false;
                    FileUtils.deleteContents(externalDocDir);

                } else {

                    // With nothing to copy back, the saved index is dropped and the session is
                    // reset through the listener, which here must be a SplashActivity.
                    infoFile.delete();
                    ((SplashActivity) listener).resetSessionState();

                    useExternalSdCard = false;
                }
            }

        } catch (Exception ex) {

            try {
                if (_value == true) {
                    if (!copied) {
                        FileUtils.deleteContents(externalDocDir);
                    }
                } else {
                    FileUtils.deleteSubdirectories(internalDocDir);
                }

            } catch (Exception ex2) {
            }

            // Example: a move to external that fails before copying gives false || !true = false;
            // a failed move to internal gives false || !false = true.
            useExternalSdCard = copied || !((Boolean) value);

            throw ex;

        } finally {
            updateDocumentDir();
        }
    }

    public final File getDocumentPoolDir(long poolId) throws Exception {

        checkExternalAvailable();

        String poolDirName = "P" + StringUtils2.formatId(poolId);
        File contentDir = new File(docDir, poolDirName);
        // Each pool-based operation creates the folder on demand. If the folder cannot be created,
        // this throws rather than returning a missing folder.
        if (!contentDir.exists()) {
            if (!contentDir.mkdir()) {
                throw new IllegalStateException("Could not create dir: " + contentDir.getPath());
            }
        }

        return contentDir;
    }

    public final void updateExternalSdCard() {

        try {
            if (externalBaseDir == null) {

                File baseDirOnExternalSD = StorageUtil.getExternalFilesDir(context);
                String baseDirStringOnExternalSD = baseDirOnExternalSD.getAbsolutePath();
                // Keeps the tail of the app's external files path from Android/data/ on, so
                // '.../Android/data/<package>/files' gives 'Android/data/<package>/files'. Without
                // that segment, indexOf gives -1, substring throws, and the catch marks external
                // unavailable.
                String partDependentOnAppPackageName = baseDirStringOnExternalSD
                        .substring(baseDirStringOnExternalSD.indexOf("Android" + File.separator + "data" + File.separator));

                String ext = StorageUtil.findSecondaryStorage(context);

                if (ext == null) {
                    externalAvailable = false;
                    return; // failfast
                }

                // A blank result leaves externalBaseDir null, so the exists() call below throws
                // and the catch marks external unavailable.
                if (!StringUtils2.isBlank(ext)) {

                        // The tail is re-rooted on the secondary storage, and any missing folders
                        // are created.
                        externalBaseDir = new File(StorageUtil.findSecondaryStorage(context) + File.separator
                                + partDependentOnAppPackageName);

                    if (!externalBaseDir.exists()) {
                        externalBaseDir.mkdirs();
                    }

                    externalDocDir = new File(externalBaseDir, "docdata");
                    if (!externalDocDir.exists()) {
                        externalDocDir.mkdir();
                    }
                }
            }

            externalAvailable = externalBaseDir.exists();

            String msg1 = "InternalSDCardDir: " + internalDocDir;
            String msg2 = "ExternalSDCardBaseDir: " + externalBaseDir;
            String msg3 = "ExternalSDCardDir: " + externalDocDir;
        } catch (Exception ex) {
            externalAvailable = false;
        }
    }

    public final void updateDocumentDir() {

        File newDir;
        if (useExternalSdCard) {
            newDir = externalDocDir;
        } else {
            newDir = internalDocDir;
        }
        // docDir is switched before the availability check, so with the flag set it points
        // external even when media is missing. Pool access then throws in checkExternalAvailable.
        docDir = newDir;

        if (!externalAvailable) {
            return;
        }

        if (!docDir.exists()) {
            docDir.mkdirs();
        }

        docDir.getAbsolutePath();
        infoFile.getAbsolutePath();
    }

    public final void checkExternalAvailable() throws Exception {
        if (useExternalSdCard && !externalAvailable) {
            throw new Exception("DocumentStorage configured for use with external SDCard. No external SDCard is "
                    + "available.");
        }
    }

    public final File findDocumentFile(long poolId, String entId) throws Exception {

        File pool = getDocumentPoolDir(poolId);

        File[] found = pool.listFiles(new PrefixFilenameFilter(entId));

        // If several regular files match, the last one in listing order wins; the result is null
        // when none match.
        File entry = null;
        for (File f : found) {
            if (f.exists() && f.isFile()) {
                entry = f;
            }
        }
        return entry;
    }

    @Override
    public void writeText(long poolId, String phyFormat) throws Exception {

        File pool = getDocumentPoolDir(poolId);

        String msg = "deleteDocumentEntry: " + pool;

        // Deletes each matching regular file; the first failed delete throws, and earlier
        // deletions stay done.
        for (File f : pool.listFiles(new PrefixFilenameFilter(phyFormat))) {
            if (f.exists() && f.isFile()) {
                f.getAbsolutePath();
                if (!f.delete()) {
                    throw new IllegalStateException("Could not delete: " + f.getCanonicalPath());
                }
            }
        }
    }

    @Override
    public String readText(long poolId, String entId) throws Exception {

        File entry = findDocumentFile(poolId, entId);

        if (entry == null) {
            return null;
        }

        // The canonical path of the matched file is the result.
        String path = entry.getCanonicalPath();

        return path;
    }

    @Override
    public void release(Object rafObj) throws Exception {

        checkExternalAvailable();

        RandomAccessFile raf = (RandomAccessFile) rafObj;
        if (raf != null) {
            raf.close();
        }
    }

    @Override
    public long lastModified(long poolId, String entId) throws Exception {
        File entry = findDocumentFile(poolId, entId);
        // Reports the matched file's byte length, or 0 when no file matches.
        return entry != null ? entry.length() : 0;
    }

    @Override
    public NamedOffset[] listEntries(long poolId) throws Exception {

        File pool = getDocumentPoolDir(poolId);

        File[] files = pool.listFiles();

        // The array has one slot per child, so slots for subfolders stay null. Each file gives its
        // base name and its length as the offset.
        NamedOffset[] entries = new NamedOffset[files.length];

        for (int i = 0; i < entries.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                String entId = file.getName();
                long offset = file.length();

                NamedOffset entry = new NamedOffset(FileUtils.getBaseName(entId), offset);
                entries[i] = entry;
            }
        }

        return entries;
    }

}
