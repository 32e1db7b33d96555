/*
 * Reacts to a newly created session by adding a card for it to a SessionListView, attaching the
 * list's shared delete listener and selecting it. It acts only when the confirmed flag is false,
 * and it expects data to be a Session.
 */
package io.bayan.quran.view.session2;

import io.bayan.common.layout.Item;
import io.bayan.common.layout.ItemListener;
import io.bayan.common.event2.OffsetEvent;
import io.bayan.quran.entity.Session;

public final class CreatedSessionListener implements ItemListener {
    final SessionListView listView;

    public CreatedSessionListener(SessionListView listView) {
    	this.listView = listView;
    }

    @Override
    public final void onItemEvent(Item source, boolean confirmed, Object data) {
        if (!confirmed) {
		final Session session = (Session) data;
		final SessionItemView sessionItemView = listView.createItemView(session, SessionListView.itemColor);
		listView.itemViews.add(sessionItemView);

		listView.itemList.addChild(sessionItemView);
		
		// Add deletion listener
		sessionItemView.
		addListener(SessionItemView.ItemAction.DELETE, listView.deleteListener);

		// Layout runs before the selection event, so the new card is already sized like the others
		// when it is selected.
		listView.bringToFront2();
        listView.handleEvent(SessionListView.ListAction.SESSION_ITEM_VIEW_SELECT, new OffsetEvent(sessionItemView));
	}
    }
}
