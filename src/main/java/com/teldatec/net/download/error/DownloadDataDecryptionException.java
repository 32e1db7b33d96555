package com.teldatec.net.download.error;

/**
 * The DownloadDataDecryptionException class indicates that some downloaded data could
 * not be decrypted.
 */
public class DownloadDataDecryptionException extends DownloadTaskException
{
    /**
     * Fixed serial version for this subclass.
     */
    private static final long serialVersionUID = -6798229746671823092L;

    /**
     * Creates a new DownloadDataDecryptionException instance.
     */
    protected DownloadDataDecryptionException()
    {
        // The cast picks the String constructor over the Throwable one; with a null Throwable,
        // cause.getClass() would throw.
        super((String) null);
    }
}
