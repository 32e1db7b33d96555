/*
 * Integer priority constants for download tasks: low is 1 and high is 2.
 */
package com.teldatec.download;

public final class DownloadPriority {
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_HIGH = 2;

    private static final int[] VALUES = {1, 2};

    protected DownloadPriority() {
    }

}
