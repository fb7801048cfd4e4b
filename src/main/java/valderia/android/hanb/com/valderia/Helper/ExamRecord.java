package valderia.android.hanb.com.valderia.Helper;

import java.util.ArrayList;

public class ExamRecord {
    public String id = "";
    public String title = "";
    public String date = "";
    public String memo = "";
    public String code = "";
    public ArrayList<String> members = null;

    /**
     * title takes the code argument (the subject), code the students argument (the minutes).
     * toachers and scores are not kept by this object.
     */
    public ExamRecord(String id, String code, String toachers, String students, String dates, String memo, ArrayList<String> members, ArrayList<Integer[]> scores) {
        this.id = id;
        this.title = code;
        this.code = students;
        this.date = dates;
        this.memo = memo;
        this.members = members;
    }
}
