/*
 * Declares a flushable target that carries a string tag with a getter and setter.
 */
package app.cache.store;

public interface Channel {

	public void flush() throws Exception;

	public void setTag(String form) throws Exception;

	public String getTag() throws Exception;
}
