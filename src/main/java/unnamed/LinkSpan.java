/*
 * Clickable text span that calls invoke() on its ClickAction whenever the span receives a click.
 */
package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {
    public final ClickAction callback;

    public LinkSpan(ClickAction callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View widget) {
        this.callback.invoke();
    }
}
