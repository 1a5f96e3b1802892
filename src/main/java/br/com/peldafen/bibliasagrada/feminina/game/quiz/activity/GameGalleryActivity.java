/*
 * Builds a game-picking screen. onCreate loads a GalleryContent through DataSeeder and fills the
 * top auto-cycling image slider with its slider items. It then builds rows of card-wrapped tiles:
 * "other" items, a second slider for memory games, and quiz rows for the qc, new testament and old
 * testament lists. Every tile keeps its GalleryItem, either as the view tag or at its adapter
 * position. On click, a switch on the item's type string picks which game activity to open and
 * which extras to send. When the "other" row sits inside a HorizontalScrollView, a self-reposting
 * Handler loop nudges it sideways, and a touch listener on the same scroll view pauses that loop.
 */
package br.com.peldafen.bibliasagrada.feminina.game.quiz.activity;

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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.feminina.activity.DashboardActivity;
import br.com.peldafen.bibliasagrada.feminina.game.coloringbook.PaintMainActivity;
import br.com.peldafen.bibliasagrada.feminina.game.jigsaw.JigsawPuzzleMainGameActivity;
import br.com.peldafen.bibliasagrada.feminina.game.memory.MemoryMainGameActivity;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.activity.WordSearchActivity;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.activity.WordSearchMainActivity;
import br.com.peldafen.bibliasagrada.feminina.model.GalleryContent;
import br.com.peldafen.bibliasagrada.feminina.repository.DataSeeder;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ButtonStyler;
import br.com.apps.utils.LocaleSwitcher;
import br.com.apps.utils.ScreenSizeUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gallery.GalleryItem;
import locale.LocaleManager;

public class GameGalleryActivity extends BaseActivity {

    /**
     * Shared between the touch listener, which sets it, and the auto-scroll runnable, which reads
     * it. Both run through the main looper, so no locking is used around it.
     */
    private boolean userTouching = false;
    /**
     * Set to the current time on ACTION_MOVE and ACTION_UP. Its starting value is the moment the
     * activity object was created.
     */
    private long lastTouchTime = System.currentTimeMillis();
    /**
     * Created with no looper argument while the activity is constructed, so its posts run on the
     * main thread. The auto-scroll loop reposts itself through this handler and skips its step
     * while the user touches the row.
     */
    private Handler handler = new Handler();
    private static final long SLIDE_DELAY_MS = 3000;

    //Adicionando o Slider
    private SliderView imageSlider;
    /**
     * Reassigned in onCreate for the top slider and again in populateMemoryGame. After onCreate
     * finishes, both this field and imageSlider refer to the memory-game slider rather than the
     * one from the layout.
     */
    private ImageSliderAdapter sliderAdapter;

