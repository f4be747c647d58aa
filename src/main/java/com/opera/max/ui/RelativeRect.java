/*
 * A rectangle held as fractions of an image's width and height, with preset public fields.
 */
package com.opera.max.ui;

public final class RelativeRect {
   public double left = 0.35694444444444445d;
    public double top = 0.7953125d;
    public double right = 0.6423611111111112d;
    public double bottom = 0.859375d;
    
    public RelativeRect() {}
}
