package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalizedFormatPatterns implements Cloneable, Serializable {

    public static final char[] currencySignChars = {0xa4, 0xa4, 0xa4};
    public static final String currencySignString = new String(currencySignChars);
    public static final char[] zeroPatternChars = {'\u0000', '.', '#', '#', ' ', 0xa4, 0xa4, 0xa4};
    public static final String zeroPattern = new String(zeroPatternChars);
    public Map patterns;
    public PluralRuleSet pluralRules;
    public LocaleId source;

    public LocalizedFormatPatterns(LocaleId locale){
        patterns = null;
        pluralRules = null;
        source = null;
        init(locale);
    }

    public static LocalizedFormatPatterns create(LocaleId locale){
        return new LocalizedFormatPatterns(locale);
    }

    public String getPattern(String s){
        Object obj = (String)patterns.get(s);
        if(obj != null){
            s = ((String) (obj));
            return s;
        }
        if(!s.equals("other")){
            obj = (String)patterns.get("other");
        }
        if(obj != null){
            s = ((String) (obj));
        } else {
            s = zeroPattern;
        }
        return s;
    }

    public PluralRuleSet getPluralRules(){
        return pluralRules;
    }

    public Object clone(){
        try{
            LocalizedFormatPatterns localizedformatpatterns = (LocalizedFormatPatterns)super.clone();
            LocalizedFormatPatterns localizedformatpatterns2 = localizedformatpatterns;
            localizedformatpatterns2.source = (LocaleId)source.clone();
            localizedformatpatterns2.patterns = new HashMap();
            String s;
            Object obj;
            for(Iterator iterator = patterns.keySet().iterator(); iterator.hasNext(); localizedformatpatterns.patterns.put(s, obj)){
                s = (String)iterator.next();
                obj = (String)patterns.get(s);
            }

            return localizedformatpatterns;

        } catch(CloneNotSupportedException cloneexception){
            throw new CloneFailedException(cloneexception);
        }
    }

    public final void init(LocaleId locale){
        source = locale;
        pluralRules = PluralRuleSet.forLocale(locale);
        loadPatterns(locale);
    }

    public final void loadPatterns(LocaleId locale){
        patterns = new HashMap();
        String s = NumberPatterns.getPattern(locale, 0);
        String s1 = null;
        String s2 = s;
        int i = s.indexOf(";");
        if(i != -1){
            String s3 = s.substring(i + 1);
            s2 = s.substring(0, i);
            s1 = s3;
        }
        for(Iterator iterator = CurrencyNameData.provider.getInstance(locale, true).getUnitPatterns().entrySet().iterator(); iterator.hasNext();){
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            String s4 = (String)entry.getKey();
            String s5 = (String)entry.getValue();
            String s6 = s5.replace("{0}", s2);
            String s7 = currencySignString;
            s6 = s6.replace("{1}", s7);
            if(i != -1){
                s5 = s5.replace("{0}", s1).replace("{1}", s7);
                s5 = (new StringBuilder()).append(s6).append(";").append(s5).toString();
            } else {
                s5 = s6;
            }
            patterns.put(s4, s5);
        }

    }

    public boolean equals(Object obj){
        if(obj instanceof LocalizedFormatPatterns){
            LocalizedFormatPatterns localizedformatpatterns = (LocalizedFormatPatterns)obj;
            obj = localizedformatpatterns;
            if(pluralRules.isSameAs(localizedformatpatterns.pluralRules) && patterns.equals(localizedformatpatterns.patterns))
                return true;
        }
        return false;
    }

    public int hashCode(){
        return pluralRules.hashCode() ^ patterns.hashCode();
    }
}
