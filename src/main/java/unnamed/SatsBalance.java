package unnamed;

import java.text.NumberFormat;

/**
 * A wallet balance: sats, plus a fiat amount for wallets that hold fiat.
 */
public class SatsBalance {
    public final long satsBalance;
    public final double fiatBalance;

    public SatsBalance(long satsBalance, double fiatBalance) {
        this.satsBalance = satsBalance;
        this.fiatBalance = fiatBalance;
    }

    public long getSatsBalance() {
        return satsBalance;
    }

    public double getFiatBalance() {
        return fiatBalance;
    }

    /**
     * "1,234 sats", with the value at the given per-sat rate appended, e.g. "1,234 sats (€0.52)".
     * A fiat balance is shown as the fiat amount.
     */
    public String format(Double conversionRate, NumberFormat currencyFormat) {
        if (fiatBalance > 0) {
            return currencyFormat.format(fiatBalance);
        }
        String text = NumberFormat.getIntegerInstance().format(satsBalance) + " sats";
        if (conversionRate != null) {
            text += " (" + currencyFormat.format(satsBalance * conversionRate) + ")";
        }
        return text;
    }
}
