/*
 * Uploads one file with the tus client as a TusExecutor attempt. makeAttempt resumes the
 * server-side upload known for the TusUpload, or creates one when none can be resumed, then sends
 * the file in 1 MiB chunks and finishes. The PropertiesReader argument is not kept.
 */
package app.upload;

import io.tus.java.client.FingerprintNotFoundException;
import io.tus.java.client.ProtocolException;
import io.tus.java.client.ResumingNotEnabledException;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusExecutor;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class ResumableUploadTask extends TusExecutor {
  public final File file;
  public final TusClient uploader;
  public final TusUpload metadata;

  public ResumableUploadTask(
      final PropertiesReader propertiesReader,
      final File file,
      final TusClient uploader,
      final TusUpload metadata) {
    super();
    this.file      = file;
    this.uploader  = uploader;
    this.metadata  = metadata;
  }

  /**
   * Resumes the upload, or creates it when it cannot be resumed, and sends the file in chunks.
   *
   * @throws ProtocolException
   * @throws IOException
   */
  @Override
  public void makeAttempt() throws ProtocolException, IOException {
    file.getName();

    TusUploader session;
    try {
      // A missing fingerprint or disabled resuming both lead to a fresh upload.
      session = uploader.resumeUpload(metadata);
    } catch (FingerprintNotFoundException | ResumingNotEnabledException e) {
      session = uploader.createUpload(metadata);
    } catch (ProtocolException e) {
      // an upload unknown to the server (404) is created anew
      HttpURLConnection connection = e.getCausingConnection();
      // Any other protocol failure, or one without a connection, is rethrown to the executor.
      if (connection == null || connection.getResponseCode() != 404) {
        throw e;
      }
      session = uploader.createUpload(metadata);
    }

    session.setChunkSize(1024 * 1024);
    // uploadChunk returns -1 once nothing is left, which ends the loop; chunks are 1024 * 1024 =
    // 1048576 bytes.
    do {
      metadata.getSize();
    } while (session.uploadChunk() > -1);

    session.finish();
  }
}
