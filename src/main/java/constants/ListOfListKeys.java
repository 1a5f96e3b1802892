package constants;

/** Preference keys of the topic lists: the topic chosen in ContentFragment, which ListOfList2Activity shows. */
public final class ListOfListKeys {
    public static final String LIST_OF_LIST_SELECTED = "LIST_OF_LIST_SELECTED";
    public static final String LIST_OF_LIST_NAME = "LIST_OF_LIST_NAME";

    private ListOfListKeys() {
    }
}
