package com.teldatec.net.download.error;

/**
 * The DownloadJsonException class indicates that there is invalid JSON data in a download
 * task.
 */
public class DownloadJsonException extends DownloadTaskException
{
    /**
     * The invalid JSON code.
     */
    public String json;

    /**
     * Creates a new DownloadJsonException instance with the message and JSON data.
     *
     * @param message The exception message.
     * @param json The invalid JSON content.
     */
    public DownloadJsonException(String message, String json)
    {
        // The String constructor leaves errorClass unset, so it is filled in below.
        super(message);

        this.json = json;
        // Records this class as the error class, so handlers can branch on errorClass alone.
        errorClass = getClass();
    }
}
