package br.com.peldafen.bibliasagrada.almeida.activity;

import app.adapters.ReadingProgressAdapter;

import app.ui.ReadingProgressClickListener;

import app.util.PreferenceStore;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.model.BookReadingProgress;
import br.com.peldafen.bibliasagrada.almeida.model.ReadingProgress;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import dmax.dialog.SpotsDialog;
import br.com.peldafen.bibliasagrada.almeida.R;

public class ReadingProgressActivity extends BaseActivity {

    private Handler handler;
    private ExecutorService executor;
    // Flag volátil para indicar que a Activity está sendo destruída
    // Evita operações em Activity destruída
    private volatile boolean destroyed = false;
    // WeakReference: evita vazamento de memória / evita retenção da Activity em callbacks assíncronos
    private volatile WeakReference activityRef;
    private ReadingProgressAdapter adapter;
    private ListView listView;
    private List items = new ArrayList();
    private AlertDialog loadingDialog;

    private void applyScreenMode() {
        try {
            PreferenceStore prefs = getSPUtil();
            if (prefs == null) return;

            // Modo de tela salvo: 0 = fundo escuro, 1 = fundo claro
            int mode = prefs.getInt("SCREEN_MODE", 1);
            LinearLayout root = (LinearLayout) findViewById(R.id.screen_root);
            if (root != null) {
                // Define fundo baseado no modo salvo diretamente
                if (mode == 0) {
                     root.setBackgroundColor(Color.DKGRAY);
                } else if (mode == 1) {
                     root.setBackgroundColor(Color.WHITE);
                }
            }
        } catch (Exception e) {
            // Ignora
        }
    }

