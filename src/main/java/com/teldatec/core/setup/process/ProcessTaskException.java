package com.teldatec.core.setup.process;

/**
 * The ProcessTaskException class indicates that some task of a process has failed.
 */
public class ProcessTaskException extends Exception
{
    /**
     * Fixed serial version; changing it breaks deserialization of instances written with the
     * current value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The class of the error that caused the exception.
     */
    public Class causeClass;

    // --------------------------------------------------------------------
    //
    // Constructors
    //
    // --------------------------------------------------------------------

    /**
     * Creates a new ProcessTaskException instance for the given nested exception.
     *
     * @param cause The cause exception.
     */
    public ProcessTaskException(Throwable cause)
    {
        // Keeps the original as the cause; a null cause throws NullPointerException on the next
        // line.
        super(cause);

        // Set the class of the exception.
        causeClass = cause.getClass();
    }
}
