/*
 * Four subscription lengths keyed by ids 1 to 4, with fromId mapping a stored id back and
 * defaulting to the one-week duration.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

/**
 * Subscription durations.
 */
public enum SubscriptionDuration implements ReferenceNamed {
    /**
     * The ids are codes, not lengths: DURATION_1_MONTH is 3 and DURATION_1_YEAR is 4.
     */
    DURATION_1_WEEK(1), DURATION_2_WEEKS(2), DURATION_1_MONTH(3), DURATION_1_YEAR(4);

    private final int mValue;

    SubscriptionDuration(final int value) {
        mValue = value;
    }

    @Override
    public final long getId() {
        return mValue;
    }

    /**
     * Any id other than 2 to 4, such as 0 or 9, gives DURATION_1_WEEK.
     */
    public static SubscriptionDuration fromId(final long id) {
        SubscriptionDuration result = DURATION_1_WEEK;

        switch ((int) id) {
            case 2:
                result = DURATION_2_WEEKS;
                break;
            case 3:
                result = DURATION_1_MONTH;
                break;
            case 4:
                result = DURATION_1_YEAR;
                break;
        }

        return result;
    }
}
