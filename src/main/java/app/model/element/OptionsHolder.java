package app.model.element;

/**
 * Элемент с настройками прокси и флагом показа опций.
 */
public interface OptionsHolder extends ProxyHolder {
    /** Члены, которые вызывают экраны. */
    public byte getAction();
    public app.layout.style.Orientation getLinkStyle();
    public String getLinkText();
    public String getReference();
    public app.layout.style.Orientation getTextStyle();
    public boolean hasMedia();
    public boolean isDocumentReference();
    public boolean isFileReference();
    public boolean isUriReference();
    public boolean isUrlReference();
}
