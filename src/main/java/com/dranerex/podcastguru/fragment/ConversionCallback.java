/*
 * Receives the result of a sats-to-currency rate lookup made for one balance and, if that balance
 * is still the one the fragment shows, hands the rate to the fragment to redraw it. A failed
 * lookup is only logged with the currency code, so the balance text set before the request stays
 * as it is.
 */
package com.dranerex.podcastguru.fragment;

import java.util.Objects;
import java.util.function.Consumer;

import unnamed.DbResult;
import unnamed.DebugLogger;
import unnamed.SatsBalance;

public class ConversionCallback implements Consumer<DbResult<Double>> {
    private final V4VUserProfileFragment fragment;
    private final SatsBalance balance;
    private final String currencyCode;

    public ConversionCallback(V4VUserProfileFragment fragment, SatsBalance balance, String currencyCode) {
        this.fragment = fragment;
        this.balance = balance;
        this.currencyCode = currencyCode;
    }

    @Override
    public void accept(DbResult<Double> conversion) {
        // Double check whether the balance is still current
        if (!Objects.equals(fragment.getConverter(), this.balance)) {
            // Objects.equals compares the captured balance with the fragment's latest one. A
            // result for a balance that has since been replaced, or cleared to null, is dropped
            // here, so it cannot overwrite the newer display.
            return;
        }

        if (conversion.isSuccess()) {
            fragment.applyBalance(balance, conversion.getData());
        } else {
            DebugLogger.warn("PodcastGuru", "Can't convert sats to " + currencyCode, conversion.getError());
            return;
        }
    }
}
