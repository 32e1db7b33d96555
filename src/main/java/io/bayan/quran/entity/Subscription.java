/*
 * Subscription entity whose behavior all comes from its base class.
 */
package io.bayan.quran.entity;

import io.bayan.quran.entity.base.SubscriptionEntity;

public class Subscription extends SubscriptionEntity
{
}
