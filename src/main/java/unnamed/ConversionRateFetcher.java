package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches the value of one sat in the given currency from Alby's rates (given per BTC).
 */
public class ConversionRateFetcher extends ContextTask<Double> {
    public final String currency;

    public ConversionRateFetcher(Context context, String currency) {
        super("get_alby_conversion_rate", context);
        this.currency = currency;
    }

    @Override
    public Double execute() throws ApiError {
        JSONObject json = BalanceFetcher.getJson(context, AppConfig.getEndpoint("alby_rates_url", "https://getalby.com/api/rates/") + currency + ".json", null);
        if (!json.has("rate_float")) {
            throw new ApiError("No rate for " + currency);
        }
        return json.optDouble("rate_float") / 100000000d;
    }
}
