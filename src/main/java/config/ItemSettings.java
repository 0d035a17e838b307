package config;

/**
 * Plain settings holder. The int fields use -1 for "not set". linkUrl starts as an empty
 * string, while the other text fields start null.
 */
public class ItemSettings {
    private String iconUrl = null;
    private String appName = null;
    private String description = null;
    private String createdDate = null;
    private String note = null;
    private String linkUrl = "";
    private String hint = null;
    private String icon = null;
    private String tag = null;
    private int id = -1;
    private int sequenceNo = -1;

    public ItemSettings(){

    }

    //////////////////////////////////////////// Getters and Setter ////////////////////////////////////////////

    public void setIconUrl(String iconUrl){
        this.iconUrl = iconUrl;
    }
    public void setAppName(String appName){
        this.appName = appName;
    }

    public void setCreatedDate(String createdDate){
        this.createdDate = createdDate;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Returns -1 until setId is called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
