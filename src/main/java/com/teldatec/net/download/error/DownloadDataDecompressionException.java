package com.teldatec.net.download.error;

/**
 * The DownloadDataDecompressionException class indicates that some data could not be
 * decompressed.
 */
public class DownloadDataDecompressionException extends DownloadTaskException
{
    /**
     * Subclass of DownloadTaskException; errorClass is never set here, so it stays null.
     */
    private static final long serialVersionUID = -8378555927625908055L;

    /**
     * Creates a new DownloadDataDecompressionException instance with the message text.
     *
     * @param message The exception message.
     */
    public DownloadDataDecompressionException(String message)
    {
        // Only the message is kept; no cause is attached.
        super(message);
    }
}
