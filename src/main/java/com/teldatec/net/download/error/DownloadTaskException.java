package com.teldatec.net.download.error;

/**
 * The DownloadTaskException class indicates that some task made during the downloading
 * process has failed.
 */
public class DownloadTaskException extends Exception
{
    /**
     * Base of the download error types; errorClass is null unless a constructor or subclass
     * assigns it.
     */
    private static final long serialVersionUID = 9171422186920276102L;

    /**
     * The class of the error that caused the exception.
     */
    public Class errorClass;

    // --------------------------------------------------------------------
    //
    // Constructors
    //
    // --------------------------------------------------------------------

    public DownloadTaskException(Throwable cause)
    {
        // The cause must be non-null, or the next line throws NullPointerException.
        super(cause);

        // Records the wrapped error's class, not DownloadTaskException itself.
        errorClass = cause.getClass();
    }

    /**
     * Leaves errorClass null; subclasses assign it when it is needed.
     */
    public DownloadTaskException(String message)
    {
        super(message);
    }
}
