/*
 * Shows a list dialog of invocation tree items for one node of the tree. The node is picked by an
 * int path passed in the arguments and looked up in NodeTreeCache during onCreate. populateItems
 * pulls the first header item out into its own clickable row with an optional count badge, and the
 * remaining items feed the list adapter. The hosting context must implement both Callbacks and
 * AnimationProvider: it receives item and header selections and supplies the enter and exit
 * animations. Views are bound and themed in initViews, the presenter is subscribed between onStart
 * and onStop, and view references are cleared in onDestroyView.
 */
package ai.belmetor.bug.invocation.invocationdialog;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.library.core.ui.InstabugBaseFragment;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.AttrResolver;
import ai.belmetor.library.util.Colorizer;
import ai.belmetor.library.util.DrawableUtils;
import ai.belmetor.library.util.ListUtils;
import ai.belmetor.library.util.ThemeApplier;
import ai.belmetor.library.view.ViewUtils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AccessibilityUtils;
import unnamed.AnimationProvider;
import unnamed.AttrRes;
import unnamed.ColorRes;
import unnamed.DialogHeaderItem;
import unnamed.DialogView;
import unnamed.DrawableRes;
import unnamed.InvocationDialogPresenter;
import unnamed.InvocationItemsAdapter;
import unnamed.LayoutRes;
import unnamed.NodeTreeCache;
import unnamed.ResourceIds2;
import unnamed.StringIds;
import unnamed.TreeItem;
import unnamed.ViewAccessibilityUtils;

/**
 * Also acts as the list's click listener, so each row tap arrives in onItemClick with a position
 * that indexes items directly.
 */
