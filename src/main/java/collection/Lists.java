/*
 * Returns a list's final element; an empty list asks get for index -1.
 */
package collection;

import java.util.List;

public final class Lists {
    public static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
