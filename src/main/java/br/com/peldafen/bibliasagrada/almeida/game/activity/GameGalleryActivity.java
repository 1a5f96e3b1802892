/*
 * Builds the game gallery screen from the content returned by ContentLoader.getGameGallery. The
 * screen has a highlights slider at the top, a word search row, an optional second slider, and
 * card rows for quiz, memory and coloring book items. Each card or slide holds its GalleryItem,
 * and a click switches on the item's game string. The click logs a Firebase analytics event, then
 * hands either a prepared Intent or an activity class to ConfigDialogs.showEnableInternetConfig. A
 * repeating runnable on the shared handler nudges the word search row's HorizontalScrollView, and
 * onResume re-attaches the slider adapter and reapplies theme colors.
 */
package br.com.peldafen.bibliasagrada.almeida.game.activity;

import words.WordSearchLoader;

import app.util.ConfigDialogs;
import app.util.DeviceUtils;
import app.util.DrawableTinter;
import app.util.ResourceUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import ads.AdPreloadManager;

import app.content.ContentLoader;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseAppCompatActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.DashboardActivity;
import br.com.peldafen.bibliasagrada.almeida.game.coloringbook.PaintMainActivity;
import br.com.peldafen.bibliasagrada.almeida.game.jigsaw.JigsawPuzzleMainGameActivity;
import br.com.peldafen.bibliasagrada.almeida.game.memory.acitivty.MemoryDifficultySelectionActivity;
import br.com.peldafen.bibliasagrada.almeida.game.quiz.activity.QuizActivity;
import br.com.peldafen.bibliasagrada.almeida.game.sliding_puzzle.activity.SlidingPuzzleMenuActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchActivity;
import br.com.peldafen.bibliasagrada.almeida.model.GameGallery;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import br.com.peldafen.bibliasagrada.almeida.game.model.GalleryItem;

/**
 * Activity that fills the gallery layout once in onCreate and keeps the slider, adapter and
 * auto-scroll state in fields shared by the helpers and the lifecycle callbacks.
 */
public class GameGalleryActivity extends BaseAppCompatActivity {
    private SliderView slider;
    private GalleryAdapter adapter;
    private FirebaseAnalytics analytics;
    /**
     * Set true on touch-down and move and false on touch-up; while true, the auto-scroll runnable
     * skips its step but keeps rescheduling itself.
     */
    private boolean isUserTouching = false;
    private long lastTouchTime = System.currentTimeMillis();
    /**
     * Single handler on the creating thread's looper, used both for the auto-scroll loop and for
     * the delayed slider refresh, so clearing it cancels both.
     */
    private Handler handler = new Handler();
    private boolean autoScrollEnabled = true;
    private String selectedSource  = null;
    private int maxItems = 10;

