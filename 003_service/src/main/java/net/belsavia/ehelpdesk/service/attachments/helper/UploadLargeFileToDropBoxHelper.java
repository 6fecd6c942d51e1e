/*
 * Streams a file of known size to Dropbox in 16 MiB pieces through an upload session, retrying
 * transient failures. chunkedUploadFile starts the session with the first chunk, appends full
 * chunks, then finishes with the remainder and the commit info. The counters uploaded and marked,
 * together with a mark on the buffered stream, let a retry rewind to the last chunk boundary and
 * resume at the offset Dropbox reports. shouldUseChunckedUpload tells callers whether a size is
 * large enough for this path.
 */
package net.belsavia.ehelpdesk.service.attachments.helper;

import com.dropbox.core.DbxException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupErrorException;
import com.dropbox.core.v2.files.WriteMode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadLargeFileToDropBoxHelper {
    private static final Logger logger = LoggerFactory.getLogger(UploadLargeFileToDropBoxHelper.class);

    /**
     * 16 << 20 is 16,777,216 bytes; every start and append call sends exactly this many, and the
     * finish call sends what is left.
     */
    private static final long CHUNKED_UPLOAD_CHUNK_SIZE = 16 << 20;
    /**
     * Counts attempts for the whole upload, not per chunk: five failures anywhere, even on
     * different chunks, exhaust it.
     */
    private static final int CHUNKED_UPLOAD_MAX_ATTEMPTS = 5;

    /**
     * Sizes below one chunk return false; exactly 16,777,216 returns true, and the upload then
     * sends one full chunk and finishes with zero bytes.
     */
    public static boolean shouldUseChunckedUpload(long size) {
        if (size < CHUNKED_UPLOAD_CHUNK_SIZE) {
            logger.info("File too small, use upload() instead.");
            return false;
        }
        return true;
    }

    /**
     * size must be the exact byte count of localFile, because chunk boundaries and the final count
     * come from it rather than from end of stream. Failures surface as RuntimeException wrapping
     * the Dropbox or IO error.
     */
    static public void chunkedUploadFile(DbxClientV2 dbxClient, InputStream localFile, String dropboxPath, long size) {
        long uploaded = 0L;
        DbxException thrown = null;

        String sessionId = null;
        // BufferedInputStream supports mark and reset, which a retry uses to re-read the chunk
        // that was in flight.
        InputStream in = new BufferedInputStream(localFile);
        long marked = 0L;
        for (int i = 0; i < CHUNKED_UPLOAD_MAX_ATTEMPTS; ++i) {
            if (i > 0) {
                logger.warn("Retrying chunked upload ({} / {} attempts)", i + 1, CHUNKED_UPLOAD_MAX_ATTEMPTS);
            }

            try {
                if (i > 0) {
                    // Rewind to the last mark, then skip to uploaded, which the server may have
                    // corrected. Example: marked is 16 MiB and the server reports 20 MiB, so the
                    // stream resets to 16 MiB and skips 4 MiB.
                    in.reset();
                    in.skip(uploaded - marked);
                }

                // The session id survives retries, so the session starts only once and later
                // attempts keep appending to it.
                if (sessionId == null) {
                    // A read limit of one chunk plus one byte keeps the mark valid while a whole
                    // chunk is consumed.
                    in.mark((int) CHUNKED_UPLOAD_CHUNK_SIZE + 1);
                    marked = uploaded;
                    sessionId = dbxClient.files().uploadSessionStart()
                        .uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE)
                        .getSessionId();
                    uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;
                    printProgress(uploaded, size);
                }

                UploadSessionCursor cursor = new UploadSessionCursor(sessionId, uploaded);

                // Example: for 40 MiB, start sends 16, 24 remaining exceeds 16 so one append sends
                // 16, and the last 8 go with the finish call.
                while ((size - uploaded) > CHUNKED_UPLOAD_CHUNK_SIZE) {
                    in.mark((int) CHUNKED_UPLOAD_CHUNK_SIZE + 1);
                    marked = uploaded;
                    dbxClient.files().uploadSessionAppendV2(cursor)
                        .uploadAndFinish(in, CHUNKED_UPLOAD_CHUNK_SIZE);
                    uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;
                    printProgress(uploaded, size);
                    cursor = new UploadSessionCursor(sessionId, uploaded);
                }

                long remaining = size - uploaded;
                CommitInfo commitInfo = CommitInfo.newBuilder(dropboxPath)
                    .withMode(WriteMode.ADD)
                    .withClientModified(new Date())
                    .build();
                in.mark((int) CHUNKED_UPLOAD_CHUNK_SIZE + 1);
                marked = uploaded;
                // Uploads the final bytes and commits the file at dropboxPath; success returns at
                // once, ending the attempts loop.
                FileMetadata metadata = dbxClient.files().uploadSessionFinish(cursor, commitInfo)
                        .uploadAndFinish(in, remaining);

                logger.info(metadata.toStringMultiline());
                return;
            } catch (RetryException ex) {
                thrown = ex;
                sleepQuietly(ex.getBackoffMillis());
                continue;
            } catch (NetworkIOException ex) {
                thrown = ex;
                continue;
            } catch (UploadSessionLookupErrorException ex) {
                if (ex.errorValue.isIncorrectOffset()) {
                    thrown = ex;
                    uploaded = ex.errorValue.getIncorrectOffsetValue().getCorrectOffset();
                    continue;
                } else {
                    logger.error("Error uploading to Dropbox: ", ex);
                    throw new RuntimeException("Error uploading to Dropbox", ex);
                }
            } catch (UploadSessionFinishErrorException ex) {
                if (ex.errorValue.isLookupFailed() && ex.errorValue.getLookupFailedValue().isIncorrectOffset()) {
                    thrown = ex;
                    uploaded = ex.errorValue.getLookupFailedValue().getIncorrectOffsetValue().getCorrectOffset();
                    continue;
                } else {
                    logger.error("Error uploading to Dropbox: ", ex);
                    throw new RuntimeException("Error uploading to Dropbox", ex);
                }
            } catch (DbxException ex) {
                logger.error("Error uploading to Dropbox: ", ex);
                throw new RuntimeException("Error uploading to Dropbox", ex);
            } catch (IOException ex) {
                logger.error("Error reading from file {}: ", localFile, ex);
                throw new RuntimeException("Error reading from file", ex);
            }
        }

        // Reached only when every attempt ended in a retryable error; thrown holds the last one.
        logger.error("Maxed out upload attempts to Dropbox. Most recent error: ", thrown);
        throw new RuntimeException("Maxed out upload attempts to Dropbox", thrown);
    }

    private static void printProgress(long uploaded, long size) {
        // Example: 33,554,432 of 41,943,040 bytes logs 80.00%.
        logger.info(String.format("Uploaded %12d / %12d bytes (%5.2f%%)\n", uploaded, size, 100 * (uploaded / (double) size)));
    }

    /**
     * An interrupt during the backoff is logged and swallowed, so the next attempt simply starts
     * early.
     */
    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            logger.error("Error uploading to Dropbox: interrupted during backoff.", ex);
        }
    }

}
