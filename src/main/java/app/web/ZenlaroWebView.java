/*
 * Cordova web view that also exposes app services to the web layer. It hands out the Serializer,
 * SyncManager and DataAccessManager it was built with as plain Objects, and it turns back and OK
 * requests into events on the SynevelScreen.
 */
package app.web;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;

import app.dataaccess.DataAccessManager;
import app.masterdata.SyncManager;
import app.synevel.screen.SynevelScreen;
import app.util.Serializer;

public class ZenlaroWebView
  extends CordovaWebViewImpl
  implements ServiceWebViewInterface
{
  public final Serializer melRunner;
  public final SynevelScreen eventSender;
  public final SyncManager syncManager;
  public final DataAccessManager dataAccessManager;

  public ZenlaroWebView(Serializer melRunner, SynevelScreen eventSender, SyncManager syncManager, DataAccessManager dataAccessManager, CordovaWebViewEngine engine)
  {
    super(engine);
    this.melRunner = melRunner;
    this.eventSender = eventSender;
    this.syncManager = syncManager;
    this.dataAccessManager = dataAccessManager;
  }

  @Override
  public void fireBackEvent()
  {
    // Back sends event code 241 with no payload.
    this.eventSender.sendEvent(241, null);
  }

  @Override
  public void fireOKEvent()
  {
    // OK sends code 240 carrying the screen's current answer, which is read at the moment of the
    // call.
    this.eventSender.sendEvent(240, this.eventSender.getAnswer());
  }

  @Override
  public Object getMELRunner()
  {
    return this.melRunner;
  }

  @Override
  public Object getSyncManager()
  {
    return this.syncManager;
  }

  @Override
  public Object getDataAccessManager()
  {
    return this.dataAccessManager;
  }
}
