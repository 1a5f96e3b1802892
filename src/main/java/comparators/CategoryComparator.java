package comparators;

import java.text.Collator;
import java.util.Comparator;

import br.com.peldafen.bibliasagrada.almeida.model.Category;

/** Topics in alphabetical order of their names, accents and case aside. */
public class CategoryComparator implements Comparator<Category> {

    private final Collator collator = Collator.getInstance();

    public CategoryComparator() {
        collator.setStrength(Collator.PRIMARY);
    }

    @Override
    public int compare(Category first, Category second) {
        return collator.compare(first.getName(), second.getName());
    }
}
