/*
 * Builds the ordered lists of stops for four journeys, one static method per journey, and each
 * call returns a new ArrayList of SimplePlace objects. Every stop is constructed from two fixed
 * decimal numbers. Its title, description and verse description are then filled by looking up
 * named string resources through ResourceUtils, using the language code that LocaleUtils reports
 * for the activity, and it gets a book, chapter and verse number. The order of the add calls at
 * the end of each method is the order of the returned list, so a caller that walks the list sees
 * the stops in that sequence. No state is kept between calls: each call creates every object and
 * reads every string again.
 */
package app.content;

import app.util.LocaleUtils;
import app.util.ResourceUtils;

import android.app.Activity;

import br.com.googleplaces.models.SimplePlace;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and is used through the class name. Because it is abstract it cannot be
 * instantiated directly, and no method here needs an instance.
 */
public abstract class BiblePlaceLists {

    /**
     * Each resource lookup in this class calls this method again rather than caching one code per
     * build. The strings of one build therefore follow whatever code is current at the moment each
     * lookup runs.
     */
    public static String getLanguageCode(Activity activity) {
        // The activity is passed straight through and nothing is stored, so each call reflects the
        // locale at the time it runs.
        return LocaleUtils.getCurrentLanguageCode(activity);
    }

    /**
     * Returns fifteen stops for the first journey. Eleven stops read their texts from their own
     * m1_placeN keys. The four stops added after salamina2 re-read an earlier title key and copy
     * the remaining fields from an earlier stop object. The list is raw, so callers receive Object
     * elements and must cast each one to SimplePlace.
     */
    public static List getMissionOnePlaces(Activity activity) {
        // A new raw list is made on every call, so a caller can modify or reorder it without
        // affecting lists returned by later calls.
        List list = new ArrayList();

        // Each stop is created from two fixed decimal numbers passed to the constructor, and its
        // texts and reference fields are assigned in the blocks below. Some pairs repeat within
        // this method: antioquiaReturn has antioquia's pair, pergeReturn has perge's, famagusta2
        // has famagusta's, pafos2 has salamina's, and antioquia2 has lepanto's.
        SimplePlace lepanto = new SimplePlace(36.194, 36.155);
        SimplePlace pafos = new SimplePlace(36.082, 35.977);
        SimplePlace techno = new SimplePlace(35.17, 33.905);
        SimplePlace nicosia = new SimplePlace(34.771, 32.429);
        SimplePlace salamina = new SimplePlace(36.969, 30.877);
        SimplePlace famagusta = new SimplePlace(38.302, 31.179);
        SimplePlace perge = new SimplePlace(37.881, 32.498);
        SimplePlace antioquia = new SimplePlace(37.586, 32.447);
        SimplePlace salamina2 = new SimplePlace(37.37, 33.266);
        SimplePlace antioquiaReturn = new SimplePlace(37.586, 32.447);
        SimplePlace pergeReturn = new SimplePlace(37.881, 32.498);
        SimplePlace famagusta2 = new SimplePlace(38.302, 31.179);
        SimplePlace pafos2 = new SimplePlace(36.969, 30.877);
        SimplePlace perge2 = new SimplePlace(36.91, 30.761);
        SimplePlace antioquia2 = new SimplePlace(36.194, 36.155);


        // Resource names follow the pattern prefix, place number, then _title, _description or
        // _verse_description. The m1 prefix ties these strings to this journey, and every block in
        // the class uses the same three suffixes with its own prefix.
        lepanto.title = ResourceUtils.getStringFromResourceName(activity, "m1_place1_title", getLanguageCode(activity));
        lepanto.description = ResourceUtils.getStringFromResourceName(activity, "m1_place1_description", getLanguageCode(activity));
        lepanto.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m1_place1_verse_description", getLanguageCode(activity));
        // Every stop in all four methods uses book 44, and only the chapter and verse numbers
        // differ, so 13 and 1 here read as chapter 13, verse 1 of that book. No constant holds the
        // 44, so changing the book means editing each block.
        lepanto.bookId = 44;
        lepanto.chapterNumber = 13;
        lepanto.verseNumber = 1;

        pafos.title = ResourceUtils.getStringFromResourceName(activity, "m1_place2_title", getLanguageCode(activity));
        pafos.description = ResourceUtils.getStringFromResourceName(activity, "m1_place2_description", getLanguageCode(activity));
        pafos.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m1_place2_verse_description", getLanguageCode(activity));
        pafos.bookId = 44;
        pafos.chapterNumber = 13;
        // pafos and techno share the reference chapter 13 verse 4, while their texts come from the
        // separate keys m1_place2 and m1_place3.
        pafos.verseNumber = 4;

        techno.title = ResourceUtils.getStringFromResourceName(activity, "m1_place3_title", getLanguageCode(activity));
        techno.description = ResourceUtils.getStringFromResourceName(activity, "m1_place3_description", getLanguageCode(activity));
        techno.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m1_place3_verse_description", getLanguageCode(activity));
        techno.bookId = 44;
        techno.chapterNumber = 13;
        techno.verseNumber = 4;

        nicosia.title = ResourceUtils.getStringFromResourceName(activity, "m1_place4_title", getLanguageCode(activity));
        nicosia.description = ResourceUtils.getStringFromResourceName(activity, "m1_place4_description", getLanguageCode(activity));
        nicosia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m1_place4_verse_description", getLanguageCode(activity));
        nicosia.bookId = 44;
        nicosia.chapterNumber = 13;
        nicosia.verseNumber = 6;

        // Key numbers go from m1_place4 to m1_place6 here. From this fifth stop on, the number in
        // a freshly read key is one more than the stop's one-based list position: salamina is
        // fifth and reads m1_place6, and salamina2 is ninth and reads m1_place10.
        salamina.title = ResourceUtils.getStringFromResourceName(activity, "m1_place6_title", getLanguageCode(activity));
        salamina.description = ResourceUtils.getStringFromResourceName(activity, "m1_place6_description", getLanguageCode(activity));
        salamina.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m1_place6_verse_description", getLanguageCode(activity));
        salamina.bookId = 44;
        salamina.chapterNumber = 13;
        salamina.verseNumber = 13;

        famagusta.title = ResourceUtils.getStringFromResourceName(activity, "m1_place7_title", getLanguageCode(activity));
        famagusta.description = ResourceUtils.getStringFromResourceName(activity, "m1_place7_description", getLanguageCode(activity));
        famagusta.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m1_place7_verse_description", getLanguageCode(activity));
        famagusta.bookId = 44;
        famagusta.chapterNumber = 14;
        famagusta.verseNumber = 21;

        perge.title = ResourceUtils.getStringFromResourceName(activity, "m1_place8_title", getLanguageCode(activity));
        perge.description = ResourceUtils.getStringFromResourceName(activity, "m1_place8_description", getLanguageCode(activity));
        perge.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m1_place8_verse_description", getLanguageCode(activity));
        perge.bookId = 44;
        perge.chapterNumber = 14;
        perge.verseNumber = 1;

        antioquia.title = ResourceUtils.getStringFromResourceName(activity, "m1_place9_title", getLanguageCode(activity));
        antioquia.description = ResourceUtils.getStringFromResourceName(activity, "m1_place9_description", getLanguageCode(activity));
        antioquia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m1_place9_verse_description", getLanguageCode(activity));
        antioquia.bookId = 44;
        antioquia.chapterNumber = 14;
        antioquia.verseNumber = 8;

        salamina2.title = ResourceUtils.getStringFromResourceName(activity, "m1_place10_title", getLanguageCode(activity));
        salamina2.description = ResourceUtils.getStringFromResourceName(activity, "m1_place10_description", getLanguageCode(activity));
        salamina2.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m1_place10_verse_description", getLanguageCode(activity));
        // salamina2 is the last stop before the copied stops and still reads all three texts from
        // its own m1_place10 keys.
        salamina2.bookId = 44;
        salamina2.chapterNumber = 14;
        salamina2.verseNumber = 20;

        // The way back reuses the texts of the stops already visited.
        antioquiaReturn.title = ResourceUtils.getStringFromResourceName(activity, "m1_place9_title", getLanguageCode(activity));
        // Only the title is read again, under antioquia's key m1_place9. The description, verse
        // description and reference are copied from the antioquia object, so this block must run
        // after antioquia's block. Otherwise it would copy whatever antioquia held before being
        // filled.
        antioquiaReturn.description = antioquia.description;
        antioquiaReturn.verseDescription = antioquia.verseDescription;
        antioquiaReturn.bookId = antioquia.bookId;
        antioquiaReturn.chapterNumber = antioquia.chapterNumber;
        antioquiaReturn.verseNumber = antioquia.verseNumber;

        // Same pattern as antioquiaReturn: the title is re-read from m1_place8 and the other
        // fields are taken from perge, which must already be filled. The result points to chapter
        // 14 verse 1, like perge.
        pergeReturn.title = ResourceUtils.getStringFromResourceName(activity, "m1_place8_title", getLanguageCode(activity));
        pergeReturn.description = perge.description;
        pergeReturn.verseDescription = perge.verseDescription;
        pergeReturn.bookId = perge.bookId;
        pergeReturn.chapterNumber = perge.chapterNumber;
        pergeReturn.verseNumber = perge.verseNumber;

        // The title is re-read from m1_place7 and the remaining fields are copied from famagusta,
        // so both stops carry the same texts and the reference chapter 14 verse 21.
        famagusta2.title = ResourceUtils.getStringFromResourceName(activity, "m1_place7_title", getLanguageCode(activity));
        famagusta2.description = famagusta.description;
        famagusta2.verseDescription = famagusta.verseDescription;
        famagusta2.bookId = famagusta.bookId;
        famagusta2.chapterNumber = famagusta.chapterNumber;
        famagusta2.verseNumber = famagusta.verseNumber;

        // The title key m1_place6 and every copied field come from the salamina object. Its
        // constructor pair also matches salamina's, so in all of its data this stop repeats
        // salamina, with reference chapter 13 verse 13.
        pafos2.title = ResourceUtils.getStringFromResourceName(activity, "m1_place6_title", getLanguageCode(activity));
        pafos2.description = salamina.description;
        pafos2.verseDescription = salamina.verseDescription;
        pafos2.bookId = salamina.bookId;
        pafos2.chapterNumber = salamina.chapterNumber;
        pafos2.verseNumber = salamina.verseNumber;

        // This stop reads fresh texts from the m1_place15 keys, with reference chapter 14 verse
        // 25. The copied stops above read no keys of their own, so the key numbers here continue
        // above the last freshly read key, m1_place10.
        perge2.title = ResourceUtils.getStringFromResourceName(activity, "m1_place15_title", getLanguageCode(activity));
        perge2.description = ResourceUtils.getStringFromResourceName(activity, "m1_place15_description", getLanguageCode(activity));
        perge2.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m1_place15_verse_description", getLanguageCode(activity));
        perge2.bookId = 44;
        perge2.chapterNumber = 14;
        perge2.verseNumber = 25;

        // The final stop of this journey is keyed m1_place16, with reference chapter 14 verse 27.
        // Its constructor pair equals lepanto's, so the list ends on the same two numbers it
        // starts with.
        antioquia2.title = ResourceUtils.getStringFromResourceName(activity, "m1_place16_title", getLanguageCode(activity));
        antioquia2.description = ResourceUtils.getStringFromResourceName(activity, "m1_place16_description", getLanguageCode(activity));
        antioquia2.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m1_place16_verse_description", getLanguageCode(activity));
        antioquia2.bookId = 44;
        antioquia2.chapterNumber = 14;
        antioquia2.verseNumber = 27;

        // The returned order is the order of these adds. The copied stops at positions ten to
        // thirteen appear with title keys 9, 8, 7 and 6, the reverse of the order in which those
        // keys were first used.
        list.add(lepanto);
        list.add(pafos);
        list.add(techno);
        list.add(nicosia);
        list.add(salamina);
        list.add(famagusta);
        list.add(perge);
        list.add(antioquia);
        list.add(salamina2);
        list.add(antioquiaReturn);
        list.add(pergeReturn);
        list.add(famagusta2);
        list.add(pafos2);
        list.add(perge2);
        list.add(antioquia2);

        // The list holds exactly fifteen entries. The copied stops are separate objects from their
        // sources, so reassigning a field on one returned object leaves its source unchanged, even
        // though both start with the same String references.
        return list;
    }

