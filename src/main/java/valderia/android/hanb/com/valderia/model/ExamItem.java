package valderia.android.hanb.com.valderia.model;

import java.io.Serializable;

public class ExamItem implements Serializable {

    private int number;
    private String title;
    private String name;
    private int score;
    private String date;

    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public void setHeader(String header) {


    }

    public void setSubtitle(String subtitle) {


    }


    public void setFooter(String footer) {


    }

    public void setRemark(String remark) {


    }

    public void setMemo(String memo) {


    }

    public void setNumber(int number) {
        this.number = number;
    }
    public int getNumber()
    {
        return this.number;
    }

    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return this.name;
    }

    public void setScore(int score)
    {
        this.score = score;
    }
    public int getScore()
    {
        return this.score;
    }

    public void setDate(String date)
    {
        this.date = date;
    }
    public String getDate()
    {
        return this.date;
    }

}
