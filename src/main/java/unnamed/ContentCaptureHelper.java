/*
 * Wraps a ContentCaptureSession and its host View so callers can report virtual views, text
 * changes and disappearances without checking the platform version themselves. Below API 29 each
 * public method returns at once, or returns null. Past that check it casts the stored session and
 * calls the matching Api29 forwarder. The host view's autofill id, taken through ViewAutofill, is
 * the parent for new child ids and for the bulk disappearance call.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

import java.util.Objects;

public class ContentCaptureHelper {
    /**
     * Typed as Object; each use casts it back to ContentCaptureSession, and only after the SDK_INT
     * check.
     */
    public final Object session;
    public final View view;

    public ContentCaptureHelper(ContentCaptureSession session, View view) {
        this.session = session;
        this.view = view;
    }

    public static ContentCaptureHelper of(ContentCaptureSession session, View view) {
        return new ContentCaptureHelper(session, view);
    }

    /**
     * Reports one child id, Long.MIN_VALUE, as disappeared under the host view's autofill id.
     */
    public void notifyViewsDisappeared() {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        AutofillIdWrapper autofillId = ViewAutofill.getAutofillId(this.view);
        // Throws NullPointerException if the host view yields no autofill id, so null never
        // reaches the session.
        Objects.requireNonNull(autofillId);
        Api29.notifyViewsDisappeared(
            (ContentCaptureSession) this.session,
            autofillId.toAutofillId(),
            new long[]{Long.MIN_VALUE}
        );
    }

    /**
     * Builds a child autofill id for a virtual view under the host view, or returns null below API
     * 29.
     */
    public AutofillId createAutofillId(long virtualChildId) {
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        AutofillIdWrapper autofillId = ViewAutofill.getAutofillId(this.view);
        Objects.requireNonNull(autofillId);
        return Api29.newAutofillId(
            (ContentCaptureSession) this.session,
            autofillId.toAutofillId(),
            virtualChildId
        );
    }

    /**
     * Unlike createAutofillId, the parent id comes from the caller rather than the host view; the
     * platform ViewStructure is wrapped before it is returned.
     */
    public ViewStructureWrapper createVirtualStructure(AutofillId parentId, long virtualChildId) {
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        return ViewStructureWrapper.wrap(
            Api29.newVirtualViewStructure(
                (ContentCaptureSession) this.session,
                parentId,
                virtualChildId
            )
        );
    }

    public void notifyViewAppeared(ViewStructure structure) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        Api29.notifyViewAppeared((ContentCaptureSession) this.session, structure);
    }

    public void notifyViewDisappeared(AutofillId id) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        Api29.notifyViewDisappeared((ContentCaptureSession) this.session, id);
    }

    public void notifyViewTextChanged(AutofillId id, CharSequence text) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        Api29.notifyViewTextChanged((ContentCaptureSession) this.session, id, text);
    }

    /**
     * Static one-line forwarders to ContentCaptureSession; in this class they are reached only
     * after an SDK_INT >= 29 check.
     */
    public abstract static class Api29 {
        public static ViewStructure newVirtualViewStructure(ContentCaptureSession session, AutofillId parent, long childId) {
            return session.newVirtualViewStructure(parent, childId);
        }

        public static AutofillId newAutofillId(ContentCaptureSession session, AutofillId parent, long childId) {
            return session.newAutofillId(parent, childId);
        }

        public static void notifyViewAppeared(ContentCaptureSession session, ViewStructure structure) {
            session.notifyViewAppeared(structure);
        }

        public static void notifyViewDisappeared(ContentCaptureSession session, AutofillId id) {
            session.notifyViewDisappeared(id);
        }

        public static void notifyViewTextChanged(ContentCaptureSession session, AutofillId id, CharSequence text) {
            session.notifyViewTextChanged(id, text);
        }

        public static void notifyViewsDisappeared(ContentCaptureSession session, AutofillId parent, long[] childIds) {
            session.notifyViewsDisappeared(parent, childIds);
        }
    }
}
