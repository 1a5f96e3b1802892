/*
 * Shows one verse per calendar day from a fixed table of references, lets the user draw another at
 * random, share it as plain text, or open it in the reader. onCreate builds and tints the views
 * once. onResume then applies the theme, compares a stored date string with today's to decide
 * whether today's verse was already chosen, looks the verse up in the repository and renders it as
 * HTML. The chosen table index, the date and several reading-position values all live in the
 * activity's preferences, a store shared by pickRandomVerse, onResume, readMore and the
 * saved-value accessors. shareHtml and currentVerse carry the displayed verse from the lookup to
 * the share and read-more buttons.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.ads.AdManager;
import br.com.peldafen.bibliasagrada.feminina.async.BackPressTask;
import br.com.peldafen.bibliasagrada.feminina.model.Verse;
import br.com.peldafen.bibliasagrada.feminina.util.AppStartupUtils;
import br.com.peldafen.bibliasagrada.feminina.util.DialogUtils;
import br.com.peldafen.bibliasagrada.feminina.util.FontHelper;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ButtonStyler;
import br.com.apps.utils.ColorUtils;
import br.com.apps.utils.DateUtils;
import br.com.apps.utils.ShareUtils;
import bible.BookNumberMapper;
import br.com.peldafen.bibliasagrada.feminina.activity.PrefKeys;

import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

public class VerseOfTheDayActivity extends BaseActivity {
	/**
	 * Each row holds three ints: a book number that is always passed through
	 * BookNumberMapper.toBookId before a lookup, a chapter, and a verse. Rows are chosen by index,
	 * and that index is what gets persisted. Reordering, inserting or removing rows therefore
	 * changes which verse an already stored index points to. First values in the table lie between
	 * 1 and 66.
	 */
	public final static int[][] VERSES = {
			{1,24,40},{1,26,24},{1,28,15},{1,46,3},{2,6,7},
			{2,14,13},{2,14,14},{2,14,26},{2,15,26},{2,20,6},
			{2,32,34},{2,33,14},{4,11,23},{4,14,9},{5,2,6},
			{5,4,3},{5,4,6},{5,4,28},{5,4,30},{5,7,8},
			{5,7,20},{5,8,4},{5,8,15},{5,10,11},{5,12,6},
			{5,20,3},{5,26,6},{5,31,5},{5,31,7},{5,33,28},
			{6,1,7},{6,1,8},{6,3,6},{6,4,7},{6,10,7},
			{7,6,11},{9,2,7},{9,7,11},{9,7,13},{9,12,21},
			{9,15,21},{9,17,36},{9,20,5},{9,22,7},{9,23,2},
			{11,3,14},{11,6,16},{11,17,4},{11,17,14},
			{11,20,5},{13,7,14},{13,7,15},{13,15,2},{13,15,4},
			{13,15,7},{13,16,22},{13,17,8},{13,18,13},{13,28,9},
			{15,8,22},{15,8,23},{16,8,10},{16,9,17},{16,9,21},
			{18,1,22},{18,3,25},{18,4,6},{18,5,10},{18,5,11},
			{18,5,17},{18,5,18},{18,8,11},{18,11,17},{18,11,18},
			{18,15,11},{18,19,25},{18,19,26},{18,22,21},{18,22,22},
			{18,22,23},{18,22,27},{18,22,28},{18,33,28},{18,36,32},
			{19,1,1},{19,1,2},{19,1,3},{19,1,6},{19,3,5},
			{19,3,8},{19,4,1},{19,4,3},{19,4,7},{19,4,8},
			{19,5,1},{19,5,8},{19,5,11},{19,5,12},{19,6,4},
			{19,6,5},{19,9,1},{19,9,8},{19,9,9},{19,9,10},
			{19,9,18},{19,10,4},{19,10,14},{19,10,15},{19,10,16},
			{19,10,17},{19,10,18},{19,11,1},{19,12,5},{19,13,3},
			{19,13,6},{19,14,1},{19,15,3},{19,16,1},{19,16,6},
			{19,16,7},{19,16,8},{19,16,10},{19,16,11},{19,17,6},
			{19,17,11},{19,17,15},{19,18,3},{19,18,6},{19,18,25},
			{19,18,28},{19,18,29},{19,18,30},{19,18,32},{19,18,33},
			{19,18,35},{19,18,36},{19,19,7},{19,19,8},{19,19,9},
			{19,19,10},{19,20,5},{19,21,7},{19,22,1},{19,22,26},
			{19,22,27},{19,22,28},{19,22,29},{19,22,30},{19,22,31},
			{19,23,1},{19,23,2},{19,23,3},{19,23,4},{19,23,5},
			{19,23,6},{19,24,3},{19,24,4},{19,24,5},{19,25,3},
			{19,25,4},{19,25,11},{19,25,12},{19,25,13},{19,25,14},
			{19,25,15},{19,26,2},{19,27,1},{19,27,3},{19,27,5},
			{19,27,10},{19,27,14},{19,29,1},{19,29,9},{19,29,11},
			{19,30,3},{19,30,5},{19,30,9},{19,31,7},{19,31,9},
			{19,31,12},{19,31,19},{19,31,20},{19,31,23},{19,32,1},
			{19,32,2},{19,32,7},{19,32,8},{19,32,10},{19,32,11},
			{19,33,2},{19,33,5},{19,33,6},{19,33,9},{19,33,10},
			{19,33,11},{19,33,12},{19,33,18},{19,33,19},{19,34,4},
			{19,34,5},{19,34,6},{19,34,7},{19,34,8},{19,34,9},
			{19,34,10},{19,34,15},{19,34,16},{19,34,17},{19,34,18},
			{19,34,22},{19,35,11},{19,36,5},{19,36,7},{19,36,8},
			{19,36,9},{19,37,3},{19,37,4},{19,37,5},{19,37,7},
			{19,37,9},{19,37,17},{19,37,18},{19,37,19},{19,37,20},
			{19,37,21},{19,37,22},{19,37,23},{19,37,24},{19,37,25},
			{19,37,26},{19,37,27},{19,37,31},{19,37,34},{19,37,37},
			{19,37,40},{19,38,15},{19,40,1},{19,40,2},{19,40,3},
			{19,40,4},{19,40,9},{19,40,13},{19,40,16},{19,41,1},
			{19,41,2},{19,41,3},{19,41,11},{19,42,1},{19,42,2},
			{19,42,3},{19,42,6},{19,42,7},{19,43,2},{19,45,17},
			{19,46,1},{19,46,2},{19,46,3},{19,46,4},{19,46,8},
			{19,46,9},{19,47,1},{19,47,2},{19,47,3},{19,47,6},
			{19,47,7},{19,47,8},{19,48,13},{19,49,9},{19,49,14},
			{19,50,14},{19,50,22},{19,51,5},{19,51,7},
			{19,51,9},{19,51,13},{19,51,16},{19,52,9},{19,55,5},
			{19,55,15},{19,55,16},{19,55,21},{19,56,3},{19,56,8},
			{19,56,10},{19,56,13},{19,57,1},{19,57,2},{19,58,10},
			{19,59,16},{19,60,10},{19,60,11},{19,60,12},{19,61,1},
			{19,61,2},{19,61,8},{19,62,1},{19,62,4},{19,62,6},
			{19,62,10},{19,62,11},{19,64,9},{19,65,1},{19,65,2},
			{19,65,3},{19,65,4},{19,67,5},{19,68,4},{19,68,5},
			{19,68,8},{19,68,9},{19,68,10},{19,68,34},
			{19,69,32},{19,69,34},{19,69,35},{19,71,4},
			{19,71,19},{19,71,20},{19,71,21},{19,72,1},{19,72,2},
			{19,72,3},{19,72,5},{19,72,6},{19,72,7},{19,72,8},
			{19,72,10},{19,72,11},{19,72,12},{19,72,13},{19,72,14},
			{19,72,15},{19,72,16},{19,72,17},{19,72,18},{19,73,23},
			{19,81,9},{19,84,10},{19,85,7},{19,85,8},{19,85,9},
			{19,85,10},{19,85,11},{19,85,12},{19,86,4},{19,86,6},
			{19,89,33},{19,89,52},{19,90,1},{19,90,11},{19,90,17},
			{19,91,1},{19,91,2},{19,91,3},{19,91,4},{19,91,5},
			{19,91,6},{19,91,7},{19,91,8},{19,91,9},{19,91,10},
			{19,91,11},{19,91,12},{19,91,13},{19,91,14},{19,91,15},
			{19,92,11},{19,92,12},{19,92,13},{19,94,21},{19,97,9},
			{19,100,2},{19,101,5},{19,102,14},{19,102,15},{19,102,16},
			{19,102,17},{19,102,18},{19,102,19},{19,102,24},{19,102,25},
			{19,102,26},{19,102,27},{19,103,1},{19,103,2},{19,103,3},
			{19,103,4},{19,103,5},{19,103,7},{19,103,8},{19,103,9},
			{19,103,10},{19,103,11},{19,103,12},{19,103,13},{19,103,16},
			{19,104,26},{19,104,27},{19,106,2},{19,106,27},{19,113,4},
			{19,113,5},{19,113,6},{19,113,7},{19,113,8},{19,115,10},
			{19,115,11},{19,115,12},{19,115,13},{19,115,14},{19,115,15},
			{19,116,6},{19,116,7},{19,116,14},{19,116,19},{19,117,1},
			{19,118,4},{19,118,5},{19,118,6},{19,118,7},{19,118,8},
			{19,119,1},{19,119,104},{19,119,164},{19,120,7},{19,121,1},
			{19,121,2},{19,121,3},{19,121,4},{19,121,5},{19,121,6},
			{19,121,7},{19,122,5},{19,123,4},{19,124,1},{19,124,2},
			{19,124,3},{19,124,4},{19,124,5},{19,124,6},{19,124,7},
			{19,124,8},{19,125,4},{19,126,4},{19,126,5},{19,126,6},
			{19,127,1},{19,127,2},{19,127,3},{19,127,4},{19,127,5},
			{19,128,1},{19,128,2},{19,128,3},{19,128,4},{19,128,5},
			{19,130,2},{19,130,3},{19,130,4},{19,130,6},{19,130,7},
			{19,132,14},{19,138,2},{19,138,3},{19,138,4},{19,138,5},
			{19,138,6},{19,138,7},{19,140,11},{19,140,12},{19,142,6},
			{19,144,14},{19,145,2},{19,145,3},{19,145,7},{19,145,8},
			{19,145,9},{19,145,12},{19,145,13},{19,145,14},{19,145,15},
			{19,145,16},{19,145,17},{19,145,18},{19,145,19},{19,145,20},
			{19,146,4},{19,146,5},{19,146,6},{19,146,7},{19,146,8},
			{19,146,9},{19,147,1},{19,147,2},{19,147,5},{19,147,7},
			{19,147,8},{19,147,9},{19,147,10},{19,147,11},{19,147,12},
			{19,147,13},{19,149,2},{19,149,3},{20,1,6},{20,1,9},
			{20,1,22},{20,1,32},{20,1,33},{20,2,1},{20,2,2},
			{20,2,3},{20,2,4},{20,2,5},{20,2,6},{20,2,7},
			{20,2,8},{20,2,9},{20,2,10},{20,2,11},{20,2,12},
			{20,2,13},{20,2,14},{20,2,15},{20,2,16},{20,2,20},
			{20,3,25},{20,4,11},{20,8,16},{20,10,21},{20,15,5},
			{20,21,22},{20,26,19},{20,28,25},{23,1,16},{23,3,3},
			{23,8,16},{23,26,2},{23,26,3},{23,28,10},{23,28,25},
			{23,40,6},{23,41,28},{23,49,23},{23,57,16},{23,60,20},
			{24,1,5},{24,33,1},{24,33,4},{26,34,9},{26,34,10},
			{26,39,19},{28,2,13},{38,8,6},{40,1,19},{40,1,20},
			{40,1,21},{40,3,9},{40,4,2},{40,5,1},{40,5,2},
			{40,5,3},{40,5,4},{40,5,5},{40,5,6},{40,5,7},
			{40,5,8},{40,5,9},{40,5,10},{40,5,14},{40,5,17},
			{40,5,46},{40,6,1},{40,6,2},{40,6,4},{40,6,12},
			{40,6,13},{40,6,23},{40,6,24},{40,6,25},{40,6,26},
			{40,6,27},{40,6,28},{40,6,29},{40,6,30},{40,6,31},
			{40,6,32},{40,7,5},{40,7,6},{40,7,7},{40,7,8},
			{40,7,9},{40,7,10},{40,8,24},{40,8,25},{40,9,4},
			{40,9,11},{40,10,17},{40,10,18},{40,10,26},{40,10,27},
			{40,10,28},{40,10,29},{40,10,30},{40,10,31},{40,10,36},
			{40,10,37},{40,10,38},{40,10,39},{40,10,40},{40,11,26},
			{40,11,27},{40,11,28},{40,12,16},{40,12,17},{40,12,18},
			{40,12,19},{40,12,48},{40,13,14},{40,13,41},{40,13,47},
			{40,15,26},{40,16,15},{40,16,16},{40,16,23},{40,16,25},
			{40,16,26},{40,18,1},{40,18,2},{40,18,3},{40,18,8},
			{40,18,17},{40,18,18},{40,19,12},{40,19,23},{40,19,24},
			{40,19,25},{40,19,26},{40,19,27},{40,19,28},{40,20,14},
			{40,20,23},{40,20,24},{40,20,25},{40,21,19},{40,21,20},
			{40,22,28},{40,22,29},{40,22,30},{40,23,9},{40,23,10},
			{40,24,11},{40,24,12},{40,24,28},{40,24,29},{40,24,30},
			{40,24,31},{40,24,32},{40,24,33},{40,24,44},{40,24,45},
			{40,25,19},{40,25,21},{40,25,27},{40,25,32},{40,25,33},
			{40,25,34},{40,26,11},{40,26,26},{40,26,27},{40,26,39},
			{40,28,17},{40,28,18},{41,1,6},{41,1,15},{41,2,8},
			{41,2,9},{41,3,33},{41,4,23},{41,4,38},{41,4,39},
			{41,8,33},{41,8,37},{41,9,33},{41,9,34},{41,9,35},
			{41,9,39},{41,10,12},{41,10,13},{41,10,24},{41,10,25},
			{41,10,27},{41,10,28},{41,10,29},{41,10,40},{41,10,41},
			{41,10,42},{41,11,20},{41,11,21},{41,11,22},{41,12,23},
			{41,12,24},{41,12,25},{41,13,8},{41,13,11},{41,13,24},
			{41,13,25},{41,13,29},{41,14,7},{41,14,22},{41,14,23},
			{41,14,36},{41,16,13},{41,16,14},{41,16,15},{41,16,16},
			{42,1,12},{42,1,13},{42,1,29},{42,1,30},{42,1,31},
			{42,1,33},{42,1,35},{42,1,74},{42,1,75},{42,1,76},
			{42,1,77},{42,2,8},{42,2,9},{42,3,3},{42,3,4},
			{42,3,14},{42,4,2},{42,4,16},{42,4,17},{42,5,30},
			{42,6,18},{42,6,19},{42,6,20},{42,6,21},{42,6,33},
			{42,8,19},{42,8,23},{42,8,48},{42,9,22},{42,9,25},
			{42,9,45},{42,9,46},{42,9,54},{42,10,14},{42,10,17},
			{42,10,18},{42,10,39},{42,10,40},{42,11,7},{42,11,8},
			{42,11,9},{42,11,10},{42,11,11},{42,11,26},{42,12,3},
			{42,12,4},{42,12,5},{42,12,6},{42,12,20},{42,12,21},
			{42,12,22},{42,12,23},{42,12,24},{42,12,25},{42,12,26},
			{42,12,27},{42,12,28},{42,12,29},{42,12,30},{42,12,35},
			{42,12,36},{42,13,9},{42,13,10},{42,14,9},{42,14,11},
			{42,14,12},{42,15,8},{42,16,15},{42,17,22},{42,17,31},
			{42,18,5},{42,18,6},{42,18,12},{42,18,14},{42,18,15},
			{42,18,24},{42,18,25},{42,18,26},{42,18,27},{42,18,28},
			{42,19,8},{42,19,15},{42,19,24},{42,20,32},{42,20,33},
			{42,20,34},{42,20,35},{42,20,36},{42,21,12},{42,21,13},
			{42,21,25},{42,21,31},{42,22,16},{42,22,17},{42,22,23},
			{42,22,24},{42,22,30},{42,22,38},{42,22,44},{42,24,47},
			{43,1,3},{43,1,5},{43,1,7},{43,1,9},{43,1,10},
			{43,1,27},{43,1,48},{43,1,49},{43,1,50},{43,1,51},
			{43,2,13},{43,2,14},{43,2,15},{43,2,23},{43,2,24},
			{43,2,25},{43,3,1},{43,3,6},{43,3,12},{43,3,13},
			{43,3,14},{43,3,15},{43,3,16},{43,3,20},{43,3,21},
			{43,3,22},{43,3,34},{43,4,2},{43,4,5},{43,4,6},
			{43,4,7},{43,4,8},{43,4,9},{43,4,10},{43,4,11},
			{43,4,12},{43,4,13},{43,4,14},{43,4,15},{43,4,16},
			{43,4,17},{43,4,22},{43,4,54},{43,5,2},{43,5,9},
			{43,5,10},{43,5,12},{43,5,13},{43,5,16},{43,5,22},
			{43,5,23},{43,5,24},{43,5,25},{43,5,26},{43,5,27},
			{43,5,40},{43,6,33},{43,6,35},{43,6,37},{43,6,38},
			{43,6,45},{43,6,46},{43,6,48},{43,6,49},{43,6,63},
			{43,7,35},{43,7,36},{43,7,37},{43,8,10},{43,8,29},
			{43,8,30},{43,8,34},{43,8,49},{43,10,5},{43,10,6},
			{43,10,7},{43,10,8},{43,10,9},{43,10,14},{43,10,25},
			{43,10,26},{43,10,27},{43,11,2},{43,11,19},{43,11,20},
			{43,11,21},{43,11,22},{43,11,23},{43,11,24},{43,11,25},
			{43,11,38},{43,12,22},{43,12,23},{43,12,24},{43,12,30},
			{43,12,33},{43,12,44},{43,12,45},{43,12,46},{43,13,37},
			{43,13,38},{43,14,1},{43,14,4},{43,14,5},{43,14,10},
			{43,14,11},{43,14,12},{43,14,14},{43,14,15},{43,14,16},
			{43,14,17},{43,14,18},{43,14,19},{43,14,21},{43,14,24},
			{43,14,25},{43,14,30},{43,15,2},{43,15,3},{43,15,5},
			{43,15,6},{43,15,10},{43,15,11},{43,15,13},{43,15,14},
			{43,15,24},{43,15,25},{43,16,6},{43,16,7},{43,16,8},
			{43,16,9},{43,16,11},{43,16,12},{43,16,13},{43,16,18},
			{43,16,20},{43,16,21},{43,16,31},{43,17,11},{43,17,13},
			{43,20,19},{43,20,27},{44,1,2},{44,1,6},{44,1,9},
			{44,2,15},{44,2,16},{44,2,17},{44,2,18},{44,2,19},
			{44,2,36},{44,2,37},{44,3,4},{44,3,17},{44,3,20},
			{44,3,23},{44,4,10},{44,7,32},{44,9,13},{44,10,41},
			{44,13,45},{44,15,13},{44,15,14},{44,15,15},{44,15,16},
			{44,16,29},{44,17,28},{44,17,29},{44,18,7},{44,18,8},
			{44,20,19},{44,22,19},{44,24,13},{44,26,14},{44,26,15},
			{44,26,16},{44,27,21},{44,27,22},{44,28,26},{45,1,10},
			{45,1,14},{45,1,15},{45,2,8},{45,3,21},{45,3,22},
			{45,3,23},{45,3,24},{45,4,2},{45,4,3},{45,4,4},
			{45,4,5},{45,4,6},{45,4,15},{45,4,16},{45,4,17},
			{45,4,18},{45,4,19},{45,4,20},{45,4,24},{45,4,25},
			{45,5,1},{45,5,2},{45,5,3},{45,5,4},{45,5,5},
			{45,5,6},{45,5,7},{45,5,16},{45,6,3},{45,6,12},
			{45,6,21},{45,7,24},{45,8,9},{45,8,12},{45,8,13},
			{45,8,14},{45,8,15},{45,8,16},{45,8,19},{45,8,24},
			{45,8,26},{45,8,27},{45,8,28},{45,8,29},{45,8,30},
			{45,8,31},{45,8,32},{45,8,33},{45,8,34},{45,8,35},
			{45,8,36},{45,8,37},{45,9,6},{45,10,7},{45,10,8},
			{45,10,11},{45,10,13},{45,10,15},{45,11,27},{45,12,13},
			{45,12,17},{45,12,18},{45,12,19},{45,13,10},{45,14,9},
			{45,14,10},{45,14,20},{45,14,21},{45,15,2},{45,15,3},
			{45,15,11},{46,1,1},{46,1,2},{46,1,3},{46,1,5},
			{46,1,6},{46,1,7},{46,1,18},{46,1,19},{46,1,20},
			{46,2,6},{46,2,7},{46,2,12},{46,3,11},{46,3,12},
			{46,3,13},{46,3,14},{46,3,15},{46,3,16},{46,4,6},
			{46,4,14},{46,4,15},{46,4,16},{46,4,20},{46,5,13},
			{46,6,1},{46,6,12},{46,7,8},{46,7,12},{46,7,22},
			{46,8,7},{46,9,4},{46,9,5},{46,9,6},{46,9,8},
			{46,9,9},{46,9,22},{46,10,10},{46,10,11},{46,11,28},
			{46,11,29},{46,11,30},{46,12,2},{46,12,3},{46,12,4},
			{46,12,5},{46,12,6},{46,12,7},{46,12,8},{46,12,9},
			{46,12,17},{46,12,30},{46,12,31},{46,13,1},{46,13,2},
			{46,13,3},{46,13,4},{46,13,5},{46,13,6},{46,13,7},
			{46,13,8},{46,13,9},{46,13,10},{46,13,11},{46,14,9},
			{46,15,15},{46,15,20},{46,15,21},{46,15,22},{46,15,23},
			{46,15,24},{46,15,25},{46,15,26},{46,15,40},{46,15,41},
			{46,15,42},{46,15,49},{46,15,50},{46,15,51},{46,15,52},
			{46,15,55},{46,15,56},{48,2,14},{48,2,15},{48,2,18},
			{48,3,4},{48,3,9},{48,3,11},{48,3,12},{48,3,14},
			{48,3,24},{48,3,25},{48,3,26},{48,3,27},{48,4,4},
			{48,4,5},{48,4,26},{48,5,3},{48,5,11},{48,5,12},
			{48,5,20},{48,6,5},{48,6,7},{49,1,1},{49,1,2},
			{49,1,3},{49,1,4},{49,1,5},{49,1,9},{49,1,10},
			{49,1,11},{49,1,12},{49,1,22},{49,1,23},{49,2,1},
			{49,2,2},{49,2,3},{49,2,6},{49,2,11},{49,2,12},
			{49,2,13},{49,2,14},{49,2,15},{49,2,16},{49,2,17},
			{49,3,4},{49,3,9},{49,3,10},{49,3,14},{49,3,15},
			{49,3,16},{49,3,17},{49,3,18},{49,3,19},{49,4,9},
			{49,4,10},{49,4,11},{49,5,26},{49,5,33},{49,6,1},
			{49,6,6},{49,6,8},{50,1,2},{50,1,3},{50,1,4},
			{50,1,6},{50,1,8},{50,1,9},{50,1,10},{50,1,11},
			{50,1,13},{50,1,17},{50,1,20},{50,1,21},{50,1,22},
			{50,1,23},{50,1,24},{50,1,27},{50,1,30},{50,2,1},
			{50,2,2},{50,2,3},{50,2,4},{50,2,5},{50,2,6},
			{50,2,7},{50,2,8},{50,2,9},{50,2,11},{50,2,15},
			{50,2,17},{50,2,26},{50,2,27},{50,2,28},{50,2,29},
			{50,3,1},{50,3,5},{50,3,6},{50,3,8},{50,3,11},
			{50,3,12},{50,3,13},{50,3,14},{50,3,15},{50,3,17},
			{50,3,18},{50,3,19},{50,3,20},{50,4,2},{50,4,3},
			{50,4,4},{50,4,5},{50,4,6},{50,4,7},{50,4,9},
			{50,4,12},{50,4,15},{50,4,17},{50,4,18},{51,1,3},
			{51,1,4},{51,1,9},{51,1,10},{51,1,11},{51,1,12},
			{51,1,19},{51,1,20},{51,1,21},{51,1,25},{51,1,28},
			{51,1,29},{51,2,11},{51,2,12},{51,2,13},{51,3,2},
			{51,3,8},{51,3,9},{51,3,12},{51,3,13},{51,3,14},
			{51,3,21},{52,1,3},{52,1,7},{52,1,8},{52,2,11},
			{52,2,12},{52,2,13},{52,2,14},{52,2,15},{52,2,20},
			{52,3,1},{52,3,9},{52,3,10},{52,3,11},{52,4,11},
			{52,4,12},{52,4,13},{52,4,14},{52,4,15},{52,4,16},
			{52,4,17},{52,4,18},{52,5,6},{52,5,7},{52,5,8},
			{52,5,9},{52,5,16},{52,5,21},{52,5,22},{54,1,2},
			{54,1,3},{54,1,5},{54,1,8},{54,1,9},{54,1,10},
			{54,1,13},{54,1,14},{54,2,3},{54,2,4},{54,2,9},
			{54,2,10},{54,2,11},{54,2,13},{54,3,10},{54,3,11},
			{54,3,12},{54,3,13},{54,3,14},{54,4,5},{54,4,6},
			{54,4,10},{54,4,11},{54,4,12},{54,4,13},{54,4,14},
			{54,6,4},{54,6,5},{54,6,6},{54,6,15},{54,6,16},
			{54,6,17},{55,4,22},{56,2,9},{56,2,10},{56,2,11},
			{56,2,12},{56,2,13},{56,3,2},{56,3,3},{56,3,4},
			{56,3,5},{58,1,6},{58,1,8},{58,1,9},{58,1,10},
			{58,1,11},{58,2,7},{58,2,8},{58,2,12},{58,2,13},
			{58,2,15},{58,2,16},{58,4,7},{58,4,10},{58,4,12},
			{58,4,13},{58,4,14},{58,6,8},{58,6,10},{58,6,11},
			{58,6,12},{58,6,13},{58,6,15},{58,6,16},{58,6,17},
			{58,6,18},{58,7,4},{58,7,15},{58,7,19},{58,7,23},
			{58,7,24},{58,7,25},{58,8,6},{58,8,7},{58,8,8},
			{58,8,9},{58,8,10},{58,9,11},{58,9,12},{58,9,25},
			{58,9,26},{58,10,12},{58,10,13},{58,10,14},{58,10,15},
			{58,10,16},{58,10,20},{58,10,21},{58,10,22},{58,10,23},
			{58,10,33},{58,10,34},{58,10,35},{58,10,36},{58,10,37},
			{58,10,38},{58,11,1},{58,11,4},{58,11,15},{58,11,18},
			{58,11,22},{58,11,27},{58,11,31},{58,11,32},{58,11,33},
			{58,11,34},{58,11,35},{58,11,36},{58,12,3},{58,12,4},
			{58,12,5},{58,12,6},{58,12,7},{58,12,8},{58,12,9},
			{58,12,12},{58,12,13},{58,12,20},{58,12,21},{58,12,22},
			{58,12,29},{58,13,2},{58,13,3},{58,13,4},{58,13,6},
			{58,13,15},{59,1,1},{59,1,3},{59,1,10},{59,1,11},
			{59,1,12},{59,1,15},{59,1,19},{59,2,3},{59,2,21},
			{59,4,5},{59,4,6},{59,4,7},{59,4,8},{59,5,5},
			{59,5,6},{59,5,8},{59,5,11},{59,5,12},{59,5,13},
			{59,5,14},{59,5,17},{59,5,18},{60,1,1},{60,1,2},
			{60,1,3},{60,1,4},{60,1,5},{60,1,6},{60,1,7},
			{60,1,8},{60,1,9},{60,1,20},{60,1,21},{60,1,22},
			{60,1,23},{60,2,3},{60,2,4},{60,2,7},{60,2,8},
			{60,2,24},{60,2,25},{60,3,5},{60,3,6},{60,3,7},
			{60,3,8},{60,3,9},{60,3,10},{60,3,11},{60,3,12},
			{60,3,13},{60,4,10},{60,4,11},{60,4,12},{60,5,2},
			{60,5,3},{60,5,4},{60,5,5},{60,5,6},{60,5,7},
			{60,5,8},{65,1,19},{65,1,20},{65,1,23},{65,1,24},
			{66,1,2},{66,1,4},{66,1,5},{66,1,16},{66,1,17},
			{66,1,18},{66,2,4},{66,2,6},{66,2,9},{66,2,10},
			{66,2,16},{66,2,25},{66,2,26},{66,2,27},{66,3,4},
			{66,3,5},{66,3,7},{66,3,9},{66,3,10},{66,3,11},
			{66,3,12},{66,3,18},{66,3,19},{66,3,20},{66,3,21},
			{66,5,8},{66,5,9},{66,7,8},{66,7,9},{66,7,13},
			{66,7,14},{66,7,15},{66,7,16},{66,12,9},{66,12,10},
			{66,14,7},{66,14,13},{66,18,20},{66,19,9},{66,20,4},
			{66,20,6},{66,21,1},{66,21,2},{66,21,3},{66,21,4},
			{66,21,5},{66,21,6},{66,21,7},{66,21,22},{66,21,23},
			{66,22,3},{66,22,4},{66,22,5},{66,22,6},{66,22,7},
			{66,22,12},{66,22,13},{66,22,14},{66,22,20},{66,22,21}
	};

	/**
	 * Header strip whose background is painted with backgroundColor on every resume.
	 */
	private LinearLayout titleLayout;
	/**
	 * Receives the rendered verse HTML; its text theme, size and font are reapplied in every
	 * onResume before the text is set.
	 */
	private TextView wordOfDayView;

	/**
	 * Index into VERSES for the verse on screen. pickRandomVerse keeps it in step with the
	 * WORD_OF_DAY_IDS_INDEX preference, and onResume reads it back from there when the date still
	 * matches.
	 */
	public int verseIndex;
	/**
	 * Primary color captured once in initViews and reused for the title strip and the read-more
	 * button tint.
	 */
	private int backgroundColor;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	 
	private boolean pendingFlag;

	/**
	 * A single generator is reused by every draw, so repeated taps continue one sequence instead
	 * of reseeding.
	 */
	private Random random = new Random();
	/**
	 * Assigned the result of every lookup, so it is null before the first lookup and becomes null
	 * again whenever a lookup finds nothing.
	 */
	public Verse currentVerse = null;
	private TextView titleView = null;
	/**
	 * Half-shaded primary color set in initViews and applied to the share and random buttons.
	 */
	private int fadedColor;
	
	/**
	 * Layout and view setup happen here only once. Everything that depends on the date, theme or
	 * font is left to onResume, which runs after this on every start and every return to the
	 * screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

    /**
     * A missing SHOW_ADS key counts as enabled.
     */
    private boolean isAdsEnabled() {
        return getPrefs().getBoolean("SHOW_ADS", true);
    }

    /**
     * The layout is inflated first because every findViewById below depends on it. Ad loading and
     * the startup setup are started before the views are looked up.
     */
    private void initViews() {
        setContentView(R.layout.verse_of_the_day);
        AdManager adManager = new AdManager(this);
        adManager.load();
        AppStartupUtils.setup(this);

        titleLayout = findViewById(R.id.wordOfDayTitleLayout);
        wordOfDayView = findViewById(R.id.word_of_day);
        titleView = findViewById(R.id.wordOfDayTitle);
        Button shareBtn = findViewById(R.id.shareBtn);
        Button randomBtn = findViewById(R.id.randomBtn);
        Button readMoreBtn = findViewById(R.id.readMoreBtn);
        readMoreBtn.setText(getString(R.string.read_more));

        // The full primary color goes to read-more, and shade with 0.5f gives the faded variant
        // used for the two secondary buttons.
        backgroundColor = getPrimaryColor();
        fadedColor = ColorUtils.shade(backgroundColor, 0.5f);

        // BlendModeColorFilter exists only from API 29 (Q), so older devices use the PorterDuff
        // overload instead. Both multiply the button drawable by backgroundColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            readMoreBtn.getBackground().setColorFilter(new BlendModeColorFilter(backgroundColor,
                    BlendMode.MULTIPLY));
        } else {
            readMoreBtn.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        }
        ButtonStyler.style(this, shareBtn, fadedColor);
        ButtonStyler.style(this, randomBtn, fadedColor);
		// Reduces the device language to es, pt or en. Any other code, for example "fr", reaches
		// the default branch and becomes "en".
		String language = Locale.getDefault().getLanguage();
		switch (language) {
            case "es":
                language = "es";
                break;
            case "pt":
                language = "pt";
                break;
            case "en":
            default:
                language = "en";
                break;
        }

        // A stored "userlanguage" choice wins; the device-derived code is only the fallback when
        // that key is absent.
        setLanguage(getPrefs().getString("userlanguage", language));
        boolean wordOfDayOn = getPrefs().getBoolean("WORD_OF_DAY_ON", true);
        boolean offerVerseOfDayNotification = getPrefs().getBoolean("OFFER_VERSE_OF_DAY_NOTIFICATION", true);
        if(wordOfDayOn && !offerVerseOfDayNotification) {
            getPrefs().getBoolean("OFFER_VERSE_OF_DAY_NOTIFICATION", false);
        }
    }

    /**
     * These accessors each read or write one PrefKeys entry in the activity's preferences. Missing
     * numbers default to 0 and missing strings to the empty string, so callers cannot tell an
     * unset value from a stored 0 or "".
     */
    public String getSavedTranslation(){
		return getPrefs().getString(PrefKeys.TRANSLATION,"");
	}
	
	public int getSavedVerseIndex(){
		return getPrefs().getInt(PrefKeys.VERSE_INDEX,0);
	}
	
	/**
	 * Returns an index in 0..max-1 and, as a side effect, stores it in verseIndex and in the
	 * WORD_OF_DAY_IDS_INDEX preference; onResume relies on that preference to recognise today's
	 * verse on later visits. The TRANSLATION_ONLY_OT and TRANSLATION_ONLY_NT flags restrict the
	 * draw to one side of the 39/40 boundary of the mapped book id.
	 */
	public int pickRandomVerse(int max){
		boolean translation_only_ot = getPrefs().getBoolean("TRANSLATION_ONLY_OT", false);
		boolean translation_only_nt = getPrefs().getBoolean("TRANSLATION_ONLY_NT", false);
		// First draw. It is kept only in the filtered branch; the unfiltered branch replaces it.
		int vi = random.nextInt(max);
		if(translation_only_ot || translation_only_nt){
			if(translation_only_ot){ // pick only from Old Testament
				// Rejection sampling: a draw whose row maps to, say, 43 is thrown away and redrawn
				// until a row maps to 39 or below. Each retry costs one random draw and one mapper
				// call.
				int bookNumber = BookNumberMapper.toBookId(VERSES[vi][0]);
				while(bookNumber > 39){
					vi=random.nextInt(max);
					bookNumber = BookNumberMapper.toBookId(VERSES[vi][0]);
				}
			}
			// When both flags are true this block runs after the Old Testament one, so the final
			// index always satisfies the New Testament rule.
			if(translation_only_nt){ // pick only from New Testament
				int bookNumber = BookNumberMapper.toBookId(VERSES[vi][0]);
				while(bookNumber < 40){
					vi=random.nextInt(max);
					bookNumber = BookNumberMapper.toBookId(VERSES[vi][0]);
				}
			}
		}else{
			vi=random.nextInt(max);
		}
		
		// Stored before returning, so the preference already holds the new index even when the
		// caller's later lookup fails.
		verseIndex=vi;
		getPrefs().putInt("WORD_OF_DAY_IDS_INDEX", verseIndex);
		return vi;
	}

	/**
	 * Markup of the verse on screen: the quoted text, a blank line, then the bold reference. It
	 * stays null until a verse has been rendered, and shareIt checks for that before sharing.
	 */
	public String shareHtml = null;
	public int getSavedChapter(){
		return getPrefs().getInt(PrefKeys.CHAPTER,0);
	}
	
	public int getSavedVerse(){
		return getPrefs().getInt(PrefKeys.VERSE,0);		
	}
	
	public String getSavedSearch(){
		return getPrefs().getString(PrefKeys.SEARCH,"");
	}
	
	public int getSavedBookId(){
		return getPrefs().getInt(PrefKeys.BOOK_ID,0);		
	}
	
	/**
	 * Each setter writes its single key straight through getPrefs() when called.
	 */
	public void setSavedLanguage(String languageCode){
		getPrefs().putString(PrefKeys.LANGUAGE,languageCode);		
	}
	
	public void setSavedPosition(int pos){
		getPrefs().putInt(PrefKeys.POSITION,pos);
	}
	
	public void setSavedTranslation(String translationName){
		getPrefs().putString(PrefKeys.TRANSLATION,translationName);
	}
	
	public void setSavedVerseIndex(int index){
		getPrefs().putInt(PrefKeys.VERSE_INDEX,index);
	}
	
	public void setSavedChapter(int index){
		getPrefs().putInt(PrefKeys.CHAPTER,index);
	}
	
	public void setSavedVerse(int index){
		getPrefs().putInt(PrefKeys.VERSE,index);
	}
	
	public void setSavedSearch(String searchText){
		getPrefs().putString(PrefKeys.SEARCH,searchText);
	}
	
	public void setSavedBookId(int id){
		getPrefs().putInt(PrefKeys.BOOK_ID,id);		
	}


	/**
	 * Replaces the default back behaviour. It starts BackPressTask, opens DashboardActivity,
	 * applies a right-slide transition and finishes this screen. overridePendingTransition is
	 * called right after the dashboard is started so the animation applies to that switch.
	 */
	@Override
	public void onBackPressed() {
		net.sjava.advancedasynctask.c.b(new BackPressTask(this), new String[]{""});
		
		ActivityNavigator.open(this, DashboardActivity.class);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
		return;

	}

	/**
	 * Runs on every return to the screen. It records the screen mode, re-themes the views, then
	 * either reuses today's stored index or draws a new one and stamps today's date. After that it
	 * renders the verse and possibly shows the notification offer.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Stores 0 for day mode and 1 otherwise under SCREEN_MODE before the theme helpers below
		// are consulted.
		short screenMode;
		if(isDayMode()){
			screenMode = 0;
			getPrefs().putInt("SCREEN_MODE", screenMode);
		}else{
			screenMode = 1;
			getPrefs().putInt("SCREEN_MODE", screenMode);
		}

        AppStartupUtils.setup(this);

		// Both dates come from DateUtils.formatDate, so equality means the stored day string
		// matches today's. A null stored value, as on first run, never matches and forces a fresh
		// pick.
		String todaysDate = DateUtils.formatDate(new Date());
		String wordOfDayTime = getPrefs().getString("WORD_OF_DAY_TIME",null);
		titleLayout.setBackgroundColor(backgroundColor);
		titleView.setText(getString(R.string.word_of_day));

		int screenModeInt;
		screenModeInt = ThemeHelper.getScreenMode(getPrefs());

		ThemeHelper.applyAdViewTheme(screenModeInt, (LinearLayout) findViewById(R.id.adView));
		ThemeHelper.applyTextTheme(screenModeInt, wordOfDayView);
		ThemeHelper.applyRootTheme(screenModeInt, findViewById(R.id.text).getRootView());

		// A fixed 19sp size is set first and FontHelper runs after it, so the user's font
		// preferences are applied on top of this size.
		wordOfDayView.setTextSize(19);
		FontHelper.applyFont(this, wordOfDayView, getPrefs());
		
		// The default 0 matters only when the dates match but no index was ever stored.
		int vi = getPrefs().getInt("WORD_OF_DAY_IDS_INDEX", 0);
		if(todaysDate.equals(wordOfDayTime)){
			verseIndex=vi;
		}else{
			// New day: the draw stores the index, then today's date is written. A second visit on
			// the same day therefore takes the branch above and shows the same verse.
			verseIndex = pickRandomVerse(VERSES.length);
		 	getPrefs().putString("WORD_OF_DAY_TIME", DateUtils.formatDate(new Date()));
		}
		// The table's first value is mapped before lookup; the chapter and verse are passed as
		// stored.
		currentVerse = getRepository().findVerse(BookNumberMapper.toBookId(VERSES[verseIndex][0]), VERSES[verseIndex][1], VERSES[verseIndex][2]);
		// Only one retry. If the found verse has blank or null text, a second index is drawn and
		// looked up, and that second result is shown whatever its text. A null result skips
		// rendering, leaving the view and shareHtml unchanged.
		if(currentVerse != null && (currentVerse.getText() == null || "".equals(currentVerse.getText().trim()))) {
			verseIndex = pickRandomVerse(VERSES.length);
	        currentVerse = getRepository().findVerse(BookNumberMapper.toBookId(VERSES[verseIndex][0]), VERSES[verseIndex][1], VERSES[verseIndex][2]);
		}
		if(currentVerse != null) {
	      // For text X in book Y at chapter 3, verse 16, this builds "X" in quotes, two line
	      // breaks, and bold "Y 3:16".
	      shareHtml = "\"" + currentVerse.getText() + "\"<br/><br/><b>" + currentVerse.getBookName() + " " + currentVerse.getChapter() + ":" + currentVerse.getVerseNumber() + "</b>";
          // FROM_HTML_MODE_LEGACY turns each <br/> into a line break and <b> into a bold span.
          wordOfDayView.setText(HtmlCompat.fromHtml(shareHtml, HtmlCompat.FROM_HTML_MODE_LEGACY));
		}
		
		// The offer appears when the daily verse is off or the offer has not been made yet. The
		// flag is cleared right after, so while WORD_OF_DAY_ON is true the offer shows once. While
		// WORD_OF_DAY_ON is false, the first condition holds and the offer shows on every resume.
		boolean wordOfDayOn = getPrefs().getBoolean("WORD_OF_DAY_ON", true);
		boolean offerVerseOfDayNotification = getPrefs().getBoolean("OFFER_VERSE_OF_DAY_NOTIFICATION", true);
		if(!wordOfDayOn || offerVerseOfDayNotification) {
            DialogUtils.showNotificationOffer(this);
            getPrefs().putBoolean("OFFER_VERSE_OF_DAY_NOTIFICATION", false);
		}
	}

	// picks and shows another random verse
	public void randomIt(View view){
		// Same lookup, blank-text retry and rendering as onResume, but WORD_OF_DAY_TIME is left
		// alone. Because the index stored by pickRandomVerse is what onResume reuses on a matching
		// date, the new verse stays today's verse until the date changes.
		verseIndex = pickRandomVerse(VERSES.length);
		// Any exception during lookup or rendering is swallowed. The view then keeps what it
		// showed before, even though verseIndex and the stored index have already moved.
		try{
		  currentVerse = getRepository().findVerse(BookNumberMapper.toBookId(VERSES[verseIndex][0]), VERSES[verseIndex][1], VERSES[verseIndex][2]);
			if(currentVerse != null && (currentVerse.getText() == null || "".equals(currentVerse.getText().trim()))) {
				verseIndex = pickRandomVerse(VERSES.length);
				currentVerse = getRepository().findVerse(BookNumberMapper.toBookId(VERSES[verseIndex][0]), VERSES[verseIndex][1], VERSES[verseIndex][2]);
			}
			if(currentVerse != null) {
		      shareHtml = "\"" + currentVerse.getText() + "\"<br/><br/><b>" + currentVerse.getBookName() + " " + currentVerse.getChapter() + ":" + currentVerse.getVerseNumber() + "</b>";
              wordOfDayView.setText(HtmlCompat.fromHtml(shareHtml, HtmlCompat.FROM_HTML_MODE_LEGACY));
			}
		}catch (Exception e){
		}
	}
	
	// opens the current verse in the reader
	public void readMore(View view){
		if(currentVerse == null) return;
		// This stored book id is replaced with vid further down when the verse lookup succeeds.
		setSavedBookId(currentVerse.getId());
		// String extras for MainActivity. They carry the same book, chapter and verse that are
		// also written to the BOOK_ID, CHAPTER_NUMBER and VERSE_NUMBER preferences.
		Hashtable<String, String> predefined = new Hashtable<>();
		String bid = Integer.toString(currentVerse.getBookId());
		String ch = Integer.toString(currentVerse.getChapter());
		String vs = Integer.toString(currentVerse.getVerseNumber());
		predefined.put("BOOK_ID", bid);
		predefined.put("CHAPTER_NUMBER", ch);
		predefined.put("VERSE_NUMBER", vs);
		int verse=currentVerse.getVerseNumber();
		// Verse numbers of 0 or below are looked up as verse 1, so a 0 finds the chapter's first
		// verse. The extras and preferences still carry the original number.
		if(verse<=0)verse=1;
		int vid = getRepository().findVerseId(currentVerse.getBookId(), currentVerse.getChapter(), verse);
		// A positive id means the verse exists. Otherwise nothing more is saved and the screen
		// stays open.
		if(vid > 0){
			getPrefs().putInt("BOOK_ID", currentVerse.getBookId());
			getPrefs().putInt("CHAPTER_NUMBER", currentVerse.getChapter());
			getPrefs().putInt("VERSE_NUMBER", currentVerse.getVerseNumber());

			setSavedBookId(vid);
			// Persists position, verse index and the just-saved verse id through the repository
			// before the reader is opened.
			getRepository().saveReadingState(getSavedPosition(), getSavedVerseIndex(), getSavedBookId());
			ActivityNavigator.openWithExtras(this, MainActivity.class, predefined);

			// Finishing removes this screen from the back stack, so leaving the reader does not
			// return here.
			finish();
		}
	}

	// share the verse of the day verse
	public void shareIt(View view){
		// Nothing is shared until a verse has been rendered. The HTML is turned back into plain
		// text, which drops the bold and makes each <br/> a line break: the quoted text, an empty
		// line, then the reference such as "Y 3:16".
		if(shareHtml!=null) {

			final String title = getString(R.string.share_via);
			final String appName = getString(R.string.app_name);
			final String publisher = getString(R.string.publisher_name);
			Spanned spText = HtmlCompat.fromHtml(shareHtml, HtmlCompat.FROM_HTML_MODE_LEGACY);
            String text = spText.toString();
			// The subject comes from getShareSubject, the body is the plain text, and share_via is
			// passed as the title.
			ShareUtils.share(this, getShareSubject(), text, title);
		}
	}

	/**
	 * Read counterparts of setSavedLanguage and setSavedPosition. getSavedPosition supplies the
	 * first argument to saveReadingState in readMore.
	 */
	public String getSavedLanguage(){
		return getPrefs().getString(PrefKeys.LANGUAGE,"");
	}

	public int getSavedPosition(){
		return getPrefs().getInt(PrefKeys.POSITION,0);
	}
}
