package app.barcode;

import android.graphics.Point;

/**
 * Holds four corners from a flat array that must have at least eight values, read as x,y pairs in
 * corner order.
 */
public class CornerPoints
{
  // Class Variables
  public Point firstPoint;
  public Point secondPoint;
  public Point thirdPoint;
  public Point fourthPoint;

  /**
   * Constructor
   */
  public CornerPoints(int[] cornerPoints, int width, int height)
  {
    firstPoint = new Point(cornerPoints[0], cornerPoints[1]);
    secondPoint = new Point(cornerPoints[2], cornerPoints[3]);
    thirdPoint = new Point(cornerPoints[4], cornerPoints[5]);
    fourthPoint = new Point(cornerPoints[6], cornerPoints[7]);
  }
}
