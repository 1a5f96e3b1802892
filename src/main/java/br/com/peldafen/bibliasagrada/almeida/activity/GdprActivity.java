/*
 * Waits on first launch for a consent id: when RESPONDEU_GDPR has no stored value, it builds a
 * five-second CountDownTimer ticking every 100 ms that polls ConsentStatus.getConsentId(). The
 * timer opens PrivacyPolicyActivity when it runs out.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import android.os.Bundle;
import android.os.CountDownTimer;

import app.util.ActivityLauncher;
import br.com.peldafen.bibliasagrada.almeida.model.ConsentStatus;

/**
 * Initial gdpr activity.
 */
public class GdprActivity extends BaseActivity {

	private CountDownTimer countDownTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();

		String respondeuGdpr = getSPUtil().getString("RESPONDEU_GDPR", null);

		if (respondeuGdpr == null) {

			// Define the displayed time count down every 100ms.
			countDownTimer = new CountDownTimer(5000L, 100L) {

				@Override
				public void onTick(long msUntilFinished) {
					String consentId = ConsentStatus.getConsentId();

					// A non-empty id cancels the timer, which also stops onFinish, so the privacy
					// screen opens only if no id shows up within five seconds.
					if (consentId != null && !consentId.equals("")) {
						countDownTimer.cancel();
					}
				}

				@Override
				public void onFinish() {
					ActivityLauncher.callActivity(GdprActivity.this, PrivacyPolicyActivity.class);
				}
			};
			countDownTimer.start();
		}

    }

	private void init() {
	}

    /**
     * Back is swallowed so the user can't leave this screen that way.
     */
    @Override
    public void onBackPressed() {

		// não faz nada
    }

    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

}
