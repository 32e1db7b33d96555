package io.bayan.common.event;

/**
 * Ease identify event generator in linking!
 *
 */
public class Event {
}
