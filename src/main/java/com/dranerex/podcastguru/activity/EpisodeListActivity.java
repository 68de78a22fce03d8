/*
 * Shows one podcast's episode screen: a collapsing app bar with cover art, a subscribe fab, an
 * episode list fragment and a details panel run by PodcastDetailsController. State lives in
 * PodcastDetailViewModel, and onCreate observes its LiveData for subscription, ratings, reviews,
 * episodes and load errors, each observer updating buttons, the fab or the panel. The podcast
 * arrives either as a parcelable extra or through a shortcut intent the view model resolves, and
 * the first title update restores a cached toolbar color and loads the cover art. The enter
 * transition is postponed until that cover load succeeds or misses the cache, and fab animations
 * wait for the shared transition unless the intent asked for none. Flags set before leaving for
 * the reviews or tag screens are acted on in onResume.
 */
package com.dranerex.podcastguru.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.base.MiniPlayerBaseActivity;
import com.dranerex.podcastguru.activity.settings.PodcastSettingsActivity;
import com.dranerex.podcastguru.fragment.PodcastEpisodeListFragment;
import com.dranerex.podcastguru.fragment.base.BaseSequentialEpisodeListFragment;
import com.dranerex.podcastguru.model.Podcast;

import unnamed.AndroidUtils;
import unnamed.AppComponents;
import unnamed.BackCallback;
import unnamed.Callbacks;
import unnamed.DbResult;
import unnamed.DebugLogger;
import unnamed.Dimensions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.EpisodeDetailsHost;
import unnamed.ParsedRecord;
import unnamed.PodcastDetailViewModel;
import unnamed.PodcastDetailsController;
import unnamed.PodcastHelper;
import unnamed.PodcastRating;
import unnamed.Prefs;
import unnamed.ShareHelper;
import unnamed.SnackbarUtils;
import unnamed.StateErrorWithMessage;
import unnamed.EventObserver;
import unnamed.InfiniteScrollHelper;
import unnamed.InfiniteScrollListener;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import androidx.core.view.ViewCompat;
import androidx.palette.graphics.Palette;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import androidx.core.view.WindowCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * Besides the mini-player base, it is the callback target for the episode list and the jump
 * buttons, and it supplies layout measurements through getToolbarBottom and getWidth.
 */