    /**
     * Handle error during loading or applying settings.
     */
    private void handleError(Exception e) {
        Handler mainHandler = handler;
        if (mainHandler != null && !destroyed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isDestroyed(ReadingProgressActivity.this)) {
                            return;
                        }
                        WeakReference ref = getActivityRef(ReadingProgressActivity.this);
                        if (ref == null) {
                            return;
                        }
                        ReadingProgressActivity activity = (ReadingProgressActivity) ref.get();
                        if (activity == null || isDestroyed(activity)) {
                            return;
                        }
                        // Dismiss dialog if it exists
                        dismissLoadingDialog(activity);
                        Toast.makeText(activity, activity.getString(br.com.peldafen.bibliasagrada.almeida.R.string.str_msg_database_error), Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        // Ignore
                    }
                }
            });
        }
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Centralized error reporting.
     */
    private void reportError(Exception e) {
        handleError(e);
    }

    // Initialization helpers
    /**
     * Initialize WeakReference, Handler and Executor; finishes activity on error.
     */
    private void initHandlerAndExecutor() {
        try {
            // WeakReference: evita vazamento de memória / evita retenção da Activity em callbacks assíncronos
            activityRef = new WeakReference(this);
            handler = new Handler(Looper.getMainLooper());
            executor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Initialize ListView and Adapter and attach listeners; finishes activity on error.
     */
    private void initList() {
        try {
            listView = (ListView) findViewById(R.id.reading_progress_list);
            if (listView == null) {
                finish();
                return;
            }
            adapter = new ReadingProgressAdapter(this, R.layout.reading_list_item, R.id.versiculo, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ReadingProgressClickListener(this));
        } catch (Exception e) {
            finish();
        }
    }

    // Data load helpers
    /**
     *  launches a background task to load reading progress, parse it, and schedule UI update.
     */
    private void loadProgressAsync() {
        if (executor == null || destroyed) {
            return;
        }
        showLoadingDialog();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDestroyed(ReadingProgressActivity.this)) {
                        return;
                    }
                    // WeakReference: evita vazamento de memória / evita retenção da Activity em callbacks assíncronos
                    WeakReference ref = getActivityRef(ReadingProgressActivity.this);
                    if (ref == null) {
                        return;
                    }
                    ReadingProgressActivity activity = (ReadingProgressActivity) ref.get();
                    if (activity == null || isDestroyed(activity)) {
                        return;
                    }
                    // Null check: previne NullPointerException se repository não foi inicializado
                    if (activity.getBibleRepository() == null) {
                        reportLoadFailure(activity, new IllegalStateException("Repository não disponível"));
                        return;
                    }
                    // Obtém ReadingProgress do repository
                    ReadingProgress progress = activity.getBibleRepository().getReadingProgress();
                    // Verifica novamente ANTES de processar dados
                    // Evita trabalho desnecessário se Activity foi destruída durante operação demorada
                    if (isDestroyed(activity)) {
                        return;
                    }
                    // Constrói lista de progresso (processa dados)
                    List list = buildProgressList(ReadingProgressActivity.this, progress);
                    // postResults: agenda atualização da UI na Main Thread via Handler
                    postResults(ReadingProgressActivity.this, list);
                } catch (Exception e) {
                    handleLoadFailure(ReadingProgressActivity.this, e);
                }
            }
        });
    }

    static void handleLoadFailure(ReadingProgressActivity activity, Exception e) {
        activity.handleError(e);
    }

    static void reportLoadFailure(ReadingProgressActivity activity, Exception e) {
        activity.reportError(e);
    }

    /**
     * Build list of BookReadingProgress items including OT/NT summary entries and book entries.
     */
    private List buildBookList(ReadingProgress progress) {
        List list = new ArrayList<BookReadingProgress>();

        if (progress != null) {
        // Adiciona entrada especial para progresso geral do Antigo Testamento (ID 0)
            BookReadingProgress otProgress = new BookReadingProgress();
            otProgress.setBookName(getString(R.string.search_scope_old_testament));
            otProgress.setChapterRead(progress.getTotalOldChaptersRead());
            otProgress.setTotalChapters(progress.getTotalOldChapters());
            otProgress.setBookId(0);

            // Calcula percentual de progresso para AT e formata como string
            double percentualOt = (double) otProgress.getChapterRead() / otProgress.getTotalChapters() * 100;
            otProgress.setPercentageRead((int) percentualOt + "%");

            list.add(otProgress);

        // Adiciona lista de livros individuais do Antigo Testamento
            List otBooks = progress.getOtList();
            if (otBooks != null) {
                list.addAll(otBooks);
            }

        // Adiciona entrada especial para progresso geral do Novo Testamento (ID 0)
            BookReadingProgress ntProgress = new BookReadingProgress();
            ntProgress.setBookName(getString(R.string.search_scope_new_testament));
            ntProgress.setChapterRead(progress.getTotalNewChaptersRead());
            ntProgress.setTotalChapters(progress.getTotalNewChapters());
            ntProgress.setBookId(0);

            // Calcula percentual de progresso para NT e formata como string
            double percentualNt = (double) ntProgress.getChapterRead() / ntProgress.getTotalChapters() * 100;
            ntProgress.setPercentageRead((int) percentualNt + "%");

            list.add(ntProgress);

        // Adiciona lista de livros individuais do Novo Testamento
            List ntBooks = progress.getNtList();
            if (ntBooks != null) {
                list.addAll(ntBooks);
            }
        }

        return list;
    }

    // UI helpers
    /**
     * Show loading progress dialog.
     */
    private void showLoadingDialog() {
        if (destroyed) {
            return;
        }
        try {
            loadingDialog = new SpotsDialog.Builder()
                    .setContext(this)
                    .setMessage(getString(R.string.loading))
                    .setCancelable(true)
                    .build();
            loadingDialog.show();
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Post results back to UI thread via Handler.
     */
    private void postUpdate(final List list) {
        Handler mainHandler = handler;
        if (mainHandler != null && !destroyed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isDestroyed(ReadingProgressActivity.this)) {
                            return;
                        }
                        WeakReference ref = getActivityRef(ReadingProgressActivity.this);
                        if (ref == null) {
                            return;
                        }
                        ReadingProgressActivity activity = (ReadingProgressActivity) ref.get();
                        if (activity == null || isDestroyed(activity)) {
                            return;
                        }
                        // showResults: atualiza a lista e o adaptador
                        showResults(activity, list);
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            });
        }
    }

    // Lifecycle
    /**
     * Configures UI components and starts loading reading progress asynchronously.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_progress);
        initHandlerAndExecutor();
        initList();
        loadProgressAsync();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        try {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();    // Cancela todas as tarefas em execução e em fila
                try {
                    executor.awaitTermination(2L, TimeUnit.SECONDS); // Aguarda terminação (timeout 2s)
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                executor = null;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            dismissDialog();

            if (items != null) {
                items.clear();
            }

            adapter = null;
            listView = null;

            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
        } catch (Exception e) {
            // Ignore
        }
        super.onDestroy();
    }

    @Override
    public void onMyBackPressed() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            LinearLayout header = (LinearLayout) findViewById(R.id.header_layout);
            if (header != null) {
                int color = getSavedThemeColor();
                if (color == 0) {
                    color = ContextCompat.getColor(this, R.color.theme_color);
                }
                if (color != 0) {
                    header.setBackgroundColor(color);
                }
            }

            TextView headerText = (TextView) findViewById(R.id.header_text);
            if (headerText != null) {
                headerText.setText(getString(R.string.reading_progress));
            }

            // Aplica o modo de tela salvo ao layout
            PreferenceStore prefs = getSPUtil();
            if (prefs != null) {
                int screenMode = ThemeColors.getScreenMode(prefs);
                LinearLayout bgRoot = (LinearLayout) findViewById(R.id.background_layout);
                if (bgRoot != null) {
                    ThemeColors.applyLayoutBackground(screenMode, bgRoot);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Update adapter contents on UI thread and apply theme mode.
     */
    private void updateList(List list) {
        if (destroyed) {
            return;
        }

        try {
            items.clear();
            items.addAll(list);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            applyScreenMode(); // Já aplica cor baseada no preference

            dismissDialog();
        } catch (Exception e) {
            handleError(e);
        }
    }

    static void showResults(ReadingProgressActivity activity, List list) {
        activity.updateList(list);
    }

    static void postResults(ReadingProgressActivity activity, List list) {
        activity.postUpdate(list);
    }

    static List buildProgressList(ReadingProgressActivity activity, ReadingProgress progress) {
        return activity.buildBookList(progress);
    }

    static boolean isDestroyed(ReadingProgressActivity activity) {
        return activity.destroyed;
    }

    static WeakReference getActivityRef(ReadingProgressActivity activity) {
        return activity.activityRef;
    }

    static void dismissLoadingDialog(ReadingProgressActivity activity) {
        activity.dismissDialog();
    }

}
