/*
 * Fixed set of languages, each pairing a name written in that language with a short lowercase
 * code, with UN standing for unknown. getAll returns a fresh array holding every constant in
 * declaration order.
 */
package unnamed;

public enum Language {
	BE("беларуская мова", "be"), BG("български език", "bg"), CA("català", "ca"),
	CS("čeština", "cs"), DA("dansk", "da"), DE("Deutsch", "de"),
	EN("English", "en"), EL("ελληνικά", "el"), ES("Español", "es"),
	ET("eesti", "et"), FA("فارسی", "fa"), FI("suomi", "fi"),
	FR("français", "fr"), HE("עברית", "he"), HI("हिन्दी, हिंदी", "hi"),
	HR("hrvatski jezik", "hr"), HU("magyar", "hu"), HY("Հայերեն", "hy"),
	IT("Italiano", "it"), JP("日本語 (にほんご)", "jp"), KA("ქართული", "ka"),
	KO("한국어", "ko"), LT("lietuvių kalba", "lt"), LV("latviešu valoda", "lv"),
	MK("македонски јазик", "mk"), NL("Nederlands", "nl"), NO("Norsk", "no"),
	PL("język polski", "pl"), PT("Português", "pt"), RO("Română", "ro"),
	RU("русский", "ru"), SK("Slovenčina", "sk"), SL("Slovenski Jezik", "sl"),
	SR("српски језик", "sr"), TR("Türkçe", "tr"), UK("Українська", "uk"),
	UN("Unknown", "un"), ZH("中文", "zh");
	public String languageCode;
	public String nativeName;
	
	/**
	 * Arguments come as native name then code, the reverse of the field declaration order.
	 */
	Language(String nativeName, String languageCode) {
		this.languageCode = languageCode;
		this.nativeName = nativeName;
	}

	public static Language[] getAll() {
		// A new array is built on every call, so a caller can change it without affecting later
		// calls; it holds the same 38 constants in the same order as values().
		return new Language[]{BE,BG,CA,CS,DA,DE,EN,EL,ES,ET,FA,FI,FR,HE,HI,HR,HU,HY,IT,JP,KA,KO,LT,LV,MK,NL,NO,PL,PT,RO,RU,SK,SL,SR,TR,UK,UN,ZH};
	}
	
	public String getNativeName() {
		return nativeName;
	}
    
	public String getLanguageCode() {
		return languageCode;
	}
}
