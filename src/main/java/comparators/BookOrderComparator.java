package comparators;

import java.text.Collator;
import java.util.Comparator;

import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

/** Books in alphabetical order of their names (the setting SORT_BOOK_ORDER), accents and case aside. */
public class BookOrderComparator implements Comparator<BibleVerse> {

    private final Collator collator = Collator.getInstance();

    public BookOrderComparator() {
        collator.setStrength(Collator.PRIMARY);
    }

    @Override
    public int compare(BibleVerse first, BibleVerse second) {
        return collator.compare(first.getBookName(), second.getBookName());
    }
}
