package valderia.android.hanb.com.valderia.model;

import java.io.Serializable;

public class ExamRecord implements Serializable {

    private int number;
    private String name;
    private String date;

    public void setName(String name) {

        this.name = name;
    }

    public void setLabel(String label) {

    }

    public void setNumber(int number) {

        this.number = number;
    }
    public int getNumber()
    {
        return this.number;
    }
    public String getName(){
        return this.name;
    }

    public void setTag(String tag)
    {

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
