package app.ui.style.delegate;

import app.customization.CustomizationManager;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.layout.style.Theme;
import app.layout.view.CellData;
import app.session.ClientSettings;

/** Theme that reads its values from the customization model and the session settings */
public class StyleDelegate implements Theme {
  /** Customization model */
  public CustomizationManager model;
  /** Session config settings */
  public ClientSettings config;

  /**
   * Create a theme that delegates to the passed-in objects
   *
   * @param model Customization model
   * @param config Session config settings
   */
  public StyleDelegate(CustomizationManager model, ClientSettings config) {
    // References are stored as given. Nothing is cached, so each getter reads the current field of
    // model or config on every call.
    this.model = model;
    this.config = config;
  }

  /** {@inheritDoc} */
  @Override
  public Settings2 getDefaultSettings() {
    // The same object backs the font metrics of the item adapter subclass.
    return model.helper;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isTwoSided() {
    return config.dialogPopupButtonTextUppercase;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isTiled() {
    return config.dialogPopupTitleTextUppercase;
  }

  /** {@inheritDoc} */
  @Override
  public Orientation getPrimary() {
    return config.primaryOrientation;
  }

  /** {@inheritDoc} */
  @Override
  public Orientation getSecondary() {
    return config.secondaryOrientation;
  }

  /** {@inheritDoc} */
  @Override
  public CellData getFrameData() {
    // A request is built through config on every call, not kept between calls.
    return config.buildSyncRequest();
  }

  /** {@inheritDoc} */
  @Override
  public Orientation getTertiary() {
    return config.tertiaryOrientation;
  }

  /** {@inheritDoc} */
  @Override
  public Sizes getSizes() {
    return model.styleDefaults;
  }

  /** {@inheritDoc} */
  @Override
  public CellData getPanelData() {
    return config.buildSearchRequest();
  }

  /** {@inheritDoc} */
  @Override
  public boolean isEnabled2() {
    return config.scrollbarPersists;
  }

  /** {@inheritDoc} */
  @Override
  public Orientation getFooter() {
    return config.footerOrientation;
  }
}
