/*
 * Binds each BibleVerse to a list row with a bold, coloured verse number and the verse text,
 * styled from preferences and tinted by the verse's highlight colour. getView copies metadata into
 * several TextViews, builds an HTML string, applies font, size, alignment and screen-mode colours,
 * then picks the row background from selection and mark colour. Preferences come through a
 * PreferenceStore created on first use. An annotation button is shown only when the verse has a
 * non-blank annotation.
 */
package app.adapters;

import app.ui.VerseClickListener;
import app.util.ColorUtils2;
import app.util.LocaleUtils;
import app.util.PreferenceStore;
import br.com.peldafen.bibliasagrada.almeida.util.TypefaceUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

import java.util.ArrayList;
import java.util.List;

public class VerseAdapter extends ArrayAdapter {

/**
 * Serves as context for inflation, colours, preferences and the click listener.
 */
private Activity activity;

        private PreferenceStore preferences=null;

/**
 * Creates the store once on first use, after the constructor has set activity.
 */
private PreferenceStore getPrefs(){
        if(preferences==null){
        preferences=new PreferenceStore(activity);
        }
        return preferences;
        }

/**
 * getView right-aligns text when this returns "ar" or "iw".
 */
public String getLocaleCode(){
        return getPrefs().getString("TRANSLATION_LOCALE_CODE",LocaleUtils.getDefaultLocaleCode(activity));
        }

/**
 * Used only when the FONT_SIZE preference is 0 or negative.
 */
private float textSize=20.0f;

private List selectedIds=new ArrayList();

public VerseAdapter(Activity activity,@LayoutRes int layout,int resource,List objects){
        super(activity,layout,resource,objects);
        this.activity=activity;
        }

public float getTextSize(){
        return this.textSize;
        }

@Override
public View getView(int position,View convertView,ViewGroup parent){
        LayoutInflater vi=(LayoutInflater)super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view=convertView;
        if(view==null){
        // Inflates with a null parent, so the item root's layout params are not applied.
        view=vi.inflate(R.layout.reading_list_item_b,null);
        }

        // Each item must be a non-null BibleVerse with a non-null verse string, since both are
        // used without checks.
        BibleVerse p=(BibleVerse)this.getItem(position);

        LinearLayout readButton=view.findViewById(R.id.read_button_layout);

        TextView tt=view.findViewById(R.id.id);
        tt.setText(Integer.toString(p.getId()));

        tt=view.findViewById(R.id.bookid);
        tt.setText(Integer.toString(p.getBookId()));

        tt=view.findViewById(R.id.verseNumber);
        tt.setText(Integer.toString(p.getVerseNumber()));

        tt=view.findViewById(R.id.bookName);
        tt.setText(p.getBookName());

        tt=view.findViewById(R.id.chapterNumber);
        tt.setText(Integer.toString(p.getChapterNumber()));

        tt=view.findViewById(R.id.ismarked);
        tt.setText(Boolean.toString(p.isMarked()));

        tt=view.findViewById(R.id.color);
        tt.setText(Integer.toString(p.getMarkColor()));

        tt=view.findViewById(R.id.favorited);
        tt.setText(Boolean.toString(p.isFavorited()));

        TextView annotationView=view.findViewById(R.id.annotation);
        annotationView.setText(p.getAnnotation());

        TextView selectedView=view.findViewById(R.id.selected);
        selectedView.setText(Boolean.toString(p.isSelected()));

        TextView vt=view.findViewById(R.id.verse);

        StringBuilder vb=new StringBuilder();

        // This colour, for the verse number, comes only from the white or accent resource and does
        // not read THEME_COLOR; a resolved 0 falls back to white.
        int themeColor=LocaleUtils.useWhiteThemeColor(activity)?
        ContextCompat.getColor(activity,R.color.white):ContextCompat.getColor(activity,R.color.accent);
        if(themeColor==0){
        themeColor=ContextCompat.getColor(activity,R.color.white);
        }

        int manipulatedColor=ColorUtils2.manipulateColor(themeColor,0.8f);
        String manipulatedColorString=
        String.format("#%06X",(0xFFFFFF&manipulatedColor));

        String verseString=p.getVerse();

        // Stays the whole string when there is no space, so the verse still shows with an empty
        // coloured prefix.
        String verseText=verseString;

        // For "16 For God..." the bold coloured part is "16" and verseText is " For God..." with
        // its leading space.
        int idx=verseString.indexOf(" ");
        if(idx>-1){
        verseText=verseString.substring(idx);
        }

        vb.append("<b>");
        vb.append("<font color=\"").append(manipulatedColorString).append("\">");
        if(idx>-1&&idx<verseString.length()){
        vb.append(verseString.substring(0,idx));
        }
        vb.append("</font>");
        vb.append("</b>");
        vb.append(verseText);

        vt.setText((HtmlCompat.fromHtml(vb.toString(),HtmlCompat.FROM_HTML_MODE_LEGACY)));

        PreferenceStore preferenceManager=getPrefs();

        String fontType=preferenceManager.getString("FONT_TYPE",null);

        // Applies the typeface from the preferences to the verse text.
        TypefaceUtil.applyFontType(activity,vt,preferenceManager);

        float fontSize=preferenceManager.getFloat("FONT_SIZE",20.0f);
        if(fontSize>0){
        vt.setTextSize(fontSize);
        }else{
        vt.setTextSize(this.getTextSize());
        }

        int gravity=Gravity.LEFT;

        String languageCode=getLocaleCode();

        if("ar".equals(languageCode)||"iw".equals(languageCode)){
        gravity=Gravity.RIGHT;
        }

        vt.setGravity(gravity);

        int mode=preferenceManager.getInt("SCREEN_MODE",1);

        // Only unmarked verses take the mode colours here, so a marked verse's highlight is not
        // covered; modes other than 0 and 1 leave the recycled row's colours.
        switch(mode){
        // Night Mode Background Color
        case 0:
        if(!p.isMarked()){
        view.setBackgroundColor(Color.DKGRAY);
        vt.setBackgroundColor(Color.DKGRAY);
        vt.setTextColor(Color.WHITE);
        }
        break;
        // Day Mode Background Color
        case 1:
        if(!p.isMarked()){
        view.setBackgroundColor(Color.WHITE);
        vt.setBackgroundColor(Color.WHITE);
        vt.setTextColor(Color.BLACK);
        }
        break;
        }

        int backgroundDrawableId=0;

        // A marked verse gets a transparent text background so the row highlight shows; mark
        // colour 1 or any value outside 2 to 20 uses R.color.highlight.
        if(p.isMarked()){
        vt.setBackgroundColor(Color.TRANSPARENT);
        int ix=p.getMarkColor();
        backgroundDrawableId=R.color.highlight;
        switch(ix){
        case 2:
        backgroundDrawableId=R.color.highlight_red;
        break;
        case 3:
        backgroundDrawableId=R.color.highlight_brightgreen;
        break;
        case 4:
        backgroundDrawableId=R.color.highlight_cyan;
        break;
        case 5:
        backgroundDrawableId=R.color.highlight_purple;
        break;
        case 6:
        backgroundDrawableId=R.color.highlight_magenta;
        break;
        case 7:
        backgroundDrawableId=R.color.highlight_yellow;
        break;
        case 8:
        backgroundDrawableId=R.color.highlight_navyblue;
        break;
        case 9:
        backgroundDrawableId=R.color.highlight_orange;
        break;
        case 10:
        backgroundDrawableId=R.color.highlight_brown;
        break;
        case 11:
        backgroundDrawableId=R.color.highlight_10;
        break;
        case 12:
        backgroundDrawableId=R.color.highlight_13;
        break;
        case 13:
        backgroundDrawableId=R.color.highlight_5;
        break;
        case 14:
        backgroundDrawableId=R.color.highlight_11;
        break;
        case 15:
        backgroundDrawableId=R.color.highlight_9;
        break;
        case 16:
        backgroundDrawableId=R.color.highlight_4;
        break;
        case 17:
        backgroundDrawableId=R.color.highlight_3;
        break;
        case 18:
        backgroundDrawableId=R.color.highlight_8;
        break;
        case 19:
        backgroundDrawableId=R.color.highlight_2;
        break;
        case 20:
        backgroundDrawableId=R.color.highlight_7;
        break;
        }

        }

        // Selection overrides the highlight; an unmarked, unselected row keeps the mode background
        // set above.
        if(p.isSelected()){
        view.setBackgroundColor(Color.GRAY);
        }else if(p.isMarked()){

        view.setBackgroundResource(backgroundDrawableId);
        }

        selectedView.setText(Boolean.toString(p.isSelected()));

        // Show annotation button
        Button menuBtn=view.findViewById(R.id.menu_button);

        menuBtn.setText(this.activity.getString(R.string.annotation));

        // Unlike the verse number, the button colour reads THEME_COLOR first, with 0 meaning
        // unset.
        themeColor=getPrefs().getInt("THEME_COLOR",0);

        if(themeColor==0){
        themeColor=LocaleUtils.useWhiteThemeColor(activity)?
        ContextCompat.getColor(activity,R.color.white):ContextCompat.getColor(activity,R.color.accent);
        }

        manipulatedColor=ColorUtils2.manipulateColor(themeColor,0.7f);

        menuBtn.setTextColor(manipulatedColor);

        // A new listener on each bind ties the button to this verse and annotation view, not a
        // recycled row's earlier one.
        menuBtn.setOnClickListener(new VerseClickListener(this.activity,menuBtn,p,annotationView));

        String annotation=p.getAnnotation();
        // Text that is only whitespace counts as no annotation and hides the button.
        if(annotation!=null&&annotation.trim().length()>0){
        menuBtn.setVisibility(View.VISIBLE);

        annotationView.setText(p.getAnnotation());
        }else{
        menuBtn.setVisibility(View.GONE);
        }

        return view;
        }
        }
