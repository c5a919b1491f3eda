/*
 * Empty marker interface; ItemSource.getRecord returns one for a record ID.
 */
package survey.model;

public interface Variable {
}
