/*
 * Serializable holder for one exam set's id, year, mode, number and datetime, each written and
 * read through a plain setter and getter pair.
 */
package valderia.android.hanb.com.valderia.model;

import java.io.Serializable;

/**
 * Because it is Serializable, a whole instance can be put into an Intent extra or a Bundle.
 */
public class ExamItem implements Serializable {

    /**
     * setId and setMode are ints, while year, number and datetime stay the exact strings they were
     * given, with no parsing or range checks.
     */
    private int setId;
    private String datetime;
    private String setYear;
    private int setMode;
    private String setNum;

    public String getDatetime() {
        return datetime;
    }


    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }


    public void setSetQNum(String setQNum) {


    }

    public void setSetMin(String setMin) {


    }


    public void setSetSec(String setSec) {


    }

    public void setSetTNum(String setTNum) {


    }

    public void setSetStNum(String setStNum) {


    }

    public void setSetId(int setId) {
        this.setId = setId;
    }
    public int getSetId()
    {
        return this.setId;
    }

    public void setSetYear(String setYear){
        this.setYear = setYear;
    }
    public String getSetYear(){
        return this.setYear;
    }

    public void setSetMode(int setMode)
    {
        this.setMode = setMode;
    }
    public int getSetMode()
    {
        return this.setMode;
    }

    public void setSetNum(String setNum)
    {
        this.setNum = setNum;
    }
    public String getSetNum()
    {
        return this.setNum;
    }

}
