/*
 * Holds one exam attempt's mode, subject, elapsed minutes and seconds, grade and answer list as
 * public fields, all strings except the answers.
 */
package valderia.android.hanb.com.valderia.Helper;

import java.util.ArrayList;

public class ExamRecord {
    public String mode = "";
    public String subject = "";
    public String seconds = "";
    public String grade = "";
    public String minutes = "";
    /**
     * The list passed to the constructor is stored by reference, so later changes by the caller
     * show here.
     */
    public ArrayList<String> answers = null;

    /**
     * score and questions are not kept by this object.
     */
    public ExamRecord(String mode, String subject, String score, String minutes, String seconds, String grade, ArrayList<String> answers, ArrayList<Integer[]> questions) {
        this.mode = mode;
        this.subject = subject;
        this.minutes = minutes;
        this.seconds = seconds;
        this.grade = grade;
        this.answers = answers;
    }
}