    /**
     * Returns nineteen stops for the second journey. Each stop reads its own m2_placeN keys, where
     * N is the stop's one-based position in the returned list; for example, m2_place14 belongs to
     * the fourteenth element. No stop here copies fields from another.
     */
    public static List getMissionTwoPlaces(Activity activity) {
        // Like the first journey, this is a new raw list per call; it ends with nineteen elements.
        List list = new ArrayList();

        SimplePlace jerusalem = new SimplePlace(31.7550, 35.1700);
        SimplePlace antioquia = new SimplePlace(36.194, 36.155);
        SimplePlace perge = new SimplePlace(36.929, 34.871);
        SimplePlace pizidia = new SimplePlace(37.370, 33.266);
        SimplePlace icone = new SimplePlace(37.586, 32.447);
        SimplePlace listra = new SimplePlace(37.881, 32.498);
        SimplePlace derbe = new SimplePlace(38.302, 31.179);
        SimplePlace trovoa = new SimplePlace(39.552, 26.102);
        SimplePlace filipos = new SimplePlace(40.933, 24.413);
        SimplePlace anfipolis = new SimplePlace(41.028, 24.377);
        SimplePlace apolonia = new SimplePlace(40.828, 23.84);
        SimplePlace tessalonica = new SimplePlace(40.629, 23.446);
        SimplePlace beria = new SimplePlace(40.637, 22.945);
        SimplePlace m2Place14 = new SimplePlace(40.488, 22.124);
        SimplePlace atenas = new SimplePlace(37.977, 23.731);
        SimplePlace corinto = new SimplePlace(37.936, 22.931);
        SimplePlace cencreia = new SimplePlace(37.884, 22.993);
        SimplePlace efesos = new SimplePlace(37.915, 27.305);
        SimplePlace cesareia = new SimplePlace(32.499, 34.904);

        // Each block reads three strings for one stop and then sets its reference. No block here
        // reads another stop's fields, so only the order of the add calls below decides the result
        // order.
        jerusalem.title = ResourceUtils.getStringFromResourceName(activity, "m2_place1_title", getLanguageCode(activity));
        jerusalem.description = ResourceUtils.getStringFromResourceName(activity, "m2_place1_description", getLanguageCode(activity));
        jerusalem.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place1_verse_description", getLanguageCode(activity));
        jerusalem.bookId = 44;
        jerusalem.chapterNumber = 15;
        jerusalem.verseNumber = 22;

        antioquia.title = ResourceUtils.getStringFromResourceName(activity, "m2_place2_title", getLanguageCode(activity));
        antioquia.description = ResourceUtils.getStringFromResourceName(activity, "m2_place2_description", getLanguageCode(activity));
        antioquia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place2_verse_description", getLanguageCode(activity));
        antioquia.bookId = 44;
        antioquia.chapterNumber = 15;
        antioquia.verseNumber = 36;

        perge.title = ResourceUtils.getStringFromResourceName(activity, "m2_place3_title", getLanguageCode(activity));
        perge.description = ResourceUtils.getStringFromResourceName(activity, "m2_place3_description", getLanguageCode(activity));
        perge.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place3_verse_description", getLanguageCode(activity));
        perge.bookId = 44;
        perge.chapterNumber = 15;
        perge.verseNumber = 41;

        // pizidia, icone, listra and derbe all point to chapter 16 verse 1. Only their texts, read
        // from four different keys, and their constructor pairs tell them apart.
        pizidia.title = ResourceUtils.getStringFromResourceName(activity, "m2_place4_title", getLanguageCode(activity));
        pizidia.description = ResourceUtils.getStringFromResourceName(activity, "m2_place4_description", getLanguageCode(activity));
        pizidia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place4_verse_description", getLanguageCode(activity));
        pizidia.bookId = 44;
        pizidia.chapterNumber = 16;
        pizidia.verseNumber = 1;

        icone.title = ResourceUtils.getStringFromResourceName(activity, "m2_place5_title", getLanguageCode(activity));
        icone.description = ResourceUtils.getStringFromResourceName(activity, "m2_place5_description", getLanguageCode(activity));
        icone.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place5_verse_description", getLanguageCode(activity));
        icone.bookId = 44;
        icone.chapterNumber = 16;
        icone.verseNumber = 1;

        listra.title = ResourceUtils.getStringFromResourceName(activity, "m2_place6_title", getLanguageCode(activity));
        listra.description = ResourceUtils.getStringFromResourceName(activity, "m2_place6_description", getLanguageCode(activity));
        listra.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place6_verse_description", getLanguageCode(activity));
        listra.bookId = 44;
        listra.chapterNumber = 16;
        listra.verseNumber = 1;

        derbe.title = ResourceUtils.getStringFromResourceName(activity, "m2_place7_title", getLanguageCode(activity));
        derbe.description = ResourceUtils.getStringFromResourceName(activity, "m2_place7_description", getLanguageCode(activity));
        derbe.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place7_verse_description", getLanguageCode(activity));
        derbe.bookId = 44;
        derbe.chapterNumber = 16;
        derbe.verseNumber = 1;

        trovoa.title = ResourceUtils.getStringFromResourceName(activity, "m2_place8_title", getLanguageCode(activity));
        trovoa.description = ResourceUtils.getStringFromResourceName(activity, "m2_place8_description", getLanguageCode(activity));
        trovoa.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place8_verse_description", getLanguageCode(activity));
        trovoa.bookId = 44;
        trovoa.chapterNumber = 16;
        trovoa.verseNumber = 9;

        filipos.title = ResourceUtils.getStringFromResourceName(activity, "m2_place9_title", getLanguageCode(activity));
        filipos.description = ResourceUtils.getStringFromResourceName(activity, "m2_place9_description", getLanguageCode(activity));
        filipos.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place9_verse_description", getLanguageCode(activity));
        filipos.bookId = 44;
        filipos.chapterNumber = 16;
        filipos.verseNumber = 11;

        anfipolis.title = ResourceUtils.getStringFromResourceName(activity, "m2_place10_title", getLanguageCode(activity));
        anfipolis.description = ResourceUtils.getStringFromResourceName(activity, "m2_place10_description", getLanguageCode(activity));
        anfipolis.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place10_verse_description", getLanguageCode(activity));
        anfipolis.bookId = 44;
        anfipolis.chapterNumber = 16;
        anfipolis.verseNumber = 12;

        // apolonia, tessalonica and beria likewise share chapter 17 verse 1, and m2Place14 moves
        // on to verse 10.
        apolonia.title = ResourceUtils.getStringFromResourceName(activity, "m2_place11_title", getLanguageCode(activity));
        apolonia.description = ResourceUtils.getStringFromResourceName(activity, "m2_place11_description", getLanguageCode(activity));
        apolonia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place11_verse_description", getLanguageCode(activity));
        apolonia.bookId = 44;
        apolonia.chapterNumber = 17;
        apolonia.verseNumber = 1;

        tessalonica.title = ResourceUtils.getStringFromResourceName(activity, "m2_place12_title", getLanguageCode(activity));
        tessalonica.description = ResourceUtils.getStringFromResourceName(activity, "m2_place12_description", getLanguageCode(activity));
        tessalonica.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place12_verse_description", getLanguageCode(activity));
        tessalonica.bookId = 44;
        tessalonica.chapterNumber = 17;
        tessalonica.verseNumber = 1;

        beria.title = ResourceUtils.getStringFromResourceName(activity, "m2_place13_title", getLanguageCode(activity));
        beria.description = ResourceUtils.getStringFromResourceName(activity, "m2_place13_description", getLanguageCode(activity));
        beria.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place13_verse_description", getLanguageCode(activity));
        beria.bookId = 44;
        beria.chapterNumber = 17;
        beria.verseNumber = 1;

        m2Place14.title = ResourceUtils.getStringFromResourceName(activity, "m2_place14_title", getLanguageCode(activity));
        m2Place14.description = ResourceUtils.getStringFromResourceName(activity, "m2_place14_description", getLanguageCode(activity));
        m2Place14.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place14_verse_description", getLanguageCode(activity));
        m2Place14.bookId = 44;
        m2Place14.chapterNumber = 17;
        m2Place14.verseNumber = 10;

        atenas.title = ResourceUtils.getStringFromResourceName(activity, "m2_place15_title", getLanguageCode(activity));
        atenas.description = ResourceUtils.getStringFromResourceName(activity, "m2_place15_description", getLanguageCode(activity));
        atenas.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place15_verse_description", getLanguageCode(activity));
        atenas.bookId = 44;
        atenas.chapterNumber = 17;
        atenas.verseNumber = 15;

        corinto.title = ResourceUtils.getStringFromResourceName(activity, "m2_place16_title", getLanguageCode(activity));
        corinto.description = ResourceUtils.getStringFromResourceName(activity, "m2_place16_description", getLanguageCode(activity));
        corinto.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place16_verse_description", getLanguageCode(activity));
        corinto.bookId = 44;
        corinto.chapterNumber = 18;
        corinto.verseNumber = 1;

        cencreia.title = ResourceUtils.getStringFromResourceName(activity, "m2_place17_title", getLanguageCode(activity));
        cencreia.description = ResourceUtils.getStringFromResourceName(activity, "m2_place17_description", getLanguageCode(activity));
        cencreia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place17_verse_description", getLanguageCode(activity));
        cencreia.bookId = 44;
        cencreia.chapterNumber = 18;
        cencreia.verseNumber = 18;

        efesos.title = ResourceUtils.getStringFromResourceName(activity, "m2_place18_title", getLanguageCode(activity));
        efesos.description = ResourceUtils.getStringFromResourceName(activity, "m2_place18_description", getLanguageCode(activity));
        efesos.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place18_verse_description", getLanguageCode(activity));
        efesos.bookId = 44;
        efesos.chapterNumber = 18;
        efesos.verseNumber = 19;

        // The nineteenth and last stop, with reference chapter 18 verse 22, the highest chapter in
        // this journey.
        cesareia.title = ResourceUtils.getStringFromResourceName(activity, "m2_place19_title", getLanguageCode(activity));
        cesareia.description = ResourceUtils.getStringFromResourceName(activity, "m2_place19_description", getLanguageCode(activity));
        cesareia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m2_place19_verse_description", getLanguageCode(activity));
        cesareia.bookId = 44;
        cesareia.chapterNumber = 18;
        cesareia.verseNumber = 22;

        // The adds follow key order, so zero-based index i holds the m2_place(i+1) stop; for
        // example, index 13 is m2Place14 and index 18 is cesareia.
        list.add(jerusalem);
        list.add(antioquia);
        list.add(perge);
        list.add(pizidia);
        list.add(icone);
        list.add(listra);
        list.add(derbe);
        list.add(trovoa);
        list.add(filipos);
        list.add(anfipolis);
        list.add(apolonia);
        list.add(tessalonica);
        list.add(beria);
        list.add(m2Place14);
        list.add(atenas);
        list.add(corinto);
        list.add(cencreia);
        list.add(efesos);
        list.add(cesareia);

        return list;
    }

