/*
 * Serializable row model for one team, filled by TeamAdapter.parseTeams from one feed entry and
 * read by its getView and button handlers. Only teamId is numeric; every other field keeps the
 * string the feed supplied.
 */
package valderia.android.hanb.com.valderia.model;

import java.io.Serializable;

public class TeamInfo implements Serializable {

/**
 * Sent as team_id in the delete request, and as t_id and the team_id extra when the team settings
 * page opens.
 */
private int teamId;
private String teamName;
private String grade;
private String group;
private String dateTime;
/**
 * Kept as a string and shown as-is inside the row's member-count label, so no number formatting is
 * applied.
 */
private String memberCount;
/**
 * Passed as the set_id extra to the settings page, separate from the set_id that MyApplication
 * supplies for the URL.
 */
private String examSetId;;

public void setTeamId(int teamId) {
        this.teamId = teamId;
        }

public int getTeamId() {
        return this.teamId;
        }

public void setTeamName(String teamName) {
        this.teamName = teamName;
        }

public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
        }
public String getTeamName()
        {
        return this.teamName;
        }

public String getMemberCount() {
        return this.memberCount;
        }

public void setGrade(String grade)
{
        this.grade = grade;
        }

public String getGrade()
{
        return this.grade;
        }

public void setDateTime(String dateTime)
        {
        this.dateTime = dateTime;
        }

public String getDateTime()
        {
        return this.dateTime;
        }

public void setExamSetId(String examSetId)
        {
        this.examSetId = examSetId;
        }

public String getExamSetId()
        {
        return this.examSetId;
        }

public void setGroup(String group)
        {
        this.group = group;
        }


public String getGroup()
        {
        return this.group;
        }

public void setTeamScore(String team_score) {

        }
public void setMbNo(String user_mb_no) {

        }

        }
