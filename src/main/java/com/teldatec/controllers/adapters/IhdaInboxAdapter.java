/*
 * Binds each UserIhda the user has received into a row_inbox_ihda list row, and lets the user
 * accept one that has no decision yet. getView fills in the title, sender and date, then clears
 * and rebuilds the RelativeLayout side rules so the row mirrors for right-to-left languages. It
 * then shows either the date, when a decision already exists, or an Accept button. Accepting sets
 * the decision to ACCEPT at once and sends it through IhdaApi with a UserIhdaUpdateCallback built
 * from the shared IhdaPurchaser; on failure the previous decision is put back. The list given to
 * the constructor is the one getCount and getView read.
 */
package com.teldatec.controllers.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.core.ui.ViewStyles;
import com.teldatec.core.ui.ViewStyles.ButtonState;
import com.teldatec.quran.R;
import com.teldatec.text.DateUtils;

import io.bayan.common.api.ApiException;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MathUtils;
import io.bayan.common.util.StringUtils;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.InvitationResponse;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.ihda.IhdaApi;
import io.bayan.quran.ihda.UserIhdaUpdateCallback;
import io.bayan.quran.ihda.IhdaPurchaser;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.billing.ErrorHandler;
import io.bayan.quran.user.User;

import java.util.List;

public final class IhdaInboxAdapter extends ArrayAdapter<UserIhda>
{
	private Activity mActivity;
	/**
	 * The same list handed to ArrayAdapter; getCount and getView index into it directly, so every
	 * position must be below its size.
	 */
	private List<UserIhda> items;
	private LayoutInflater inflater;

	public IhdaInboxAdapter(Activity context, List<UserIhda> items)
	{
		super(context, R.layout.row_inbox_ihda, items);
		mActivity = context;
		this.items = items;
		inflater = mActivity.getLayoutInflater();
	}

