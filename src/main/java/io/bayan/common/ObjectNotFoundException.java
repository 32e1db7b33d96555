package io.bayan.common;

/**
 * The ObjectNotFoundException class indicates that a certain object was not found.
 */
public class ObjectNotFoundException extends Exception
{
    /**
     * Message-less form for callers that only signal absence.
     */
    public ObjectNotFoundException() {}
    public ObjectNotFoundException(String message) { super(message); }
}
