/*
 * Shows the details of one value-for-value payment log entry. createIntent puts the entry under
 * "V4V_LOG_ENTRY", and both the title and the fragment read it back from the intent as a
 * Serializable and cast it to the summary type.
 */
package com.dranerex.podcastguru.activity.v4v;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.SingleFragmentMiniPlayerBaseActivity;
import com.dranerex.podcastguru.fragment.v4v.V4VPaymentDetailsFragment;

import unnamed.DebugLogger;
import unnamed.V4vPaymentLogSummary;

public class V4VPaymentDetailsActivity extends SingleFragmentMiniPlayerBaseActivity
{
    public static Intent createIntent(Context context, V4vPaymentLogSummary logEntry)
    {
        return new Intent(context, V4VPaymentDetailsActivity.class)
                .putExtra("V4V_LOG_ENTRY", logEntry);
    }

    @Override
    public String getActionBarTitle()
    {
        V4vPaymentLogSummary logEntry = (V4vPaymentLogSummary) getIntent().getSerializableExtra("V4V_LOG_ENTRY");

        if (logEntry == null)
        {
            // When the entry is missing this returns null rather than an empty string.
            return null;
        }

        // Stream payments get the stream payment title, and any other log gets the boost payment
        // title.
        return getString(logEntry.getLog().isStreamPayment() ? R.string.stream_payment : R.string.boost_payment);
    }

    @Override
    public Fragment createMainFragment()
    {
        V4vPaymentLogSummary logEntry = (V4vPaymentLogSummary) getIntent().getSerializableExtra("V4V_LOG_ENTRY");
        if (logEntry == null)
        {
            DebugLogger.error("PodcastGuru", "V4VPaymentDetailsActivity started without a V4V log entry");
            // Without an entry this logs an error and returns null instead of a fragment.
            return null;
        }
        return V4VPaymentDetailsFragment.newInstance(logEntry);
    }
}
