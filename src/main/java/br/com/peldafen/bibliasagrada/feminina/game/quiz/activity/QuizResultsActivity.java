/*
 * Shows the score of a finished quiz and offers three ways to leave the screen. onCreate reads the
 * QuizSession passed in the "quiz" extra, fills the total, hits, errors and percentage texts from
 * it, and keeps the file name, question count and hits in fields. The review button sends those
 * fields back to QuizActivity. The menu button, the exit button and the back key all open
 * GameGalleryActivity. The last step of onCreate fills the medium rectangle slot with a banner ad.
 */
package br.com.peldafen.bibliasagrada.feminina.game.quiz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.feminina.ads.BannerAdManager;
import br.com.peldafen.bibliasagrada.feminina.game.quiz.QuizSession;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ButtonStyler;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

public class QuizResultsActivity extends BaseActivity {

	private Button reviewButton, quizMenuButton, exitButton;

	private int hits, numberQuestions;
	private QuizSession quiz;
	private String fileName;
	private TextView totalQuestionsText, percentageText, rightQuestionsText, wrongQuestionsText;

	/**
	 * Builds a new list of fixed device identifiers on every call; the else branch of
	 * loadMediumRectangleAd hands it to MobileAds as the test device set.
	 */
	@NonNull
	public static List<String> testDeviceIds() {
		List<String> testDeviceIds = new ArrayList<>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("F1FC46782633105A77257DE4F12E0D66");
		testDeviceIds.add("63CD7CF3F3F6E28440D2525E44092D98");
		testDeviceIds.add("5528ED91E507ECB0A9B61E876456259C");
		testDeviceIds.add("4919C79F07550C2A290D1E5F52D9CA88");
		testDeviceIds.add("98DBC4BDC045783E3BB5F0F102740932");
		testDeviceIds.add("B453A28853889736317118E2EC0E6F8F");
		testDeviceIds.add("6AB898CE97D6707EBB20D31DB19B9605");

		return testDeviceIds;
	}

	/**
	 * Does nothing when the layout has no exit_screen_medium_rectangle container. Otherwise it
	 * takes the ad view already held by BannerAdManager if that one has loaded, or builds and
	 * requests a new AdView.
	 */
	public void loadMediumRectangleAd() {

		final LinearLayout adContainer = findViewById(R.id.exit_screen_medium_rectangle);

		if (adContainer != null) {

			// A new BannerAdManager is made on each call, so whether a loaded ad exists is decided
			// inside that class, not by any state kept in this activity.
			BannerAdManager adManager = new BannerAdManager(this);

			System.currentTimeMillis();

			// reuse an already loaded ad when there is one
			if (adManager.isAdLoaded()) {

				ViewGroup existingView = adManager.getAdContainer();

				// An Android View can have only one parent, and addView throws if the view is
				// still attached elsewhere, so the shared ad view is detached from its old
				// container first.
				if (existingView.getParent() != null) {
					((ViewGroup) existingView.getParent()).removeView(existingView);
				}

				adContainer.addView(existingView);

			} else {

				// The new ad view is added to the container before its request is made, so it
				// takes its place in the layout while it loads.
				AdView mAdView = new AdView(this);
				mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
				mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

				adContainer.addView(mAdView);

				getAppPreferences().putBoolean("SHOW_NOT_RELEVANTS_ADS", false);

				Bundle extras = new Bundle();

				// The test device configuration is set on MobileAds before the AdRequest is built
				// and loaded.
				MobileAds.setRequestConfiguration(
						new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds()).build());

				getAppPreferences().putBoolean("SHOW_NOT_RELEVANTS_ADS", false);

				AdRequest adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();

				mAdView.loadAd(adRequest);

			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        ActivityNavigator.open(this, GameGalleryActivity.class);
		overridePendingTransition(R.anim.right_in, R.anim.right_out);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_results);

		LinearLayout layout = findViewById(R.id.titleContainer);
		layout.setBackgroundColor(getThemeColor());

		totalQuestionsText = findViewById(R.id.total_questions);
		percentageText = findViewById(R.id.quiz_percentage);
		rightQuestionsText = findViewById(R.id.right_questions);
		wrongQuestionsText = findViewById(R.id.wrong_questions);

		Bundle extras = getIntent().getExtras();
		// Without extras or a "quiz" entry, the texts stay as the layout defines them and quiz,
		// fileName and the counters keep their defaults.
		if (extras != null) {
			quiz = (QuizSession) getIntent().getSerializableExtra("quiz");

			if (quiz != null) {
				fileName = quiz.getFileName();
				numberQuestions = quiz.getQuestions().size();
				hits = quiz.getHits();

				// The "@1" placeholder in the total string is replaced by the question count, so a
				// quiz with 10 questions shows 10 there.
				String total = this.getString(R.string.total).replace("@1", Integer.toString(quiz.getQuestions().size()));
				totalQuestionsText.setText(total);

				String hits = this.getString(R.string.hits) + Integer.toString(quiz.getHits());
				rightQuestionsText.setText(hits);

				// Errors are counted as questions minus hits, for example 10 questions with 7 hits
				// show 3 errors.
				String errors = this.getString(R.string.errors) + Integer.toString(quiz.getQuestions().size() - quiz.getHits());
				wrongQuestionsText.setText(errors);

				// The percentage is computed here, before getPercentage reads it for the "@1"
				// placeholder.
				quiz.calculatePercentage();
				String percentage = this.getString(R.string.quiz_percentage).replace("@1", quiz.getPercentage());
				percentageText.setText(percentage);
			}
		}

		reviewButton = (Button)findViewById(R.id.review_answers);
		ButtonStyler.applyColor(reviewButton, getThemeColor());
		reviewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The same QuizSession object and the cached name and count go back to
				// QuizActivity, so it can replay the answers given.
				Intent intent = new Intent(getApplicationContext(), QuizActivity.class);
				intent.putExtra("quiz", quiz);
				intent.putExtra("fileName", fileName);
				intent.putExtra("number_questions", numberQuestions);
				navigateTo(QuizActivity.class, getNavigationExtra(), intent);

				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});

		// The quiz menu button and the exit button run the same navigation as the back key.
		quizMenuButton = (Button)findViewById(R.id.quiz_menu);
		ButtonStyler.applyColor(quizMenuButton, getThemeColor());
		quizMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                ActivityNavigator.open(QuizResultsActivity.this, GameGalleryActivity.class);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});

		exitButton = (Button)findViewById(R.id.exit);
		ButtonStyler.applyColor(exitButton, getThemeColor());
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                ActivityNavigator.open(QuizResultsActivity.this, GameGalleryActivity.class);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});

		loadMediumRectangleAd();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
