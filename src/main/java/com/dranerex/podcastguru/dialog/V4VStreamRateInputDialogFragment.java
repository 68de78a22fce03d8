/*
 * Lets the user pick a streaming rate in sats, starting from the rate stored in PodcastSettings,
 * and shows a converted local-currency amount under it. The plus and minus buttons step the rate
 * by one on each tap, and while long-pressed they repeat every 10 ms until the touch listeners see
 * the finger lift. Every change goes through showRate, which redraws the number and restarts a 750
 * ms debounce whose runnable asks SatsConverter for the conversion. Both handlers use the main
 * looper, so button events, repeats, debounced work and the shared satsAmount field all run on the
 * UI thread.
 */
package com.dranerex.podcastguru.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.repository.PodcastSettings;

import java.text.NumberFormat;
import java.util.Locale;

import conversion.SatsConverter;

import util.CurrencyCodeProvider;
import util.Logger;

/**
 * Dialog Fragment used to choose the sats stream rate.
 */
public class V4VStreamRateInputDialogFragment extends DialogFragment {
    /**
     * Rate currently shown. The step buttons clamp it to 1 through 1000, and the conversion
     * callback compares against it to discard answers for older values.
     */
    private int satsAmount;

    private final Handler repeatHandler = new Handler(Looper.getMainLooper());
    private final Handler debounceHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by a long press and cleared by the touch listener on ACTION_UP or ACTION_CANCEL. The
     * next scheduled repeat checks it and ends the chain once it is false.
     */
    private boolean minusHeld;
    private boolean plusHeld;
    private TextView rateText;
    private View localCurrencyLayout;
    private TextView localCurrencyText;
    /**
     * Formats the converted amount in the default locale's currency style. onCreateView raises its
     * minimum fraction digits to four before the first conversion is requested.
     */
    private final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());

    /**
     * Converts the provided number of sats into the local currency and displays it in the dialog.
     *
     * @param sats the number of sats
     */
    private void updateLocalCurrency(int sats) {
        Context context = getContext();
        if (context == null) return;

        // The amount is hidden before every request, so a value for an older rate never stays on
        // screen while a new one is pending or after one fails.
        localCurrencyLayout.setVisibility(View.GONE);

        // A rate of zero or less sends no request and leaves the amount hidden.
        if (sats <= 0) return;

        String currencyCode = CurrencyCodeProvider.getCurrencyCode();
        // The callback captures sats. If the user moves from 10 to 12 before the answer for 10
        // arrives, satsAmount is 12 and that answer is dropped.
        SatsConverter.getInstance(context).convertSats(sats,currencyCode, r -> {
            // If the request is complete, but it's not for the number of sats we're displaying
            // just bail out.
            if (satsAmount != sats) return;

            if (r.isSuccess()) {
                localCurrencyLayout.setVisibility(View.VISIBLE);
                localCurrencyText.setText(currencyFormat.format(r.getValue()));
            } else {
                // On failure the error is only logged, and the amount stays hidden.
                Logger.logException("PodcastGuru", "Can't convert sats to " + currencyCode, r.getError());
            }
        });
    }

    // Debounced request to update the local currency amount display
    private static class RateDebounceRunnable implements Runnable {
        private final V4VStreamRateInputDialogFragment fragment;

        public RateDebounceRunnable(V4VStreamRateInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.convertCurrentRate();
        }
    }

    /**
     * Posted by startPlusRepeat. It runs continuePlusRepeat, which takes another step only while
     * plusHeld is still true.
     */
    private static class PlusRepeatRunnable implements Runnable {
        private final V4VStreamRateInputDialogFragment fragment;

        public PlusRepeatRunnable(V4VStreamRateInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.continuePlusRepeat();
        }
    }

    /**
     * Posted by startMinusRepeat. It runs continueMinusRepeat, which takes another step only while
     * minusHeld is still true.
     */
    private static class MinusRepeatRunnable implements Runnable {
        private final V4VStreamRateInputDialogFragment fragment;

        public MinusRepeatRunnable(V4VStreamRateInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.continueMinusRepeat();
        }
    }

    private static class PlusClickListener implements View.OnClickListener {
        private final V4VStreamRateInputDialogFragment fragment;

        public PlusClickListener(V4VStreamRateInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.onPlusClick(v);
        }
    }

    private static class PlusLongClickListener implements View.OnLongClickListener {
        private final V4VStreamRateInputDialogFragment fragment;

        public PlusLongClickListener(V4VStreamRateInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onLongClick(View v) {
            return fragment.onPlusLongClick(v);
        }
    }

    private static class MinusClickListener implements View.OnClickListener {
        private final V4VStreamRateInputDialogFragment fragment;

        public MinusClickListener(V4VStreamRateInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.onMinusClick(v);
        }
    }

    private static class MinusLongClickListener implements View.OnLongClickListener {
        private final V4VStreamRateInputDialogFragment fragment;

        public MinusLongClickListener(V4VStreamRateInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onLongClick(View v) {
            return fragment.onMinusLongClick(v);
        }
    }

    private static class CancelClickListener implements View.OnClickListener {
        private final V4VStreamRateInputDialogFragment fragment;

        public CancelClickListener(V4VStreamRateInputDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.onCancelClick(v);
        }
    }

    /**
     * Steps by one and clamps at 1000. From 1000 a press computes 1001, resets it to 1000, and
     * still calls showRate, which restarts the debounce.
     */
    private void incrementRate() {
        satsAmount++;
        if (satsAmount > 1000) {
            satsAmount = 1000;
        }
        showRate();
    }

    /**
     * Mirrors incrementRate at the floor: from 1 a press computes 0 and resets it to 1.
     */
    private void decrementRate() {
        satsAmount--;
        if (satsAmount < 1) {
            satsAmount = 1;
        }
        showRate();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onPlusClick(View v) {
        incrementRate();
    }

    /**
     * Returning true consumes the long press, so the plus click listener does not also fire on
     * release. The first step comes from startPlusRepeat.
     */
    private boolean onPlusLongClick(View v) {
        plusHeld = true;
        startPlusRepeat();
        return true;
    }

    private void onMinusClick(View v) {
        decrementRate();
    }

    /**
     * Returning true consumes the long press, so the minus click listener does not also fire on
     * release.
     */
    private boolean onMinusLongClick(View v) {
        minusHeld = true;
        startMinusRepeat();
        return true;
    }

    /**
     * Run by the debounce runnable, so the conversion uses whatever rate is current when the 750
     * ms wait ends, not the rate at the time of posting.
     */
    private void convertCurrentRate() {
        updateLocalCurrency(satsAmount);
    }

    /**
     * Called 10 ms after each step. While minusHeld stays true it steps again and schedules the
     * next call, so holding gives at most about 100 steps a second.
     */
    private void continueMinusRepeat() {
        if (minusHeld) {
            startMinusRepeat();
        }
    }

    private void continuePlusRepeat() {
        if (plusHeld) {
            startPlusRepeat();
        }
    }

    private void showRate() {
        rateText.setText(String.valueOf(satsAmount));

        // Clearing every pending debounce message before posting means rapid changes yield one
        // conversion: changes at 0, 300 and 600 ms produce a single request at 1350 ms.
        debounceHandler.removeCallbacksAndMessages(null);
        debounceHandler.postDelayed(new RateDebounceRunnable(this),750);
    }

    /**
     * Takes one step now and posts the continuation; the chain ends when continueMinusRepeat finds
     * minusHeld false. startPlusRepeat works the same way for plus.
     */
    private void startMinusRepeat() {
        decrementRate();

        repeatHandler.postDelayed(new MinusRepeatRunnable(this), 10);
    }

    private void startPlusRepeat() {
        incrementRate();

        repeatHandler.postDelayed(new PlusRepeatRunnable(this), 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored rate seeds satsAmount each time the view is created. It is not clamped here,
        // only by the step buttons.
        PodcastSettings settings = PodcastSettings.getInstance(requireContext());
        satsAmount = settings.getStreamRate();

        View view = inflater.inflate(R.layout.dialog_sats_stream_rate, container, false);
        rateText = (TextView)view.findViewById(R.id.rate_txt);
        localCurrencyLayout = view.findViewById(R.id.local_currency_amount_layout);
        localCurrencyText = localCurrencyLayout.findViewById(R.id.local_currency_amount);
        View set = view.findViewById(R.id.set_button);
        // Set writes satsAmount back to PodcastSettings and closes the dialog. Cancel closes it
        // without saving, so only Set persists the rate.
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PodcastSettings.getInstance(v.getContext()).setStreamRate(satsAmount);

                V4VStreamRateInputDialogFragment.this.dismiss();
            }
        });

        View cancel = view.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new CancelClickListener(this));

        View plus = view.findViewById(R.id.plus_btn);
        View minus = view.findViewById(R.id.minus_btn);

        plus.setOnClickListener(new PlusClickListener(this));
        plus.setOnLongClickListener(new PlusLongClickListener(this));
        plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Release and cancel both end the repeat; ACTION_CANCEL covers a gesture that ends
                // without a normal release.
                if ((event.getAction() == MotionEvent.ACTION_UP) ||
                        (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    if (plusHeld) {
                        plusHeld = false;
                    }
                }

                // Returning false lets the button's own click and long-click handling still
                // receive the event.
                return false;
            }
        });

        minus.setOnClickListener(new MinusClickListener(this));
        minus.setOnLongClickListener(new MinusLongClickListener(this));
        minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP) ||
                        (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    if (minusHeld) {
                        minusHeld = false;
                    }
                }

                return false;
            }
        });

        // When the minimum exceeds the current maximum, NumberFormat raises the maximum as well.
        // Small converted amounts therefore keep four decimal places instead of being rounded to
        // the currency's usual digits.
        currencyFormat.setMinimumFractionDigits(4);

        // Draws the initial rate directly instead of through showRate, so no debounce is posted
        // and the conversion is requested at once on the next line.
        rateText.setText(String.valueOf(satsAmount));

        updateLocalCurrency(satsAmount);

        return view;
    }
}
