/*
 * Notice-tap listener that closes the fragment's hosting activity, skipping finish when it is
 * already finishing, and returns true for every event it receives.
 */
package com.teldatec.controllers.gift;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Item;

final class FinishOnFailure implements Item.ItemFilter {
	final RecitationListFragment fragment;

	FinishOnFailure(RecitationListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean accept(Item item, EventBus.EventKey type, int param, Event event) {
		if (!fragment.activity.isFinishing())
			fragment.activity.finish();
		return true;
	}
}
