/*
 * Shows the reading history as a list. onCreate creates a single-thread executor and a main-looper
 * Handler, inflates the layout, caches its views in weak references, and queues a background check
 * of a preference that decides whether a one-time tap-target prompt points at the delete button.
 * Each onResume reapplies theme, title and screen mode and builds a fresh progress dialog. Unless
 * a list has already been shown, it then reads the history on the executor, rewrites each verse's
 * text as HTML in a darkened theme color, and posts either the list or an empty-state toast back
 * to the main thread. The destroyed flag, set first in onDestroy, is checked by most steps so that
 * late tasks and callbacks do nothing.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import app.ui.OpenChapterItemClickListener;

import app.util.ActivityLauncher;
import app.util.ColorUtils2;
import app.util.ToastUtils;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapters.HistoricAdapter;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dmax.dialog.SpotsDialog;

public class HistoricActivity extends BaseActivity {

    /**
     * Filled by findViews and read with get() followed by a null check. Both the reference and its
     * referent are cleared in onDestroy.
     */
    private WeakReference historicListViewRef;
    private WeakReference deleteButtonRef;
    private WeakReference themeLayoutRef;
    private WeakReference listLayoutRef;
    private WeakReference titleTextRef;

    private AlertDialog progressDialog;
    private Handler handler;
    private ExecutorService executor;
    private HistoricAdapter adapter;
    private List verses;
    private MaterialTapTargetPrompt prompt;

    /**
     * Volatile because it is written on the main thread in onDestroy and read by tasks running on
     * the executor thread.
     */
    private volatile boolean destroyed = false;
    /**
     * Set only in showResults. An empty history or a failed query leaves it false, so the next
     * onResume queries again.
     */
    private boolean resultsLoaded = false; // Flag para controlar se os resultados já foram carregados

    // Limpa todas as referências weak para evitar vazamentos
    private void clearReferences() {
        if (historicListViewRef != null) {
            historicListViewRef.clear();
            historicListViewRef = null;
        }
        if (deleteButtonRef != null) {
            deleteButtonRef.clear();
            deleteButtonRef = null;
        }
        if (themeLayoutRef != null) {
            themeLayoutRef.clear();
            themeLayoutRef = null;
        }
        if (listLayoutRef != null) {
            listLayoutRef.clear();
            listLayoutRef = null;
        }
        if (titleTextRef != null) {
            titleTextRef.clear();
            titleTextRef = null;
        }
    }

    // Configura o layout, as views e o botão de exclusão da atividade
    private void setupViews() {
        // The order matters. setContentView must run before findViews so the ids resolve, and
        // setupDeleteButton needs deleteButtonRef. schedulePromptCheck needs the executor that
        // onCreate creates before calling here.
        if (destroyed) return;

        try {
            setContentView(R.layout.historic_theme);
            findViews();
            setupDeleteButton();
            schedulePromptCheck();
        } catch (Exception e) {
            handleError("Error initializing activity", e);
        }
    }

    // Controla a exibição do prompt de confirmação de exclusão
    private void checkDeletePrompt() {
        if (destroyed) return;

        try {
            // The default of true makes the prompt appear on first use. showDeletePrompt then
            // stores false, so later visits skip it.
            boolean shouldShow = getSPUtil().getBoolean("SHOW_WISH_DELETE_HISTORIC", true);

            if (shouldShow) {
                // The preference is read on the executor thread, but the prompt is built through
                // the main-looper handler because it touches views.
                handler.post(() -> showDeletePrompt());
            }
        } catch (Exception e) {
            handleError("Error checking prompt", e);
        }
    }



    private void schedulePromptCheck() {
        if (destroyed) return;

        // Run the check on the background executor
        executor.execute(() -> checkDeletePrompt());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must exist before setupViews, which submits the prompt check. With a single thread,
        // the prompt check and the history load run in the order they are submitted.
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Set before any cleanup so that queued executor tasks and posted runnables see it and
        // return early.
        destroyed = true;

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        if (prompt != null) {
            prompt.dismiss();
            prompt = null;
        }

        if (executor != null && !executor.isShutdown()) {
            // shutdown stops new submissions but lets already-submitted tasks run, and those tasks
            // rely on the destroyed check.
            executor.shutdown();
        }

        if (adapter != null) {
            adapter = null;
        }

        clearReferences();
        verses = null;

        super.onDestroy();
    }

    // Manipula o botão de voltar de forma segura
    @Override
    public void onMyBackPressed() {
        // Back navigation opens DashboardActivity with a zoom-out exit animation.
        ActivityLauncher.callActivity(this, DashboardActivity.class);
        overridePendingTransition(R.anim.stay, R.anim.exit_zoom_out);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismiss progress dialog before going to background
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (destroyed) return;

        // setupUi runs first because it creates the progress dialog that loadHistoric shows. On
        // the first resume the dialog is still null until this call.
        setupUi();

        loadHistoric();
    }

    // Inicializa as views de forma segura com WeakReference
    private void findViews() {
        // findViewById returns null for an id missing from the layout. Every consumer checks get()
        // for null before using the view.
        historicListViewRef = new WeakReference<>(findViewById(R.id.historicListView));
        deleteButtonRef = new WeakReference<>(findViewById(R.id.deleteButton));
        themeLayoutRef = new WeakReference<>(findViewById(R.id.search_header_container));
        listLayoutRef = new WeakReference<>(findViewById(R.id.list_layout));
        titleTextRef = new WeakReference<>(findViewById(R.id.titleTextView));
    }

    // Carrega o histórico de versículos de forma assíncrona
    private void loadHistoric() {
        // Once a list has been rendered, later resumes keep it and do not query again. The dialog
        // is shown only if setupUi managed to create it.
        if (destroyed || resultsLoaded) return; // Evita recarregar se já foi carregado

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        executor.execute(() -> loadHistoricVerses());
    }

    // Executa a busca no banco de dados em background
    private void loadHistoricVerses() {
        if (destroyed) return;

        try {
            // This local shadows the field. formatVerses later stores the same list object in the
            // field.
            List verses = getBibleRepository().getHistory();

            if (verses != null && !verses.isEmpty()) {
                // Formatting runs on the executor thread, so the main thread only binds the
                // adapter.
                formatVerses(verses);
                handler.post(() -> showResults(verses));
            } else {
                handler.post(() -> showEmptyState());
            }
        } catch (Exception e) {
            handleError("Error loading historic", e);
            handler.post(() -> showEmptyState());
        } finally {
            // Runs on success, on empty results and on failure. It is posted after showResults or
            // showEmptyState on the same looper, so the dialog closes after the list or the toast
            // is applied.
            handler.post(() -> dismissProgressDialog());
        }
    }

    // Formata os versículos para exibição com HTML
    private void formatVerses(List verses) {
        if (verses == null || destroyed) return;

        try {
            int themeColor = getSavedThemeColor();

            // Se a cor for 0, usar cor fallback
            if (themeColor == 0) {
                // A saved color of 0 is treated as unset and replaced by the app's primary color.
                themeColor = ContextCompat.getColor(this, R.color.colorPrimary);
            }

            int darkerColor = ColorUtils2.manipulateColor(themeColor, 0.8f);
            // The mask drops the alpha byte, so 0xFF3366CC becomes "#3366CC".
            String colorHex = String.format("#%06X", (0xFFFFFF & darkerColor));

            // Opening tags only. Each label in formatVerse closes them with "</font></b>".
            String htmlStart = " <b><font color=\"" + colorHex + "\">";

            for (BibleVerse verse : (List<BibleVerse>) verses) {
                if (destroyed) break;
                formatVerse(verse, htmlStart);
            }

            this.verses = verses;
        } catch (Exception e) {
            handleError("Error processing historic data", e);
        }
    }

    private void formatVerse(BibleVerse verse, String htmlStart) {
        if (verse == null || destroyed) return;

        try {
            String text = verse.getVerse();
            if (text != null) {
                // Drops everything before the first space and keeps the space: "12 In the
                // beginning" becomes " In the beginning". Text with no space is kept whole.
                int firstSpace = text.indexOf(" ");
                if (firstSpace > -1) {
                    verse.setVerse(text.substring(firstSpace));
                }
            }

            // The verse is mutated in place. Book Genesis, chapter 1, verse 3 becomes a colored
            // bold "Genesis", then a colored bold "1:3 ", then "- " followed by the trimmed text.
            verse.setVerse(htmlStart + verse.getBookName() + "</font></b>"
                    + htmlStart + verse.getChapterNumber() + ":" + verse.getVerseNumber()
                    + " </font></b>- " + verse.getVerse());
        } catch (Exception e) {
            handleError("Error processing verse item", e);
        }
    }

    // Atualiza a UI com os resultados do histórico
    private void showResults(List verses) {
        if (destroyed) return;

        renderList(verses);
        // Set only after rendering, so a failed render attempt still counts as loaded.
        resultsLoaded = true; // Marca como carregado
    }

    // Exibe estado vazio de forma segura
    private void showEmptyState() {
        if (destroyed) return;

        try {
            ToastUtils.showShortTop(this, getString( R.string.history_toast_message ) );

            // Detaching the adapter keeps a stale list from staying on screen when the history is
            // now empty.
            ListView listView = (ListView) historicListViewRef.get();
            if (listView != null) {
                listView.setAdapter(null);
            }
        } catch (Exception e) {
            handleError("Error showing empty historic", e);
        }
    }

    // Remove o diálogo de progresso de forma segura
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Aplica o tema/cor salva nas views
    private void applyThemeColor() {
        LinearLayout themeLayout = (LinearLayout) themeLayoutRef.get();
        if (themeLayout != null) {
            int savedColor = getSavedThemeColor();
            // 0 means no saved color, so the layout keeps its own background.
            if (savedColor != 0) {
                themeLayout.setBackgroundColor(savedColor);
            }
        }
    }

    // Define o título da atividade
    private void setTitleText() {
        TextView titleView = (TextView) titleTextRef.get();
        if (titleView != null) {
            titleView.setText(getString(R.string.lbHistoricMark));
        }
    }

    // Configura o botão de delete de forma segura
    private void setupDeleteButton() {
        ImageButton deleteButton = (ImageButton) deleteButtonRef.get();
        if (deleteButton != null) {
            deleteButton.setOnClickListener(v -> onDeleteButtonClicked(v));
        }
    }

    // Aplica configurações visuais de forma segura
    private void setupUi() {
        try {
            applyThemeColor();
            setTitleText();
            applyScreenMode();

            // A new dialog is created on every resume and replaces the previous reference.
            createProgressDialog();
        } catch (Exception e) {
            handleError("Error setting up UI", e);
        }
    }

    // Configura o layout() -> R.id.historico_activity, baseado no modo de tela selecionado
    private void applyScreenMode() {
        // The screen mode comes from ThemeColors for the outer background. applyListBackground
        // reads "SCREEN_MODE" directly for the inner list.
        int mode_screen_cfg = ThemeColors.getScreenMode( getSPUtil());
        LinearLayout background = (LinearLayout) findViewById(R.id.historico_activity);
        if (background != null) {
            ThemeColors.applyLayoutBackground( mode_screen_cfg, background);
        }
    }

    // Cria o diálogo de progresso de forma segura
    private void createProgressDialog() {
        try {
            progressDialog = new SpotsDialog.Builder()
                    .setContext(this)
                    .setMessage(getString(R.string.please_wait))
                    .setCancelable(false)
                    .build();
        } catch (Exception e) {
            handleError("Error initializing progress dialog", e);
        }
    }

    // Renderiza a lista personalizada de forma otimizada
    private void renderList(List verses) {
        if (destroyed || verses == null) return;

        try {
            ListView listView = (ListView) historicListViewRef.get();
            if (listView != null) {
                applyListBackground();
                // A new adapter is created for each load. Item clicks go to
                // OpenChapterItemClickListener, built with this activity.
                adapter = new HistoricAdapter( this, R.layout.historic_theme_key, R.id.targetHistoric, verses );
                listView.setAdapter( adapter );
                listView.setOnItemClickListener(new OpenChapterItemClickListener(this));
                listView.requestFocus();
            }
        } catch (Exception e) {
            handleError("Error rendering historic results", e);
        }
    }

    private void applyListBackground() {
        LinearLayout listLayout = (LinearLayout) listLayoutRef.get();
        if (listLayout == null) return;

        try {
            // Mode 0 gives dark gray, mode 1 (the default when unset) gives white, and mode 2
            // gives a fixed color. Any other value leaves the background unchanged.
            int mode_screen_cfg = getSPUtil().getInt("SCREEN_MODE", 1);

            if (mode_screen_cfg == 0) {
                listLayout.setBackgroundColor(Color.DKGRAY);
            } else if (mode_screen_cfg == 1) {
                listLayout.setBackgroundColor(Color.WHITE);
            } else if (mode_screen_cfg == 2) {
                listLayout.setBackgroundColor(Color.parseColor("#CCA17F"));
            }
        } catch (Exception e) {
            handleError("Error setting up list background", e);
        }
    }

    // Mostra o prompt de confirmação de exclusão de forma segura
    private void showDeletePrompt() {
        if (destroyed) return;

        ImageButton deleteButton = (ImageButton) deleteButtonRef.get();
        if (deleteButton != null) {
            try {
                // The prompt uses the saved theme color as its background. Its state listener does
                // nothing.
                prompt = new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(deleteButton)
                        .setBackgroundColour(getSavedThemeColor())
                        .setPrimaryText(getString(R.string.lbWishCleanHistoric))
                        .setSecondaryText(getString(R.string.bt_can_default))
                        .setFocalRadius(65f)
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            }
                        })
                        .show();

                // Stored only after show() returns. If building or showing the prompt throws, the
                // flag stays true and the prompt is tried again on the next creation.
                getSPUtil().putBoolean("SHOW_WISH_DELETE_HISTORIC", false);
            } catch (Exception e) {
                handleError("Error displaying prompt", e);
            }
        }
    }

    // Manipula o clique no botão de delete de forma segura
    private void onDeleteButtonClicked(View v) {
        deleteHistoric();
    }

    // Abre o diálogo de limpeza do histórico de forma segura
    private void deleteHistoric() {
        if (destroyed) return;

        ListView listView = (ListView) historicListViewRef.get();
        if (listView != null) {
            // Hands the current list view to the shared clear-history dialog. Nothing happens if
            // the view is gone.
            DialogHelper.showClearHistoryDialog(this, listView);
        }
    }

    // Manipulador centralizado de erros de forma segura
    private void handleError(String message, Exception e) {
        // Nothing is rethrown, so callers continue after an error, and only the progress dialog is
        // closed.
        if (e != null) {
            e.printStackTrace();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
