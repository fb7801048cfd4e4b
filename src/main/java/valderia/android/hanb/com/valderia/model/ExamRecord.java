/*
 * Serializable holder for a member record; mbNo, mbId and mb2 are stored and read back through
 * setter and getter pairs without any validation.
 */
package valderia.android.hanb.com.valderia.model;

import java.io.Serializable;

public class ExamRecord implements Serializable {

    /**
     * mbNo is an int, while mbId and mb2 are kept as the strings they were given.
     */
    private int mbNo;
    private String mbId;
    private String mb2;

    public void setMbId(String mbId) {

        this.mbId = mbId;
    }

    public void setMbDatetime(String mbDatetime) {

    }

    public void setMbNo(int mbNo) {

        this.mbNo = mbNo;
    }
    public int getMbNo()
    {
        return this.mbNo;
    }
    public String getMbId(){
        return this.mbId;
    }

    public void setMb1(String mb1)
    {

    }


    public void setMb2(String mb2)
    {
        this.mb2 = mb2;
    }
    public String getMb2()
    {
        return this.mb2;
    }

}
