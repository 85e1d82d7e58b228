/**
 * Holds one repository record as eight strings that the constructor sets and that are read back
 * through getters. The class has no setters. RepCache stores arrays of these records, as returned
 * by RepositoryReader.getRepObjects, for each connection profile. toString joins every field as
 * "name = value" pairs separated by semicolons and prints null for any field that was never given.
 * The timeout is kept as a string, so any numeric parsing is left to the caller.
 */
public class RepObject
{

    public RepObject(String treeinfo, String template, String type, String component, String question, String timeout, String group, String description)
    {
        this.treeinfo = treeinfo;
        this.template = template;
        this.type = type;
        this.component = component;
        this.question = question;
        this.timeout = timeout;
        this.group = group;
        this.description = description;
    }

    public String getComponent()
    {
        return component;
    }

    public String getGroup()
    {
        return group;
    }

    public String getQuestion()
    {
        return question;
    }

    public String getTemplate()
    {
        return template;
    }

    public String getTimeout()
    {
        return timeout;
    }

    public String getTreeinfo()
    {
        return treeinfo;
    }

    public String getType()
    {
        return type;
    }

    public String getdescription()
    {
        return description;
    }

    public String toString()
    {
        return "treeinfo = " + treeinfo + "; template = " + template + "; type = " + type + "; component = " + component + "; question = " + question + "; timeout = " + timeout + "; group = " + group + "; description = " + description;
    }

    private String treeinfo;
    private String template;
    private String type;
    private String component;
    private String question;
    private String timeout;
    private String group;
    private String description;
}
