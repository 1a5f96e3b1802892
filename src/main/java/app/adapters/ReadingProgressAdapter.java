/*
 * Binds each BookReadingProgress to a row showing the book id, book name, percentage read and
 * "read/total" chapters. Row colours come from the SCREEN_MODE value, read through the hosting
 * ReadingProgressActivity's preference store, so the adapter works only with that activity. A book
 * id of 0 gets a distinct background in each handled mode. The title colour is worked out once in
 * the constructor from the white colour resource.
 */
package app.adapters;

import app.util.ColorUtils2;
import app.util.PreferenceStore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.ReadingProgressActivity;
import br.com.peldafen.bibliasagrada.almeida.model.BookReadingProgress;

import java.util.ArrayList;
import java.util.List;

public class ReadingProgressAdapter extends ArrayAdapter {

    private Activity activity;
    private PreferenceStore preferences = null;

    private List items = new ArrayList();

    private int themeColor;
    private int titleColor;

    /**
     * Pass a ReadingProgressActivity here, since getView casts activity to it.
     */
    public ReadingProgressAdapter(Activity activity, int layout, int resource, List objects) {
        super(activity, layout, resource, objects);
        this.activity = activity;
        this.themeColor = ContextCompat.getColor(activity, R.color.white);

        if (this.themeColor == 0)
            this.themeColor = themeColor;

        // Used for the book name, but modes 0, 1 and 3 overwrite it in getView, so it remains only
        // when the mode matches no case.
        this.titleColor = ColorUtils2.manipulateColor(themeColor, .8f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = convertView;
        if (view == null) {
            // Reuses the recycled row if present; otherwise inflates against parent without
            // attaching it.
            view = vi.inflate(R.layout.reading_list_item, parent, false);
        }

        BookReadingProgress book = (BookReadingProgress) this.getItem(position);

        // The row's tag holds the bound progress item itself.
        view.setTag(book);

        LinearLayout readButton = view.findViewById(R.id.read_button_layout);
        LinearLayout readChapterButton = view.findViewById(R.id.read_chapter_button_layout);

        int bookId = book.getBookId();
        TextView tt = view.findViewById(R.id.progress_book_id);
        tt.setText(Integer.toString(bookId));

        TextView bkname = view.findViewById(R.id.book_name);
        bkname.setText(book.getBookName());
        bkname.setTextColor(titleColor);
        bkname.setTypeface(Typeface.DEFAULT_BOLD);
        bkname.setTextSize(20f);

        TextView bkpct = view.findViewById(R.id.bookpct);
        bkpct.setText(book.getPercentageRead());
        bkpct.setTextSize(15f);

        TextView chptread = view.findViewById(R.id.chapterread);
        // For 3 of 50 chapters this shows "3/50 " with a trailing space.
        chptread.setText(book.getChapterRead() + "/" + book.getTotalChapters() + " ");
        chptread.setTextSize(15f);

        // Throws ClassCastException if the activity is not a ReadingProgressActivity; the default
        // mode is 1.
        int mode = ((ReadingProgressActivity) activity).getSpUtil().getInt("SCREEN_MODE", 1);

        switch (mode) {
            // Dark scheme: the book id 0 row is gray and others dark gray, all with white text;
            // case 3 below does the same.
            case 0:
                if (book.getBookId() == 0) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    view.setBackgroundColor(Color.DKGRAY);
                }
                bkname.setTextColor(Color.WHITE);
                bkpct.setTextColor(Color.WHITE);
                chptread.setTextColor(Color.WHITE);
                break;
            case 1:
                // Light scheme: the book id 0 row is light gray with white text, others white with
                // black text.
                if (book.getBookId() == 0) {
                    view.setBackgroundColor(Color.LTGRAY);
                    bkname.setTextColor(Color.WHITE);
                    chptread.setTextColor(Color.WHITE);
                    bkpct.setTextColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.WHITE);
                    bkname.setTextColor(Color.BLACK);
                    chptread.setTextColor(Color.BLACK);
                    bkpct.setTextColor(Color.BLACK);
                }
                break;
            case 3:
                if (book.getBookId() == 0) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    view.setBackgroundColor(Color.DKGRAY);
                }
                bkname.setTextColor(Color.WHITE);
                bkpct.setTextColor(Color.WHITE);
                chptread.setTextColor(Color.WHITE);
                break;
            // Other modes set no colours, so a recycled row keeps the colours from its last bind.
            default:
                break;
        }
        return view;
    }
}