    /**
     * Animates a horizontal scroll from fromX to toX by feeding each interpolated integer to
     * scrollTo; for example 200 to 250 moves the row 50 pixels over 300 ms, with the vertical
     * offset pinned at 0.
     */
    private void animateScrollTo(HorizontalScrollView scrollView, int fromX, int toX) {
        ValueAnimator animator = ValueAnimator.ofInt(fromX, toX);
        animator.setDuration(300); // Set the duration of the animation (in milliseconds)
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ValueAnimator.ofInt produces Integer values, so the cast to int unboxes the
                // current frame's position.
                int scrollX = (int) animation.getAnimatedValue();
                scrollView.scrollTo(scrollX, 0);
            }
        });
        animator.start();
    }

    /**
     * Applies the saved screen mode to every view under the window's root; any failure, such as a
     * missing layoutRoot view, is swallowed and the screen keeps its layout colors.
     */
    private void applyThemeColors() {
        int colorId = getSavedThemeColor();
        try {
            // getRootView climbs from layoutRoot to the topmost view, so the mode reaches views
            // outside that container as well.
            ViewGroup rootView = (ViewGroup) findViewById(R.id.layoutRoot).getRootView();
            ThemeColors.applyModeToViews(ThemeColors.getScreenMode(getSPUtil()), rootView);
        } catch (Exception e) {
            // Theming is best effort
        }
    }

    /**
     * Adds a second, code-built slider to the given container when heroItems has entries; with a
     * null or empty list nothing is shown and the title stays hidden.
     */
    private void addSliderSection(LinearLayout applicationGamesLinearLayout,
                                         List<GalleryItem> heroItems) {
        if (heroItems != null && heroItems.size() > 0) {
            TextView textView1 = findViewById(R.id.sliderTitle);
            textView1.setVisibility(View.VISIBLE);
            textView1.setText(getString(R.string.hero_gallery_reactions_gallery));

            // Overwrites the slider field set in onCreate, and the adapter below overwrites the
            // adapter field, so after this runs resumeSlider works on this slider rather than the
            // highlights one.
            slider = new SliderView(this);

            // Set the width and height parameters for the SliderView
            int desiredWidth = (int)(DeviceUtils.getWidth(this) * 0.91);
            // Size comes from the screen: on a 1080 by 2400 pixel display the width is (int)(1080
            // × 0.91) = 982 and the height is 2400 / 4 = 600.
            int desiredHeight = DeviceUtils.getHeight(this) / 4;

            slider.setLayoutParams(new FrameLayout.LayoutParams(desiredWidth, desiredHeight));

            adapter = new GalleryAdapter(this);

            // Set the outline provider to create a rounded outline for the SliderView
            slider.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Corner radius in pixels; the outline is rebuilt from the view's current
                    // size, so it follows later layout changes.
                    int radius = 50;
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });

            // Clip the SliderView to its outline
            slider.setClipToOutline(true);

            // Each addItem call also notifies the adapter, so a list of n items triggers n
            // data-change notifications before the adapter is attached.
            for (GalleryItem item : heroItems) {
                adapter.addItem(item);
            }

            slider.setSliderAdapter(adapter);
            // Auto-cycling starts right away; the slider is then appended to the container after
            // any views already in it.
            slider.startAutoCycle();

            applicationGamesLinearLayout.addView(slider);
        }
    }

    /**
     * Appends one fixed-size button card per item, followed by a spacer, to the given row; with a
     * null or empty list the row is left untouched.
     */
    private void addCardRow(LinearLayout appGamesLinearLayout1, List<GalleryItem> applicationItems1) {
        if (applicationItems1 != null && applicationItems1.size() > 0) {
            // The same shared view is made visible by every non-empty call, so it appears if any
            // of the quiz, memory or coloring rows has items.
            View linearLayout = findViewById(R.id.linearLayout);
            linearLayout.setVisibility(View.VISIBLE);

            // Calculate card width and height
            int cardWidth = (int) (DeviceUtils.getWidth(this) /2.6);
            // Cards are sized from the screen: on 1080 by 2400 pixels each card is (int)(1080 /
            // 2.6) = 415 wide and 2400 / 6 = 400 tall.
            int cardHeight = DeviceUtils.getHeight(this) / 6;

            for (GalleryItem item : applicationItems1) {
                // Create a new CardView
                CardView cardView = new CardView(this);
                // Radius and padding are in pixels, not dp, so they look different on screens of
                // different density.
                cardView.setRadius(40); // Set the card corner radius
                cardView.setPadding(120, 120, 120, 120); // Set the padding
                // Create a Button instead of an ImageView
                AppCompatButton button = new AppCompatButton(this);
                button.setText(item.getDescription());
                // The item rides on the button's tag so the shared click logic below can read it
                // back from the clicked view.
                button.setTag(item);
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setPadding(5,5,5,5);
                button.setTextColor(Color.WHITE);
                DrawableTinter.paintButtonWithColor(button, Color.DKGRAY);

                // Check if item.getImageResourcString() is not null and not empty
                if (item.getImageResourcString() != null && !item.getImageResourcString().isEmpty()) {
                    // The string is resolved to a resource id at run time and replaces the dark
                    // gray tint set just above as the button background.
                    int backgroundResourceId = ResourceUtils.getInt(this, item.getImageResourcString());
                    button.setBackgroundResource(backgroundResourceId);
                }

                // When a remote image URL exists, it is fetched later and replaces whatever
                // background the button has by then.
                if (item.getUrlImage() != null) {
                    ImageView imageView = new ImageView(this);
                    // Glide needs a target, so the image is loaded into a new ImageView that is
                    // never added to the layout; the listener copies the loaded drawable onto the
                    // button, and override decodes it at the card's own size.
                    Glide.with(this)
                            .load(item.getUrlImage())
                            .override(cardWidth, cardHeight)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide run its normal failure handling;
                                    // the button keeps its earlier background.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Set imageUrlDrawable to the button as its background
                                    button.setBackground(drawable);
                                    // Returning false also lets Glide put the drawable into the
                                    // off-screen ImageView, after the button has already taken it.
                                    return false;
                                }
                            })
                            .into(imageView);
                }

                // Fixed pixel size from the computation above, so every card in the row has the
                // same width and height.
                button.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardHeight));

                // Set on click listener for the button
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the item back from the tag; a switch on a String throws
                        // NullPointerException when getGame returns null, and unknown game values
                        // fall through and do nothing.
                        GalleryItem _item = (GalleryItem)v.getTag();
                        String itemType = _item.getGame();
                        // Only quiz, memory and coloring_book are handled here; the other game
                        // types are launched from the slider adapter or the word search row.
                        switch (itemType) {
                            case "quiz":
                                logFeatureAccess("quiz");
                                // A quiz click logs two events, one for the game type and one that
                                // names the specific quiz by its description.
                                logFeatureAccess("Quiz: " + _item.getDescription());
                                Intent activityIntent = new Intent(getApplicationContext(), QuizActivity.class);
                                activityIntent.putExtra("fileName",_item.getJson());
                                // The extras carry the JSON file name and the question count; the
                                // Intent itself is passed to the config dialog instead of being
                                // started here.
                                activityIntent.putExtra("number_questions", _item.getNumberQuestions());
                                ConfigDialogs.showEnableInternetConfig(GameGalleryActivity.this,
                                        getSavedThemeColor(), getString(R.string.portrait_mode_only), true, null, activityIntent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                break;
                            case "memory":
                                logFeatureAccess("memory");
                                // Memory progress counters are reset to zero before each launch,
                                // so the game always begins from the first level.
                                getSPUtil().putInt("MEMORY_COUNT", 0);
                                getSPUtil().putInt("MEMORY_LEVEL", 0);
                                ConfigDialogs.showEnableInternetConfig(GameGalleryActivity.this,
                                        getSavedThemeColor(), getString(R.string.portrait_mode_only),
                                        true, MemoryDifficultySelectionActivity.class, null);
                                break;
                            case "coloring_book":
                                logFeatureAccess("coloring_book");
                                ConfigDialogs.showEnableInternetConfig(GameGalleryActivity.this,
                                        getSavedThemeColor(), getString(R.string.portrait_mode_only),
                                        true, PaintMainActivity.class, null);
                                break;
                        }
                    }
                });

                // Add the Button to the CardView
                cardView.addView(button);

                // Each card is appended to the end of the row, in list order.
                appGamesLinearLayout1.addView(cardView);

                // Add margin between the cards
                LinearLayout leftLinearLayout = new LinearLayout(this);
                // Empty LinearLayout used as a 20-pixel gap; one follows every card, including the
                // last one.
                leftLinearLayout.setMinimumWidth(20); // Adjust the margin size as desired
                appGamesLinearLayout1.addView(leftLinearLayout);
            }
        }
    }

    /**
     * Adds word search cards, first requesting each item's file if it is not stored locally, and
     * then starts auto-scrolling whenever the row sits inside a HorizontalScrollView, even when
     * the list is empty.
     */
    private void addWordSearchRow(LinearLayout wordSearchLinearLayout, List<GalleryItem> wordSearchItems) {
     if (wordSearchItems != null && wordSearchItems.size() > 0) {
            findViewById(R.id.wordSearchTitle).setVisibility(View.VISIBLE);

            // Calculate card width and height
            int cardWidth = (int) (DeviceUtils.getWidth(this) /2.6);
            int cardHeight = DeviceUtils.getHeight(this) / 6;

            for (GalleryItem item : wordSearchItems) {
                // The item's JSON value doubles as the file name under the app's private data
                // directory in an mp3 folder, for example dataDir + "/mp3/" + name.
                String mp3FilePath = getApplicationInfo().dataDir + "/mp3/" + item.getJson();
                File audioFile = new File(mp3FilePath);
                try {
                    // A fetch is requested only when the file is absent; existing files are never
                    // fetched again.
                    if (!audioFile.exists()) {
                        new ContentLoader().fetchRemoteFile(this, item.getJson());
                    }
                } catch (Exception e) {
                    // A failed fetch is only printed, and the card is still built.
                    e.printStackTrace();
                }
                // Create a new CardView
                CardView cardView = new CardView(this);
                cardView.setRadius(40); // Set the card corner radius
                cardView.setPadding(120, 120, 120, 120); // Set the padding
                // Create a Button instead of an ImageView
                AppCompatButton button = new AppCompatButton(this);

                // Yellow text distinguishes these cards from the white-text cards in addCardRow.
                button.setTextColor(Color.YELLOW);
                button.setText(item.getDescription());
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setTag(item);
                button.setPadding(5,5,5,5);

                DrawableTinter.paintButtonWithColor(button, Color.DKGRAY);
                // Check if item.getImageResourcString() is not null and not empty
                if (item.getImageResourcString() != null && !item.getImageResourcString().isEmpty()) {
                    int backgroundResourceId = ResourceUtils.getInt(this, item.getImageResourcString());
                    // A resource background, when named, replaces the dark gray tint; unlike
                    // addCardRow, no remote image is loaded here.
                    button.setBackgroundResource(backgroundResourceId);
                }

                button.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardHeight));

                // Set on click listener for the button
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logFeatureAccess("word_search");
                        GalleryItem _item = (GalleryItem)v.getTag();
                        String itemType = _item.getGame();
                        switch (itemType) {
                            case "word_search":
                                String language = getSPUtil().getString("userlanguage", "pt");
                                // The word search loader is given the saved user language, which
                                // defaults to "pt", before the Intent is built.
                                new WordSearchLoader().load(GameGalleryActivity.this, language);
                                Intent activityIntent = new Intent(GameGalleryActivity.this, WordSearchActivity.class);
                                // The same number goes into both ROW and COL, so an item with 10
                                // yields ROW 10 and COL 10.
                                activityIntent.putExtra("ROW", _item.getNumberQuestions());
                                activityIntent.putExtra("COL", _item.getNumberQuestions());
                                activityIntent.putExtra("THEME_NAME", _item.getDescription());
                                activityIntent.putExtra("THEME_DATA_WORDS", _item.getJson());
                                ConfigDialogs.showEnableInternetConfig(GameGalleryActivity.this,
                                        getSavedThemeColor(), getString(R.string.portrait_mode_only),
                                        true, null, activityIntent);
                                break;
                        }
                    }
                });

                // Add the Button to the CardView
                cardView.addView(button);

                wordSearchLinearLayout.addView(cardView);

                // Add margin between the cards
                LinearLayout leftLinearLayout = new LinearLayout(this);
                leftLinearLayout.setMinimumWidth(20); // Adjust the margin size as desired
                wordSearchLinearLayout.addView(leftLinearLayout);
            }
        }


        // Check if the parent view is a HorizontalScrollView
        if (wordSearchLinearLayout.getParent() instanceof HorizontalScrollView) {
            // The row's direct parent is used as the scroll view, so this only takes effect when
            // the layout nests the row directly inside a HorizontalScrollView.
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) wordSearchLinearLayout.getParent();

            // Start auto-scrolling after 1000 ms
            startAutoScroll(horizontalScrollView, wordSearchLinearLayout);

            // Attach touch listener to stop auto-scrolling on touch interaction
            attachTouchListener(horizontalScrollView, wordSearchLinearLayout);
        }

    }

    /**
     * Called from onResume: re-attaches the current adapter, then schedules a data refresh after
     * 100 ms on the shared handler; any exception is printed and ignored.
     */
    private void resumeSlider(){
        try {
            if (slider != null && adapter != null) {
                // Whichever slider and adapter are in the fields at this point are used, which is
                // the code-built pair when addSliderSection added one.
                slider.setSliderAdapter(adapter);
                if (handler != null) {
                    // The delayed post lets the re-attached slider settle before its adapter is
                    // told to rebind.
                    handler.postDelayed(this::slideToNext, 100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite moving no slide itself, this only asks the current adapter to rebind its slides;
     * with a null adapter it does nothing.
     */
    private void slideToNext() {
        SliderViewAdapter adapter = this.adapter;
        if (adapter != null) {
            // notifyDataSetChanged makes the slider rebind every slide from the adapter's items
            // list.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tracks touch state on the scroll view so the auto-scroll loop can pause while the user
     * drags.
     */
    private void attachTouchListener(HorizontalScrollView horizontalScrollView, LinearLayout linearLayout) {
        // Set a touch listener to stop auto-scrolling on touch interaction
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only down, move and up are handled; other actions such as cancel leave
                // isUserTouching as it was.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stop auto-scrolling on touch down
                        handler.removeCallbacksAndMessages(null);
                        isUserTouching = true; // User has touched
                        break;

                    case MotionEvent.ACTION_MOVE:
                        lastTouchTime = System.currentTimeMillis(); // Update the time of the last touch
                        isUserTouching = true; // User is still interacting
                        break;

                    case MotionEvent.ACTION_UP:
                        lastTouchTime = System.currentTimeMillis(); // Update the time of the last touch
                        isUserTouching = false; // User has interacted and left the screen
                        break;
                }
                // Returning false leaves the event unconsumed, so the HorizontalScrollView still
                // performs its own scrolling and flinging.
                return false;
            }
        });
    }

    /**
     * Schedules a runnable that first fires after 1000 ms and then reposts itself every 2000 ms,
     * moving the row 50 pixels to the right whenever no touch is in progress.
     */
    private void startAutoScroll(HorizontalScrollView horizontalScrollView, LinearLayout linearLayout) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs each tick, so a touch pauses the step without stopping the loop
                // itself.
                if (!isUserTouching) {
                    int currentScroll = horizontalScrollView.getScrollX(); // Get current scroll position
                    // The target is relative to the current position, so a user who scrolled to
                    // 300 sees the next step go from 300 to 350.
                    int scrollAmount = currentScroll + 50; // Adjust the scroll amount as per your preference
                    animateScrollTo(horizontalScrollView, currentScroll, scrollAmount);
                }
                // Reposting happens on every tick, including skipped ones, until callbacks are
                // removed by touch-down or onDestroy.
                handler.postDelayed(this, 2000); // Repeat the scrolling every 2000 ms
            }
        }, 1000); // 1000 ms initial delay
    }

    /**
     * Slider adapter that keeps its own list of gallery items in insertion order and turns each
     * into a slide with an image, a title and a click handler.
     */
    public class GalleryAdapter extends SliderViewAdapter {

        /**
         * Caches the three child views of one slide so binding does not repeat findViewById; the
         * badge view is looked up but not set during binding.
         */
        class ItemViewHolder extends SliderViewAdapter.ViewHolder {
            ImageView thumbnail, badge;
            TextView titleText;
            View itemView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                thumbnail = itemView.findViewById(R.id.imageViewPreview);
                badge = itemView.findViewById(R.id.image_view_badge);
                titleText = itemView.findViewById(R.id.image_title_tv);
                this.itemView = itemView;
            }
        }
    /**
     * Grows only through addItem; getCount and bindItem both read from it, so positions match the
     * order in which items were added.
     */
    private List<GalleryItem> items = new ArrayList<>();
    private Context context;

        /**
         * The context is stored, but inflation and Glide below use the parent and item views
         * instead.
         */
        public GalleryAdapter(Context context) {
            this.context = context;
        }

        // Creates the holder for one slide
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates card_item with no parent, so the layout's root layout parameters are not
            // applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, null);
            return new ItemViewHolder(view);
        }

        // Binds the slide at the given position
        @Override
        public void onBindViewHolder(SliderViewAdapter.ViewHolder viewHolder, int position) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            bindItem(holder, position);
        }

        /**
         * Fills one slide from items at position: title text at 16 sp in white, and the image
         * loaded center-cropped into the thumbnail.
         */
        public void bindItem(ItemViewHolder holder, int position) {
            // Assumes position is within the list; the slider asks only for positions below
            // getCount.
            final GalleryItem item = items.get(position);

            // Set the title text and other properties
            holder.titleText.setText(item.getDescription());
            holder.titleText.setTextSize(16);
            holder.titleText.setTextColor(Color.WHITE);

            // Load image using Glide
            ((RequestBuilder) Glide.with(holder.itemView)
                    .load(item.getUrlImage())
                    .centerCrop())
                    .into(holder.thumbnail);

        // The listener reads the item again by the position captured at bind time, so it depends
        // on the list not changing before the click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryItem _item = items.get(position);
                String itemType = _item.getGame();
                Intent activityIntent;
                // Handles all six game types, including word_search, sliding_puzzle and jigsaw,
                // which the card rows do not; any other value does nothing.
                switch (itemType) {
                    case "word_search":
                        logFeatureAccess("word_search");
                        String language = getSPUtil().getString("userlanguage", "pt");
                        new WordSearchLoader().load(GameGalleryActivity.this, language);
                        activityIntent = new Intent(GameGalleryActivity.this, WordSearchActivity.class);
                        // As in the word search row, the same number is passed as both ROW and
                        // COL.
                        activityIntent.putExtra("ROW",  _item.getNumberQuestions());
                        activityIntent.putExtra("COL",  _item.getNumberQuestions());
                        activityIntent.putExtra("THEME_NAME", _item.getDescription());
                        activityIntent.putExtra("THEME_DATA_WORDS", _item.getJson());

                        ConfigDialogs.showEnableInternetConfig(GameGalleryActivity.this,
                                getSavedThemeColor(), getString(R.string.portrait_mode_only),
                                true, null, activityIntent);

                        break;
                    case "sliding_puzzle":
                        logFeatureAccess("sliding_puzzle");
                        ConfigDialogs.showEnableInternetConfig(GameGalleryActivity.this,
                                getSavedThemeColor(), getString(R.string.portrait_mode_only),
                                true, SlidingPuzzleMenuActivity.class, null);
                        break;
                    case "jigsaw":
                        logFeatureAccess("jigsaw");
                        ConfigDialogs.showEnableInternetConfig(GameGalleryActivity.this,
                                getSavedThemeColor(), getString(R.string.portrait_mode_only),
                                true, JigsawPuzzleMainGameActivity.class, null);
                        break;
                    case "quiz":
                        logFeatureAccess("quiz");
                        activityIntent = new Intent(getApplicationContext(), QuizActivity.class);
                        activityIntent.putExtra("fileName",_item.getJson());
                        activityIntent.putExtra("number_questions", _item.getNumberQuestions());
                        ConfigDialogs.showEnableInternetConfig(GameGalleryActivity.this,
                                getSavedThemeColor(), getString(R.string.portrait_mode_only), true, null, activityIntent);
                        // The fade transition is applied right after the dialog call, while this
                        // activity is still in front.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    case "memory":
                        logFeatureAccess("memory");
                        // Same reset as the memory card row, so both entry points start the memory
                        // game from level zero.
                        getSPUtil().putInt("MEMORY_COUNT", 0);
                        getSPUtil().putInt("MEMORY_LEVEL", 0);
                        ConfigDialogs.showEnableInternetConfig(GameGalleryActivity.this,
                                getSavedThemeColor(), getString(R.string.portrait_mode_only),
                                true, MemoryDifficultySelectionActivity.class, null);
                        break;
                    case "coloring_book":
                        logFeatureAccess("coloring_book");
                        ConfigDialogs.showEnableInternetConfig(GameGalleryActivity.this,
                                getSavedThemeColor(), getString(R.string.portrait_mode_only),
                                true, PaintMainActivity.class, null);
                        break;

                }
            }
        });

        }

        /**
         * Appends one item and notifies the slider at once, so slides added after attachment show
         * up without another call.
         */
        public void addItem(GalleryItem item) {
            items.add(item);
            notifyDataSetChanged();
        }

        // Number of slides
        @Override
        public int getCount() {
            // Slide count equals the list size; an empty list gives an empty slider.
            return items.size();
        }
    }

    /**
     * Sends a feature_accessed analytics event tagged with the feature name, this screen's name
     * and the saved language, which defaults to "pt".
     */
    private void logFeatureAccess(String featureName) {
        try {
            Bundle params = new Bundle();
            params.putString("feature_name", featureName);
            params.putString("screen_name", "game_gallery");
            params.putString("user_language", getSPUtil().getString("userlanguage", "pt"));
            // Any Throwable, including one from a null analytics field, is caught and printed so a
            // click never fails because of logging.
            analytics.logEvent("feature_accessed", params);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds a filled, anti-aliased, opaque red rectangle with 10-pixel rounded corners.
     */
    public Drawable getRoundRect() {
        // The eight values are x and y radius pairs for the four corners; passing null for the
        // inset and inner radii gives a solid shape with no hole.
        RoundRectShape roundRectShape = new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(Color.parseColor("#FF0000"));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        return shapeDrawable;
    }

    /**
     * Back navigation opens the dashboard through the interstitial helper, passing the step from
     * getInterstitialStep, and then plays a slide-right transition.
     */
    @Override
    public void onMyBackPressed() {
        Intent intent = new Intent(GameGalleryActivity.this, DashboardActivity.class);
        startActivityWithInterstitial(DashboardActivity.class,
                getInterstitialStep(), intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Fills the whole screen once: the ad preload, analytics and gallery content come first, then
     * the highlights slider, and then each row in layout order.
     */
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The layout must be set before any findViewById call below, and every helper looks up
        // views from it.
        setContentView(R.layout.activity_game_gallery);
        // Starts loading an interstitial early so one can be ready when back navigation asks for
        // it.
        AdPreloadManager.getInstance(getApplicationContext()).preloadInterstitial();
        // Assigned before any card exists, so every click handler can log through it.
        analytics = FirebaseAnalytics.getInstance(this);
        GameGallery game = new ContentLoader().getGameGallery(this);
        // The slider from the layout holds the highlights; addSliderSection may later replace this
        // field with a second slider.
        slider = findViewById(R.id.slider);

        // Full screen width and 1/3.2 of the height, for example (int)(2400 / 3.2) = 750 pixels
        // tall on a 2400-pixel screen.
        slider.setLayoutParams(new FrameLayout.LayoutParams(
                DeviceUtils.getWidth(this),
                (int) (DeviceUtils.getHeight(this) / 3.2)
        ));
        // The adapter is filled before it is attached, in the order returned by getHighlights.
        adapter = new GalleryAdapter(this);
        // getHighlights is cast to a list of GalleryItem; a null result here throws before the
        // rest of the screen is built.
        for (GalleryItem item : (List<GalleryItem>) game.getHighlights()) {
            adapter.addItem(item);
        }
        slider.setSliderAdapter(adapter);

        slider.setIndicatorAnimation(IndicatorAnimationType.WORM);
        slider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        slider.setAutoCycleDirection(2);
        slider.setIndicatorSelectedColor(Color.WHITE);
        slider.setIndicatorUnselectedColor(Color.GRAY);
        slider.setScrollTimeInSec(3);
        slider.setAutoCycle(true);
        slider.startAutoCycle();
        slider.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int i) {
                // Indicator clicks are ignored
            }
        });
        // The word search row is built before the other rows and also starts the auto-scroll loop.
        addWordSearchRow(findViewById(R.id.linearLayoutWordsearchs), game.getWordSearch()
                );
        // Only runs with a non-empty slider list, and then replaces the slider and adapter fields
        // used by resumeSlider.
        addSliderSection(findViewById(R.id.linearLayoutReactions),
                game.getSliderItems());

        // Add application games row with multiple card views
        LinearLayout linearLayoutQuiz = findViewById(R.id.linearLayoutQuiz);
        // The quiz title visibility is set from this list before the row is built, so an empty or
        // null list hides the title and leaves the row empty.
        List<GalleryItem> appItems1 = game.getQuizItems();
        TextView textView1 = findViewById(R.id.muralTitle);

        // Check if appItems1 is empty
        if (appItems1 == null || appItems1.size() <= 0) {
            // Hide the TextView as appItems1 is empty
            if (textView1 != null) {
                // Hiding uses GONE, so the title also gives up its space in the layout.
                textView1.setVisibility(View.GONE);
            }
        } else {
            // Show the TextView as appItems1 is not empty
            if (textView1 != null) {
                textView1.setVisibility(View.VISIBLE);
            }
            addCardRow(linearLayoutQuiz, appItems1);
        }

        // Memory and coloring rows do not toggle any title of their own; an empty list simply adds
        // no cards.
        addCardRow(findViewById(R.id.linearLayoutMemoryGames), game.getMemory());
        addCardRow(findViewById(R.id.linearLayoutColoringGames), game.getColoringBook());
    }

    /**
     * Runs on every return to the screen: refreshes the current slider, reapplies the theme, sets
     * the web games title and tints its container.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeSlider();

        // The theme is reapplied after the slider refresh, so the mode can change between visits
        // without rebuilding the screen.
        applyThemeColors();
        LinearLayout linearLayout = findViewById(R.id.containerWebGames);
        TextView textView = findViewById(R.id.txtTitleWebGames);
        textView.setText(getString(R.string.game_gallery_title));
        // Set the solid color as the background of the view
        int colorResId = getSavedThemeColor();
        // The saved value is used directly as a color, and zero is treated as no choice, leaving
        // the layout's background in place.
        if (colorResId != 0) {
            linearLayout.setBackgroundColor(colorResId);
        }
    }

    /**
     * Clears the shared handler before the activity is torn down, so neither the auto-scroll loop
     * nor a pending slider refresh runs afterwards.
     */
    @Override
    protected void onDestroy() {
        // Passing null removes every callback and message posted to this handler, including the
        // self-reposting auto-scroll runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
