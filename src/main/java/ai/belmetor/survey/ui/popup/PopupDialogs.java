/*
 * Builds and shows translucent, title-less popup dialogs from a caller-chosen layout and wires
 * their controls to an ActionListener. Callers fill in a Builder, whose show() calls showDialog,
 * which hands off to createAndShowDialog. That method inflates the layout, themes and labels
 * whichever views the layout contains, binds clicks, applies accessibility and optional
 * white-label colours, and then shows the dialog. The static helpers accept absent views, so a
 * layout may leave out the title, the buttons or the close icons.
 */
package ai.belmetor.survey.ui.popup;

import ai.belmetor.library.Feature;
import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.core.InstabugCore;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

import unnamed.AccessibilityUtils;
import unnamed.ColorIds;
import unnamed.DrawableIds;
import unnamed.ViewAccessibilityUtils;
import unnamed.ViewIds;

public abstract class PopupDialogs {

    /**
     * Passes every argument through unchanged to createAndShowDialog.
     */
    public static void showDialog(@NonNull Activity activity,
                                  @LayoutRes int layoutResId,
                                  @Nullable String title,
                                  @Nullable String primaryButton,
                                  @Nullable String secondaryButton,
                                  @Nullable ActionListener listener) {
        createAndShowDialog(activity, layoutResId, title,
                primaryButton, secondaryButton, listener);
    }


