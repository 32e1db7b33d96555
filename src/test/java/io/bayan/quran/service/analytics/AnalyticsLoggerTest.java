/*
 * Logs one event with two whole numbers and one with two decimals. It then joins every message the
 * shadow log holds under the FirebaseAnalytics tag and checks how each number was written.
 */
package io.bayan.quran.service.analytics;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Numbers reach the analytics services as they are: whole numbers without a decimal part. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {

    @Test
    public void wholeNumbersStayWholeAndDecimalsStayDecimal() {
        AnalyticsLogger.logRangePlayTimes(3, 1);
        AnalyticsLogger.logZoomFactorChange(1.5, 2.0);
        String logged = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged += item.msg + "\n";
        }
        // The 3 may end a map entry or the whole map, so either character after it is accepted.
        assertTrue(logged, logged.contains("=3,") || logged.contains("=3}"));
        assertTrue(logged, !logged.contains("=3.0") && !logged.contains("=1.0"));
        // 2.0 was passed as a decimal, so its .0 must stay.
        assertTrue(logged, logged.contains("=1.5") && logged.contains("=2.0"));
    }
}
