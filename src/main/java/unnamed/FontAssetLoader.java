/*
 * Resolves a Typeface for a FontSpec using two caches. getTypeface looks up family plus style; on
 * a miss it gets the family's base typeface from loadTypefaceFromAsset, then applies bold and
 * italic with applyStyle. Base typefaces are read from assets and cached by family name. A spec's
 * own custom typeface is returned instead and is not cached.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FontAssetLoader {
    public final AssetManager assets;
    public final FontKey lookupKey;
    public final Map typefaceCache;
    public final Map familyCache;
    public String fileExtension;

    public FontAssetLoader(Drawable.Callback callback, TextDelegate textDelegate) {
        super();
        this.lookupKey = new FontKey();
        this.typefaceCache = new HashMap();
        this.familyCache = new HashMap();
        this.fileExtension = ".ttf";
        if(!(callback instanceof View)) {
            Logs.warn("LottieDrawable must be inside of a view for images to work.");
            // assets is final, so without a View it stays null for the whole life of the loader.
            this.assets = null;
            return;
        }

        this.assets = ((View)callback).getContext().getAssets();
    }

    public final Typeface loadTypefaceFromAsset(FontSpec fontSpec) {
        String family = fontSpec.getFamily();
        Typeface cached = (Typeface)this.familyCache.get(family);
        if(cached != null) {
            return cached;
        }

        fontSpec.getStyle();
        fontSpec.ensureLoaded();
        if(fontSpec.getCustomTypeface() != null) {
            return fontSpec.getCustomTypeface();
        }

        // With family Roboto and the default extension the path is fonts/Roboto.ttf; changing the
        // extension affects only families not yet cached.
        String path = "fonts/" + family + this.fileExtension;
        Typeface typeface = Typeface.createFromAsset(this.assets, path);
        this.familyCache.put(family, typeface);
        return typeface;
    }

    public Typeface getTypeface(FontSpec fontSpec) {
        this.lookupKey.set(fontSpec.getFamily(), fontSpec.getStyle());
        Typeface cached = (Typeface)this.typefaceCache.get(this.lookupKey);
        if(cached != null) {
            return cached;
        }

        Typeface styled = this.applyStyle(this.loadTypefaceFromAsset(fontSpec), fontSpec.getStyle());
        this.typefaceCache.put(this.lookupKey, styled);
        return styled;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setTextDelegate(TextDelegate textDelegate) {
    }

    public final Typeface applyStyle(Typeface typeface, String style) {
        boolean italic = style.contains("Italic");
        boolean bold = style.contains("Bold");
        // The values match Typeface NORMAL 0, BOLD 1, ITALIC 2 and BOLD_ITALIC 3; matching is a
        // case-sensitive substring test, so "Bold Italic" gives 3 and "SemiBold" gives 1, while
        // "bold" gives 0.
        int styleFlags = italic && bold ? 3 : (italic ? 2 : (bold ? 1 : 0));
        if(typeface.getStyle() == styleFlags) {
            return typeface;
        }

        return Typeface.create(typeface, styleFlags);
    }
}