    /**
     * Makes the close icon finish the whole host activity, not only the dialog. With TalkBack on,
     * the icon is placed after the root view in screen-reader traversal order.
     */
    public static void setupCloseButton(@NonNull Activity activity, @NonNull View view) {
        ImageView close = view.findViewById(ViewIds.closeButton);

        if (close != null) {
            if (AccessibilityUtils.isTalkBackEnabled()) {
                close.setAccessibilityTraversalAfter(close.getRootView().getId());
            }

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * Skips null views, so bindActions can be given views that a layout lacks.
     */
    public static void setClickListenerIfPresent(@Nullable View view,
                                                 @NonNull View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Primary and secondary clicks dismiss the dialog first and then notify the listener. The
     * close click only notifies the listener and leaves dismissal to it. With a null listener, the
     * two buttons just dismiss the dialog.
     */
    public static void bindActions(
            @Nullable Button primaryButton,
            @Nullable Button secondaryButton,
            @Nullable ImageView closeButton,
            @NonNull AlertDialog dialog,
            @Nullable ActionListener listener
    ) {
        setClickListenerIfPresent(primaryButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPrimaryAction();
                }
            }
        });

        setClickListenerIfPresent(secondaryButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSecondaryAction();
                }
            }
        });

        setClickListenerIfPresent(closeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTertiaryAction();
                }
            }
        });
    }


    /**
     * Any theme other than BelmetorColorThemeLight gets the dark colour set. The primary button is a
     * solid fill with contrasting text; the secondary uses a drawable background.
     */
    public static void applyTheme(
            @NonNull Button primaryButton,
            @NonNull Button secondaryButton,
            @Nullable AppCompatImageView closeButton
    ) {
        // The theme is read each time a dialog is built, so a theme change affects only dialogs
        // created after it.
        if (InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight) {
            primaryButton.setTextColor(Color.WHITE);
            secondaryButton.setTextColor(Color.BLACK);

            primaryButton.setBackgroundColor(Color.BLACK);
            secondaryButton.setBackgroundResource(DrawableIds.secondaryButtonBackgroundLight);

            if (closeButton != null) {
                closeButton.setImageResource(DrawableIds.closeIconLight);
            }
        } else {
            primaryButton.setTextColor(Color.BLACK);
            secondaryButton.setTextColor(Color.WHITE);

            primaryButton.setBackgroundColor(Color.WHITE);
            secondaryButton.setBackgroundResource(DrawableIds.secondaryButtonBackgroundDark);

            if (closeButton != null) {
                closeButton.setImageResource(DrawableIds.closeIconDark);
            }
        }
    }

    /**
     * Each text is set only when both its view and its string are non-null. A null string
     * therefore keeps the text defined in the layout.
     */
    public static void setTexts(
            @Nullable TextView title,
            @Nullable String titleText,
            @Nullable Button primaryButton,
            @Nullable String primaryText,
            @Nullable Button secondaryButton,
            @Nullable String secondaryText
    ) {
        if (title != null && titleText != null) {
            title.setText(titleText);
        }

        if (primaryButton != null && primaryText != null) {
            primaryButton.setText(primaryText);
        }

        if (secondaryButton != null && secondaryText != null) {
            secondaryButton.setText(secondaryText);
        }
    }

    public static void createAndShowDialog(
            @NonNull Activity activity,
            @LayoutRes int layoutResId,
            @Nullable String title,
            @Nullable String primaryButton,
            @Nullable String secondaryButton,
            @Nullable ActionListener listener
    ) {
        // A finishing activity gets no new dialog window, so the method returns without building
        // anything.
        if (activity.isFinishing()) {
            return;
        }

        // Theme_Translucent_NoTitleBar lets the inflated layout draw its own background and frame,
        // with no system title bar.
        AlertDialog dialog = new AlertDialog.Builder(
                activity,
                android.R.style.Theme_Translucent_NoTitleBar
        ).create();

        // The layout is inflated with a null parent because the dialog takes it through setView.
        // As a result, the layout root's own LayoutParams are not applied.
        View rootView = activity.getLayoutInflater().inflate(layoutResId, null);
        dialog.setView(rootView);
        // Because the dialog is not cancelable, back presses and outside touches leave it open. It
        // closes only when code dismisses it.
        dialog.setCancelable(false);

        TextView titleView = rootView.findViewById(ViewIds.title);
        Button primaryButtonView = rootView.findViewById(ViewIds.primaryButton);
        Button secondaryButtonView = rootView.findViewById(ViewIds.secondaryButton);
        // Two close views are looked up: closeWithLineButton only receives the themed icon, while
        // closeButton receives the click handling.
        AppCompatImageView closeWithLineButton = rootView.findViewById(ViewIds.closeWithLineButton);
        ImageView closeButton = rootView.findViewById(ViewIds.closeButton);

        // Theming needs all three views; if the layout lacks any one of them, none of the theme
        // colours or icons are applied.
        if (primaryButtonView != null && secondaryButtonView != null && closeWithLineButton != null) {
            applyTheme(primaryButtonView, secondaryButtonView, closeWithLineButton);
        }

        setTexts(
                titleView, title,
                primaryButtonView, primaryButton,
                secondaryButtonView, secondaryButton
        );


        // setupCloseButton runs before bindActions, and both attach a click listener to the same
        // close view. The later listener from bindActions replaces the earlier one, so the close
        // icon calls onTertiaryAction rather than finishing the activity.
        setupCloseButton(activity, rootView);
        bindActions(primaryButtonView, secondaryButtonView, closeButton, dialog, listener);

        ViewAccessibilityUtils.setupAccessibility(rootView);

        // White-label colours are applied only when the feature is enabled, as the last styling
        // step before the dialog is shown.
        if (InstabugCore.getFeatureState("WHITE_LABELING") == Feature.State.ENABLED) {
            ViewAccessibilityUtils.applyWhiteLabel(rootView, ColorIds.whiteLabelPrimary, ColorIds.whiteLabelSecondary);
        }

        dialog.show();
    }


    /**
     * Callbacks for the three controls: the primary button, the secondary button, and the close
     * icon as the tertiary action.
     */
    public interface ActionListener {
        void onPrimaryAction();

        void onSecondaryAction();

        void onTertiaryAction();
    }


    /**
     * Every setter returns this, and only show() acts. Fields left unset keep Java defaults: null
     * strings leave the layout's texts in place and a null listener drops all callbacks.
     * layoutResId must be set before show() is called.
     */
    public static class Builder {

        /**
         * A weak reference, so a builder kept longer than the activity does not keep the activity
         * in memory. It is a raw type, hence the cast in show().
         */
        public final WeakReference activityRef;
        public String title;
        public String primaryButtonText;
        public String secondaryButtonText;
        public int layoutResId;
        public ActionListener listener;

        public Builder(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public Builder setLayoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setListener(ActionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPrimaryButtonText(String primaryButtonText) {
            this.primaryButtonText = primaryButtonText;
            return this;
        }

        public Builder setSecondaryButtonText(String secondaryButtonText) {
            this.secondaryButtonText = secondaryButtonText;
            return this;
        }

        public void show() {
            // If the activity has already been collected, show() does nothing.
            Activity activity = (Activity) activityRef.get();
            if (activity != null) {
                PopupDialogs.showDialog(
                        activity,
                        layoutResId,
                        title,
                        primaryButtonText,
                        secondaryButtonText,
                        listener
                );
            }
        }
    }
}
