/*
 * Downloads a JSON list of promotions on a background thread, picks the newest dated entry for
 * this app's package (or else an entry marked "all"), fills in its texts for a language, and shows
 * it at most once per new promotion date in an AlertDialog built in code. Control runs from
 * fetchPromotionAsync through findPromotionForPackage and pickBestPromotion to resolvePromotion.
 * It then checks the dates against SharedPreferences and posts showPromotionDialog to the main
 * thread. The single-thread executor is shared by the JSON fetch and the image download, so these
 * tasks run one after another and never at the same time.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import app.util.PreferenceStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.model.PromotionItem;
import br.com.peldafen.bibliasagrada.almeida.model.ResolvedPromotion;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.safedk.android.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class InAppCampaignPromotionUtil {
    /**
     * Created on the first getPreferences call from the application context, then reused for every
     * later call whatever context is passed.
     */
    private static PreferenceStore preferences;
    /**
     * Runs one task at a time, in the order queued. Every shown use of dateFormat runs on this
     * thread, so the shared SimpleDateFormat is never used by two threads at once.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Used to send results from the worker thread back to the UI thread, since views and dialogs
     * may only be touched there.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();
    /**
     * Expects day/month/four-digit year. SimpleDateFormat is lenient by default, so an
     * out-of-range day rolls over into the next month instead of failing.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    /**
     * Turns a raw item into display values. Language-neutral fields are only trimmed. Each text
     * takes the first non-blank value in a per-language order: "pt" and any unknown code try Pt,
     * En, Es; "es" tries Es, Pt, En; "en" tries En, Pt, Es. For example, with lang "es", a blank
     * titleEs and titlePt "X" give title "X". A null item returns null.
     */
    private static ResolvedPromotion resolvePromotion(PromotionItem item, String lang) {
        if (item == null) return null;
        ResolvedPromotion r = new ResolvedPromotion();
        r.date = trimOrEmpty(item.date);
        r.packageName = trimOrEmpty(item.packageName);
        r.url = trimOrEmpty(item.url);
        r.whenInstalledAction = trimOrEmpty(item.whenInstalledAction);
        // A string switch throws NullPointerException on null, so lang must be non-null;
        // fetchPromotionAsync always passes a trimmed, lowercased code.
        switch (lang) {
            case "pt":
                r.title = firstNonBlank(item.titlePt, item.titleEn, item.titleEs);
                r.appName = firstNonBlank(item.appNamePt, item.appNameEn, item.appNameEs);
                r.appDescription = firstNonBlank(item.appDescriptionPt, item.appDescriptionEn, item.appDescriptionEs);
                r.appImageUrl = firstNonBlank(item.appImageUrlPt, item.appImageUrlEn, item.appImageUrlEs);
                r.buttonLabel = firstNonBlank(item.buttonLabelPt, item.buttonLabelEn, item.buttonLabelEs);
                r.buttonNegativeLabel = firstNonBlank(item.buttonNegativeLabelPt, item.buttonNegativeLabelEn, item.buttonNegativeLabelEs);
                r.buttonOpenLabel = firstNonBlank(item.buttonOpenLabelPt, item.buttonOpenLabelEn, item.buttonOpenLabelEs);
                break;
            case "es":
                r.title = firstNonBlank(item.titleEs, item.titlePt, item.titleEn);
                r.appName = firstNonBlank(item.appNameEs, item.appNamePt, item.appNameEn);
                r.appDescription = firstNonBlank(item.appDescriptionEs, item.appDescriptionPt, item.appDescriptionEn);
                r.appImageUrl = firstNonBlank(item.appImageUrlEs, item.appImageUrlPt, item.appImageUrlEn);
                r.buttonLabel = firstNonBlank(item.buttonLabelEs, item.buttonLabelPt, item.buttonLabelEn);
                r.buttonNegativeLabel = firstNonBlank(item.buttonNegativeLabelEs, item.buttonNegativeLabelPt, item.buttonNegativeLabelEn);
                r.buttonOpenLabel = firstNonBlank(item.buttonOpenLabelEs, item.buttonOpenLabelPt, item.buttonOpenLabelEn);
                break;
            case "en":
                r.title = firstNonBlank(item.titleEn, item.titlePt, item.titleEs);
                r.appName = firstNonBlank(item.appNameEn, item.appNamePt, item.appNameEs);
                r.appDescription = firstNonBlank(item.appDescriptionEn, item.appDescriptionPt, item.appDescriptionEs);
                r.appImageUrl = firstNonBlank(item.appImageUrlEn, item.appImageUrlPt, item.appImageUrlEs);
                r.buttonLabel = firstNonBlank(item.buttonLabelEn, item.buttonLabelPt, item.buttonLabelEs);
                r.buttonNegativeLabel = firstNonBlank(item.buttonNegativeLabelEn, item.buttonNegativeLabelPt, item.buttonNegativeLabelEs);
                r.buttonOpenLabel = firstNonBlank(item.buttonOpenLabelEn, item.buttonOpenLabelPt, item.buttonOpenLabelEs);
                break;
            // Unrecognised language codes use the same Portuguese-first order as "pt".
            default:
                r.title = firstNonBlank(item.titlePt, item.titleEn, item.titleEs);
                r.appName = firstNonBlank(item.appNamePt, item.appNameEn, item.appNameEs);
                r.appDescription = firstNonBlank(item.appDescriptionPt, item.appDescriptionEn, item.appDescriptionEs);
                r.appImageUrl = firstNonBlank(item.appImageUrlPt, item.appImageUrlEn, item.appImageUrlEs);
                r.buttonLabel = firstNonBlank(item.buttonLabelPt, item.buttonLabelEn, item.buttonLabelEs);
                r.buttonNegativeLabel = firstNonBlank(item.buttonNegativeLabelPt, item.buttonNegativeLabelEn, item.buttonNegativeLabelEs);
                r.buttonOpenLabel = firstNonBlank(item.buttonOpenLabelPt, item.buttonOpenLabelEn, item.buttonOpenLabelEs);
        }
        // firstNonBlank returns "" rather than null, so these checks catch it. The title falls
        // back to the app name and then to a fixed Portuguese word, and the three button labels
        // get fixed defaults, so the dialog never gets an empty label.
        if (isBlank(r.title)) r.title = !isBlank(r.appName) ? r.appName : "Promoção";
        if (isBlank(r.buttonLabel)) r.buttonLabel = "OK";
        if (isBlank(r.buttonNegativeLabel)) r.buttonNegativeLabel = "Cancelar";
        if (isBlank(r.buttonOpenLabel)) r.buttonOpenLabel = "Abrir";
        return r;
    }

    /**
     * Maps null to "", so later isBlank and equals checks never see null. An empty
     * whenInstalledAction becomes "", which is not "hide" and so behaves like a show action.
     */
    private static String trimOrEmpty(String s) {
        return s == null ? "" : s.trim();
    }
    /**
     * Must run on the main thread, which fetchPromotionAsync ensures by posting it. It quietly
     * returns unless the context is an Activity that is neither finishing nor destroyed.
     * isInstalled chooses between the open label and the normal label for the positive button, and
     * appId is the package used to launch the app or open the store.
     */
    private static void showPromotionDialog(Context context, ResolvedPromotion model, boolean isInstalled, String appId) {
        try {
            if (!(context instanceof Activity)) return;
            Activity activity = (Activity) context;
            if (activity.isFinishing()) return;
            if (activity.isDestroyed()) return;

            // Read here only for the title background; the show listener reads the color again
            // when it styles the buttons.
            int themeColor = getThemeColor(context);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Título dinâmico (no topo do diálogo com cor de fundo da themeColor)
            TextView titleView = new TextView(context);
            titleView.setText(!isBlank(model.title) ? model.title : (!isBlank(model.appName) ? model.appName : "Promoção"));
            titleView.setBackgroundColor(themeColor);
            titleView.setTextColor(Color.WHITE);
            titleView.setTypeface(null, android.graphics.Typeface.BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setPadding(dpToPx(context, 20), dpToPx(context, 20), dpToPx(context, 20), dpToPx(context, 20));
            titleView.setGravity(Gravity.CENTER);
            builder.setCustomTitle(titleView);

            // Scroll para o conteúdo longo
            ScrollView scrollView = new ScrollView(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(dpToPx(context, 20), dpToPx(context, 10), dpToPx(context, 20), dpToPx(context, 10));

            // Nome do app (em negrito, acima da imagem)
            if (!isBlank(model.appName)) {
                TextView appNameView = new TextView(context);
                appNameView.setText(model.appName);
                appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                appNameView.setTypeface(null, android.graphics.Typeface.BOLD);
                appNameView.setGravity(Gravity.CENTER);
                appNameView.setPadding(0, dpToPx(context, 10), 0, dpToPx(context, 10));
                layout.addView(appNameView);
            }

            // Imagem (padding superior e inferior em 10dp)
            ImageView appImageView = new ImageView(context);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    dpToPx(context, 200),
                    dpToPx(context, 200)
            );
            imageParams.gravity = Gravity.CENTER;
            appImageView.setLayoutParams(imageParams);
            appImageView.setPadding(0, dpToPx(context, 10), 0, dpToPx(context, 10));
            layout.addView(appImageView);

            if (!isBlank(model.appImageUrl)) {
                // Queued on the shared executor, so it waits behind any task already running. Both
                // timeouts are 5 seconds, and every outcome is posted back to the main thread
                // before the view is touched.
                executor.execute(() -> {
                    HttpURLConnection imgConn = null;
                    try {
                        URL url = new URL(model.appImageUrl);
                        imgConn = (HttpURLConnection) url.openConnection();
                        imgConn.setConnectTimeout(5000);
                        imgConn.setReadTimeout(5000);
                        InputStream input = imgConn.getInputStream();
                        // decodeStream returns null for data it cannot decode; the branch below
                        // then hides the view instead of leaving an empty 200dp box.
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        mainHandler.post(() -> {
                            if (bitmap != null) {
                                appImageView.setImageBitmap(bitmap);
                                appImageView.setVisibility(View.VISIBLE);
                            } else {
                                appImageView.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        e.getMessage();
                        mainHandler.post(() -> appImageView.setVisibility(View.GONE));
                    } finally {
                        if (imgConn != null) imgConn.disconnect();
                    }
                });
            } else {
                appImageView.setVisibility(View.GONE);
            }

            // Descrição (em texto normal, após a imagem)
            if (!isBlank(model.appDescription)) {
                TextView descView = new TextView(context);
                descView.setText(model.appDescription);
                descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18); // não negrito
                descView.setTextColor(Color.BLACK);
                descView.setPadding(0, dpToPx(context, 10), 0, dpToPx(context, 10));
                layout.addView(descView);
            }

            scrollView.addView(layout);
            builder.setView(scrollView);

            // Botões dinâmicos
            String positiveText = isInstalled ? model.buttonOpenLabel : model.buttonLabel;
            String negativeText = model.buttonNegativeLabel;

            builder.setPositiveButton(positiveText, (dialog, which) -> {
                try {
                    // Tenta abrir via launch intent
                    if (isInstalled && !isBlank(appId)) {
                        PackageManager pm = context.getPackageManager();
                        Intent launchIntent = pm.getLaunchIntentForPackage(appId);
                        // getLaunchIntentForPackage returns null for packages with no launcher
                        // activity; resolveActivity confirms that something can handle the intent
                        // before it is started.
                        if (launchIntent != null && launchIntent.resolveActivity(pm) != null) {
                            safedkStartActivity(context, launchIntent);
                            return;
                        }
                    }
                    // Tenta com URL
                    if (!isBlank(model.url)) {
                        if (!isBlank(appId)) {
                            // Tenta direto com market://
                            try {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + appId));
                                // safedkStartActivity lets ActivityNotFoundException propagate, so
                                // a device with no store app lands in the catch below and falls
                                // through to the plain URL.
                                safedkStartActivity(context, marketIntent);
                                return;
                            } catch (Exception e) {
                                // continua
                            }
                        }
                        safedkStartActivity(context,
                                new Intent(Intent.ACTION_VIEW, Uri.parse(model.url)));
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            });
            // A null listener still dismisses the dialog on click, with no other action.
            builder.setNegativeButton(negativeText, null);

            AlertDialog dialog = builder.create();
            if (dialog.getWindow() != null) {
                // Replaces the default framed background so that the rounded white background set
                // on show is the only one visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            // Estiliza os botões após a exibição do diálogo
            dialog.setOnShowListener(dialogInterface -> {
                if (dialog.getWindow() != null) {
                    GradientDrawable dialogBg = new GradientDrawable();
                    dialogBg.setColor(Color.WHITE);
                    dialogBg.setCornerRadius(dpToPx(context, 15));
                    dialog.getWindow().setBackgroundDrawable(dialogBg);
                }

                // Estiliza os botões
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                styleButton(positiveButton, getThemeColor(context), context);
                styleButton(negativeButton, getThemeColor(context), context);
            });

            // Checked again right before show, because showing a dialog on a finishing or
            // destroyed activity throws a window token error.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Returns at once; all network, parsing and preference work happens on the executor. Any
     * failure, non-200 response, empty body or missing field ends the task silently with no
     * dialog. lang may be null or blank, in which case the device language is used.
     */
    public static void fetchPromotionAsync(final Context context, final String lang) {
        executor.execute(() -> {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL("https://promo-config.example/cloud/companies/example-apps/remote-config/promotion.json");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("User-Agent", "Android App");
                urlConnection.setDoInput(true);

                int responseCode = urlConnection.getResponseCode();
                // Anything other than HTTP 200, including redirects, ends the attempt; the code
                // does not retry.
                if (responseCode != 200) {
                    return;
                }

                try (InputStream inputStream = urlConnection.getInputStream();
                     Scanner scanner = new Scanner(inputStream).useDelimiter("\\A")) {
                    String jsonExemplo = scanner.hasNext() ? scanner.next() : "";
                    if (jsonExemplo.isEmpty()) return;

                    // --- Parsing da lista de promoções ---
                    PromotionListRoot root;
                    try {
                        root = gson.fromJson(jsonExemplo, PromotionListRoot.class);
                    } catch (Exception e) {
                        e.getMessage();
                        return;
                    }
                    // Gson returns null for empty or "null" JSON, and the list field stays null
                    // when the key is missing; all these cases end the task.
                    if (root == null || root.promotions == null || root.promotions.isEmpty()) return;

                    // The result also names the preference key below, so each language keeps its
                    // own last-shown date.
                    String languageCode = (lang != null && !lang.trim().isEmpty())
                            ? lang.trim().toLowerCase(Locale.ROOT)
                            : Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT);

                    String currentPackageName = context.getPackageName();
                    ResolvedPromotion model;

                    // Primeiro procura a promoção do pacote atual; se não houver, uma promoção "all"
                    PromotionItem found = findPromotionForPackage(root.promotions, currentPackageName);
                    if (found == null) return;

                    model = resolvePromotion(found, languageCode);
                    // A promotion without a date can never pass the once-per-date check, so it is
                    // dropped here.
                    if (model == null || isBlank(model.date)) return;

                    String targetAppId = extractAppId(model.url);

                    // Não exibe promoção que aponta para o próprio app
                    if (!isBlank(targetAppId) && targetAppId.equalsIgnoreCase(currentPackageName)) return;

                    // Only package-specific picks are re-routed. If the action is "hide" and the
                    // promoted app is already installed, the newest "all" entry is used instead,
                    // and that one is dropped too if its own target is installed.
                    if (matchesPackage(currentPackageName, found)) {
                        // Promoção específica do pacote: se o app divulgado já está instalado e a ação é "hide",
                        // usa uma promoção "all"
                        boolean currentAppInstalled = !isBlank(targetAppId) ? isAppInstalled(context, targetAppId) : false;

                        String action = model.whenInstalledAction != null ? model.whenInstalledAction.trim().toLowerCase(Locale.ROOT) : "show_open";
                        if ("hide".equals(action) && currentAppInstalled) {
                            found = findGlobalPromotion(root.promotions, currentPackageName);
                            if (found == null) return;

                            model = resolvePromotion(found, languageCode);
                            if (model == null || isBlank(model.date)) return;

                            targetAppId = extractAppId(model.url);

                            if (!isBlank(targetAppId) && isAppInstalled(context, targetAppId)) return;
                        }
                    }

                    // --- Lógica de data com SharedPreferences ---
                    Date dateFromJson = parseDate(model.date);
                    if (dateFromJson == null) return;
                    Date currentDate = startOfDay(dateFromJson);
                    Date now = startOfDay(new Date());
                    if (currentDate.after(now)) {
                        String formattedDate = dateFormat.format(currentDate);
                        return;
                    }

                    // The preferences file is named after the package. With no stored value,
                    // parseDate and startOfDay both yield null, so the first promotion always
                    // passes. Otherwise only a strictly later date passes: a stored day D blocks a
                    // promotion dated D, but one dated D+1 is shown.
                    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    String key = "promo_date_" + languageCode;
                    String lastShownDateStr = prefs.getString(key, "");
                    Date lastShownDate = startOfDay(parseDate(lastShownDateStr));
                    if (lastShownDate != null && !currentDate.after(lastShownDate)) return;

                    // Computed for whichever model survived the switch above.
                    boolean isOpenAction = !isBlank(targetAppId) && isAppInstalled(context, targetAppId);
                    String action = model.whenInstalledAction != null ? model.whenInstalledAction.trim().toLowerCase(Locale.ROOT) : "show_open";
                    // Also covers an "all" entry picked directly, which skipped the
                    // package-specific branch.
                    if ("hide".equals(action) && isOpenAction) return;

                    // Saved before the dialog is posted, so this date counts as seen even if
                    // showPromotionDialog later returns without showing anything.
                    prefs.edit().putString(key, model.date).apply();

                    // Lambdas need effectively final values, and model and targetAppId may have
                    // been reassigned above.
                    final boolean finalIsOpenAction = isOpenAction;
                    final String finalAppId = targetAppId;
                    final ResolvedPromotion finalModel = model;
                    mainHandler.post(() -> showPromotionDialog(context, finalModel, finalIsOpenAction, finalAppId));

                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                // Runs on every exit path, including the early returns inside the
                // try-with-resources block.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        });
    }

    /**
     * Ignores a null button. It gives the button white, non-capitalised 14sp text on a rounded
     * theme-colored background. The 5dp side margins are applied only when the button already has
     * layout params, which are cast to LinearLayout.LayoutParams.
     */
    private static void styleButton(Button button, int themeColor, Context context) {
        if (button == null) return;

        // Define a cor do texto para branco
        button.setTextColor(Color.WHITE);

        // Remove o efeito setAllCaps para que o texto fique exatamente como está
        button.setAllCaps(false);

        // Define o tamanho do texto
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Cria um drawable com cor de fundo e bordas arredondadas
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(themeColor); // Cor do tema como fundo
        backgroundDrawable.setCornerRadius(dpToPx(context, 15)); // Bordas arredondadas

        // Aplica o drawable ao fundo do botão
        button.setBackground(backgroundDrawable);

        // Ajusta as margens laterais do botão
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        if (buttonParams != null) {
            buttonParams.setMargins(dpToPx(context, 5), 0, dpToPx(context, 5), 0);
            button.setLayoutParams(buttonParams);
        }
    }

    /**
     * Trims and compares "all" case-insensitively; a null packageName becomes "" and gives false.
     * The item itself must be non-null.
     */
    public static boolean isForAllApps(PromotionItem item) {
        return "all".equalsIgnoreCase(trimOrEmpty(item.packageName));
    }

    /**
     * True only when item.date parses with dateFormat; pickBestPromotion uses this to keep null
     * dates out of its comparator.
     */
    public static boolean hasValidDate(PromotionItem item) {
        return parseDate(item.date) != null;
    }

    /**
     * True when the URL has no id= value or when that id differs from packageName,
     * case-insensitive. For example, "x?id=com.a" against package "com.b" gives true.
     */
    public static boolean isUrlForOtherPackage(String packageName, PromotionItem item) {
        String urlAppId = extractAppId(item.url);
        return isBlank(urlAppId) || !urlAppId.equalsIgnoreCase(packageName);
    }

    /**
     * The same test as isForAllApps; findGlobalPromotion uses this one.
     */
    public static boolean targetsAllApps(PromotionItem item) {
        return "all".equalsIgnoreCase(trimOrEmpty(item.packageName));
    }

    /**
     * Gives the date at local midnight, or null when it cannot be parsed; callers filter with
     * hasValidDate first.
     */
    public static Date parsePromotionDate(PromotionItem item) {
        return startOfDay(parseDate(item.date));
    }

    /**
     * The same test as isUrlForOtherPackage; used by the second stage of findPromotionForPackage.
     */
    public static boolean differsFromPackage(String packageName, PromotionItem item) {
        String urlAppId = extractAppId(item.url);
        return isBlank(urlAppId) || !urlAppId.equalsIgnoreCase(packageName);
    }

    /**
     * Needs a non-blank packageName that is not "all" and equals the given package after trimming,
     * case-insensitive. So an "all" entry never counts as package-specific, even for a package
     * literally named "all".
     */
    public static boolean matchesPackage(String packageName, PromotionItem item) {
        return !isBlank(item.packageName)
                && !"all".equalsIgnoreCase(item.packageName.trim())
                && item.packageName.trim().equalsIgnoreCase(packageName);
    }

    /**
     * Works in two stages: first the newest dated entry for this exact package, then the newest
     * dated "all" entry whose URL id is absent or is not this app. It returns null when neither
     * stage finds an entry with a valid date.
     */
    private static PromotionItem findPromotionForPackage(List<PromotionItem> promotions, String currentPackageName) {
        if (promotions == null || promotions.isEmpty()) return null;

        // Tenta primeiro pacote específico
        PromotionItem found = pickBestPromotion(promotions.stream()
                .filter(item -> matchesPackage(currentPackageName, item))
                .toList());

        if (found != null) return found;

        // Depois promoções "all"
        return pickBestPromotion(promotions.stream()
                .filter(InAppCampaignPromotionUtil::isForAllApps)
                .filter(item -> differsFromPackage(currentPackageName, item))
                .toList());
    }

    // Promoções "all" cuja URL não aponta para o pacote atual
    private static PromotionItem findGlobalPromotion(List<PromotionItem> promotions, String currentPackageName) {
        if (promotions == null || promotions.isEmpty()) return null;
        return pickBestPromotion(promotions.stream()
                .filter(InAppCampaignPromotionUtil::targetsAllApps)
                .filter(item -> isUrlForOtherPackage(currentPackageName, item))
                .toList());
    }

    /**
     * Gson fills only the "promotions" array; other top-level keys in the JSON are ignored.
     */
    static class PromotionListRoot {
        @SerializedName("promotions")
        List<PromotionItem> promotions;
    }
    /**
     * Rounds to the nearest pixel; for example, 20dp at density 2.75 gives 55px.
     */
    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Takes the text after the first "id=" up to the next '&', trimmed. For example,
     * "x?id=com.a&b=1" gives "com.a". It returns null for a blank URL, a URL with no "id=", or an
     * empty value.
     */
    private static String extractAppId(String url) {
        if (isBlank(url)) return null;
        try {
            int idx = url.indexOf("id=");
            if (idx >= 0) {
                String sub = url.substring(idx + 3);
                int amp = sub.indexOf('&');
                if (amp >= 0) sub = sub.substring(0, amp);
                sub = sub.trim();
                if (!sub.isEmpty()) return sub;
            }
        } catch (Exception ignored) {}
        return null;
    }

    // Escolhe a promoção com data válida mais recente
    private static PromotionItem pickBestPromotion(List<PromotionItem> candidates) {
        if (candidates == null || candidates.isEmpty()) return null;
        return candidates.stream()
                .filter(InAppCampaignPromotionUtil::hasValidDate)
                .sorted(Comparator.comparing(InAppCampaignPromotionUtil::parsePromotionDate).reversed())
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns the first value that is non-null and not whitespace-only, trimmed; returns "" if
     * none qualifies.
     */
    private static String firstNonBlank(String... values) {
        for (String value : values) {
            if (!isBlank(value)) {
                return value.trim();
            }
        }
        return "";
    }

    /**
     * A stored value of 0 means no saved color, so a fully transparent black can never be chosen.
     * If any lookup throws, a fixed blue is used.
     */
    public static int getThemeColor(Context context) {
        try {
            // Cor de fallback
            int colorFallback = ContextCompat.getColor(context, br.com.peldafen.bibliasagrada.almeida.R.color.colorFallbackTheme);

            // Obtém a cor armazenada em PreferenceStore
            int cor = getPreferences(context).getInt("THEME_COLOR", 0);

            // Se não houver cor salva, retorna a cor de fallback
            if (cor == 0) {
                cor = colorFallback;
            }

            return cor;
        } catch (Exception e) {
            e.getMessage();
            return Color.parseColor("#2196F3");
        }
    }

    /**
     * The first context only supplies its application context, so the cached instance stays valid
     * across activities.
     */
    public static PreferenceStore getPreferences(Context context) {
        if (preferences == null) {
            preferences = new PreferenceStore(context.getApplicationContext());
        }
        return preferences;
    }

    /**
     * Whitespace-only strings count as blank, the same as null or "".
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package; every exception is read
     * here as not installed.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        if (isBlank(packageName)) return false;
        try {
            PackageManager pm = context.getPackageManager();
            // API 33 added the PackageInfoFlags overload; older versions use the int-flags form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0));
            } else {
                //noinspection deprecation
                pm.getPackageInfo(packageName, 0);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the default time zone, the same zone dateFormat parses in, so comparisons line up at
     * day granularity. A null date stays null.
     */
    private static Date startOfDay(Date date) {
        if (date == null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Trims first. SimpleDateFormat.parse(String) reads from the start and ignores trailing text,
     * so a valid date followed by extra characters still parses.
     */
    private static Date parseDate(String s) {
        if (isBlank(s)) return null;
        try {
            return dateFormat.parse(s.trim());
        } catch (ParseException e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Logs a fixed message, skips a null intent, and otherwise calls startActivity directly.
     * ActivityNotFoundException is not caught here and reaches the caller. Intents are started
     * from the given context without extra flags, so in the shown code that context is the
     * dialog's Activity.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
