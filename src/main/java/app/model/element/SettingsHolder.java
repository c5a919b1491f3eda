/*
 * Declares a ProxyHolder variant with link, reference, password, document and toolbar members. Its
 * getLinkStyle, getLinkText, getReference and getTextStyle have the same signatures as in
 * OptionsHolder, so one method serves both interfaces.
 */
package app.model.element;

/**
 * Элемент с настройками прокси и ключом настроек.
 */
public interface SettingsHolder extends ProxyHolder {
    /** Члены, которые вызывают экраны. */
    public app.layout.style.Orientation getLinkStyle();
    public String getLinkText();
    public String getPassword();
    public String getReference();
    public app.layout.style.Orientation getTextStyle();
    public boolean hasDocument();
    public boolean isAutoFocus();
    public boolean isCopyRequired();
    public boolean isLocalFile();
    public boolean isRemote();
    public boolean isToolbarVisible();
    /**
     * Returns Settings2, unlike the two style getters above, which return Orientation.
     */
    public app.layout.style.Settings2 getIconSet();
}
