/*
 * Splits a question's items into shown and held-back arrays, capping the shown count by maxItems
 * and narrowing it further on small screens.
 */
package app.wire.survey;

import app.connect.ServiceRegistry;
import app.connect.SplashScreenConfig;
import app.session.SessionContext;
import app.util.ByteUtils;

import java.util.Vector;

public class ItemSplit
{
  public final SurveyItem[] visibleItems;
  public final SurveyItem[] hiddenItems;

  public ItemSplit(SurveyItem[] allItems, byte templateCode, int maxItems,
      byte screenWidth, boolean isRequired, SessionContext ctx)
  {
    Vector visible = new Vector();
    Vector hidden = new Vector();
    // small screen widths allow at most one visible item
    if (screenWidth < 2)
    {
      if (templateCode == 2 && allItems.length > 1 && maxItems > 0)
        maxItems = 0;
      else if (maxItems > 1)
        maxItems = 1;
    }
    for (int x = 0; x < allItems.length; x++)
    {
      SurveyItem item = allItems[x];
      // Items without a value, and all items once the cap is reached, are hidden; a locked item
      // with a value under the cap lands in neither list.
      if (item.value == null || visible.size() >= maxItems)
        hidden.add(item);
      else if (!item.locked)
      {
        if (isRequired && item.value != null)
        {
          // The casts require ctx.spiFactory to be a ServiceRegistry whose settings are a
          // SplashScreenConfig, or they throw.
          item.value = ByteUtils.adaptValue(ctx, item.value,
              ((SplashScreenConfig) ((ServiceRegistry) ctx.spiFactory).settings).smallBanner);
        }
        visible.add(item);
      }
    }
    this.visibleItems = SurveyItem.toItemArray(visible);
    this.hiddenItems  = SurveyItem.toItemArray(hidden);
  }

}
