/*
 * Holds a screen rectangle as two MCPoint corners plus a redraw flag; immediatelyRedraw fills one
 * for onDraw, and setProp rewrites all five values in place, reusing both points.
 */
package com.rensabex;

public class RedrawRect {
    public boolean bRedraw;
    public MCPoint pntLeftTop;
    public MCPoint pntRightBottom;

    public RedrawRect(boolean bNeedRedraw, int x1, int y1, int x2, int y2){
        bRedraw=bNeedRedraw;
        pntLeftTop= new MCPoint(0, 0);
        pntLeftTop.x=x1;
        pntLeftTop.y=y1;
        pntRightBottom= new MCPoint(0, 0);
        pntRightBottom.x=x2;
        pntRightBottom.y=y2;
    }

    public void setProp(boolean bNeedRedraw, int x1, int y1, int x2, int y2){
        bRedraw=bNeedRedraw;
        pntLeftTop.x=x1;
        pntLeftTop.y=y1;
        pntRightBottom.x=x2;
        pntRightBottom.y=y2;
    }
}
