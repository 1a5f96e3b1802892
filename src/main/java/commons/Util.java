/*
 * Random numbers for the puzzle generator.
 */
package commons;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Util {

    private static final Random RANDOM = new Random();

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static void shuffle(List list) {
        Collections.shuffle(list, RANDOM);
    }
}
