/*
 * Serializable pair of two strings with plain getters and setters; both start null until set.
 */
package unnamed;

import java.io.Serializable;

public class StringPair implements Serializable {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
