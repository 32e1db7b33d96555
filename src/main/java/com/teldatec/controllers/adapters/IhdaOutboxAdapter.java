/*
 * Binds each Ihda the user sent into a row_outbox_ihda row showing a title, a recipient line and
 * the creation date. getView first clears and rebuilds the RelativeLayout side rules for the app's
 * text direction. It then drops recipients with no email, phone number or Facebook id from the
 * ihda's recipient list, and builds the title and recipient text from the recipients that remain,
 * falling back to the ihda's campaigns. An ihda still in the SENDING state is marked as not sent
 * and titled in maroon.
 */
package com.teldatec.controllers.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.core.ui.ViewStyles;
import com.teldatec.quran.R;
import com.teldatec.text.DateUtils;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.service.auth.UserKey;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.MathUtils;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaCampaign;
import io.bayan.quran.entity.ShareStatus;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.resource.Strings;

import java.util.Iterator;
import java.util.List;

public final class IhdaOutboxAdapter extends ArrayAdapter<Ihda> 
{
    private LayoutInflater inflater;
    private List<Ihda> ihdas;    
    private Activity activity;

    public IhdaOutboxAdapter(Activity context, List<Ihda> items) 
    {
        super(context, R.layout.row_outbox_ihda, items);
        this.activity = context;
        this.ihdas = items;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() 
    {
        // Returns zero rows when ListUtils finds the list empty, otherwise one row per Ihda.
        return ListUtils.isEmpty(ihdas) ? 0 : ihdas.size();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) 
    {
        View row = convertView;
        if (null == row) 
        {
            row = inflater.inflate(R.layout.row_outbox_ihda, null);
        }
        
        final TextView titleView = (TextView) row.findViewById(R.id.text_view_ihda_outbox_title);
        final TextView sentToView = (TextView) row.findViewById(R.id.text_view_ihda_outbox_sent_to);
        final TextView dateView = (TextView) row.findViewById(R.id.text_view_ihda_outbox_creation_date);
        final ImageView arrowView = (ImageView) row.findViewById(R.id.text_view_next_arrow);
        
        RelativeLayout.LayoutParams titleViewLayout = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        RelativeLayout.LayoutParams sentToViewLayout = (RelativeLayout.LayoutParams) sentToView.getLayoutParams();
        RelativeLayout.LayoutParams arrowViewLayout = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        RelativeLayout.LayoutParams dateViewLayout = (RelativeLayout.LayoutParams) dateView.getLayoutParams();
        
        // Rules left on a recycled row from its last binding are cleared, so only the direction
        // chosen below applies.
        resetRules(titleViewLayout);
        resetRules(sentToViewLayout);
        resetRules(arrowViewLayout);
        resetRules(dateViewLayout);
        
        // sentTo is tied both to the outer edge and to the date, so it stretches between them, and
        // the date sits beside the arrow on the opposite edge. In LTR the title and sentTo start
        // at the left, the arrow is at the right, and the date is left of the arrow.
        if (AppBootstrap.getAppLanguage().mRTL) /* RTL */
        {        
        	titleViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        	sentToViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        	sentToViewLayout.addRule(RelativeLayout.RIGHT_OF, dateView.getId());
        	
        	arrowViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        	dateViewLayout.addRule(RelativeLayout.RIGHT_OF, arrowView.getId());
            arrowView.setImageResource(R.drawable.arrow_left);
        }
        else /* LTR */
        {
        	titleViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        	sentToViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        	sentToViewLayout.addRule(RelativeLayout.LEFT_OF, dateView.getId());
        	
        	arrowViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        	dateViewLayout.addRule(RelativeLayout.LEFT_OF, arrowView.getId());
            arrowView.setImageResource(R.drawable.arrow_right);
        }
        
        Ihda ihda = ihdas.get(position);
       
        dateView.setText(DateUtils.format(ihda.getCreatedDate()));
        
        
        List<UserIhda> userIhdaList = ihda.getUserIhdas();
        
        List<IhdaCampaign> campaigns = ihda.getCampaigns();
        
        // Removes recipients that have none of email, phone number or Facebook id, so the size
        // checks below count only the recipients that remain. Removing through the iterator lets
        // the list shrink while it is being looped over.
        for (Iterator<UserIhda> iterator = userIhdaList.iterator(); iterator.hasNext();)
        {
        	UserIhda ihdaR = iterator.next();
        	
        	if (StringUtils.isNullOrEmpty(ihdaR.getEmailAddress()) && StringUtils.isNullOrEmpty(ihdaR.getPhoneNumber()) && StringUtils.isNullOrEmpty(ihdaR.getFacebookId()))
        	{
        		iterator.remove();
        	}
        }        
        
        // Both values stay "-" when no recipient or campaign applies; sentTo also stays "-" for a
        // single recipient that has only a Facebook id.
        String sentTo = "-", title = "-";
        	
        if (!ListUtils.isEmpty(userIhdaList)) /* personal ihdas */
        {
        	title = Strings.Gift.PERSONAL_GIFT.value();
        	// A single recipient is named by email first, else by phone number; two or more
        	// recipients become the multiple-persons label.
        	if (userIhdaList.size() == 1)
        	{        	        	
        		UserIhda userIhda = userIhdaList.get(0);
        		if (!StringUtils.isNullOrEmpty(userIhda.getEmailAddress()))
        		{
        			sentTo = Strings.Common.TO.value() + ": " + userIhda.getEmailAddress();
        		}
        		else if (!StringUtils.isNullOrEmpty(userIhda.getPhoneNumber()))
        		{
        			// The phone number is parsed into a UserKey and shown in its serialized form.
        			UserKey userKey = UserKey.parse(userIhda.getPhoneNumber());
        			sentTo = Strings.Common.TO.value() + ": " + userKey.serialize();
        		}
        	}
        	else /* multiple persons */
        	{
        		sentTo = Strings.Common.TO.value() + ": " + Strings.Gift.MULTIPLE_PERSONS.value();
        	}
        }
        else if (!ListUtils.isEmpty(campaigns)) /* campaign */
        {
        	// With no recipients left but at least one campaign, the row reads as a global
        	// campaign.
        	title = Strings.Gift.CAMPAIGN.value();
        	sentTo = Strings.Gift.GLOBAL_CAMPAIGN.value();
        }
        
        sentToView.setText(sentTo);
        
        /* not sent */
        if (ihda.getState() == ShareStatus.SENDING)
        {
        	// For example, a personal ihda that is still SENDING shows the PERSONAL_GIFT text, a
        	// space, then the NOT_SENT text in parentheses.
        	title += " " + String.format("(%s)", Strings.Gift.NOT_SENT.value());
        	titleView.setTextColor(BayanApplication.getColorById(R.color.maroon));
        }
        else
        {
        	// The normal color is set explicitly because a recycled row may still be maroon.
        	titleView.setTextColor(BayanApplication.getColorById(R.color.ihda_outbox_title));
        }
        titleView.setText(title);
        
        // Backgrounds alternate by position: even rows use the quaternary slot and odd rows the
        // primary slot.
        ViewStyles.setBackgroundForSlot(row, MathUtils.isEven(position) ? ViewStyles.ColorSlot.quaternarySlot : ViewStyles.ColorSlot.primarySlot);
		
        return row;
    }
    
    /**
     * An addRule anchor of 0 clears the rule, and all four horizontal rules are emptied here.
     */
    private static void resetRules(RelativeLayout.LayoutParams layoutParam) {
        layoutParam.addRule(RelativeLayout.RIGHT_OF, 0);
        layoutParam.addRule(RelativeLayout.LEFT_OF, 0);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    }
}
