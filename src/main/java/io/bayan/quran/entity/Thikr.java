/*
 * Thikr entity whose rows are listed in number order.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.annotations.OrderBy;
import io.bayan.quran.entity.base.ThikrEntity;

@OrderBy(value = "number")
public class Thikr extends ThikrEntity
{
}
