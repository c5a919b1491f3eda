/*
 * Stores document files on disk in per-pool directories under an active document directory, which
 * is either the internal baseDir/docdata or a docdata directory on a secondary storage card.
 * Callers open a document with load to get a RandomAccessFile handle, pass that handle to write,
 * and close it with release; the entry index is serialized to a single I.dat file. A media
 * broadcast receiver and updateExternalState keep externalAvailable current, useExternalSdCard
 * selects the mode, and updateActiveDir points docDir at the matching directory. write(int,
 * Object) moves the pool directories between the two locations when the mode changes, and
 * checkExternalAvailable blocks access while external mode is on but no card is usable.
 */
package app.storage;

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
import app.filter.PrefixFilenameFilter;
import app.files.EncryptedFiles;
import app.files.FileUtils;
import app.files.StorageUtil;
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
    /**
     * Index file path; every assignment places it in the internal document directory, and
     * updateActiveDir does not move it.
     */
    public File indexFile;
    /**
     * Active document directory that getPoolDir resolves pools against; it starts as the internal
     * directory and is reassigned only by updateActiveDir.
     */
    public File docDir;
    public File baseDir;
    public File internalDir;
    public File externalDir;
    /**
     * Card-side base directory, computed once by updateExternalState and reused while non-null.
     */
    public File externalBaseDir;
    public final Context context;
    /**
     * Registered with the context only when a listener is given.
     */
    public BroadcastReceiver mediaReceiver;

    public ResultMarker listener;
    /**
     * True while the card location is considered usable; set by the media receiver and by
     * updateExternalState.
     */
    public boolean externalAvailable;
    /**
     * Storage mode: true places documents on the card. Set by accept and by write(int, Object).
     */
    public boolean useExternalSdCard;

    /**
     * Throws FileNotFoundException when baseDir is missing or is not a directory, before context,
     * listener or docDir are assigned.
     */
    public DocumentStorage(Context context, File baseDir, ResultMarker listener) throws Exception {
        this.baseDir = null;
        this.internalDir = null;
        this.externalDir = null;
        this.externalBaseDir = null;
        this.externalAvailable = false;
        if (!baseDir.exists()) {
            throw new FileNotFoundException(StringUtils2.builder("Base directory missing: ")
                    .append(baseDir.getPath()).toString());
        }

        if (!baseDir.isDirectory()) {
            throw new FileNotFoundException(StringUtils2.builder("Base directory not a directory: ")
                    .append(baseDir.getPath()).toString());
        }
        this.context = context;
        this.baseDir = baseDir;
        this.listener = listener;
        this.docDir = new File(this.baseDir, "docdata");
        indexFile = new File(docDir, "I.dat");

        // external sdcard handling
        this.internalDir = docDir;
        // Removal-type actions only clear externalAvailable and leave docDir unchanged, so in
        // external mode later access fails in checkExternalAvailable. A mount refreshes the card
        // state and then reselects docDir.
        this.mediaReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)
                        || action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)
                        || action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)
                        || action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)) {
                    DocumentStorage.this.externalAvailable = false;
                } else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
                    DocumentStorage.this.externalAvailable = true;
                    DocumentStorage.this.updateExternalState();
                    DocumentStorage.this.updateActiveDir();
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file URI, and a filter with no data scheme would not match
        // intents that carry data.
        intentFilter.addDataScheme("file");
        if (listener != null) {
            context.registerReceiver(this.mediaReceiver, intentFilter);
        }

        // On first run the docdata directory is seeded from the docdata asset folder; a failed
        // copy is only printed, which can leave the directory partly filled.
        if (!this.docDir.exists()) {
            this.docDir.mkdir();
            AssetManager assetManager = context.getAssets();
            try {
                FileUtils.copyAssetDirectory(assetManager, "docdata", this.docDir);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else if (this.docDir.isFile()) {
            throw new IllegalStateException(StringUtils2.builder("Acme documents location ")
                    .append(this.docDir.getAbsolutePath()).append(" is a file").toString());
        }
    }

    @Override
    public void initialize() throws Exception {
        if (this.docDir.exists()) {
            FileUtils.deleteContents(this.docDir);
        }
        if (this.useExternalSdCard) {
            FileUtils.deleteContents(this.internalDir);
        }
    }

    @Override
    public boolean exists(long poolId, String name, String newExt) throws Exception {
        File file = this.findDocument(poolId, name);
        if (file == null) {
            return false;
        } else {
            String currentFilename = file.getName();
            int extensionSplitIndex = currentFilename.lastIndexOf(46);
            String extension = currentFilename.substring(extensionSplitIndex + 1);
            File newFile = new File(file.getParentFile(), StringUtils2.concat(newExt, ".", extension));
            boolean success = file.renameTo(newFile);
            // In external mode, a successful rename of a file that FileCopier allows also produces
            // an encrypted copy beside it, named with .enc appended.
            if (success) {
                if (this.useExternalSdCard) {
                    if (FileCopier.isExtensionAllowed(newFile)) {
                        final File encFile = new File(newFile.getAbsolutePath() + ".enc");
                        EncryptedFiles.encryptFile(this.context, newFile, encFile, true);
                    }
                }
            }
            return success;
        }
    }

    @Override
    public Object load(long poolId, String name, String contentType, boolean readOnly, Long timestamp) throws Exception {
        File poolDir = this.getPoolDir(poolId);
        String filename = StringUtils2.concat(name, ".", contentType);
        File targetFile = new File(poolDir, filename);
        if (targetFile.exists()) {
            if (targetFile.isDirectory()) {
                throw new IllegalStateException();
            }
        } else if (readOnly) {
            return null;
        } else {
            targetFile.createNewFile();
        }

        return new RandomAccessFile(targetFile, readOnly ? "r" : "rw");
    }

    @Override
    public void saveIndex(EntryIndex inf) throws Exception {
        final String log = "updateDocumentInfo " + inf;
        // The whole index is serialized in memory first, then written to indexFile in a single
        // call.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bos);
        inf.writeTo(dout);
        FileUtils.writeBytes(this.indexFile, bos.toByteArray());
    }

    @Override
    public void write(Object file, long pos, byte[] data) throws Exception {
        this.checkExternalAvailable();
        RandomAccessFile raf = (RandomAccessFile) file;
        if (raf.getFilePointer() != pos) {
            raf.seek(pos);
        }
        raf.write(data);
    }

    @Override
    public long lastModified(long poolId, String name) throws Exception {
        File file = this.findDocument(poolId, name);
        final long lastModified = file != null ? file.length() : 0L;
        return lastModified;
    }

    @Override
    public NamedOffset[] listEntries(long poolId) throws Exception {
        final File[] files = this.getPoolDir(poolId).listFiles();
        final int cnt = files.length;
        final NamedOffset[] docFileEntrys = new NamedOffset[cnt];
        for (int i = 0; i < cnt; ++i) {
            final File file = files[i];
            if (file.isFile()) {
                final String fileName = file.getName();
                docFileEntrys[i] = new NamedOffset(FileUtils.getBaseName(fileName), file.length());
            }
        }
        return docFileEntrys;
    }

    @Override
    public EntryIndex loadIndex() throws Exception {
        if (!this.indexFile.exists()) {
            return null;
        }
        byte[] data = FileUtils.readBytes(this.indexFile);
        return (data != null && !ByteUtils.isEmpty(data)) ? new EntryIndex(new DataInputStream(new ByteArrayInputStream(data))) : null;
    }

    @Override
    public void accept(final int id, final Object value) {
        final String log = "onPlatformOptionValueInitialized id=" + id + " value:" + value;
        this.useExternalSdCard = (Boolean) value;
        this.updateExternalState();
        this.updateActiveDir();
        PropertiesStore.saveSetting("prop.DocumentStorageExtSD", String.valueOf(this.useExternalSdCard));
    }

    @Override
    public void remove(long poolId) throws Exception {
        final File pooldir = this.getPoolDir(poolId);
        final String msg = "deleteDocumentPool: " + pooldir;
        if (pooldir.exists() && pooldir.isDirectory()) {
            FileUtils.deleteDirectory(pooldir);
        }
    }

    @Override
    public String readText(long poolId, String name) throws Exception {
        File file = this.findDocument(poolId, name);
        if (file != null) {
            final String path = file.getCanonicalPath();
            System.out.println(path);
            return path;
        } else {
            return null;
        }
    }

    @Override
    public void write(final int id, final Object value) throws Exception {
        final boolean enable = (Boolean) value;
        boolean copied = false;
        Log.i("sdcardd", "(DocumentDataaccessFileIO)  onPlatformOptionValueChanged: " + enable);
        try {
            this.updateExternalState();
            if ((Boolean) value) {
                if (!this.externalAvailable) {
                    throw new Exception("Cannot move documents to external SDCard. No external SDCard available!");
                }

                // copied is set only after the copy returns, which lets the catch block tell a
                // failed copy, which it clears, from a finished copy, which it keeps.
                FileUtils.deleteContents(this.externalDir);
                FileCopier.copyRecursive(this.context, this.internalDir, this.externalDir, true);
                this.useExternalSdCard = true;
                copied = true;
                FileUtils.deleteSubdirectories(this.internalDir);
                PropertiesStore.saveSetting("prop.DocumentStorageExtSD", String.valueOf(value));
            } else {
                FileUtils.deleteSubdirectories(this.internalDir);
                if (this.externalAvailable && FileUtils.countSubdirectories(this.externalDir) != 0) {
                    FileCopier.copyRecursive(this.context, this.externalDir, this.internalDir, false);
                    this.useExternalSdCard = false;
                    FileUtils.deleteContents(this.externalDir);
                    PropertiesStore.saveSetting("prop.DocumentStorageExtSD", String.valueOf(value));
                } else {
                    // With no card data to restore, the documents are gone, so the index is
                    // dropped and the session is reset.
                    this.indexFile.delete();
                    this.indexFile = new File(this.internalDir, "I.dat");
                    ((SplashActivity) this.listener).resetSessionState();
                    this.useExternalSdCard = false;
                    PropertiesStore.saveSetting("prop.DocumentStorageExtSD", String.valueOf(value));
                }
            }

        } catch (final Exception ex) {
            // Removes the partial copy at the target, restores the previous flag and rethrows; a
            // complete copy to the card is kept, with the flag. The finally block reselects docDir
            // on both paths.
            try {
                if ((Boolean) value) {
                    if (!copied) {
                        FileUtils.deleteContents(this.externalDir);
                    }
                } else {
                    FileUtils.deleteSubdirectories(this.internalDir);
                }
            } catch (Exception ignored) {
            }

            // set back useExternalSdCard
            this.useExternalSdCard = copied || !(Boolean) value;
            // Worked cases for the restored flag: an enable that fails before copying gives false,
            // an enable that fails after copying gives true, and any failed disable gives true.
            throw ex;
        } finally {
            // Runs on success and on failure, so docDir follows the final flag unless external
            // mode has no card.
            this.updateActiveDir();
        }
    }

    @Override
    public void writeText(long poolId, String name) throws Exception {
        final File pooldir = this.getPoolDir(poolId);
        final String msg = "deleteDocumentEntry: " + pooldir;
        final File[] entries = pooldir.listFiles(new PrefixFilenameFilter(name));
        for (File file : entries) {
            if (file.exists()) {
                if (file.isFile()) {
                    file.getAbsolutePath();
                    if (!file.delete()) {
                        throw new IllegalStateException(StringUtils2.builder("Could not delete: ").append(file.getCanonicalPath()).toString());
                    }
                }
            }
        }
    }

    @Override
    public void release(Object file) throws Exception {
        this.checkExternalAvailable();
        RandomAccessFile randomAccessFile = (RandomAccessFile) file;
        if (null != randomAccessFile) {
            randomAccessFile.close();
        }
    }

    @Override
    public int size() {
        return 524288;
    }

    @Override
    public String describe() {
        // Falls back to the absolute path when resolving the canonical path fails.
        try {
            return this.docDir.getCanonicalPath();
        } catch (final Exception ex) {
            return this.docDir.getAbsolutePath();
        }
    }

    /**
     * Resolves the directory named P followed by StringUtils2.format(poolId) under the active
     * docDir, creating it when it is missing, and throws when creation fails. Every pool-based
     * method passes through here, so each one applies checkExternalAvailable.
     */
    public final File getPoolDir(long poolId) throws Exception {
        this.checkExternalAvailable();
        String dirName = "P" + StringUtils2.format(poolId);
        File poolDir = new File(this.docDir, dirName);
        if (!poolDir.exists() && !poolDir.mkdir()) {
            throw new IllegalStateException(StringUtils2.builder("Could not create dir: ").append(poolDir.getPath()).toString());
        } else {
            return poolDir;
        }
    }

    public final void updateExternalState() {
        // Builds the card paths once by placing the part of the app's external files path from
        // Android/data/ onward under the secondary storage root; for example,
        // /a/Android/data/pkg/files with root /card gives /card/Android/data/pkg/files. A null
        // root, or any exception such as a path without Android/data/, marks the card unavailable.
        // A blank root leaves externalBaseDir null, so the exists check below throws and also ends
        // in the catch.
        try {
            if (externalBaseDir == null) {
                String absoluteBaseDir = StorageUtil.getExternalFilesDir(this.context).getAbsolutePath();
                // path below the storage root, starting at Android/data/
                String commonPath = absoluteBaseDir.substring(absoluteBaseDir.indexOf("Android" + File.separator + "data" + File.separator));
                String extSdCardDir = StorageUtil.findSecondaryStorage(this.context);
                if (extSdCardDir == null) {
                    this.externalAvailable = false;
                    return;
                }
                if (!StringUtils2.isBlank(extSdCardDir)) {
                    externalBaseDir = new File(StorageUtil.findSecondaryStorage(this.context) + File.separator + commonPath);
                    if (!externalBaseDir.exists()) {
                        externalBaseDir.mkdirs();
                    }

                    externalDir = new File(externalBaseDir, "docdata");
                    if(!externalDir.exists()){
                        externalDir.mkdir();
                    }
                }
            }

            // Later calls skip the setup and only recheck that the cached base directory still
            // exists.
            this.externalAvailable = externalBaseDir.exists();
            String label = "InternalSDCardDir: " + this.internalDir;
            label = "ExternalSDCardBaseDir: " + this.externalBaseDir;
            label = "ExternalSDCardDir: " + this.externalDir;
        } catch (Exception ex) {
            this.externalAvailable = false;
        }
    }

    /**
     * Picks docDir from the flag and creates it when it is missing; must run after
     * updateExternalState so that externalAvailable is current.
     */
    public final void updateActiveDir() {
        // In external mode without a card docDir stays as it is. checkExternalAvailable then
        // blocks access.
        if (!this.externalAvailable && this.useExternalSdCard) {
            return;
        }

        this.docDir = this.useExternalSdCard ? this.externalDir : this.internalDir;
        if (!docDir.exists()) {
            docDir.mkdirs();
        }
        this.docDir.getAbsolutePath();
        this.indexFile.getAbsolutePath();
    }

    public final void checkExternalAvailable() throws Exception {
        // Guards every access that goes through getPoolDir, write and release.
        if (this.useExternalSdCard && !this.externalAvailable) {
            throw new Exception("DocumentStorage configured for use with external SDCard. No external SDCard is available.");
        }
    }

    public final File findDocument(long poolId, String name) throws Exception {
        // Returns the last plain file, in listFiles order, that PrefixFilenameFilter accepts for
        // name, or null when none matches. listFiles gives no ordering guarantee, so with several
        // matches the choice is unspecified.
        final File pooldir = this.getPoolDir(poolId);
        final File[] entries = pooldir.listFiles(new PrefixFilenameFilter(name));
        File file = null;
        for (File f : entries) {
            if (f.exists()) {
                if (f.isFile()) {
                    file = f;
                }
            }
        }

        return file;
    }
}
