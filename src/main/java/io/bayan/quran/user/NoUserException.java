package io.bayan.quran.user;

/**
 * Thrown when no user was found.
 */
public class NoUserException extends Exception {
}
