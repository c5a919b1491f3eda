/*
 * Serves a service's reply as a StreamConnection: the reply is placed in the public response or
 * responseBytes field, and openInputStream reads it back from memory. close stops the service that
 * the action names, and openOutputStream returns null.
 */
package app.net.service;

import android.content.Context;
import android.content.Intent;

import app.camera3.ClientProxy;
import app.transport.StreamConnection;
import app.util.system.ServiceUtil;
import image.header.StringUtils2;
import app.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServiceInputStream implements StreamConnection {

  public final String serviceAction;

  public String response;
  public byte[] responseBytes;

  public ServiceInputStream(String serviceAction) {
    this.serviceAction = serviceAction;
  }

  @Override
  public InputStream openInputStream() throws IOException {
    // The string is checked first, so it wins when both fields are set; getBytes uses the platform
    // default charset.
    if (!StringUtils2.isBlank(response)) {
      return new ByteArrayInputStream(response.getBytes());
    } else if (!ByteUtils.isEmpty(responseBytes)) {
      return new ByteArrayInputStream(responseBytes);
    } else {
      throw new IOException("No response received from service.");
    }
  }

  public boolean hasResponse() {
    return !StringUtils2.isBlank(response) || !ByteUtils.isEmpty(responseBytes);
  }

  @Override
  public OutputStream openOutputStream() throws IOException {
    return null;
  }

  @Override
  public void close() throws IOException {
    // Depends on ClientProxy holding an activity, and stops the service whether or not a response
    // arrived.
    Context context = ClientProxy.getInstance().activity.getApplicationContext();
    Intent intent = new Intent(serviceAction);
    intent = ServiceUtil.resolveServiceIntent(intent, context);
    context.stopService(intent);
  }
}