    /**
     * Returns thirty-one stops for the third journey, keyed m3_place1 to m3_place31 in list order.
     * straiton is the only stop that takes data from another object: it re-reads trovoa's title
     * key and copies trovoa's description, but reads its own verse description from m3_place20.
     */
    public static List getMissionThreePlaces(Activity activity) {
        List list = new ArrayList();

        // Several constructor pairs repeat among these variables. For example, straiton repeats
        // trovoa's pair and tessalonica2 repeats atenas's. Equal numbers therefore do not imply
        // the same keys or texts; each stop's strings come only from its own block.
        SimplePlace antioquia = new SimplePlace(36.194, 36.155);
        SimplePlace perge = new SimplePlace(36.929, 34.871);
        SimplePlace listra = new SimplePlace(37.881, 32.498);
        SimplePlace efesos = new SimplePlace(37.915, 27.305);
        SimplePlace trovoa = new SimplePlace(39.552, 26.102);
        SimplePlace filipos = new SimplePlace(40.933, 24.413);
        SimplePlace anfipolis = new SimplePlace(41.028, 24.377);
        SimplePlace apolonia = new SimplePlace(40.828, 23.84);
        SimplePlace tessalonica = new SimplePlace(40.629, 23.446);
        SimplePlace beria = new SimplePlace(40.637, 22.945);
        SimplePlace atenas = new SimplePlace(40.488, 22.124);
        SimplePlace corinto = new SimplePlace(37.977, 23.731);
        SimplePlace beria2 = new SimplePlace(37.936, 22.931);
        SimplePlace tessalonica2 = new SimplePlace(40.488, 22.124);
        SimplePlace filipos2 = new SimplePlace(40.637, 22.945);
        SimplePlace anfipolis2 = new SimplePlace(40.629, 23.446);
        SimplePlace apolonia2 = new SimplePlace(40.828, 23.84);
        SimplePlace trovoa2 = new SimplePlace(41.028, 24.377);
        SimplePlace mitilene = new SimplePlace(40.933, 24.413);
        SimplePlace straiton = new SimplePlace(39.552, 26.102);
        SimplePlace mileto = new SimplePlace(39.488, 26.338);
        SimplePlace kos = new SimplePlace(39.092, 26.558);
        SimplePlace samos = new SimplePlace(38.378, 26.128);
        SimplePlace halicarnaso = new SimplePlace(37.516, 27.211);
        SimplePlace rodes = new SimplePlace(36.894, 27.282);
        SimplePlace licia = new SimplePlace(36.423, 28.215);
        SimplePlace chipre = new SimplePlace(36.273, 29.32);
        SimplePlace tiro = new SimplePlace(33.27, 35.209);
        SimplePlace tolemaida = new SimplePlace(32.932, 35.077);
        SimplePlace cesareia = new SimplePlace(32.499, 34.904);
        SimplePlace jerusalem = new SimplePlace(31.755, 35.17);

        // antioquia, perge and listra share the reference chapter 18 verse 23. Sixteen later
        // stops, trovoa through mitilene plus straiton, share chapter 20 verse 1, so the reference
        // alone does not identify a stop here.
        antioquia.title = ResourceUtils.getStringFromResourceName(activity, "m3_place1_title", getLanguageCode(activity));
        antioquia.description = ResourceUtils.getStringFromResourceName(activity, "m3_place1_description", getLanguageCode(activity));
        antioquia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place1_verse_description", getLanguageCode(activity));
        antioquia.bookId = 44;
        antioquia.chapterNumber = 18;
        antioquia.verseNumber = 23;

        perge.title = ResourceUtils.getStringFromResourceName(activity, "m3_place2_title", getLanguageCode(activity));
        perge.description = ResourceUtils.getStringFromResourceName(activity, "m3_place2_description", getLanguageCode(activity));
        perge.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place2_verse_description", getLanguageCode(activity));
        perge.bookId = 44;
        perge.chapterNumber = 18;
        perge.verseNumber = 23;

        listra.title = ResourceUtils.getStringFromResourceName(activity, "m3_place3_title", getLanguageCode(activity));
        listra.description = ResourceUtils.getStringFromResourceName(activity, "m3_place3_description", getLanguageCode(activity));
        listra.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place3_verse_description", getLanguageCode(activity));
        listra.bookId = 44;
        listra.chapterNumber = 18;
        listra.verseNumber = 23;

        efesos.title = ResourceUtils.getStringFromResourceName(activity, "m3_place4_title", getLanguageCode(activity));
        efesos.description = ResourceUtils.getStringFromResourceName(activity, "m3_place4_description", getLanguageCode(activity));
        efesos.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place4_verse_description", getLanguageCode(activity));
        efesos.bookId = 44;
        efesos.chapterNumber = 19;
        efesos.verseNumber = 1;

        // straiton re-reads this title key m3_place5 and copies this object's description, so this
        // block must run before straiton's block.
        trovoa.title = ResourceUtils.getStringFromResourceName(activity, "m3_place5_title", getLanguageCode(activity));
        trovoa.description = ResourceUtils.getStringFromResourceName(activity, "m3_place5_description", getLanguageCode(activity));
        trovoa.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place5_verse_description", getLanguageCode(activity));
        trovoa.bookId = 44;
        trovoa.chapterNumber = 20;
        trovoa.verseNumber = 1;

        filipos.title = ResourceUtils.getStringFromResourceName(activity, "m3_place6_title", getLanguageCode(activity));
        filipos.description = ResourceUtils.getStringFromResourceName(activity, "m3_place6_description", getLanguageCode(activity));
        filipos.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place6_verse_description", getLanguageCode(activity));
        filipos.bookId = 44;
        filipos.chapterNumber = 20;
        filipos.verseNumber = 1;

        anfipolis.title = ResourceUtils.getStringFromResourceName(activity, "m3_place7_title", getLanguageCode(activity));
        anfipolis.description = ResourceUtils.getStringFromResourceName(activity, "m3_place7_description", getLanguageCode(activity));
        anfipolis.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place7_verse_description", getLanguageCode(activity));
        anfipolis.bookId = 44;
        anfipolis.chapterNumber = 20;
        anfipolis.verseNumber = 1;

        apolonia.title = ResourceUtils.getStringFromResourceName(activity, "m3_place8_title", getLanguageCode(activity));
        apolonia.description = ResourceUtils.getStringFromResourceName(activity, "m3_place8_description", getLanguageCode(activity));
        apolonia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place8_verse_description", getLanguageCode(activity));
        apolonia.bookId = 44;
        apolonia.chapterNumber = 20;
        apolonia.verseNumber = 1;

        tessalonica.title = ResourceUtils.getStringFromResourceName(activity, "m3_place9_title", getLanguageCode(activity));
        tessalonica.description = ResourceUtils.getStringFromResourceName(activity, "m3_place9_description", getLanguageCode(activity));
        tessalonica.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place9_verse_description", getLanguageCode(activity));
        tessalonica.bookId = 44;
        tessalonica.chapterNumber = 20;
        tessalonica.verseNumber = 1;

        beria.title = ResourceUtils.getStringFromResourceName(activity, "m3_place10_title", getLanguageCode(activity));
        beria.description = ResourceUtils.getStringFromResourceName(activity, "m3_place10_description", getLanguageCode(activity));
        beria.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place10_verse_description", getLanguageCode(activity));
        beria.bookId = 44;
        beria.chapterNumber = 20;
        beria.verseNumber = 1;

        atenas.title = ResourceUtils.getStringFromResourceName(activity, "m3_place11_title", getLanguageCode(activity));
        atenas.description = ResourceUtils.getStringFromResourceName(activity, "m3_place11_description", getLanguageCode(activity));
        atenas.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place11_verse_description", getLanguageCode(activity));
        atenas.bookId = 44;
        atenas.chapterNumber = 20;
        atenas.verseNumber = 1;

        corinto.title = ResourceUtils.getStringFromResourceName(activity, "m3_place12_title", getLanguageCode(activity));
        corinto.description = ResourceUtils.getStringFromResourceName(activity, "m3_place12_description", getLanguageCode(activity));
        corinto.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place12_verse_description", getLanguageCode(activity));
        corinto.bookId = 44;
        corinto.chapterNumber = 20;
        corinto.verseNumber = 1;

        // beria2 through mitilene each read their own keys, m3_place13 to m3_place19. A stop whose
        // variable repeats an earlier name can therefore carry texts that differ from the first
        // visit.
        beria2.title = ResourceUtils.getStringFromResourceName(activity, "m3_place13_title", getLanguageCode(activity));
        beria2.description = ResourceUtils.getStringFromResourceName(activity, "m3_place13_description", getLanguageCode(activity));
        beria2.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place13_verse_description", getLanguageCode(activity));
        beria2.bookId = 44;
        beria2.chapterNumber = 20;
        beria2.verseNumber = 1;

        tessalonica2.title = ResourceUtils.getStringFromResourceName(activity, "m3_place14_title", getLanguageCode(activity));
        tessalonica2.description = ResourceUtils.getStringFromResourceName(activity, "m3_place14_description", getLanguageCode(activity));
        tessalonica2.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place14_verse_description", getLanguageCode(activity));
        tessalonica2.bookId = 44;
        tessalonica2.chapterNumber = 20;
        tessalonica2.verseNumber = 1;

        filipos2.title = ResourceUtils.getStringFromResourceName(activity, "m3_place15_title", getLanguageCode(activity));
        filipos2.description = ResourceUtils.getStringFromResourceName(activity, "m3_place15_description", getLanguageCode(activity));
        filipos2.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place15_verse_description", getLanguageCode(activity));
        filipos2.bookId = 44;
        filipos2.chapterNumber = 20;
        filipos2.verseNumber = 1;

        anfipolis2.title = ResourceUtils.getStringFromResourceName(activity, "m3_place16_title", getLanguageCode(activity));
        anfipolis2.description = ResourceUtils.getStringFromResourceName(activity, "m3_place16_description", getLanguageCode(activity));
        anfipolis2.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place16_verse_description", getLanguageCode(activity));
        anfipolis2.bookId = 44;
        anfipolis2.chapterNumber = 20;
        anfipolis2.verseNumber = 1;

        apolonia2.title = ResourceUtils.getStringFromResourceName(activity, "m3_place17_title", getLanguageCode(activity));
        apolonia2.description = ResourceUtils.getStringFromResourceName(activity, "m3_place17_description", getLanguageCode(activity));
        apolonia2.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place17_verse_description", getLanguageCode(activity));
        apolonia2.bookId = 44;
        apolonia2.chapterNumber = 20;
        apolonia2.verseNumber = 1;

        trovoa2.title = ResourceUtils.getStringFromResourceName(activity, "m3_place18_title", getLanguageCode(activity));
        trovoa2.description = ResourceUtils.getStringFromResourceName(activity, "m3_place18_description", getLanguageCode(activity));
        trovoa2.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place18_verse_description", getLanguageCode(activity));
        trovoa2.bookId = 44;
        trovoa2.chapterNumber = 20;
        trovoa2.verseNumber = 1;

        mitilene.title = ResourceUtils.getStringFromResourceName(activity, "m3_place19_title", getLanguageCode(activity));
        mitilene.description = ResourceUtils.getStringFromResourceName(activity, "m3_place19_description", getLanguageCode(activity));
        mitilene.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place19_verse_description", getLanguageCode(activity));
        mitilene.bookId = 44;
        mitilene.chapterNumber = 20;
        mitilene.verseNumber = 1;

        // Second stop at the same place as trovoa, sharing its title and description.
        straiton.title = ResourceUtils.getStringFromResourceName(activity, "m3_place5_title", getLanguageCode(activity));
        // This line depends on trovoa's block having run, because it takes the description from
        // that object. If straiton's block were moved above trovoa's, it would take whatever
        // trovoa.description held at that point.
        straiton.description = trovoa.description;
        // The verse description key uses 20, straiton's one-based position in the list. This keeps
        // the key numbers of this journey matching list positions, even though the title and
        // description match stop five.
        straiton.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place20_verse_description", getLanguageCode(activity));
        straiton.bookId = 44;
        straiton.chapterNumber = 20;
        straiton.verseNumber = 1;

        // From here the references move on through chapter 20 verses 13, 14, 15 and 17, and then
        // into chapter 21 up to verse 15 at the last stop.
        mileto.title = ResourceUtils.getStringFromResourceName(activity, "m3_place21_title", getLanguageCode(activity));
        mileto.description = ResourceUtils.getStringFromResourceName(activity, "m3_place21_description", getLanguageCode(activity));
        mileto.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place21_verse_description", getLanguageCode(activity));
        mileto.bookId = 44;
        mileto.chapterNumber = 20;
        mileto.verseNumber = 13;

        kos.title = ResourceUtils.getStringFromResourceName(activity, "m3_place22_title", getLanguageCode(activity));
        kos.description = ResourceUtils.getStringFromResourceName(activity, "m3_place22_description", getLanguageCode(activity));
        kos.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place22_verse_description", getLanguageCode(activity));
        kos.bookId = 44;
        kos.chapterNumber = 20;
        kos.verseNumber = 14;

        samos.title = ResourceUtils.getStringFromResourceName(activity, "m3_place23_title", getLanguageCode(activity));
        samos.description = ResourceUtils.getStringFromResourceName(activity, "m3_place23_description", getLanguageCode(activity));
        samos.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place23_verse_description", getLanguageCode(activity));
        samos.bookId = 44;
        samos.chapterNumber = 20;
        samos.verseNumber = 15;

        halicarnaso.title = ResourceUtils.getStringFromResourceName(activity, "m3_place24_title", getLanguageCode(activity));
        halicarnaso.description = ResourceUtils.getStringFromResourceName(activity, "m3_place24_description", getLanguageCode(activity));
        halicarnaso.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place24_verse_description", getLanguageCode(activity));
        halicarnaso.bookId = 44;
        halicarnaso.chapterNumber = 20;
        halicarnaso.verseNumber = 17;

        rodes.title = ResourceUtils.getStringFromResourceName(activity, "m3_place25_title", getLanguageCode(activity));
        rodes.description = ResourceUtils.getStringFromResourceName(activity, "m3_place25_description", getLanguageCode(activity));
        rodes.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place25_verse_description", getLanguageCode(activity));
        rodes.bookId = 44;
        rodes.chapterNumber = 21;
        rodes.verseNumber = 1;

        licia.title = ResourceUtils.getStringFromResourceName(activity, "m3_place26_title", getLanguageCode(activity));
        licia.description = ResourceUtils.getStringFromResourceName(activity, "m3_place26_description", getLanguageCode(activity));
        licia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place26_verse_description", getLanguageCode(activity));
        licia.bookId = 44;
        licia.chapterNumber = 21;
        licia.verseNumber = 1;

        chipre.title = ResourceUtils.getStringFromResourceName(activity, "m3_place27_title", getLanguageCode(activity));
        chipre.description = ResourceUtils.getStringFromResourceName(activity, "m3_place27_description", getLanguageCode(activity));
        chipre.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place27_verse_description", getLanguageCode(activity));
        chipre.bookId = 44;
        chipre.chapterNumber = 21;
        chipre.verseNumber = 1;

        tiro.title = ResourceUtils.getStringFromResourceName(activity, "m3_place28_title", getLanguageCode(activity));
        tiro.description = ResourceUtils.getStringFromResourceName(activity, "m3_place28_description", getLanguageCode(activity));
        tiro.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place28_verse_description", getLanguageCode(activity));
        tiro.bookId = 44;
        tiro.chapterNumber = 21;
        tiro.verseNumber = 3;

        tolemaida.title = ResourceUtils.getStringFromResourceName(activity, "m3_place29_title", getLanguageCode(activity));
        tolemaida.description = ResourceUtils.getStringFromResourceName(activity, "m3_place29_description", getLanguageCode(activity));
        tolemaida.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place29_verse_description", getLanguageCode(activity));
        tolemaida.bookId = 44;
        tolemaida.chapterNumber = 21;
        tolemaida.verseNumber = 7;

        cesareia.title = ResourceUtils.getStringFromResourceName(activity, "m3_place30_title", getLanguageCode(activity));
        cesareia.description = ResourceUtils.getStringFromResourceName(activity, "m3_place30_description", getLanguageCode(activity));
        cesareia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place30_verse_description", getLanguageCode(activity));
        cesareia.bookId = 44;
        cesareia.chapterNumber = 21;
        cesareia.verseNumber = 8;

        jerusalem.title = ResourceUtils.getStringFromResourceName(activity, "m3_place31_title", getLanguageCode(activity));
        jerusalem.description = ResourceUtils.getStringFromResourceName(activity, "m3_place31_description", getLanguageCode(activity));
        jerusalem.verseDescription = ResourceUtils.getStringFromResourceName(activity, "m3_place31_verse_description", getLanguageCode(activity));
        jerusalem.bookId = 44;
        jerusalem.chapterNumber = 21;
        jerusalem.verseNumber = 15;

        // The adds follow key order, so zero-based index i holds the m3_place(i+1) stop. For
        // example, index 19 is straiton, whose title resource is the same as index 4, trovoa.
        list.add(antioquia);
        list.add(perge);
        list.add(listra);
        list.add(efesos);
        list.add(trovoa);
        list.add(filipos);
        list.add(anfipolis);
        list.add(apolonia);
        list.add(tessalonica);
        list.add(beria);
        list.add(atenas);
        list.add(corinto);
        list.add(beria2);
        list.add(tessalonica2);
        list.add(filipos2);
        list.add(anfipolis2);
        list.add(apolonia2);
        list.add(trovoa2);
        list.add(mitilene);
        // straiton is added between mitilene and mileto, which matches its m3_place20 verse
        // description key.
        list.add(straiton);
        list.add(mileto);
        list.add(kos);
        list.add(samos);
        list.add(halicarnaso);
        list.add(rodes);
        list.add(licia);
        list.add(chipre);
        list.add(tiro);
        list.add(tolemaida);
        list.add(cesareia);
        list.add(jerusalem);

        return list;
    }

