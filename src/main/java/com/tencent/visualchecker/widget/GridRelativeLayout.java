/*
 * A RelativeLayout that draws a measuring grid over its area. On each draw, the row spacing,
 * column spacing (in dp) and line interval are read from GridWindow and the spacings are converted
 * to pixels. Every gridInterval-th line is black and the others grey. The offset shifts the grid
 * so a black line stays on the offset point. The back key hides every tool through MainController.
 */
package com.tencent.visualchecker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.App;
import com.tencent.visualchecker.control.MainController;
import com.tencent.visualchecker.overlay.GridWindow;
import com.tencent.visualchecker.util.DensityUtils;

public class GridRelativeLayout extends RelativeLayout {
    private int columnSpacing = 100;
    private int rowSpacing = 100;
    private int width;
    private int height;
    private boolean customGrid = false;
    private int gridInterval = 0;

    private Point offset = new Point(0, 0);

    public GridRelativeLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw by default, so each constructor turns drawing back on.
        setWillNotDraw(false);
    }

    public GridRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public GridRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setOffset(int x, int y) {
        offset.set(x, y);
    }

    /**
     * onDraw reloads the spacings and interval from GridWindow, so only width and height set here
     * bound the lines drawn. Both start at 0, and with either at 0 that set of lines is not drawn.
     */
    public void setGridParams(int rowSpacing, int columnSpacing, int width, int height, int gridInterval) {
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
        this.width = width;
        this.height = height;
        this.gridInterval = gridInterval;

        customGrid = true;
        this.postInvalidate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Back hides all tools and then still goes through the normal dispatch.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            MainController.getInstance().hideAllTools();
        }
        return super.dispatchKeyEvent(event);
    }


    private Canvas canvas;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;

        Paint paint = new Paint();
        paint.setFakeBoldText(true);
        paint.setAlpha(64);

        rowSpacing = GridWindow.getInstance().getGridHeight();
        columnSpacing = GridWindow.getInstance().getGridWidth();
        gridInterval = GridWindow.getInstance().getLineCount();

        // 网格间距转换为像素
        final int rowSpacingPx = DensityUtils.dpToPx(App.getAppContext(), rowSpacing);
        final int columnSpacingPx = DensityUtils.dpToPx(App.getAppContext(), columnSpacing);

        // For example, with offset.x 250, columnSpacingPx 100 and gridInterval 5: offsetX is 50
        // and xIndex is (250 % 500) / 100 = 2. Vertical lines fall at 50, 150 and 250, and the
        // line with index 2, at x = 250, is black, followed by every fifth line after it.
        int offsetX = offset.x % columnSpacingPx;
        int offsetY = offset.y % rowSpacingPx;

        int xIndex = offset.x % (gridInterval * columnSpacingPx) / columnSpacingPx;
        int yIndex = offset.y % (gridInterval * rowSpacingPx) / rowSpacingPx;

        int index = 0;
        // Horizontal lines start at offsetY and step by rowSpacingPx. The line counter decides
        // which lines are black.
        for (int i = offsetY; i < height; i += rowSpacingPx) {
            if (index % gridInterval == yIndex) {
                paint.setColor(Color.BLACK);
            } else {
                paint.setColor(this.getResources().getColor(R.color.grid_grey));
            }
            canvas.drawLine(0, i, width, i, paint);
            index++;
        }

        index = 0;
        // Vertical lines start at offsetX and step by columnSpacingPx, with black chosen the same
        // way.
        for (int i = offsetX; i < width; i += columnSpacingPx) {
            if (index % gridInterval == xIndex) {
                paint.setColor(Color.BLACK);
            } else {
                paint.setColor(this.getResources().getColor(R.color.grid_grey));
            }
            canvas.drawLine(i, 0, i, height, paint);
            index++;
        }
    }
}
