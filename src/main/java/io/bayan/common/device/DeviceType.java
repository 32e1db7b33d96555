/*
 * The two device kinds a DeviceInfo can report.
 */
package io.bayan.common.device;

public enum DeviceType {
    HANDSET,
    TABLET
}