    /**
     * Returns ten stops for the journey ending at roma, keyed rome_place1 to rome_place10 in list
     * order, with references in chapters 23, 27 and 28 of book 44. No stop here copies fields from
     * another.
     */
    public static List getRomePlaces(Activity activity) {
        List list = new ArrayList();

        // This cesareia has the same constructor pair as cesareia in the second and third
        // journeys, but its strings come from rome_ keys. The same two numbers can therefore carry
        // different texts depending on which method built the list.
        SimplePlace cesareia = new SimplePlace(32.499, 34.904);
        SimplePlace sidon = new SimplePlace(33.555, 35.376);
        SimplePlace xanto = new SimplePlace(36.246, 29.984);
        // The spacing differences in this line and the next do not change anything; both pass two
        // plain double literals.
        SimplePlace mireia = new SimplePlace(36.685, 27.375 );
        SimplePlace mirina = new SimplePlace(34.936,24.764);
        SimplePlace bons_portos = new SimplePlace(35.087, 14.449);
        SimplePlace vasta = new SimplePlace(37.071, 15.286);
        SimplePlace reggium = new SimplePlace(38.094, 15.654);
        SimplePlace rodes = new SimplePlace(40.838, 14.101);
        SimplePlace roma = new SimplePlace(41.888, 12.495);

        // Same three-key pattern as the other journeys, with the prefix rome and the suffixes
        // _title, _description and _verse_description.
        cesareia.title = ResourceUtils.getStringFromResourceName(activity, "rome_place1_title", getLanguageCode(activity));
        cesareia.description = ResourceUtils.getStringFromResourceName(activity, "rome_place1_description", getLanguageCode(activity));
        cesareia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "rome_place1_verse_description", getLanguageCode(activity));
        cesareia.bookId = 44;
        // This first stop is the only one pointing to chapter 23; the stops after it use chapters
        // 27 and 28.
        cesareia.chapterNumber = 23;
        cesareia.verseNumber = 1;

