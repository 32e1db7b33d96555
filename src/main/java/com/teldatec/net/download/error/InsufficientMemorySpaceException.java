package com.teldatec.net.download.error;

/**
 * The InsufficientMemorySpaceException class indicates that some or all of a download
 * task could not allocate some memory for its operation.
 */
public class InsufficientMemorySpaceException extends DownloadTaskException
{
    /**
     * Fixed serial version for this subclass.
     */
    private static final long serialVersionUID = -821800243440836583L;

    /**
     * Creates a new InsufficientMemorySpaceException instance, implying that some
     * download task could not allocate sufficient memory for its operation.
     */
    protected InsufficientMemorySpaceException()
    {
        // The cast selects the String constructor; the message and errorClass both stay null.
        super((String) null);
    }
}
