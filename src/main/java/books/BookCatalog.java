package books;

import android.content.Context;

import app.util.LocaleUtils;

/**
 * Book numbers. The Livro table, the topics and the reading plans number the 66 books of the
 * Almeida canon (39 in the Old Testament); the catholic edition reads livro_catolico, which
 * numbers 73 books (46 in the Old Testament, with Tobit, Judith, 1-2 Maccabees, Wisdom, Sirach and
 * Baruch in their places).
 */
public final class BookCatalog {

    /** The livro_catolico number of each Old Testament book of Livro (index = Livro id - 1). */
    private static final int[] CATHOLIC_OLD_TESTAMENT = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, // Genesis .. Nehemiah
            19, 22, 23, 24, 25, 26,                                  // Esther, Job .. Song of Songs
            29, 30, 31, 33, 34,                                      // Isaiah, Jeremiah, Lamentations, Ezekiel, Daniel
            35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46};         // Hosea .. Malachi

    private static final int DEUTEROCANONICAL_BOOKS = 7;

    private BookCatalog() {
    }

    /** The number under which the edition's book table holds the given Livro book. */
    public static int resolveBookId(Context context, int bookId) {
        if (!LocaleUtils.isCatholicEdition(context) || bookId < 1) {
            return bookId;
        }
        if (bookId <= CATHOLIC_OLD_TESTAMENT.length) {
            return CATHOLIC_OLD_TESTAMENT[bookId - 1];
        }
        return bookId + DEUTEROCANONICAL_BOOKS;
    }

    public static int mapBookId(Context context, int bookId) {
        return resolveBookId(context, bookId);
    }
}
