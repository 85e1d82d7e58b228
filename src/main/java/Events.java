/*
 * Holds one event record as strings with getters and setters. The constructor maps a one-letter
 * type code to a label and chooses an icon path. That path is turned into a URL through
 * LxPortal.makeURLstring and loaded as the event's ImageIcon.
 */
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Holds the data of a single event.
 */

public class Events {

    private String program;
    private String code;
    private String hostName;
    private String date;
    private String time;
    private String os_user;
    private String user;
    private String description;
    private String type;
    private String quesNumber;
    private String sQstDescr;
    private String reference;
    private ImageIcon evtIcon = null;


    /**
     * Type "c" gives Critical with the critical icon and "w" gives Warning with the warning icon.
     * "i" gives Information and anything else gives Unknown, both without an icon. Type and
     * QuesNumber must be non-null.
     */
    Events(String Program,String Code,String Type,
           String HostName,String Date,String Time,
           String OsUser,String User,String QuesNumber,
           String sDescription,String Reference) {

        String s = null;

        this.program         = Program;
        this.code            = Code;
        this.hostName        = HostName;
        this.date            = Date;
        this.time            = Time;
        this.os_user         = OsUser;
        this.user            = User;
        this.quesNumber      = QuesNumber;
        this.description     = sDescription;
        this.reference       = Reference;
        if (Type.equals("c")) {
           this.type         = "Critical";
           s                 = "/html/critical16.gif";
        } else
        if (Type.equals("i")) {
           this.type         = "Information";
        } else
        if (Type.equals("w")) {
           this.type         = "Warning";
           s                 = "/html/warning16.gif";
        } else {   
           this.type         = "Unknown";
        }
        // A question number of "na" in any case forces the critical icon whatever the type; type
        // "i" with "NA" stays Information but gets that icon.
        if (QuesNumber.equalsIgnoreCase("na")) s = "/html/critical16.gif";
        // The question description starts null and is filled only through setQuestionDescription.
        sQstDescr            = null;
        // Any failure while building the URL or icon leaves evtIcon null, so getIconForEvent can
        // return null.
        if (s != null) {
           try {
              URL url            = new URL(LxPortal.makeURLstring(s));
              evtIcon = new ImageIcon(url);
           } catch (Exception e) {
           }
        }
    }

    /**
     *  Non-arg constructor
     */
    public Events() {

    }

    /**
     *  get Methods of the Events class.
     *
     */
    public String getCode(){
        return this.code;
    }


    public String getDate(){
        return this.date;
    }

    public String getDescription(){
        return this.description;
    }

    public String getHostName(){
        return this.hostName;
    }

    public ImageIcon getIconForEvent()
    {
       return evtIcon;
    }

    /**
     * Despite the get prefix, this stores the operating-system user.
     */
    public void getOsUser(String str){
        this.os_user = str;
    }

    public String getOsUser() {
        return this.os_user;
    }

    public String getProgram() {
        return program;
    }

    public String getQuesNumber() {
        return quesNumber;
    }

    public String getQuestionDescription() {
        return sQstDescr;
    }

    public String getReference() {
        return reference;
    }

    public String getTime(){
        return this.time;
    }

    public String getType() {
        return type;
    }

    public String getUser() {
        return this.user;
    }

    /**
     * Stores the time value.
     */
    public void getime(String str) {
        this.time = str;
    }

    /**
     * Stores the user value.
     */
    public void seUser(String str){
      this.user = str;
    }

    public void setCode(String str) {
        this.code = str;
    }

    public void setDate(String str){
        this.date = str;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setHostName(String str) {
        this.hostName = str;
    }

    public void setProgram(String str) {
        this.program = str;
    }

    public void setQuesNumber(String str) {
        this.quesNumber = str;
    }

    public void setQuestionDescription(String str) {
        this.sQstDescr = str;
    }

    public void setType(String str) {
        this.type = str;
    }

}
