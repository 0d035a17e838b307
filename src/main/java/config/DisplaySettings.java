package config;

/**
 * Plain holder of display strings. Every text field starts null except linkUrl, which starts as
 * an empty string, so getLinkUrl returns non-null until setLinkUrl(null) is called.
 */
public class DisplaySettings {
    private int id = -1;
    private String imageUrl = null;
    private String packageName = null;
    private String linkUrl = "";
    private String requestingApp = null;
    private String accountName = null;
    private String createdDate = null;
    private String status = null;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setAccountName(String accountName){
        this.accountName = accountName;
    }
    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }
    public void setCreatedDate(String createdDate){
        this.createdDate = createdDate;
    }
    public void setId(int id){
        this.id = id;
    }
    public void setPackageName(String packageName){
        this.packageName = packageName;
    }
    public void setRequestingApp(String requestingApp){
        this.requestingApp = requestingApp;
    }
    public void setStatus(String status){
        this.status = status;
    }
    public void setLinkUrl(String linkUrl){
        this.linkUrl = linkUrl;
    }
    private String caption = null;
}