public class InvocationDialogFragment extends InstabugBaseFragment
        implements DialogView, AdapterView.OnItemClickListener {

    /**
     * The view references titleView, listView and adapter are set in initViews and nulled in
     * onDestroyView, so every use of them checks for null first.
     */
    public TextView titleView;
    public ListView listView;
    public InvocationItemsAdapter adapter;
    /**
     * Both callbacks and animationProvider are the host context, assigned in onAttach and cleared
     * in onDetach.
     */
    public Callbacks callbacks;
    /**
     * Holds the node's children with the header removed, in the same order the adapter shows them.
     */
    public ArrayList items;
    /**
     * Holds the first DialogHeaderItem found by populateItems; it stays null when the node has no
     * header, and then the header row is never shown.
     */
    public DialogHeaderItem headerItem = null;
    public AnimationProvider animationProvider;


    /**
     * The item path is optional; when it is null the "item_path" key is simply not stored, and
     * onCreate then passes null to the cache lookup.
     */
    public static InvocationDialogFragment newInstance(String title,
                                                       boolean shouldOverrideTitleDescription, int[] itemPath) {
        InvocationDialogFragment dialogFragment = new InvocationDialogFragment();
        Bundle args = new Bundle();

        args.putString("dialog_title", title);
        args.putBoolean("dialog_should_override_title_desc", shouldOverrideTitleDescription);
        if (itemPath != null) {
            args.putIntArray("item_path", itemPath);
        }

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public final InvocationDialogPresenter createPresenter() {
        return new InvocationDialogPresenter(this);
    }

    @Override
    public int getLayout() {
        return LayoutRes.invocationDialog;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {

        // initViews relies on onCreate having already filled items and headerItem, because both
        // the height adjustment and the header block below read them.
        View contentLayout = findViewById(ResourceIds2.dialogContainer);
        if (contentLayout != null && getContext() != null) {
            adjustListHeight(contentLayout);
            DrawableUtils.setColor(
                    contentLayout,
                    AttrResolver.resolveAttributeColor(getContext(), AttrRes.dialogBackgroundColor));
        }
        titleView = findViewById(ResourceIds2.dialogTitle);
        if (titleView != null) {
            // Tags the title with the transition name "title" so a shared-element transition can
            // match it by that name.
            ViewCompat.setTransitionName(titleView, "title");
            // override contentDescription
            if (AccessibilityUtils.isTalkBackEnabled()
                    && getArguments() != null
                    && getArguments().getBoolean("dialog_should_override_title_desc")) {
                titleView.setContentDescription(getLocalizedString(StringIds.titleContentDescription));
            }
        }

        // Header
        if (headerItem != null) {
            View headerView = findViewById(ResourceIds2.headerLayout);
            if (headerView != null) {
                headerView.setVisibility(View.VISIBLE);
                if (callbacks != null) {
                    // The header row is made clickable only when a host is attached, since
                    // onHeaderClicked has nothing to notify otherwise.
                    headerView.setOnClickListener(this::onHeaderClicked);
                }
            }

            ImageView headerArrow = findViewById(ResourceIds2.headerArrow);
            // SRC_IN keeps the arrow's shape but paints it entirely in the configured primary
            // color.
            if (headerArrow != null)
                headerArrow.getDrawable().setColorFilter(SettingsManager.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_IN);

            TextView headerCountText = findViewById(ResourceIds2.headerCountBadge);
            // A badge count of zero or less hides the badge altogether instead of showing "0".
            if (headerItem.getBadgeCount() > 0) {
                if (headerCountText != null) {
                    headerCountText.setVisibility(View.VISIBLE);
                    headerCountText.setContentDescription(
                            getLocalizedString(StringIds.headerCountContentDescription, headerItem.getBadgeCount()));
                }

                int backgroundColor = getResources().getColor(ColorRes.badgeColor);
                if (headerCountText != null && getContext() != null) {
                    Drawable badgeBackground = ContextCompat.getDrawable(getContext(), DrawableRes.badgeBackground);
                    // The badge background is the badge drawable tinted with the badge color; if
                    // that drawable cannot be loaded, the background is cleared instead.
                    headerCountText.setBackgroundDrawable(badgeBackground != null
                            ? Colorizer.getTintedDrawable(backgroundColor, badgeBackground) : null);
                }

                if (headerCountText != null)
                    headerCountText.setText(String.valueOf(headerItem.getBadgeCount()));
            } else {
                if (headerCountText != null)
                    headerCountText.setVisibility(View.GONE);
            }
        }

        listView = findViewById(ResourceIds2.itemsList);
        if (listView != null) {
            // The adapter is created with the current theme and stays empty until refreshAdapter
            // hands it the items below.
            listView.setOnItemClickListener(this);
            adapter = new InvocationItemsAdapter(theme);
            listView.setAdapter(adapter);

            // setting custom TalkBack hint
            if (AccessibilityUtils.isTalkBackEnabled()) {
                ViewCompat.setAccessibilityDelegate(listView, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        // Adds an action with id 4096 to the list's accessibility node, labelled
                        // with the localized hint, so TalkBack reads that hint for the list.
                        info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(4096,
                                resolveLocalizedString(InvocationDialogFragment.this, StringIds.listAccessibilityHint)));
                    }
                });
            }
        }

        Button closeButton = findViewById(ResourceIds2.closeButton);
        // The primary color is set first; applyTheme runs afterwards and may restyle the button
        // through the theme's call-to-action style.
        closeButton.setTextColor(SettingsManager.getInstance().getPrimaryColor());
        closeButton.setOnClickListener(this::onCloseClicked);

        //Refresh list view with the items
        refreshAdapter();
        //Start enter animation
        startEnterAnimation();
        // Theming runs last so its title, button and background settings override the defaults
        // applied earlier in this method.
        applyTheme(titleView, closeButton, contentLayout);
    }

    /**
     * A static helper that lets the anonymous accessibility delegate reach this fragment's
     * localized strings.
     */
    public static String resolveLocalizedString(InvocationDialogFragment invocationDialogFragment, int resId) {
        return invocationDialogFragment.getLocalizedString(resId);
    }

    // caps the dialog height at the screen height minus 110dp when the items don't fit on screen
    private void adjustListHeight(View viewToAdjust) {
        // Without an activity there are no display metrics to compare against, so the layout is
        // left unchanged.
        if (getActivity() != null) {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
            Context context = Belmetor.getApplicationContext();
            // The estimate is 56dp per item plus 200dp of chrome, each converted to pixels. For
            // example, 12 items give 672dp + 200dp = 872dp; if that exceeds the screen height in
            // pixels, the container's height is fixed at the screen height minus 110dp and the
            // container is centered.
            if (items != null &&
                    context != null &&
                    ViewUtils.convertDpToPx(context, 56) * items.size() + ViewUtils.convertDpToPx(context, 200) > metrics.heightPixels) {

                RelativeLayout.LayoutParams params = new RelativeLayout
                        .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        metrics.heightPixels - ViewUtils.convertDpToPx(context, 110));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewToAdjust.setLayoutParams(params);
            }
        }
    }

    /**
     * For example, [A, H, B] with H a header leaves items as [A, B] and headerItem as H.
     */
    private void populateItems(List currentInvocations) {
        items = new ArrayList<>(currentInvocations);
        // The new list already holds every element of currentInvocations, so this copy writes the
        // same elements back in the same order.
        Collections.copy(items, currentInvocations);
        //Suppose that there is only one header at max
        int headerItemIndex = -1;
        // The loop stops at the first header, so any later headers stay in items and show up as
        // ordinary rows.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof DialogHeaderItem) {
                headerItemIndex = i;
                break;
            }
        }

        if (headerItemIndex != -1) {
            headerItem = (DialogHeaderItem) items.remove(headerItemIndex);
        }
    }

    public void refreshAdapter() {
        // A null or empty list leaves the adapter with whatever it showed before, rather than
        // clearing it.
        if (items != null && adapter != null && items.size() > 0) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void applyTitle() {
        // The title comes only from the "dialog_title" argument set in newInstance; when it is
        // absent, the layout's own text stays.
        if (titleView != null && getArguments() != null
                && getArguments().getString("dialog_title") != null) {
            titleView.setText(getArguments().getString("dialog_title"));
        }
    }

    public void applyTheme(TextView titleTxt, Button closeBtn, View dialogView) {
        if (theme != null) {
            ThemeApplier.applyTitleStyle(titleTxt, theme);
            ThemeApplier.applyCtaStyle(closeBtn, theme);
            int backgroundColor = theme.getBackgroundColor();
            // A background color of 0 is treated as "not set", so the view keeps the color applied
            // in initViews.
            if (backgroundColor != 0) {
                dialogView.setBackgroundColor(backgroundColor);
            }
        }
    }

    @Override
    public void updateAccessibility() {
        ViewAccessibilityUtils.adjustAccessibility(rootView);
        View crossButtonView = findViewById(ResourceIds2.crossButton);
        // A visible cross button is hidden from TalkBack, but only while TalkBack is running.
        if (crossButtonView != null && crossButtonView.getVisibility() == View.VISIBLE && AccessibilityUtils.isTalkBackEnabled()) {
            crossButtonView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces must be implemented by the same context; anything else fails fast when
        // the fragment is attached.
        if (context instanceof Callbacks && context instanceof AnimationProvider) {
            callbacks = (Callbacks) context;
            animationProvider = (AnimationProvider) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement InstabugDialogFragment.Callbacks and AnimationProvider");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marked as retained, so across configuration changes the same instance keeps its
        // presenter and items; the null check below then skips building a second presenter.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        if (presenter == null) {
            presenter = createPresenter();
        }

        ArrayList<TreeItem> currentInvocations = NodeTreeCache.findNodeByPath(getArguments() != null ? getArguments().getIntArray("item_path") : null);
        if (currentInvocations != null) {
            // If the cache finds no node, items stays null, the adapter is never filled and the
            // list shows no rows.
            populateItems(currentInvocations);
        }
    }

    @Override
    public void onDestroyView() {
        // The exit animation is started while the views and listView are still referenced, before
        // they are cleared below.
        startExitAnimation();
        titleView = null;
        listView = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
        animationProvider = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listView != null) {
            // The listener is not restored anywhere in this class, so the first tap is the only
            // one this view handles.
            listView.setOnItemClickListener(null);// To prevent multi clicks
        }
        if (callbacks != null) {
            // Because the header was removed from items, a position maps straight to the matching
            // entry in items. The dialog container and cross button are passed along so the host
            // can use them for its transition.
            callbacks.onItemSelected((TreeItem) ListUtils.safeGet(items, position),
                    findViewById(ResourceIds2.dialogContainer),
                    findViewById(ResourceIds2.crossButton));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            ((InvocationDialogPresenter) presenter).subscribe();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            ((InvocationDialogPresenter) presenter).unsubscribe();
        }
    }

    public void startEnterAnimation() {
        Context context = getContext();
        if (context != null && animationProvider != null) {
            View rootView = findViewById(ResourceIds2.dialogContent);
            if (rootView != null) {
                Animation teleportAnimation = AnimationUtils.loadAnimation(context, animationProvider.getEnterAnimation());
                // Both the content and the list start 100 ms late and use the same enter
                // animation, so they appear together.
                teleportAnimation.setStartOffset(100);
                rootView.setAnimation(teleportAnimation);
            }

            if (listView != null) {
                final ListView finalListView = listView;
                Animation listAnimation = AnimationUtils.loadAnimation(context, animationProvider.getEnterAnimation());
                listAnimation.setStartOffset(100);
                listAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Hide the scrollbar while the animation runs
                        finalListView.setVerticalScrollBarEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Show the scrollbar again once the animation ends
                        finalListView.setVerticalScrollBarEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // A fade delay of 0 means the scrollbar fades right after it is re-enabled at the
                // end of the animation, instead of lingering.
                finalListView.setScrollBarDefaultDelayBeforeFade(0);
                finalListView.setAnimation(listAnimation);
            }


        }
    }

    public void startExitAnimation() {

        Context context = getContext();
        if (context != null && animationProvider != null) {
            View rootView = findViewById(ResourceIds2.dialogContent);
            if (rootView != null) {
                // Unlike the enter animation there is no start offset, so the exit begins
                // immediately.
                Animation teleportAnimation = AnimationUtils.loadAnimation(context, animationProvider.getExitAnimation());
                rootView.setAnimation(teleportAnimation);
            }

            if (listView != null) {
                final ListView finalListView = listView;
                Animation listAnimation = AnimationUtils.loadAnimation(context, animationProvider.getExitAnimation());
                listAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Hide the scrollbar while the animation runs
                        finalListView.setVerticalScrollBarEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Show the scrollbar again once the animation ends
                        finalListView.setVerticalScrollBarEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                finalListView.setAnimation(listAnimation);
            }
        }
    }

    private void onHeaderClicked(View view) {
        if (headerItem != null && callbacks != null) {
            // The header is reported twice: first as a header, then as an ordinary selection with
            // the same container and cross button views that row taps pass.
            callbacks.onHeaderSelected(headerItem);
            callbacks.onItemSelected(headerItem, findViewById(ResourceIds2.dialogContainer), findViewById(ResourceIds2.crossButton));
        }
    }

    private void onCloseClicked(View v) {
        // Closing finishes the whole hosting activity, not just this fragment.
        finishActivity();
    }

    public interface Callbacks {

    /**
     * Callback called when an item is clicked
     * @param item     selected item
     * @param dialogContentView root dialog view
     */
    void onItemSelected(TreeItem item, View... dialogContentView);

    /**
     * Called only from the header row, and always just before onItemSelected receives the same
     * item.
     */
    void onHeaderSelected(TreeItem item);

    }
}