        sidon.title = ResourceUtils.getStringFromResourceName(activity, "rome_place2_title", getLanguageCode(activity));
        sidon.description = ResourceUtils.getStringFromResourceName(activity, "rome_place2_description", getLanguageCode(activity));
        sidon.verseDescription = ResourceUtils.getStringFromResourceName(activity, "rome_place2_verse_description", getLanguageCode(activity));
        sidon.bookId = 44;
        sidon.chapterNumber = 27;
        sidon.verseNumber = 3;

        xanto.title = ResourceUtils.getStringFromResourceName(activity, "rome_place3_title", getLanguageCode(activity));
        xanto.description = ResourceUtils.getStringFromResourceName(activity, "rome_place3_description", getLanguageCode(activity));
        xanto.verseDescription = ResourceUtils.getStringFromResourceName(activity, "rome_place3_verse_description", getLanguageCode(activity));
        xanto.bookId = 44;
        xanto.chapterNumber = 27;
        xanto.verseNumber = 5;

        mireia.title = ResourceUtils.getStringFromResourceName(activity, "rome_place4_title", getLanguageCode(activity));
        mireia.description = ResourceUtils.getStringFromResourceName(activity, "rome_place4_description", getLanguageCode(activity));
        mireia.verseDescription = ResourceUtils.getStringFromResourceName(activity, "rome_place4_verse_description", getLanguageCode(activity));
        mireia.bookId = 44;
        mireia.chapterNumber = 27;
        mireia.verseNumber = 7;

