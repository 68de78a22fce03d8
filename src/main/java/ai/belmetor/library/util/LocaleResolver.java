package ai.belmetor.library.util;

import ai.belmetor.library.core.InstabugCore;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Resolves and validates locale tags based on the current device locale and a predefined set of
 * supported language-country mappings. This utility ensures correct handling of edge cases such as
 * Norwegian locales ({@code "no"} vs {@code "nb"}) and manages unsupported inputs by falling back
 * to a default locale tag.
 */
final class LocaleResolver {

    private final Context context;
    /**
     * Languages mapped to an empty list resolve to the bare language code; only ca, pt and zh
     * carry country lists.
     */
    static final Map<String, List<String>> localeCountries = new HashMap<>();

    static {
        localeCountries.put("en", getCountriesFor("en"));
        localeCountries.put("ar", getCountriesFor("ar"));
        localeCountries.put("cs" , getCountriesFor("cs"));
        localeCountries.put("da" , getCountriesFor("da"));
        localeCountries.put("de" , getCountriesFor("de"));
        localeCountries.put("es" , getCountriesFor("es"));
        localeCountries.put("fr" , getCountriesFor("fr"));
        localeCountries.put("it" , getCountriesFor("it"));
        localeCountries.put("ja" , getCountriesFor("ja"));
        localeCountries.put("ko" , getCountriesFor("ko"));
        localeCountries.put("nl" , getCountriesFor("nl"));
        localeCountries.put("no" , getCountriesFor("no"));
        localeCountries.put("pl" , getCountriesFor("pl"));
        localeCountries.put("pt" , getCountriesFor("pt"));
        localeCountries.put("ru" , getCountriesFor("ru"));
        localeCountries.put("sk" , getCountriesFor("sk"));
        localeCountries.put("sv" , getCountriesFor("sv"));
        localeCountries.put("tr" , getCountriesFor("tr"));
        localeCountries.put("zh" , getCountriesFor("zh"));
        localeCountries.put("fi" , getCountriesFor("fi"));
        localeCountries.put("az" , getCountriesFor("az"));
        localeCountries.put("hu" , getCountriesFor("hu"));
        localeCountries.put("ca" , getCountriesFor("ca"));
    }

    /**
     * Set of Norwegian language codes: {@code "no"} and {@code "nb"}, which can be used
     * interchangeably and should be resolved to {@code "nb-NO"}.
     */
    private static final Set<String> norwegianCodes = new HashSet<>();

    static {
        norwegianCodes.add("no");
        norwegianCodes.add("nb");
    }

    public LocaleResolver(Context context) {
        this.context = context;
    }

    /**
     * Both codes give "nb-NO" whatever the country.
     */
    private String resolveNorwegianLocale(String language) {
        if (language.equals("no") || language.equals("nb")) return "nb-NO";
        return "default";
    }

    /**
     * Returns a normalized locale tag (e.g., {@code "pt-BR"}) for the given {@link Locale}. If the
     * locale is not supported, returns {@code "default"}.
     */
    public String getLocaleTag(Locale locale) {
        final String lang = locale.getLanguage();
        final String country = locale.getCountry();
        // Example: Locale("pt", "BR") gives "pt-BR", Locale("de", "AT") gives "de", and an
        // unlisted language gives "default".
        return isLanguageSupported(lang) ? resolveLocaleTag(lang, country) : "default";
    }

    /**
     * Returns the current user's valid locale tag as a string. This method combines the current
     * language and country, validates whether the country is supported, and handles fallback cases
     * for languages without country-specific support.
     *
     * <p>Example: returns {@code "pt-BR"} if the current locale is Portuguese and the country is
     * supported. If the country is not supported but the language is (e.g., {@code "ca"}), it may
     * append the first available country like {@code "ca-ES"}. If the locale is not supported at
     * all, returns {@code "default"}.</p>
     *
     * @return the resolved locale tag, or {@code "default"} if unsupported
     */
    public String getCurrentLocaleTag() {
        Locale locale = InstabugCore.getLocale(context);
        return getLocaleTag(locale);
    }

    private String getFirstCountry(String language) {
        List<String> countries = getCountriesFor(language);

        if (countries.size() > 0) {
            return countries.get(0);
        }

        return "";
    }

    /**
     * Returns {@code "user_language-user_country"} tag if valid.
     */
    private String resolveLocaleTag(String language, String country) {
        // Norwegian is checked first: "no" has an empty country list and would otherwise resolve
        // to plain "no", and "nb" is supported only through norwegianCodes.
        if (isLanguageSupported(language) && isNorwegian(language))
            return resolveNorwegianLocale(language);
        if (isLanguageSupported(language) && hasNoCountries(language))
            return language;
        else if (isLanguageSupported(language) && isCountrySupported(language, country)) {
            return language + "-" + country;
        } else if (isLanguageSupported(language) && !isCountrySupported(language, country)) {
            // Reached only for languages with countries, so the first country is never empty here.
            // Example: "pt" with "AO" gives "pt-PT", "zh" with "HK" gives "zh-CN".
            return language + "-" + getFirstCountry(language);
        }

        return "default";
    }

    /**
     * The first country listed is the fallback, so order matters. Unlisted languages get an
     * immutable empty list; ca, pt and zh get a new modifiable list on every call.
     */
    public static List<String> getCountriesFor(String language) {
        List<String> countries = new ArrayList<>();
        switch (language) {
            case "ca":
                countries.add("ES");
                return countries;
            case "pt":
                countries.add("PT");
                countries.add("BR");
                return countries;
            case "zh"  :
                countries.add("CN");
                countries.add("TW");
                return countries;
            default:
                return Collections.emptyList();

        }
    }

    /** Validates if the locale tag's country is supported for the given language. */
    public boolean isCountrySupported(String language, String country) {
        if (!isLanguageSupported(language)) return false;

        List<String> validCountries = localeCountries.get(language);
        // Case-sensitive match against upper-case codes, the form Locale.getCountry returns.
        return validCountries != null && validCountries.contains(country);
    }

    public boolean hasNoCountries(String language) {
        if (!isLanguageSupported(language)) return false;

        List<String> countries = localeCountries.get(language);
        return countries == null || countries.isEmpty();
    }

    public boolean isNorwegian(String language) {
        return norwegianCodes.contains(language);
    }

    /** Checks whether the given language is supported by the SDK. */
    public boolean isLanguageSupported(String language) {
        // "nb" counts as supported although it has no localeCountries entry.
        return localeCountries.containsKey(language) || norwegianCodes.contains(language);
    }

}