    private String lastSelected = null;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Runs the base back handling first, then explicitly opens DashboardActivity through
        // ActivityNavigator and replaces the transition with the right-slide animation pair.
        super.onBackPressed();
        ActivityNavigator.open(this, DashboardActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    private int maxItems = 10;

    private boolean autoScrollEnabled = true;

    // Cria um fundo vermelho com cantos arredondados
    public Drawable createRedBackground() {
        // Eight radii give each of the four corners an x and y radius of 10 px. The null inset and
        // null inner radii make the shape one solid rounded rectangle with no hole.
        RoundRectShape roundRectShape = new RoundRectShape(
                new float[]{10,10,10,10,10,10,10,10},
                null,
                null
        );
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(Color.parseColor("#FF0000"));  //vermelho
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setAntiAlias(true);
        // setFlags replaces the paint's whole flag set with anti-aliasing alone, so the
        // setAntiAlias call just above it gets the same result.
        shapeDrawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

        return shapeDrawable;
    }

    /**
     * Builds one tile per item: a CardView holding a tagged ImageView, with its background taken
     * from a named resource and later, if the item has an image, from Glide. Clicks go to a shared
     * switch over "quiz", "jigsaw", "word_search" and "coloring_book". Each tile is followed by a
     * 20 px spacer.
     */
    private void populateNewTestament(LinearLayout parent, List<GalleryItem> items){
        // A null or empty list adds nothing to the parent and leaves the label's visibility as it
        // was.
        if(items != null && items.size() > 0){
            findViewById(R.id.new_testament_label).setVisibility(View.VISIBLE);
            //find sreenDisplay width and height
            int buttonWidth = (int)(ScreenSizeUtils.getScreenWidth(this) / 2.6);
            int height = ScreenSizeUtils.getScreenHeight(this) /6;

            for(GalleryItem item : items){
                CardView cardView = new CardView(this);
                cardView.setRadius(40f);
                cardView.setPadding(120,120,120,120);

                ImageView imageView = new ImageView(this);

                // The item rides on the view as its tag, so the click handler reads it back from
                // the clicked view instead of capturing the loop variable.
                imageView.setTag(item);

                imageView.setPadding(5,5,5,5);

                // Only a non-null, non-empty name is looked up. Otherwise the ImageView keeps no
                // background until Glide delivers one.
                if(item.getBackgroundName() != null && !item.getBackgroundName().isEmpty()){
                    imageView.setBackgroundResource(LocaleSwitcher.getResourceId(this, item.getBackgroundName()));
                }

                if(item.getImage() != null){
                    // This ImageView is never added to any layout. It only serves as Glide's
                    // target, and the loaded drawable reaches the visible tile through the
                    // listener.
                    ImageView iv = new ImageView(this);
                    iv.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, height));
                    Glide.with(this)
                            .load(item.getImage())
                            .j1(new RequestListener<Drawable>(){
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false leaves failure handling to Glide. The tile
                                    // then keeps the resource background set above, if there was
                                    // one.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Runs when the load completes, after the tile has been added
                                    // to the parent. It replaces any resource background with the
                                    // loaded drawable.
                                    imageView.setBackground(resource);
                                    return false;
                                }
                            }).into(iv);
                }

                imageView.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, height));

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryItem item = (GalleryItem) v.getTag();

                        // A switch over a String throws NullPointerException when the type is
                        // null. A type with no matching case does nothing.
                        switch (item.getType()){
                            case "quiz":
                                // Redireciona para o jogo quiz
                                    Intent i = new Intent(getApplicationContext(), QuizActivity.class);

                                    i.putExtra("fileName", item.getFileName());
                                    // The item's number is sent as the count of questions.
                                    i.putExtra("number_questions", item.getNumber());

                                    startActivity(i);
                                    overridePendingTransition(R.anim.left_in, R.anim.left_out);

                                break;

                            case "jigsaw" :
                                    ActivityNavigator.open(GameGalleryActivity.this, JigsawPuzzleMainGameActivity.class);

                                break;
                            case "word_search" :
                                    // The saved "userlanguage" preference, "pt" when none is
                                    // stored, is applied through LocaleManager before the word
                                    // search screen starts.
                                    String language = getPrefs().getString("userlanguage", "pt");
                                    LocaleManager the_game = new LocaleManager();
                                    Context currentActivity = GameGalleryActivity.this;
                                    the_game.setLocale(currentActivity, language);

                                    final Intent intent = new Intent(GameGalleryActivity.this, WordSearchActivity.class);

                                    // ROW and COL both take the item's number, so the grid is
                                    // always square. For example, a number of 10 gives a 10×10
                                    // grid.
                                    intent.putExtra("ROW", item.getNumber()); // defaultLinhas;
                                    intent.putExtra("COL", item.getNumber()); //defaultColunas;
                                    intent.putExtra("THEME_NAME", item.getThemeName()); //gameTittle
                                    intent.putExtra("THEME_DATA_WORDS", item.getFileName());
                                    startActivity(intent);
                                break;

                            case "coloring_book" :
                                ActivityNavigator.open(GameGalleryActivity.this, PaintMainActivity.class);
                                break;
                        }
                    }
                });
                cardView.addView(imageView);
                parent.addView(cardView);
                // An empty LinearLayout with a 20 px minimum width acts as a gap after each card.
                LinearLayout space = new LinearLayout(this);
                space.setMinimumWidth(20);
                parent.addView(space);
            }
        }
    }

    /**
     * Creates a second SliderView in code, sized to 91% of the screen width and a quarter of the
     * screen height. On a 1080×2340 screen that is 982 × 585 px. The slider gets a rounded clip, a
     * fresh adapter filled with the items, and is added to the parent.
     */
    private void populateMemoryGame(LinearLayout parent, List<GalleryItem> items){
        if(items != null && items.size() > 0){
            TextView tv = findViewById(R.id.memory_game_label);
            tv.setVisibility(View.VISIBLE);
            // The label text is set from R.string.memory_game each time the row is built, not only
            // taken from the layout.
            tv.setText((CharSequence)getString(R.string.memory_game));
            imageSlider = new SliderView(this);

            // Define a largura e a altura do slider
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) (ScreenSizeUtils.getScreenWidth(this) * 0.91),
                    ScreenSizeUtils.getScreenHeight(this) / 4

            );
            imageSlider.setLayoutParams(params);

            sliderAdapter = new ImageSliderAdapter(this);
            // The outline reads the view's current width and height every time it is asked, so the
            // 50 px rounded corners still fit after the slider is measured and laid out.
            imageSlider.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 50f);
                }
            });

            // Without clipping to the outline, the slider's images would draw past the rounded
            // corners.
            imageSlider.setClipToOutline(true);

            //Adiciona items na lista
            for(GalleryItem item : items){
                // Every addItem call fires notifyDataSetChanged, but the adapter only reaches the
                // slider on the next line, after the list is complete.
                sliderAdapter.addItem(item);
            }

            //Define o Slider
            imageSlider.setSliderAdapter(sliderAdapter);
            imageSlider.k();
            parent.addView(imageSlider);
        }
    }
    /**
     * Builds text buttons wrapped in CardViews, one per item, for the qc and both testament rows.
     * It uses the same screen-derived size as the image tiles. Clicks only act on type "quiz", and
     * other types are ignored.
     */
    private void populateQuizButtons(LinearLayout parent, List<GalleryItem> items){
        if(items != null && items.size() > 0){
            findViewById(R.id.new_testament_label).setVisibility(View.VISIBLE);
            //find sreenDisplay width and height
            int buttonWidth = (int)(ScreenSizeUtils.getScreenWidth(this) / 2.6);
            int height = ScreenSizeUtils.getScreenHeight(this) /6;

            for(GalleryItem item : items){
               CardView cardView = new CardView(this);
               cardView.setRadius(40f);
               cardView.setPadding(120,120,120,120);

                AppCompatButton button = new AppCompatButton(this);
                button.setText(item.getTitle());
                button.setTag(item);
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setPadding(5,5,5,5);
                button.setTextColor(Color.WHITE);
                // setBackgroundResource below, and later the Glide listener, each replace whatever
                // background the button has at that moment. The last one to run decides what the
                // button shows.
                ButtonStyler.applyStyle(button, Color.DKGRAY);

            if(item.getBackgroundName() != null && !item.getBackgroundName().isEmpty()){
                button.setBackgroundResource(LocaleSwitcher.getResourceId(this, item.getBackgroundName()));
            }
                if(item.getImage() != null){
                    // A detached ImageView used only as Glide's target. The drawable reaches the
                    // button through onResourceReady.
                    ImageView iv = new ImageView(this);
                    iv.setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, height));
                    Glide.with(this)
                            .load(item.getImage())
                            .j1(new RequestListener<Drawable>(){
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Runs asynchronously after the button is already in the
                                    // layout, swapping in the loaded image as its background.
                                    button.setBackground(resource);
                                    return false;
                                }
                            }).into(iv);
                }

                button.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, height));

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryItem item = (GalleryItem) v.getTag();

                        switch (item.getType()){
                            case "quiz":
                                // The intent carries the quiz file name and the question count,
                                // and is handed to openActivity together with getLauncher().
                                Intent i = new Intent(getApplicationContext(), QuizActivity.class);
                                i.putExtra("fileName", item.getFileName());
                                i.putExtra("number_questions", item.getNumber());
                                openActivity(QuizActivity.class, getLauncher(), i);

                                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                break;
                        }
                    }
                });
                cardView.addView(button);
                parent.addView(cardView);
                LinearLayout space = new LinearLayout(this);
                space.setMinimumWidth(20);
                parent.addView(space);
            }
        }
    }
    /**
     * For each item, first makes sure the audio file mp3/<fileName> exists under the app's data
     * directory, copying it through DataSeeder when it is missing. It then adds a yellow-text
     * button that opens WordSearchMainActivity for type "word_search". Last, it starts auto-scroll
     * when the row is hosted in a HorizontalScrollView.
     */
    private void populateOtherButtons(LinearLayout parent, List<GalleryItem> items) {
        if(items != null && items.size() > 0){
            findViewById(R.id.other_label).setVisibility(View.VISIBLE);

            //find sreenDisplay width and height
            int buttonWidth = (int)(ScreenSizeUtils.getScreenWidth(this) / 2.6);
            int height = ScreenSizeUtils.getScreenHeight(this) /6;

            for(GalleryItem item : items){
                //prepare the audio file if it is missing
                try{
                    // The path is built from getApplicationInfo().dataDir, so the file sits in
                    // app-private storage, in an "mp3" subfolder.
                    String localFilePath = getApplicationInfo().dataDir + "/mp3/" + item.getFileName();
                    File localFile = new File(localFilePath);
                    if(!localFile.exists()){
                        new DataSeeder().saveAudioFile(this, item.getFileName());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Create a new CardView
                CardView cardView = new CardView(this);
                cardView.setRadius(40f); // Set the corner radius of the CardView
                cardView.setPadding(120, 120, 120, 120); // Add padding for a better spacing

                AppCompatButton button = new AppCompatButton(this);
                button.setTextColor(Color.YELLOW);
                button.setText(item.getTitle());
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setTag(item);
                button.setPadding(5,5,5,5);
                ButtonStyler.applyStyle(button, Color.DKGRAY);

                if(item.getBackgroundName() != null && !item.getBackgroundName().isEmpty()){
                    button.setBackgroundResource(LocaleSwitcher.getResourceId(this, item.getBackgroundName()));
                }

                button.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, height));

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryItem item = (GalleryItem) v.getTag();

                        switch (item.getType()){
                            case "word_search" :
                                // No extras are sent here, unlike the word_search case in the
                                // other handlers, which fills in ROW, COL and theme data.
                                ActivityNavigator.open(GameGalleryActivity.this, WordSearchMainActivity.class);
                                break;
                        }
                    }
                });
                // Add the button to the CardView
                cardView.addView(button);

                // Add the CardView to the parent
                parent.addView(cardView);

                // Add a space between the CardViews
                LinearLayout space = new LinearLayout(this);
                space.setMinimumWidth(20);
                parent.addView(space);
            }
        }
        // This check sits outside the items test, so scrolling and the touch listener are set up
        // even when the list is null or empty.
        if(parent.getParent() instanceof HorizontalScrollView){
            startAutoScroll((HorizontalScrollView)parent.getParent(), parent);
            setScrollTouchListener((HorizontalScrollView)parent.getParent(), parent);
        }
    }
    /**
     * Runs a 300 ms integer animation from fromX to toX and calls scrollTo on every frame.
     * HorizontalScrollView clamps scrollTo to its content width, so once the end is reached each
     * later step stays at the maximum offset.
     */
    private void animateScrollTo(final HorizontalScrollView scrollView, int fromX, int toX) {
        ValueAnimator animator = ValueAnimator.ofInt(fromX, toX);
        animator.setDuration(300); // tempo da animação em ms

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                scrollView.scrollTo(animatedValue, 0);
            }
        });
        animator.start();
    }
    /**
     * Tracks touch state for the auto-scroll loop. The listener always returns false, so the
     * scroll view still receives the events and handles dragging itself.
     */
    private void setScrollTouchListener(HorizontalScrollView scrollView, LinearLayout linearLayout) {

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        userTouching = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lastTouchTime = System.currentTimeMillis();
                        userTouching = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        lastTouchTime = System.currentTimeMillis();
                        // Clears the flag, so the still-running auto-scroll runnable resumes.
                        userTouching = false;
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Posts a runnable that first fires after 1000 ms and then reposts itself every 2000 ms. Each
     * run moves the row 50 px to the right over 300 ms. For example, scrollX goes from 0 to 50 at
     * about 1 s, then 50 to 100 at about 3 s.
     */
    private void startAutoScroll(HorizontalScrollView scrollView, LinearLayout linearLayout) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While the user is touching, the step is skipped, but the runnable still reposts
                // itself so scrolling resumes after the flag clears.
                if (!userTouching) {
                    int currentScroll = scrollView.getScrollX();
                    animateScrollTo(scrollView, currentScroll, currentScroll + 50);
                }
                handler.postDelayed(this, 2000); // Tempo entre slides automáticos
            }
        }, 1000); // Tempo inicial até o primeiro slide
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.game_gallery);

        //Coloca o slide de imagens
        // Criar o GalleryContent
        GalleryContent galleryContent = new DataSeeder().loadGalleryContent(this);

        //Configurando o slider
        imageSlider = findViewById(R.id.imageSlider);

        // The top slider spans the full screen width, and its height is the screen height divided
        // by 3.2. On a 2340 px tall screen that is 731.25, truncated to 731 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ScreenSizeUtils.getScreenWidth(this) * 1,
                (int) (ScreenSizeUtils.getScreenHeight(this) / 3.2)
        );
        imageSlider.setLayoutParams(layoutParams);

        //Inicializa o Adapter
        sliderAdapter = new ImageSliderAdapter(this);

        //Adicionando dados da galeria ao Slider
        List<GalleryItem> items = galleryContent.getSliderItems();

        for (GalleryItem item : items) {
            sliderAdapter.addItem(item);
        }

        // The adapter is attached after all slider items are added, then the indicator and
        // transition styles are set.
        imageSlider.setSliderAdapter(sliderAdapter);
        imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM); // definir o tipo de indicador
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(2);
        imageSlider.setIndicatorSelectedColor(Color.WHITE);
        imageSlider.setIndicatorUnselectedColor(Color.GRAY);
        // Used together with setAutoCycle(true) below, so the slider advances on its own every 3
        // seconds.
        imageSlider.setScrollTimeInSec(3);

        imageSlider.setAutoCycle(true);
        imageSlider.k();

        imageSlider.setOnIndicatorClickListener(new DrawController.ClickListener() {

            @Override
            public void onIndicatorClicked(int position) {
            }
        });

        //Adiciona a cor de fundo no título
        findViewById(R.id.titleContainer).setBackgroundColor(getThemeColor());

        //build the other gallery items
        populateOtherButtons((LinearLayout) findViewById(R.id.others), galleryContent.getOtherItems()); // populate the other gallery items

        //build the memory gallery items
        List<GalleryItem> memoryItems = galleryContent.getMemoryItems();
        // This call replaces the imageSlider and sliderAdapter fields with the memory slider and
        // its adapter.
        populateMemoryGame((LinearLayout) findViewById(R.id.memory_game), memoryItems);

        //build the qc gallery items
        LinearLayout qc_linearLayout = findViewById(R.id.qc);
        List<GalleryItem> qc= galleryContent.getQcItems();
        TextView tvLabel = (TextView) findViewById(R.id.qc_label);

        // The qc label is shown or hidden here depending on the list. Null checks guard against a
        // layout that has no qc_label view.
        if(qc != null && qc.size() > 0){
            if(tvLabel != null)
                tvLabel.setVisibility(View.VISIBLE);
            populateQuizButtons((LinearLayout) qc_linearLayout, qc);
        } else if(tvLabel != null){
            tvLabel.setVisibility(View.GONE);
        }

        //build the new testament quiz items
        populateQuizButtons((LinearLayout) findViewById(R.id.new_testament), galleryContent.getNewTestamentItems()); // populate new testament items

        //build the old testament quiz items
        populateQuizButtons((LinearLayout) findViewById(R.id.old_testament), galleryContent.getOldTestamentItems()); // populate old testament items
    }

    //Slider
    public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderViewHolder> {
        /**
         * The stored context is not read in the shown code. The click handlers use the enclosing
         * activity instead.
         */
        private Context context;
        /**
         * Starts empty and grows through addItem. setItems swaps in the caller's own list rather
         * than a copy.
         */
        private List<GalleryItem> items = new ArrayList<>(); // Lista de GalleryItems

        public ImageSliderAdapter(Context context) {
            this.context = context;
        }

        // Adicione um item à lista
        public void addItem(GalleryItem item) {
            // Each addition refreshes the whole slider, so adding n items triggers n full
            // refreshes.
            items.add(item);
            notifyDataSetChanged();
        }

        // Remova um item por posição
        public void removeItem(int position) {
            // List.remove(int) throws IndexOutOfBoundsException for a position outside 0 to size −
            // 1.
            items.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(SliderViewHolder viewHolder, final int position) {
            GalleryItem item = items.get(position);

            //Set the data title
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.titleView.setTextSize(16f);
            viewHolder.titleView.setTextColor(Color.WHITE);

            //Carregando a imagem usando Glide
            Glide.with(viewHolder.itemView)
                    .load(item.getImage())
                    .A()
                    .into(viewHolder.imageView);

            //Adiciona um click para cada imagem
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the view is bound, but the item is read from
                    // items again at click time. After setItems or removeItem, a click therefore
                    // gets whatever item now sits at that index.
                    GalleryItem item = items.get(position);

                    switch (item.getType()){
                        case "memory":
                            // Both memory keys are set to 0 through getPrefs before
                            // MemoryMainGameActivity opens.
                            getPrefs().putInt("MEMORY_COUNT", 0);
                            getPrefs().putInt("MEMORY_LEVEL", 0);
                            ActivityNavigator.open(GameGalleryActivity.this, MemoryMainGameActivity.class);
                            break;
                        case "quiz":
                            // Redireciona para o jogo quiz
                            Intent i = new Intent(getApplicationContext(), QuizActivity.class);
                            i.putExtra("fileName", item.getFileName());
                            i.putExtra("number_questions", item.getNumber());
                            openActivity(QuizActivity.class, getLauncher(), i);

                            overridePendingTransition(R.anim.left_in, R.anim.left_out);

                            break;

                        case "jigsaw" :
                            ActivityNavigator.open(GameGalleryActivity.this, JigsawPuzzleMainGameActivity.class);

                            break;
                        case "word_search" :
                            // Same launch as the word_search tile handler: it applies the saved
                            // language, then sends a square grid size and the theme's name and
                            // word file.
                            String language = getPrefs().getString("userlanguage", "pt");
                            LocaleManager the_game = new LocaleManager();
                            Context currentActivity = GameGalleryActivity.this;
                            the_game.setLocale(currentActivity, language);

                            final Intent intent = new Intent(GameGalleryActivity.this, WordSearchActivity.class);

                            intent.putExtra("ROW", item.getNumber()); // defaultLinhas;
                            intent.putExtra("COL", item.getNumber()); //defaultColunas;
                            intent.putExtra("THEME_NAME", item.getThemeName()); //gameTittle
                            intent.putExtra("THEME_DATA_WORDS", item.getFileName());
                            startActivity(intent);
                            break;

                        case "coloring_book" :
                            ActivityNavigator.open(GameGalleryActivity.this, PaintMainActivity.class);

                            break;
                    }
                }
            });
        }

        @Override
        public ImageSliderAdapter.SliderViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflating with a null root means any layout parameters on the XML root element are
            // ignored, and the slider library places the view.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
            return new SliderViewHolder(inflate);
        }

        class SliderViewHolder extends SliderViewAdapter.ViewHolder {
            ImageView imageView;
            ImageView gifView;
            TextView titleView;
            /**
             * Holds the same view that was passed to the base ViewHolder constructor, kept under
             * this field name for use in onBindViewHolder.
             */
            View itemView;

            public SliderViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.iv_auto_image_slider);
                this.gifView = itemView.findViewById(R.id.iv_gif_container);
                this.titleView = itemView.findViewById(R.id.tv_auto_image_slider);
                this.itemView = itemView;
            }
        }


        @Override
        public int getCount() {
            // The slider's page count always equals the current list size, so an empty list shows
            // no pages.
            return items.size();
        }

        //Atualiza a lista de itens
        public void setItems(List<GalleryItem> newItems) {
            // The field now points at the caller's list, so later addItem or removeItem calls
            // change that same list object.
            items = newItems;
            notifyDataSetChanged(); // Notifica o adaptador sobre as alterações nos dados
        }
    }

    /**
     * A plain mutable holder for a label string and a key string. It is an inner, non-static
     * class, so it can only be created with an enclosing GameGalleryActivity instance.
     */
    public class LabelKeyPair {
        private String label;
        private String key;

        public LabelKeyPair(String label, String key) {
            this.label = label;
            this.key = key;
        }

        // Getters and Setters
        public String getLabel() { return label; }
        public String getKey() { return key; }
        public void setLabel(String label) { this.label = label; }
        public void setKey(String key) { this.key = key; }
    }
}
