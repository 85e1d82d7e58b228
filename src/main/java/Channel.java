/**
 * A Folder that holds a channel type code and a plan name; the plan itself is kept out of
 * serialization and is rebuilt from that name on demand.
 */
public class Channel extends Folder {
    public static final int FREE_CHANNEL = 1;
    public static final int SUBSCRIBED_CHANNEL = 2;
    public static final int DEMO_CHANNEL = 3;
    public static final int CUSTOMIZED_CHANNEL = 4;
    private int channelType;
    private transient Plan channelPlan;
    private String sPlanName;

    public Channel(){
        super();
        this.setFolderType(3);
     }

    public Channel(int channelType){
        channelPlan = null;
	sPlanName = null;
	this.channelType = channelType;
   }

   /**
    * When no plan is held, as after deserialization drops the transient field, this builds a
    * type-1 Plan named sPlanName plus "-".
    */
   public Plan getChannelPlan() {
   	if(channelPlan == null)
   	{
   		channelPlan = new Plan();
   		channelPlan.setPlanType(1);
   		channelPlan.setUniquePlanName(sPlanName + "-");
   	}
   	return channelPlan;
   }
   public String getChannelPlanName() {
	return sPlanName;
   }

   public int getChannelType() {
	return channelType;
   }

   public void setChannelPlan(Plan plan) {
	channelPlan = plan;
	sPlanName = plan.getPlanName();
   }

   public void setChannelType(int newChannelType) {
	channelType = newChannelType;
   }

}
