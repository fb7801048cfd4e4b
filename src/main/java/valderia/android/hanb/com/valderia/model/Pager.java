/*
 * Mutable start and end pair, set in the constructor and changeable through setters. Nothing
 * checks the values, so start may exceed end.
 */
package valderia.android.hanb.com.valderia.model;

public class Pager {

    private int start;
    private int end;

    public Pager(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return this.start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return this.end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

}
