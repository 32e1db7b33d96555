package com.teldatec.core.setup.step;

/**
 * Thrown by a download step; only the detail field carries information, since getMessage() is
 * always null.
 */
public class DownloadProcessStepException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The step-specific details of the exception, this can be displayed to the user.
     */
    public String detail;

    /**
     * Creates a new DownloadProcessStepException instance for the given exception.
     * The message is not passed on to the exception.
     *
     * @param message The value of the message.
     * @param detail The step-specific details of the exception.
     */
    public DownloadProcessStepException(String message, String detail)
    {
        // The message argument is dropped, so callers must put anything the user should see in
        // detail.
        this.detail = detail;
    }
}
