package com.teldatec.net.download.error;

/**
 * The DownloadDataIntegrityViolationException class indicates that some downloaded data
 * failed an integrity check.
 */
public class DownloadDataIntegrityViolationException extends DownloadTaskException
{
    /**
     * Subclass with no cause; errorClass is left null by this constructor.
     */
    private static final long serialVersionUID = -3909888633479651714L;

    /**
     * Creates a new DownloadDataIntegrityViolationException instance with the message text.
     *
     * @param message The exception message.
     */
    public DownloadDataIntegrityViolationException(String message)
    {
        // The message is the only data carried.
        super(message);
    }
}
