/*
 * Binds product packs to a spinner using one shared row layout. createView fills name, description
 * and price, first making every field visible again because rows are recycled. getView then hides
 * description and price so the closed spinner shows just the name. getDropDownView keeps them and
 * stripes the rows. Names and descriptions use the pack's localization for the app language when
 * one exists, and the price prefers a token from the sync service over the product's own price.
 */
package com.teldatec.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldatec.quran.R;

import io.bayan.common.service.identity.Credential;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.LocalizedProductPack;
import io.bayan.quran.entity.ProductPack;
import io.bayan.quran.user.Product;

import java.util.List;
import java.util.Locale;

public final class ProductPackSpinnerAdapter extends ArrayAdapter<ProductPack>
{
    private Context mContext;

    public ProductPackSpinnerAdapter(final Context context, int x, List<ProductPack> packs)
    {
        super(context, android.R.layout.simple_spinner_item, packs);
        this.mContext = context;
    }

    @Override
    public final int getCount()
    {
        // Plain pass-through of the superclass count of packs.
        final int count = super.getCount();
        return count;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        View view = createView(position, convertView, parent, getItem(position));

        final TextView textViewDescription = (TextView) view.findViewById(R.id.text_view_description);
        final TextView textViewPrice = (TextView) view.findViewById(R.id.text_view_price);

        // The closed spinner shows only the pack name.
        textViewDescription.setVisibility(View.GONE);
        textViewPrice.setVisibility(View.GONE);

        return view;
    }

    @Override
    public final View getDropDownView(final int position, final View convertView, final ViewGroup parent)
    {
        View view = createView(position, convertView, parent, getItem(position));

        // Even drop-down rows get the white selector background and odd rows the gray one.
        if (position % 2 == 0){
            view.setBackgroundResource(R.drawable.selector_row_background_white);
        } else {
            view.setBackgroundResource(R.drawable.selector_row_background_gray);
        }

        return view;
    }

    private View createView(final int position, final View convertView, final ViewGroup parent,
                            ProductPack productPack)
    {
        View view = convertView;

        if (view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated against the parent without attaching, so the row layout's own layout params
            // apply.
            view = inflater.inflate(R.layout.layout_ihda_pack_spinner_item, parent, false);
        }

        final TextView textViewTitle = (TextView) view.findViewById(R.id.text_view_name);
        final TextView textViewDescription = (TextView) view.findViewById(R.id.text_view_description);
        final TextView textViewPrice = (TextView) view.findViewById(R.id.text_view_price);

        //Restore all first
        textViewDescription.setVisibility(View.VISIBLE);
        textViewPrice.setVisibility(View.VISIBLE);

        // The title color is reset to dark gray on each bind, undoing the gray set below for a
        // recycled row.
        final int dark = mContext.getResources().getColor(R.color.dark_gray);
        textViewTitle.setTextColor(dark);

        if (position == getCount())
        {
            //A position past the last pack only shows a grayed-out title
            textViewDescription.setVisibility(View.GONE);
            textViewPrice.setVisibility(View.GONE);
            final int gray = mContext.getResources().getColor(R.color.gray);
            textViewTitle.setTextColor(gray);
        }

        final LocalizedProductPack localizedProductPack = LocalizedProductPack.findLocalized(productPack, AppBootstrap.getAppLanguage());
        //Check if it is localized
        textViewTitle.setText(localizedProductPack == null ? productPack.getName() : localizedProductPack.getName());

        final LocalizedProductPack localizedProductPack2 = LocalizedProductPack.findLocalized(productPack, AppBootstrap.getAppLanguage());
        //Check if it is localized
        textViewDescription.setText(localizedProductPack2 == null ? productPack.getDescription() : localizedProductPack2.getDescription());

        final Product imamProduct = productPack.getProduct2();
        // The price text is set only when the pack has this product.
        if (imamProduct != null)
        {
            final Credential credential = AppBootstrap.getAppComponent().getSyncService().createRequest(imamProduct);
            final String priceString;

            //If server price is available
            if (credential != null && !StringUtils.isNullOrEmpty(credential.getToken()))
                priceString = credential.getToken();
            else
                priceString = String.format(Locale.ENGLISH, "$%.2f", imamProduct.getPrice());

            // Without a token, the product's price is formatted with the English locale and two
            // decimals, so 4.5 becomes "$4.50" whatever the device locale.
            textViewPrice.setText(priceString);
        }

        return view;
    }
}
