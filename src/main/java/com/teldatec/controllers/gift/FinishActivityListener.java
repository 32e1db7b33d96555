/*
 * An item filter that finishes BookStoreFragment's static host activity on any event, unless it is
 * already finishing, and always reports the event as accepted.
 */
package com.teldatec.controllers.gift;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Item;

final class FinishActivityListener implements Item.ItemFilter {
    final BookStoreFragment fragment;

    FinishActivityListener(BookStoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean accept(Item item, EventBus.EventKey key, int tag, Event evt) {
        if (!BookStoreFragment.activity.isFinishing()) {
            BookStoreFragment.activity.finish();
        }
        return true;
    }
}
