package app.controller.state;

/**
 * One row of the info menu: a label with its value, or a section header when header is set.
 */
public class InfoItem {

    public final String label;
    public final String value;
    public final boolean visible;
    public final boolean enabled;
    /**
     * The value is an address that the row opens.
     */
    public final boolean link;
    public final boolean header;

    public InfoItem(String label, String value, boolean visible, boolean enabled, boolean link, boolean header) {
        this.label = label;
        this.value = value;
        this.visible = visible;
        this.enabled = enabled;
        this.link = link;
        this.header = header;
    }
}