        mirina.title = ResourceUtils.getStringFromResourceName(activity, "rome_place5_title", getLanguageCode(activity));
        mirina.description = ResourceUtils.getStringFromResourceName(activity, "rome_place5_description", getLanguageCode(activity));
        mirina.verseDescription = ResourceUtils.getStringFromResourceName(activity, "rome_place5_verse_description", getLanguageCode(activity));
        mirina.bookId = 44;
        mirina.chapterNumber = 27;
        mirina.verseNumber = 8;

        bons_portos.title = ResourceUtils.getStringFromResourceName(activity, "rome_place6_title", getLanguageCode(activity));
        bons_portos.description = ResourceUtils.getStringFromResourceName(activity, "rome_place6_description", getLanguageCode(activity));
        bons_portos.verseDescription = ResourceUtils.getStringFromResourceName(activity, "rome_place6_verse_description", getLanguageCode(activity));
        bons_portos.bookId = 44;
        bons_portos.chapterNumber = 27;
        bons_portos.verseNumber = 13;

        vasta.title = ResourceUtils.getStringFromResourceName(activity, "rome_place7_title", getLanguageCode(activity));
        vasta.description = ResourceUtils.getStringFromResourceName(activity, "rome_place7_description", getLanguageCode(activity));
        vasta.verseDescription = ResourceUtils.getStringFromResourceName(activity, "rome_place7_verse_description", getLanguageCode(activity));
        vasta.bookId = 44;
        vasta.chapterNumber = 28;
        vasta.verseNumber = 11;

