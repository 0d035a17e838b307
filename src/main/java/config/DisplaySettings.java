package config;

/**
 * Plain holder of display strings. Every text field starts null except emptyText, which starts as
 * an empty string, so getEmptyText returns non-null until setEmptyText(null) is called.
 */
public class DisplaySettings {
    private int index = -1;
    private String primaryText = null;
    private String secondaryText = null;
    private String emptyText = "";
    private String title = null;
    private String footer = null;
    private String header = null;
    private String subtitle = null;

    public String getPrimaryText() {
        return primaryText;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public void setFooter(String footer){
        this.footer = footer;
    }
    public void setPrimaryText(String primaryText){
        this.primaryText = primaryText;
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
    public void setEmptyText(String emptyText){
        this.emptyText = emptyText;
    }
    private String caption = null;
}
