/*
 * Base for building Typeface objects from font descriptions, with shared logic for choosing the
 * font variant nearest a requested style. Subclasses supply creation from font infos and family
 * entries, while loading from a resource goes through a temporary file. selectBestFont adapts
 * FontInfo weight and italic flags to the generic selection.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.FontResources.FontFamilyEntry;
import unnamed.FontsContractCompat.FontInfo;

public abstract class TypefaceCompatBase {

	public interface StyleAccessor {
		int getWeight(Object entry);
		boolean isItalic(Object entry);
	}

	public ConcurrentHashMap typefaceCache = new ConcurrentHashMap<>();

	public static Object selectBest(Object[] entries, int requestedStyle,
									 StyleAccessor accessor) {
		// Bit 0 of the style is Typeface.BOLD and bit 1 is Typeface.ITALIC, so style 3 asks for
		// weight 700 italic and style 0 asks for weight 400 upright.
		int targetWeight = (requestedStyle & 1) == 0 ? 400 : 700;
		boolean targetItalic = (requestedStyle & 2) != 0;
		return selectClosest(entries, targetWeight, targetItalic, accessor);
	}

	/** Picks the entry closest in weight, preferring a matching italic flag on ties. */
	public static Object selectClosest(Object[] entries, int targetWeight, boolean targetItalic,
									 StyleAccessor accessor) {
		Object result = null;
		int minScore = Integer.MAX_VALUE;

		for (Object entry : entries) {
			// Weight distance is doubled so it always outweighs an italic mismatch: for a 700
			// upright target, a 700 italic entry scores 1 and a 400 upright one scores 600. On
			// equal scores the earlier entry is kept, and an empty array gives null.
			int score = Math.abs(accessor.getWeight(entry) - targetWeight) * 2
					+ (accessor.isItalic(entry) == targetItalic ? 0 : 1);
			if (result == null || minScore > score) {
				result = entry;
				minScore = score;
			}
		}
		return result;
	}

	public abstract Typeface createFromFontInfo(Context context,
										 CancellationSignal cancellationSignal,
										 FontInfo[] fonts, int style);

	public Typeface createFromFontInfoWithFallback(Context context,
											CancellationSignal cancellationSignal,
											List nestedFonts, int style) {
		throw new IllegalStateException(
				"createFromFontInfoWithFallback must only be called on API 29+");
	}

	public abstract Typeface createFromFamilyEntry(Context context,
											FontFamilyEntry family, Resources resources,
											int style);

	public Typeface createFromResourcesFile(Context context, Resources resources, int id,
											String path, int style) {
		// The resource is copied to a temporary file and loaded from its path. The finally block
		// deletes the file on every outcome, and any failure returns null.
		File file = TypefaceCompatUtil.createTempFile(context);
		if (file == null) {
			return null;
		}
		try {
			if (!TypefaceCompatUtil.writeResourceToFile(file, resources, id)) {
				return null;
			}
			Typeface typeface = Typeface.createFromFile(file.getPath());
			return typeface;
		} catch (RuntimeException e) {
			return null;
		} finally {
			file.delete();
		}
	}

	public FontInfo selectBestFont(FontInfo[] fonts, int style) {
		return (FontInfo) selectBest(fonts, style, new StyleAccessor() {
			@Override
			public boolean isItalic(Object entry) {
				return isItalic((FontsContractCompat.FontInfo) entry);
			}

			@Override
			public int getWeight(Object entry) {
				return getWeight((FontsContractCompat.FontInfo) entry);
			}

			public int getWeight(FontsContractCompat.FontInfo font) {
				return font.getWeight();
			}

			public boolean isItalic(FontsContractCompat.FontInfo font) {
				return font.isItalic();
			}
		});
	}
}
