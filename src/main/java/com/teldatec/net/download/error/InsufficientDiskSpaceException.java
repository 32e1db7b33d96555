package com.teldatec.net.download.error;

/**
 * The InsufficientDiskSpaceException class indicates that there is insufficient room
 * in the disk for storing some file.
 */
public class InsufficientDiskSpaceException extends DownloadTaskException
{
    /**
     * Fixed serial version for this subclass.
     */
    private static final long serialVersionUID = 1510920595570791521L;

    /**
     * Creates a new InsufficientDiskSpaceException instance with the message text.
     *
     * @param message The exception message.
     */
    public InsufficientDiskSpaceException(String message)
    {
        super(message);

        // Marks the error class as this type, since the String constructor leaves it null.
        errorClass = getClass();
    }
}