        reggium.title = ResourceUtils.getStringFromResourceName(activity, "rome_place8_title", getLanguageCode(activity));
        reggium.description = ResourceUtils.getStringFromResourceName(activity, "rome_place8_description", getLanguageCode(activity));
        reggium.verseDescription = ResourceUtils.getStringFromResourceName(activity, "rome_place8_verse_description", getLanguageCode(activity));
        reggium.bookId = 44;
        reggium.chapterNumber = 28;
        reggium.verseNumber = 13;

        // reggium and this stop both point to chapter 28 verse 13. This rodes is a local variable
        // of this method, with its own pair and rome_place9 keys, and is separate from the rodes
        // local in the third journey.
        rodes.title = ResourceUtils.getStringFromResourceName(activity, "rome_place9_title", getLanguageCode(activity));
        rodes.description = ResourceUtils.getStringFromResourceName(activity, "rome_place9_description", getLanguageCode(activity));
        rodes.verseDescription = ResourceUtils.getStringFromResourceName(activity, "rome_place9_verse_description", getLanguageCode(activity));
        rodes.bookId = 44;
        rodes.chapterNumber = 28;
        rodes.verseNumber = 13;

        roma.title = ResourceUtils.getStringFromResourceName(activity, "rome_place10_title", getLanguageCode(activity));
        roma.description = ResourceUtils.getStringFromResourceName(activity, "rome_place10_description", getLanguageCode(activity));
        roma.verseDescription = ResourceUtils.getStringFromResourceName(activity, "rome_place10_verse_description", getLanguageCode(activity));
        roma.bookId = 44;
        roma.chapterNumber = 28;
        roma.verseNumber = 16;

        // The adds follow key order, so index 0 is cesareia and index 9 is roma; a caller reading
        // the last element gets the rome_place10 stop.
        list.add(cesareia);
        list.add(sidon);
        list.add(xanto);
        list.add(mireia);
        list.add(mirina);
        list.add(bons_portos);
        list.add(vasta);
        list.add(reggium);
        list.add(rodes);
        list.add(roma);

        return list;
    }
}
