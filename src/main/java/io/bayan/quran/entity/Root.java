/*
 * Root entity whose behavior all comes from its base class.
 */
package io.bayan.quran.entity;

import io.bayan.quran.entity.base.RootEntity;

public class Root extends RootEntity
{
}