	@Override
	public int getCount()
	{
		// Reports 0 instead of the size when ListUtils finds the list empty, so an empty inbox
		// yields no rows.
		return ListUtils.isEmpty(items) ? 0 : items.size();
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused as they are, so every text, visibility and side rule is written
		// again below and nothing from the previous item stays.
		View row = convertView;
		if (null == row)
		{
			row = inflater.inflate(R.layout.row_inbox_ihda, null);
		}

		final TextView titleView = (TextView) row.findViewById(R.id.text_view_ihda_inbox_title);
		final TextView sentFromView = (TextView) row.findViewById(R.id.text_view_ihda_inbox_sent_from);
		final TextView dateView = (TextView) row.findViewById(R.id.text_view_ihda_inbox_creation_date);
		final Button acceptButton = (Button) row.findViewById(R.id.button_accept_ihda);
		final ImageView arrowView = (ImageView) row.findViewById(R.id.text_view_next_arrow);

		final UserIhda userIhda = items.get(position);
		final Ihda ihda = userIhda.getIhda();

		// An ihda carrying a subscription is titled as a free subscription; every other ihda is
		// titled as a gift card.
		String title = ihda.hasSubscription() ? Strings.Subscription.FREE_SUBSCRIPTION.value() : Strings.Gift.GIFT_CARD.value();

		titleView.setText(title);

		dateView.setText(DateUtils.format(ihda.getCreatedDate()));

		// A missing or empty sender name falls back to the anonymous label, giving the FROM text,
		// ": " and that label.
		String from = StringUtils.isNullOrEmpty(ihda.getMuhdiName()) ? Strings.User.ANONYMOUS.value() : ihda.getMuhdiName();

		sentFromView.setText(Strings.Common.FROM.value() + ": " + from);

		RelativeLayout.LayoutParams titleViewLayout = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		RelativeLayout.LayoutParams sentFromViewLayout = (RelativeLayout.LayoutParams) sentFromView.getLayoutParams();
		RelativeLayout.LayoutParams arrowViewLayout = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
		RelativeLayout.LayoutParams acceptButtonLayout = (RelativeLayout.LayoutParams) acceptButton.getLayoutParams();
		RelativeLayout.LayoutParams dateViewLayout = (RelativeLayout.LayoutParams) dateView.getLayoutParams();

		// A recycled row still holds the side rules of its last binding, so they are cleared
		// before new ones are added; otherwise an old LEFT_OF and a new RIGHT_OF could both apply.
		resetRules(titleViewLayout);
		resetRules(sentFromViewLayout);
		resetRules(arrowViewLayout);
		resetRules(acceptButtonLayout);
		resetRules(dateViewLayout);

		// rule that places the title and sender beside the button or the date
		int other;
		// In RTL the text sits against the right edge and the arrow against the left, and other is
		// RIGHT_OF; LTR mirrors this with LEFT_OF. For example in LTR the arrow is at the right
		// edge, the button or date is left of it, and the title and sender end left of that.
		if (AppBootstrap.getAppLanguage().mRTL)
		{
			titleViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			sentFromViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			arrowViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			acceptButtonLayout.addRule(RelativeLayout.RIGHT_OF, arrowView.getId());
			dateViewLayout.addRule(RelativeLayout.RIGHT_OF, arrowView.getId());

			other = RelativeLayout.RIGHT_OF;
			arrowView.setImageResource(R.drawable.arrow_left);
		}
		else
		{
			titleViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			sentFromViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			arrowViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			acceptButtonLayout.addRule(RelativeLayout.LEFT_OF, arrowView.getId());
			dateViewLayout.addRule(RelativeLayout.LEFT_OF, arrowView.getId());

			other = RelativeLayout.LEFT_OF;
			arrowView.setImageResource(R.drawable.arrow_right);
		}

		// Null and NONE both mean no answer yet, and only then is the Accept button shown;
		// otherwise the date takes its place.
		final InvitationResponse decision = userIhda.getDecision();
		if (decision != null && decision != InvitationResponse.NONE)
		{
			acceptButton.setVisibility(View.GONE);
			dateView.setVisibility(View.VISIBLE);

			// The title and sender end at the date, which sits beside the arrow.
			titleViewLayout.addRule(other, dateView.getId());
			sentFromViewLayout.addRule(other, dateView.getId());
		}
		else
		{
			acceptButton.setVisibility(View.VISIBLE);
			dateView.setVisibility(View.GONE);
			acceptButton.setText(Strings.Common.ACCEPT.value());

			titleViewLayout.addRule(other, acceptButton.getId());
			sentFromViewLayout.addRule(other, acceptButton.getId());

			// The button is styled as enabled on every bind because a recycled button may come
			// from another row.
			ViewStyles.styleButton(acceptButton, ButtonState.ENABLED);
			acceptButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					ThemeFactory.showProgress(Strings.Gift.UPDATING.value());

					// The decision is set before the request goes out so the row already counts as
					// accepted; onError restores the value captured when the row was bound.
					userIhda.setDecision(InvitationResponse.ACCEPT);

					IhdaPurchaser purchaser = IhdaPurchaser.getInstance();

					UserIhda clickedIhda = userIhda;

					VoidCallback callback = new VoidCallback()
					{
						@Override
						public void onSuccess()
						{
							// Hiding the progress and refreshing are posted to the UI thread, and
							// notifyDataSetChanged rebinds the rows so the accepted row swaps its
							// button for the date.
							TaskScheduler.runOnUi(new Runnable()
							{
								public void run()
								{
									ThemeFactory.hideProgress();
									notifyDataSetChanged();
								}
							});
						}

						@Override
						public void onError(final Exception exception)
						{
							ThemeFactory.hideProgress();

							Logger.errorException(exception);
							ErrorHandler.showError(mActivity, exception);

							// Restores the decision read during binding, using NONE when it was
							// null, so the Accept button shows again on the next bind.
							userIhda.setDecision(decision == null ? InvitationResponse.NONE : decision);
						}
					};

					// Without a signed-in user no request is sent; the same error path runs, so
					// progress is hidden and the decision is rolled back.
					if (User.getCurrentUser() == null)
					{
						callback.onError(ApiException.clientError("There isn't active user on this device."));
					}
					else
					{
						IhdaApi.getInstance().updateUserDecision(clickedIhda, new UserIhdaUpdateCallback(purchaser, callback));
					}
				}
			});
		}

		// Even positions get the quaternary slot and odd positions the primary slot, so rows 0, 2
		// and 4 share one color.
		ViewStyles.setBackgroundForSlot(row, MathUtils.isEven(position) ? ViewStyles.ColorSlot.quaternarySlot : ViewStyles.ColorSlot.primarySlot);

		return row;
	}

	/**
	 * Passing 0 as the anchor to addRule removes that rule, so all four horizontal rules start
	 * empty before a side is chosen.
	 */
	private static void resetRules(RelativeLayout.LayoutParams layoutParam)
	{
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 0);
		layoutParam.addRule(RelativeLayout.LEFT_OF, 0);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	}
}