public class EpisodeListActivity extends MiniPlayerBaseActivity implements BaseSequentialEpisodeListFragment.ResultCallback2,
        InfiniteScrollListener.Callback, EpisodeDetailsHost, Dimensions {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ImageView coverArt;
    private View sortButton;
    private CollapsingToolbarLayout collapsingToolbar;
    private ViewGroup rootLayout;
    private ViewGroup mainContent;
    private FloatingActionButton fab;
    /**
     * Last bottom inset pushed to the panel and jump buttons; starting at -1 means the first
     * updateMiniPlayerPosition call applies any non-negative inset.
     */
    private int lastInsetTop = -1;

    /**
     * Null until getOrCreateController first runs, so callbacks that only null-check it do nothing
     * before then.
     */
    private PodcastDetailsController playerController;
    private PodcastEpisodeListFragment episodeListFragment;
    private PodcastDetailViewModel viewModel;
    private ImageView subscribedIcon;


    /**
     * Drives the jump-to-top and jump-to-bottom buttons; scroll callbacks and bottom inset changes
     * are forwarded to it.
     */
    private InfiniteScrollHelper jumpController;
    /**
     * Set by the first updateTitle call that has a podcast, so the color restore and cover load
     * happen once per activity instance.
     */
    private boolean colorLoaded;
    /**
     * Mirrors the view model's subscribed LiveData and decides fab visibility, menu items and
     * whether tags load.
     */
    private boolean subscribed;
    /**
     * Set when the reviews screen opens; onResume then refetches rating info with true and clears
     * it.
     */
    private boolean reviewsOpened;
    /**
     * TRANSPARENT means no color is known yet; applyDominantColorFromBitmap computes a palette
     * color only while it still holds that value.
     */
    private int dominantColor = Color.TRANSPARENT;
    private Callbacks pendingCancelable;
    /**
     * Player expanded state from onToggled; while true the app bar cannot be dragged.
     */
    private boolean playerExpanded;
    private final Handler handler = new Handler();
    /**
     * While false, subscription changes don't animate the fab; it becomes true when the shared
     * enter transition ends, or from the start when the intent carries key_no_transition.
     */
    private boolean fabAnimationEnabled;
    /**
     * Latest hide animation, kept so showFab can cancel it before its end listener sets the fab
     * GONE.
     */
    private AnimatorSet fabHideAnimator;
    /**
     * Registered with the back dispatcher at the end of onCreate and switched by
     * setBackPressEnabled; while enabled, back closes the details panel instead of leaving, and is
     * ignored while the panel is animating.
     */
    private final BackCallback backPressCallback = new BackCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (playerController != null && !playerController.isAnimating() ) {
                closeDetails();
            }
        }
    };
    private ImageView boostButton;
    /**
     * Set by openEditTags while the panel is open; onResume reloads tags if the panel is still
     * showing.
     */
    private boolean tagsEdited;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        rootLayout = findViewById(R.id.root_layout);
        mainContent = findViewById(R.id.main_content);

        // Holds the shared element enter transition until the cover art request reports back;
        // CoverArtLoadListener starts it on success or on the first cache miss.
        postponeEnterTransition();

        // Draws behind system bars; the listener then raises the root layout by the bottom bar
        // inset, e.g. a 48 px navigation bar gives a 48 px bottom margin, and consumes the insets
        // so children don't apply them again.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.bottomMargin = systemInsets.bottom;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });

        viewModel = new ViewModelProvider(this).get(PodcastDetailViewModel.class);
        // Subscription state drives the subscribed flag, the settings icon and the fab, see
        // onSubscriptionChanged.
        viewModel.getSubscribedLiveData().observe(this, this::onSubscriptionChanged);
        // Rating results only reach a controller that already exists; getOrCreateController seeds
        // a new one from the latest value instead.
        viewModel.getPodchaserInfoLiveData().observe(this, podchaserInfoResult -> {
            if (playerController != null) {
                PodcastRating info = podchaserInfoResult.getData();
                playerController.bindRating(info);
            }
        });
        // The error LiveData can still carry a podcast: then that podcast is reopened as a new
        // task through createPodcastIntent; without data the screen reports the failure and falls
        // back to MainActivity.
        viewModel.getErrorLiveData().observe(this, podcastResult -> {
            if (podcastResult.getData() != null) {
                openPodcastFromIntent(podcastResult.getData());
            } else {
                showLoadError();
            }
        });
        // The value is a string resource id, shown as a long toast.
        viewModel.getUnsubscribeMessage().observe(this, new EventObserver<Integer>() {
            @Override
            public void onValue(Integer value) {
                if (value != null) {
                    Toast.makeText(EpisodeListActivity.this, value, Toast.LENGTH_LONG).show();
                }
            }
        });

        // A parcelable podcast starts the refresh and review fetch at once; without it the view
        // model resolves the podcast from the shortcut intent, and the observers registered here
        // update the screen when it arrives.
        Podcast podcast = getIntent().getParcelableExtra("key_podcast");
        if (podcast != null) {
            viewModel.setPodcast(podcast);
            viewModel.refreshPodcast(createPlayerListener());
            viewModel.fetchReviews();
        } else {
            viewModel.fetchPodcastFromShortcutIntent(getIntent(), createPlayerListener());
        }

        // The episode's id becomes a pending selection on the list fragment once the fragment has
        // been found below.
        FeedItem episode = getIntent().getParcelableExtra("key_episode");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbar = findViewById(R.id.collapse_toolbar);
        // Nothing below is set up when the toolbar is missing.
        if (toolbar == null) {
            StateErrorWithMessage.throwIllegalState("Toolbar should never be null!");
            return;
        }
        // With key_podcast_id in the intent, up navigation opens MainActivity and finishes this
        // screen instead of going back.
        toolbar.setNavigationOnClickListener(v -> {
            if (getIntent().hasExtra("key_podcast_id")) {
                startActivity(new Intent(EpisodeListActivity.this, MainActivity.class));
                EpisodeListActivity.this.finish();
            } else {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        appBarLayout = findViewById(R.id.app_bar_layout);

        coverArt = findViewById(R.id.cover_art);
        // Ignored until a podcast is loaded, as the photo view takes its display name and owner.
        coverArt.setOnClickListener(v -> {
            if (!viewModel.hasPodcast()) {
                return;
            }
            PodcastHelper.openPhotoView(EpisodeListActivity.this, viewModel.getPodcast().getDisplayName(), viewModel.getPodcast().getOwner(), coverArt);
        });
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> subscribePodcast());

        View jumpContainer = findViewById(R.id.jump_container);

        // The first action scrolls the list to the top and expands the app bar, the second scrolls
        // to the bottom and collapses it; the app bar change is posted to the container so it runs
        // after the scroll call has returned.
        jumpController = new InfiniteScrollHelper(jumpContainer, () -> {
            episodeListFragment.scrollToTop();
            jumpContainer.post(() -> appBarLayout.setExpanded(true));
        }, () -> {
            episodeListFragment.scrollToBottom();
            jumpContainer.post(() -> appBarLayout.setExpanded(false));
        }, () -> true);

        ImageView aboutButton = findViewById(R.id.icon_about);
        // Taps while the panel animates are ignored; an open panel closes, a closed one fetches
        // rating info with false, binds the podcast, the current reviews and a
        // PanelAnimationListener, then loads tags if subscribed. Nothing opens while there is no
        // podcast.
        aboutButton.setOnClickListener(v -> {
            if (getOrCreateController().isAnimating()) {
                return;
            }
            if (getOrCreateController().isExpanded()) {
                closeDetails();
            } else {
                if (viewModel.getPodcast() != null) {
                    viewModel.fetchPodchaserInfo(false);
                    getOrCreateController().bind(viewModel.getPodcast(), viewModel.getReviewsLiveData().getValue(), new PanelAnimationListener(this));
                    loadEpisodesIfSubscribed();
                }
            }
        });

        sortButton = findViewById(R.id.icon_sort);
        sortButton.setOnClickListener(v -> episodeListFragment.refreshEpisodes());
        subscribedIcon = findViewById(R.id.icon_podcast_settings);
        subscribedIcon.setOnClickListener(v -> {
            if (episodeListFragment == null) {
                return;
            }
            episodeListFragment.openPodcastSettings();
        });
        boostButton = findViewById(R.id.boost_button);
        // Hidden until the episodes observer finds an episode with a valid lightning value.
        boostButton.setVisibility(View.GONE);
        boostButton.setOnClickListener(v -> openBoostScreen());

        episodeListFragment = (PodcastEpisodeListFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_episode_list);

        // Every podcast update refreshes the title and the fragment; the first non-null one also
        // starts color and cover loading through updateTitle.
        viewModel.getPodcastLiveData().observe(this, new androidx.lifecycle.Observer<>() {
            @Override
            public void onChanged(Podcast podcast) {
                updateTitle();
            }
        });

        final View reviewButton = findViewById(R.id.btn_reviews);
        reviewButton.setOnClickListener(v -> openReviews());
        reviewButton.setVisibility(View.GONE);
        viewModel.getReviewsLiveData().observe(this, new androidx.lifecycle.Observer<>() {
            @Override
            public void onChanged(ParsedRecord credit) {
                // The review button shows only for a non-null record with a non-empty label; the
                // panel receives the credits only while open or animating, a closed one is left
                // alone.
                boolean visible = credit != null && !TextUtils.isEmpty(credit.getLabel());
                reviewButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (playerController != null && (playerController.isExpanded() || playerController.isAnimating())) {
                    playerController.setCredits(credit);
                }
            }
        });

        viewModel.getEpisodesLiveData().observe(this, episodes -> {
            if (episodes != null) {
                // For example, ten episodes with one isLightningValid true make the boost button
                // visible; a null list hides it.
                boolean hasValue = episodes.stream().anyMatch(PodcastValue::isLightningValid);
                boostButton.setVisibility(hasValue ? View.VISIBLE : View.GONE);
            } else {
                boostButton.setVisibility(View.GONE);
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(null);
        }

        // The fragment keeps only the episode id and selects it once its list is available.
        if (episode != null) {
            episodeListFragment.setPendingSelection(episode.getId());
        }

        // True only when the intent asked for no transition, letting onSubscriptionChanged animate
        // the fab right away since the enter transition listener would otherwise be what enables
        // it.
        fabAnimationEnabled = getIntent().getBooleanExtra("key_no_transition", false);
        setupSharedTransitions();
        viewModel.checkSubscriptionState(this);
        if (viewModel.getPodcast() != null) {
            updateTitle();
        }

        getOnBackPressedDispatcher().addCallback(backPressCallback);
    }

    /**
     * Lazily builds the panel controller around the list fragment and hands it any rating already
     * loaded, since the rating observer only binds to an existing controller.
     */
    private PodcastDetailsController getOrCreateController() {
        if (playerController == null) {
            playerController = new PodcastDetailsController(this, episodeListFragment);
            DbResult<PodcastRating> info = viewModel.getPodchaserInfoLiveData().getValue();
            if (info != null) {
                playerController.bindRating(info.getData());
            }
        }
        return playerController;
    }

    /**
     * Maps the toolbar's bottom-left point (0, toolbar height) into root layout coordinates and
     * returns the y value; e.g. a 56 px toolbar placed 80 px below the root's top gives 136.
     */
    @Override
    public int getToolbarBottom() {
        return AndroidUtils.getRelativeLocation(new int[]{0,
                toolbar.getHeight()}, toolbar, rootLayout)[1];
    }

    /**
     * Returns the root layout's height minus the bottom inset, e.g. 2000 - 120 = 1880.
     */
    @Override
    public int getWidth() {
        return rootLayout.getHeight() - getBottomInset();
    }

    /**
     * Calls the controller's expand with a callback whose end restores autoplay, hides the overlay
     * and brings back the fab for an unsubscribed loaded podcast, undoing
     * PanelAnimationListener.onStart. The controller is created if needed, because onNewIntent
     * calls this too.
     */
    @Override
    public void closeDetails() {
        getOrCreateController().expand(new PodcastDetailsController.DetailsAnimationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onAnimationEnd() {
                episodeListFragment.setAutoPlay(true);
                episodeListFragment.setOverlayHidden(true);
                if (!subscribed && viewModel.hasPodcast()) {
                    showFab();
                }
            }
        });

    }

    /**
     * Scroll direction changes and button hiding are forwarded straight to the jump buttons.
     */
    @Override
    public void onScrollUp() {
        jumpController.onScrollUp();
    }

    @Override
    public void onScrollDown() {
        jumpController.onScrollDown();
    }

    @Override
    public void hideButtons() {
        jumpController.hideButtons();
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_podcast_episodes;
    }

    /**
     * The fab hides while the player is expanded and returns on collapse only for an unsubscribed
     * podcast that is loaded.
     */
    @Override
    public void onToggled(boolean expanded) {
        if (expanded) {
            playerExpanded = true;
            hideFab();
        } else {
            playerExpanded = false;
            if (!subscribed && viewModel.hasPodcast()) {
                showFab();
            }
        }
    }

    /**
     * Offsets the toolbar by the top system inset, because the window draws behind the status bar
     * after setDecorFitsSystemWindows(false).
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        params.topMargin = getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetTop();
        toolbar.setLayoutParams(params);
    }

    @Override
    public Fragment getMiniPlayerFragment() {
        return episodeListFragment;
    }

    @Override
    public int getPrimaryMiniPlayerId() {
        return R.id.mini_player_container;
    }

    @Override
    public int getSecondaryMiniPlayerId() {
        return R.id.cast_mini_player_container;
    }

    @Override
    public int getMiniPlayerViewId() {
        return R.id.mini_player;
    }

    /**
     * Panel heights and jump button padding are reapplied only when the bottom inset actually
     * changed, not on every position update.
     */
    @Override
    public void updateMiniPlayerPosition() {
        super.updateMiniPlayerPosition();
        int insetTop = getBottomInset();
        if (insetTop != lastInsetTop) {
            lastInsetTop = insetTop;
            if (playerController != null) {
                playerController.applyLayoutHeights();
            }
            if (jumpController != null) {
                jumpController.setBottomPadding(insetTop);
            }
        }
    }

    /**
     * Reuses this instance for another podcast: the new extra replaces the current podcast,
     * possibly with null, the panel closes, and then either the shortcut lookup or a fresh
     * subscription check follows.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        viewModel.setPodcast(intent.getParcelableExtra("key_podcast"));
        closeDetails();

        if (viewModel.getPodcast() == null) {
            viewModel.fetchPodcastFromShortcutIntent(intent, createPlayerListener());
        } else {
            viewModel.checkSubscriptionState(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_activity_podcast_details, menu);
        // The pin shortcut item is hidden where the launcher can't pin shortcuts.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
            menu.findItem(R.id.create_shortcut).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handled items return true; any other id goes to the base class.
        switch (id) {
            case R.id.create_shortcut:
                createShortcut();
                return true;
            case R.id.menu_edit_tags:
                openEditTags();
                return true;
            case R.id.menu_subscribe:
                subscribePodcast();
                return true;
            case R.id.menu_unsubscribe:
                viewModel.unsubscribe();
                return true;
            case R.id.menu_share_podcast:
                Podcast podcast = viewModel.getPodcast();
                ShareHelper.sharePodcast(this, podcast);
                return true;
            case R.id.menu_fund_podcast:
                openFundingLink();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingCancelable != null) {
            pendingCancelable.cancel();
            pendingCancelable = null;
        }
    }

    /**
     * Without a podcast the subscription, tag and funding items hide while share and shortcut stay
     * as inflated. With one, subscribe and unsubscribe are exclusive, tag editing follows the
     * subscription, and funding shows only for a non-empty getName, the value openFundingLink
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (viewModel.getPodcast() == null) {
            menu.findItem(R.id.menu_unsubscribe).setVisible(false);
            menu.findItem(R.id.menu_subscribe).setVisible(false);
            menu.findItem(R.id.menu_edit_tags).setVisible(false);
            menu.findItem(R.id.menu_fund_podcast).setVisible(false);
            return super.onPrepareOptionsMenu(menu);
        }

        if (subscribed) {
            menu.findItem(R.id.menu_unsubscribe).setVisible(true);
            menu.findItem(R.id.menu_subscribe).setVisible(false);
            menu.findItem(R.id.menu_edit_tags).setVisible(true);
        } else {
            menu.findItem(R.id.menu_unsubscribe).setVisible(false);
            menu.findItem(R.id.menu_subscribe).setVisible(true);
            menu.findItem(R.id.menu_edit_tags).setVisible(false);
        }

        if (TextUtils.isEmpty(viewModel.getPodcast().getName())) {
            menu.findItem(R.id.menu_fund_podcast).setVisible(false);
        } else {
            menu.findItem(R.id.menu_fund_podcast).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Also runs on return from other screens. An empty feed URL sends the user back to
     * MainActivity; an empty publisher triggers fetchMissingSummary, otherwise the stored list
     * entry is updated. Drag rules are reinstalled and the reviewsOpened and tagsEdited flags are
     * consumed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Podcast podcast = viewModel.getPodcast();
        if (podcast != null) {
            DebugLogger.debug("PodcastGuru", "EpisodeListActivity::onResume");
            if (TextUtils.isEmpty(podcast.getFeedUrl())) {
                showLoadError();
            } else {
                if (TextUtils.isEmpty(podcast.getPublisher())) {
                    DebugLogger.debug("PodcastGuru", "missing summary for: " + podcast.getOwner());
                    viewModel.fetchMissingSummary();
                } else {
                    AppComponents.getInstance().getPodcastListStore(this).update(podcast);
                }
                setupAppBarDrag();
                if (reviewsOpened) {
                    viewModel.fetchPodchaserInfo(true);
                    reviewsOpened = false;
                }
                // tagsEdited stays set if the panel was closed meanwhile, and
                // loadEpisodesIfSubscribed clears it only for subscribed podcasts.
                if (tagsEdited) {
                    if (isControllerShowing()) {
                        loadEpisodesIfSubscribed();
                    }
                }
            }
        }
    }

    public boolean isControllerShowing() {
        return playerController != null && playerController.isExpanded();
    }

    public void expandAppBar() {
        appBarLayout.setExpanded(true);
    }

    /**
     * Creates a shortcut to this podcast.
     */
    private void createShortcut() {
        // The icon side is 48 dp in pixels, e.g. density 2.625 gives 126 px and density 1.5 gives
        // 72 px; Glide sizes the bitmap to that square.
        int sideDp = (int) Math.round(48.0 * getResources().getDisplayMetrics().density);
        Glide.with(this).asBitmap()
            .load(viewModel.getPodcast().getDisplayName())
            .error(R.drawable.no_album_art)
            .override(sideDp)
            .into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                    onBitmapReady((Bitmap) resource, transition);
                }

                public void onBitmapReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition transition) {
                    PodcastHelper.pinPodcastShortcut(
                            EpisodeListActivity.this,
                            viewModel.getPodcast(),
                            bitmap,
                            false);
                }

                // A failed image still pins a shortcut, passing a null bitmap.
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    PodcastHelper.pinPodcastShortcut(
                            EpisodeListActivity.this,
                            viewModel.getPodcast(),
                            null,
                            false);

                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
    }

    /**
     * Starts observing podcast list updates and shows their tags in the panel while it is open or
     * animating; unsubscribed podcasts get no tags and keep tagsEdited.
     */
    private void loadEpisodesIfSubscribed() {
        if (subscribed) {
            tagsEdited = false;
            viewModel.observePodcastUpdates(podcastList -> {
                final PodcastDetailsController controller = playerController;
                if (controller != null && (controller.isExpanded() || playerController.isAnimating())) {
                    playerController.showTags(podcastList);
                }
            });
        }
    }

    /**
     * Stores the podcast and relaunches this screen for it with CLEAR_TOP and NEW_TASK flags
     * through createPodcastIntent.
     */
    private void openPodcastFromIntent(Podcast podcast) {
        viewModel.setPodcast(podcast);
        startActivity(createPodcastIntent(EpisodeListActivity.this, podcast, true));
    }

    /**
     * Logs and returns without a podcast. Otherwise subscribes and shows a long snackbar, raised
     * above the bottom inset, whose action opens this podcast's settings.
     */
    private void subscribePodcast() {
        Podcast podcast = viewModel.getPodcast();
        if (podcast == null) {
            DebugLogger.error("PodcastGuru", "subscribePodcast failed: no podcast");
            return;
        }

        viewModel.subscribe();
        Snackbar snackbar = Snackbar.make(mainContent, getString(R.string.subscribe_action, podcast.getOwner()), Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.appPrimaryColour));
        snackbar.setAction(R.string.settings, v -> startActivity(PodcastSettingsActivity.createIntent(this, podcast)));
        SnackbarUtils.show(snackbar, 0, getBottomInset());
    }

    /**
     * Opens the podcast's getName value as a URL; the menu hides this item when that value is
     * empty.
     */
    private void openFundingLink() {
        Podcast podcast = viewModel.getPodcast();
        if (podcast == null) {
            return;
        }
        PodcastHelper.openUrl(this, podcast.getName());
    }

    /**
     * The flag makes onResume refetch rating info after the reviews screen closes.
     */
    public void openReviews() {
        Podcast podcast = viewModel.getPodcast();
        if (podcast == null) {
            return;
        }
        reviewsOpened = true;
        startActivity(ReviewListActivity.createPodcastIntent(this, podcast));
    }

    /**
     * Tags are reloaded on return only if the panel is open at the moment editing starts.
     */
    public void openEditTags() {
        startActivity(EditPodcastTagsActivity.createIntent(this, viewModel.getPodcast()));
        if (isControllerShowing()) {
            tagsEdited = true;
        }
    }

    /**
     * Updates the flag, the settings icon and the fragment, and clears panel tags, creating the
     * controller if needed. The fab only animates once fabAnimationEnabled is set; before that the
     * enter transition end listener shows it.
     */
    private void onSubscriptionChanged(boolean isChecked) {
        subscribed = isChecked;
        subscribedIcon.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        getOrCreateController().hideTags();
        DebugLogger.debug("PodcastGuru", "OnSubscriptionStateChanged isChecked?: " + isChecked);

        if (fabAnimationEnabled) {
            applyFabVisibility(!isChecked);
        }
        episodeListFragment.setShowPodcastSettings(isChecked);
    }

    /**
     * Reports the failure, opens MainActivity and finishes this screen.
     */
    private void showLoadError() {
        Toast.makeText(this, R.string.cannot_load_podcast_data, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Needs a loaded podcast. The cached color is read from Prefs under dom_color_for_ plus the
     * podcast key; a TRANSPARENT value leaves the scrim untouched so the palette step computes it
     * after the cover loads, which starts here as a cache-only request.
     */
    private void restoreDominantColor() {
        String prefKey = "dom_color_for_" + viewModel.getPodcast().getKey();
        dominantColor = Prefs.getInt(this, prefKey);
        if (dominantColor != Color.TRANSPARENT) {
            collapsingToolbar.setContentScrimColor(dominantColor);
        }
        loadCoverArt(true);
    }

    /**
     * Runs on every cover load but computes only while no color is known. Palette's dominant
     * color, with background_dark as fallback, tints the toolbar scrim and is saved under the key
     * restoreDominantColor reads, so later visits skip the palette work.
     */
    private void applyDominantColorFromBitmap(Bitmap bitmap) {
        if (dominantColor == Color.TRANSPARENT && viewModel.getPodcast() != null) {
            dominantColor = Palette.from(bitmap)
                    .generate()
                    .getDominantColor(ContextCompat.getColor(this, android.R.color.background_dark));

            collapsingToolbar.setContentScrimColor(dominantColor);
            String prefKey = "dom_color_for_" + viewModel.getPodcast().getKey();
            Prefs.putInt(this, prefKey, dominantColor);
        }
    }

    /**
     * With startTransition true the request reads only Glide's cache, so the postponed transition
     * never waits on a network fetch; CoverArtLoadListener retries with false on a miss. Returns
     * early for a destroyed activity.
     */
    private void loadCoverArt(boolean startTransition) {
        if (AndroidUtils.isContextDestroyed(this)) return;
        Glide.with(this)
            .asBitmap()
            .load(viewModel.getPodcast().getDisplayName())
            .transform(new CenterCrop())
            .onlyRetrieveFromCache(startTransition)
            .error(R.drawable.no_album_art)
            .placeholder(R.drawable.no_album_art)
            .listener(new CoverArtLoadListener(this, startTransition))
            .into(coverArt);
    }

    /**
     * Show the fab with a scale-up animation
     */
    private void showFab() {
        // Cancelling a running hide first keeps its end listener from setting the fab GONE after
        // it reappears.
        if (fabHideAnimator != null) {
            fabHideAnimator.cancel();
            fabHideAnimator = null;
        }
        // Both scales grow from their current values to 1 over 250 ms, so an interrupted hide
        // resumes from its partial size.
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(fab, "scaleY", fab.getScaleY(), 1f);
        animScaleY.setInterpolator(new DecelerateInterpolator());
        animScaleY.setDuration(250);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(fab, "scaleX",
                fab.getScaleX(), 1.0f);
        animScaleX.setInterpolator(new DecelerateInterpolator());
        animScaleX.setDuration(250);
        animScaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is restored when scaling starts, since hideFab leaves the fab GONE.
                fab.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animScaleY, animScaleX);
        set.start();
    }

    /**
     * Add listeners to detect when the shared transitions occur so we can animate the fab
     */
    private void setupSharedTransitions() {
        // The enter end enables fab animation and shows the fab for an unsubscribed loaded
        // podcast; the return start disables it and hides the fab while the screen transitions
        // out. Either transition may be null, and then its listener is skipped.
        Window window = getWindow();
        Transition enterTransition = window.getSharedElementEnterTransition();
        if (enterTransition != null) {
            enterTransition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    fabAnimationEnabled = true;
                    applyFabVisibility(!subscribed && viewModel.hasPodcast());
                }
            });
        }
        Transition returnTransition = window.getSharedElementReturnTransition();
        if (returnTransition != null) {
            returnTransition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionStart(Transition transition) {
                    fabAnimationEnabled = false;
                    applyFabVisibility(false);
                }
            });
        }
    }


    /**
     * Wire up the app bar to prevent dragging while the details panel or the player is expanded.
     */
    private void setupAppBarDrag() {
        // The behavior can be missing before the first layout pass, so one is installed to carry
        // the drag callback. Dragging is refused while the panel animates or is open, and while
        // the player is expanded.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        if (params.getBehavior() == null) {
            params.setBehavior(new AppBarLayout.Behavior());
        }
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                if (playerController != null) {
                    if (playerController.isAnimating()) {
                        return false;
                    }
                    if (playerController.isExpanded()) {
                        return false;
                    }
                }
                return !playerExpanded;
            }
        });
    }

    /**
     * Without a podcast only the menu is refreshed, so onPrepareOptionsMenu hides the podcast
     * items. With one, the title shows getOwner, the fragment gets the podcast, and the first such
     * call restores color and loads the cover art.
     */
    private void updateTitle() {
        Podcast podcast = viewModel.getPodcast();
        if (podcast == null) {
            invalidateOptionsMenu();
            return;
        }
        ((TextView) findViewById(R.id.podcast_title)).setText(podcast.getOwner());
        episodeListFragment.updatePodcast(podcast);

        if (!colorLoaded) {
            colorLoaded = true;
            restoreDominantColor();
        }
    }

    /**
     * Switches the back interception held in backPressCallback.
     */
    public void setBackPressEnabled(boolean enabled) {
        backPressCallback.setEnabled(enabled);
    }

    private void applyFabVisibility(boolean visible) {
        if (visible) {
            showFab();
        } else {
            hideFab();
        }
    }

    /**
     * Shrinks both scales to 0 over 250 ms; GONE is applied only when the set was not cancelled,
     * because AnimatorSet.cancel still delivers onAnimationEnd after onAnimationCancel.
     */
    private void hideFab() {
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(fab, "scaleY", fab.getScaleY(), 0f);
        animScaleY.setInterpolator(new AccelerateInterpolator());
        animScaleY.setDuration(250);
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(fab, "scaleX",
                fab.getScaleX(), 0f);
        animScaleX.setInterpolator(new AccelerateInterpolator());
        animScaleX.setDuration(250);
        animScaleX.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    fab.setVisibility(View.GONE);
                }
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animScaleY, animScaleX);
        // Stored so a later showFab can cancel it.
        fabHideAnimator = set;
        set.start();
    }

    /**
     * Logs and returns without a podcast before handing off to the fragment.
     */
    public void openBoostScreen() {
        Podcast podcast = viewModel.getPodcast();
        if (podcast == null) {
            DebugLogger.error("PodcastGuru", "openBoostScreen: no podcast to boost");
            return;
        }

        // Missing value splits are filled from the loaded episodes before the fragment opens the
        // boost screen with the podcast and null or false for its other arguments.
        if (podcast.getValueSplits() == null) {
            podcast.setValueSplits(viewModel.getEpisodes());
        }
        episodeListFragment.openBoostScreen(viewModel.getPodcast(), null, null, null, false);
    }

    /**
     * Stores trimmed copies of the podcast and episode as key_podcast and key_episode.
     * key_no_transition is written only when true, matching the false default read in onCreate;
     * newTask replaces the intent's flags with CLEAR_TOP and NEW_TASK.
     */
    public static Intent createIntent(Context context, Podcast podcast, FeedItem episode, boolean newTask, boolean noTransition) {
        Intent intent = new Intent(context, EpisodeListActivity.class)
                .putExtra("key_podcast", PodcastHelper.trimPodcastCopy(podcast));
        intent.putExtra("key_episode", PodcastHelper.copyTrimmedFeedItem(episode));
        if (noTransition) {
            intent.putExtra("key_no_transition", true);
        }
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Builds the same intent without an episode and with the transition allowed.
     */
    public static Intent createPodcastIntent(Context context, Podcast podcast, boolean newTask) {
        return createIntent(context, podcast, null, newTask, false);
    }

    /**
     * Glide listener for cover art, bound to the startTransition value of the request it was
     * created for.
     */
    private class CoverArtLoadListener implements RequestListener {

        private final EpisodeListActivity activity;
        private final boolean startTransition;

        private CoverArtLoadListener(EpisodeListActivity activity, boolean startTransition) {
            this.activity = activity;
            this.startTransition = startTransition;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            return loadCoverBitmap((Bitmap) resource, model, target, dataSource, isFirstResource);
        }

        /**
         * Palette color and transition start are queued on the UI thread; returning false lets
         * Glide deliver the bitmap to the ImageView.
         */
        private boolean loadCoverBitmap(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            activity.runOnUiThread(() -> {
                activity.applyDominantColorFromBitmap(resource);
                activity.startPostponedEnterTransition();
            });
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            if (activity.isDestroyed()) {
                return false;
            }
            if (startTransition) {
                activity.startPostponedEnterTransition();
               activity.handler.post(() -> activity.loadCoverArt(false));
                return true;
            }

            return false;
        }
    }

    /**
     * Panel opening callback: at start it hides the fab, turns off autoplay and shows the overlay,
     * which closeDetails reverses when the panel closes.
     */
    private class PanelAnimationListener implements PodcastDetailsController.DetailsAnimationCallback {

        private final EpisodeListActivity activity;

        private PanelAnimationListener(EpisodeListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
            activity.hideFab();
            activity.episodeListFragment.setAutoPlay(false);
            activity.episodeListFragment.setOverlayHidden(false);
        }

        @Override
        public void onAnimationEnd() {
        }
    }

}
