/*
 * Carries one request's values in public final fields, all set once by the constructor. The args
 * array is kept as passed, so whoever holds it can still change its elements.
 */
package app.net.request;

/**
 * Holds the data of a single request.
 */
public class RequestData {

  public final String method;
  public final String url;
  public final Object body;
  public final Object[] args;
  public final int code;
  public final int flags;

  public final boolean async;

  public RequestData(int code, String method, int flags, String url, Object body, Object[] args, boolean async) {
    this.code = code;
    this.method = method;
    this.flags = flags;
    this.url = url;
    this.body = body;
    this.args = args;
    this.async = async;
  }
}
