/*
 * Empty marker interface; ItemSource.getIndex returns an implementation of it.
 */
package survey.model;

public interface Record {
}
