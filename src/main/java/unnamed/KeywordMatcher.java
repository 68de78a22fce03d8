/*
 * Counts how many of the given keywords occur in a text as whole words, ignoring case.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordMatcher {
	public Pattern[] keywordMatchers;

	public KeywordMatcher(String[] keywords) {
		keywordMatchers = new Pattern[keywords.length];
		int i = 0;
		for (String s : keywords) {
			Pattern p = Pattern.compile("\\b" + s + "\\b", Pattern.CASE_INSENSITIVE);
			keywordMatchers[i] = p;
			++i;
		}
	}

	public int countMatches(String text) {
		int count = 0;
		for (Pattern p : keywordMatchers) {
			Matcher m = p.matcher(text);
			// Each keyword counts at most once: keywords cat and dog over cat cat dog give 2.
			if (m.find()) ++count;
		}
		return count;
	}
}
