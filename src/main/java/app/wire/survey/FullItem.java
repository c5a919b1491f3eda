package app.wire.survey;

import app.api.query.ByteCodeQuery;
import app.api.query.ByteLookup;
import app.api.query.ByteQueryReader;
import app.api.query.ByteReader;
import app.api.query.BoolQuery;
import app.api.query.CommandQuery;
import app.api.query.FlagCheck;
import app.api.query.FloatQuery;
import app.api.query.IndexQuery;
import app.api.query.KeyQuery;
import app.api.query.ListQuery;
import app.api.query.NameLookup;
import app.api.query.NameQuery;
import app.api.query.ObjectQuery;
import app.api.query.PredicateQuery;
import app.api.query.ResultQuery;
import app.api.query.ShortQuery;
import app.api.query.SourceQuery;
import app.api.query.StringArrayQuery;
import app.api.query.StringCheck;
import app.api.query.TextLookup;
import app.api.query.TypedQuery;
import app.api.session.SessionActive;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;

/**
 * Gathers many query interfaces, a theme and session activity into one type, and adds item-level
 * getters for hint, icon, label, count, style, description and metrics. The methods taking an int
 * give settings for the answer at that index: options, alignment, colours, hint, placeholder,
 * input format, mask and margins. The methods without an index describe the whole item and its
 * confirm and cancel buttons. markError is the only method declared here that returns nothing, and
 * it takes the index of an answer.
 */
public interface FullItem extends NameQuery, ShortQuery,
    ListQuery, ByteQueryReader, ByteLookup, KeyQuery, IndexQuery, PredicateQuery,
    SourceQuery, StringCheck, ResultQuery, StringArrayQuery, TypedQuery, FloatQuery,
    ByteCodeQuery, TextLookup, NameLookup, FlagCheck, ByteReader,
    ObjectQuery, BoolQuery, CommandQuery, Theme, SessionActive
{
  /**
   * This is the item-level hint; getHint(int) below gives the hint for one answer.
   */
  public String getHint();
  public Object getIcon();
  public String getLabel();
  public int getCount();
  public boolean isSelectable();
  public Settings2 getStyle();
  public String getDescription();
  public String getSubtitle();
  public Metrics getMetrics();

  // What a form dialog reads per answer beside the query interfaces.
  public String getOptions(int i);
  public byte getOptionsAlignment(int i);
  public Orientation getChoiceOrientation(int i);
  public byte getChoiceAlignment(int i);
  public int getHighlightColor(int i);
  public boolean isEditable(int i);
  public Orientation getHintOrientation(int i);
  public String getHint(int i);
  public boolean isRenderRequiredAnswer(int i);
  public String getPlaceholder(int i);
  public byte getSuggestionMode(int i);
  public boolean isAutofill(int i);
  public byte getFormat(int i);
  public String getMask(int i);
  public boolean isHexInput(int i);
  public boolean getInputPattern(int i);
  public byte getMarginTop(int i);
  public byte getMarginBottom(int i);
  /**
   * Unlike its neighbours this takes no index, so it holds for every answer of the item.
   */
  public boolean getTextOptions();
  /**
   * These three describe the dialog's buttons, not any single answer.
   */
  public boolean hasCancelButton();
  public String getCancelText();
  public String getConfirmText();
  public void markError(int i);
}
