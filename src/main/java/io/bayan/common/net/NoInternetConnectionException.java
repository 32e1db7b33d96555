package io.bayan.common.net;

/**
 * An exception for cases that need an internet connection to succeed.
 */
public class NoInternetConnectionException extends Exception { }
