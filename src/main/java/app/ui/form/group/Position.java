/*
 * An immutable row-and-column pair that HorizontalGroupLayout stores for each itemIdx.
 */
package app.ui.form.group;

public class Position
{
	public final int column;
	public final int row;

	public Position(final int rowIdx,final int columnIdx)
	{
		row = rowIdx;
		column = columnIdx;
	}
}
