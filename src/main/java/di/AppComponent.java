/*
 * Hands the word-search screens what they need (settings, sound, view models), built once for
 * the application by ComponentBuilder from an AppModule.
 */
package di;

import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.SplashScreenActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchGameOverActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchMainMenuActivity;

public interface AppComponent {

    void inject(WordSearchMainMenuActivity activity);

    void inject(WordSearchActivity activity);

    void inject(SplashScreenActivity.GameHistoryActivity activity);

    void inject(WordSearchGameOverActivity activity);
}
