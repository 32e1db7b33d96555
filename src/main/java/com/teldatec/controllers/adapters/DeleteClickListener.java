/*
 * Positive-button handler for the delete confirmation: it removes a downloaded recitation's files
 * off the UI thread. onPreExecute shows a non-cancelable progress dialog on the adapter's
 * activity. doInBackground then deletes the folder of each stored quality and logs the deletion to
 * analytics. onPostExecute refreshes the list, dismisses the progress dialog and cancels the
 * confirmation dialog. The progressDialog field is created in the pre step and dismissed in the
 * post step, so it is shared across the task's UI-thread callbacks.
 */
package com.teldatec.controllers.adapters;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.teldatec.core.ui.UiUtils;

import io.bayan.quran.entity.RecitationMediaQuality;
import io.bayan.quran.entity.VideoQuality;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.AnalyticsParam;
import io.bayan.quran.service.analytics.ItemCategory;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.android.util.BitmapUtils;

import java.io.File;
import java.util.Map;

final class DeleteClickListener implements DialogInterface.OnClickListener {

    final RecitationAdapter adapter;
    /**
     * Recitation id taken from the delete icon's tag, which bindView sets to the recitation id
     * rather than the row position.
     */
    final int recitationId;

    DeleteClickListener(final RecitationAdapter adapter, final int recitationId) {
        this.adapter = adapter;
        this.recitationId = recitationId;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        new AsyncTask() {

            // Assigned in onPreExecute and dismissed in onPostExecute; both run on the UI thread,
            // before and after doInBackground.
            private ProgressDialog progressDialog;

            @Override
            protected final Object doInBackground(final Object[] args) {
                // The recitation is looked up by id on the worker thread, so file deletion never
                // blocks the UI.
                Recitation recitation = Recitation.findRecitation(recitationId);

                // delete the files of every stored quality of the recitation
                for (RecitationMediaQuality quality : recitation.getMediaQualities()) {
                    VideoQuality videoQuality = quality.getMediaQuality();
                    // Each quality has its own path from ResourceLocator; the files there are
                    // deleted before that quality is unregistered from the recitation.
                    String recitationPath = ResourceLocator.getInstance().getRecitationPath(recitation, videoQuality);
                    BitmapUtils.delete(new File(recitationPath));
                    recitation.removeQuality(videoQuality);
                }

                // After the loop, the quality currently selected for the recitation is removed as
                // well.
                recitation.removeQuality(recitation.getSelectedQuality());

                AnalyticsListSource source = AnalyticsListSource.RECITATION_LIST;
                Map<AnalyticsParam, Object> params = AnalyticsLogger.newParams();
                params.put(AnalyticsParam.RECITATION_ID, recitation.getId());
                params.put(AnalyticsParam.RECITATION_NAME, recitation);
                // The id string, the recitation and the RECITATION_LIST source together tag the
                // analytics event as a recitation deletion made from the list screen.
                AnalyticsLogger.logDeleteItem(String.valueOf(recitation.getId()), recitation, ItemCategory.RECITATION, source, params);
                return null;
            }

            @Override
            protected final void onPostExecute(final Object result) {
                // notifyDataSetChanged rebinds every row, so bindView re-reads sizes and
                // downloaded state after the files are gone.
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
                dialog.cancel();
            }

            @Override
            protected final void onPreExecute() {
                progressDialog = new ProgressDialog(adapter.activity);
                final String message = Strings.Resource.DELETING_FILES.value();

                progressDialog.setMessage(UiUtils.withCustomFont(message));
                // Back presses cannot dismiss the progress dialog; only onPostExecute does, once
                // deletion has finished.
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        }.execute((Object[]) null);
    }
}
