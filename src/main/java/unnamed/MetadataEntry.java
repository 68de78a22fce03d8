/*
 * Holds a token in source text with its 1-based line and column, plus a parse tree, flags, dates
 * and properties. It also slices the text before and after the token.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.tree.Tree;

public class MetadataEntry {

	public int line;
	public int column;
	public String token;
	public String text;

	public Tree tree;
	public boolean visible = true;
	public boolean enabled = true;
	public boolean flagged;

	public List dates = new ArrayList<>();

	public Date date;
	public Map properties;

	public void addDate(Date d) {
		dates.add(d);
	}

	// Converts the 1-based line/column position into an index into text, or -1 if not found.
	public int offset() {
		int seenLine = 1;
		int seenColumn = 1;

		for (int k = 0; k < text.length(); k++) {
			if (seenLine == line && seenColumn == column) {
				return k;
			}
			char c = text.charAt(k);
			if (c == '\n') {
				seenLine++;
				seenColumn = 1;
			} else {
				seenColumn++;
			}
		}
		return -1;
	}

	public List getDates() {
		return dates;
	}

	public String textBefore(int length) {
		// Offset 4 with length 10 gives text[0,4). If offset() is -1, substring throws
		// StringIndexOutOfBoundsException.
		int startIndex = Math.max(0, offset() - length);
		int endIndex = offset();
		return text.substring(startIndex, endIndex);
		
	}

	public String textAfter(int length) {
		int startIndex = offset() + token.length();
		// The +1 and -1 cancel and both ends are clamped: for hello world, with token hello at
		// offset 0 and length 3, the result is " wo".
		int endIndex = startIndex + 1 + length - 1;

		startIndex = Math.min(startIndex, text.length());
		endIndex = Math.min(endIndex, text.length());
		return text.substring(startIndex, endIndex);
	}

	public boolean getEnabled() {
		return enabled;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setEnabled(boolean e) {
		enabled = e;
	}

	public void setText(String t) {
		text = t;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public void setLine(int l) {
		line = l;
	}

	public void setProperties(Map r) {
		properties = r;
	}

	public void setColumn(int c) {
		column = c;
	}

	public void setFlagged(boolean f) {
		flagged = f;
	}

	public void setDate(Date d) {
		date = d;
	}

	public void setTree(Tree t) {
		tree = t;
	}

	public void setToken(String t) {
		token = t;
	}
}
