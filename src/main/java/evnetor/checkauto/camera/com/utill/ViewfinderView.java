package evnetor.checkauto.camera.com.utill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The card frame over the camera preview: a centred frame 0.8 of the height tall and 1.585 times that wide
 * (an ID card's shape), the rest dimmed; an edge that the scan has found (set to 1) is lit.
 */
public class ViewfinderView extends View {
    private static final int MASK_COLOR = Color.argb(0x60, 0, 0, 0);
    private static final int EDGE_COLOR = Color.WHITE;
    private static final int LIT_EDGE_COLOR = Color.GREEN;

    private final Paint paint = new Paint();
    private int leftLine, topLine, rightLine, bottomLine;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftLine(int leftLine) {
        this.leftLine = leftLine;
        postInvalidate();
    }

    public void setTopLine(int topLine) {
        this.topLine = topLine;
        postInvalidate();
    }

    public void setRightLine(int rightLine) {
        this.rightLine = rightLine;
        postInvalidate();
    }

    public void setBottomLine(int bottomLine) {
        this.bottomLine = bottomLine;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float frameHeight = height * 0.8f;
        float frameWidth = Math.min(width * 0.95f, frameHeight * 1.585f);
        float left = (width - frameWidth) / 2;
        float top = (height - frameHeight) / 2;
        float right = left + frameWidth;
        float bottom = top + frameHeight;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);

        paint.setStrokeWidth(Math.max(4f, height / 120f));
        drawEdge(canvas, leftLine, left, top, left, bottom);
        drawEdge(canvas, topLine, left, top, right, top);
        drawEdge(canvas, rightLine, right, top, right, bottom);
        drawEdge(canvas, bottomLine, left, bottom, right, bottom);
    }

    private void drawEdge(Canvas canvas, int lit, float startX, float startY, float stopX, float stopY) {
        paint.setColor(lit == 1 ? LIT_EDGE_COLOR : EDGE_COLOR);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }
}
