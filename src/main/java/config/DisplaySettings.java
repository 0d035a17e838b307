package config;

/**
 * Plain holder of display strings. Every text field starts null except linkUrl, which starts as
 * an empty string, so getLinkUrl returns non-null until setLinkUrl(null) is called.
 */
public class DisplaySettings {
    private int index = -1;
    private String imageUrl = null;
    private String secondaryText = null;
    private String linkUrl = "";
    private String title = null;
    private String footer = null;
    private String header = null;
    private String subtitle = null;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setFooter(String footer){
        this.footer = footer;
    }
    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }
    public void setHeader(String header){
        this.header = header;
    }
    public void setIndex(int index){
        this.index = index;
    }
    public void setSecondaryText(String secondaryText){
        this.secondaryText = secondaryText;
    }
    public void setTitle(String title){
        this.title = title;
    }
    public void setSubtitle(String subtitle){
        this.subtitle = subtitle;
    }
    public void setLinkUrl(String linkUrl){
        this.linkUrl = linkUrl;
    }
    private String caption = null;
}
