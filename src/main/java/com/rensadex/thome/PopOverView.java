/*
 * Draws a popover's backdrop. A translucent dark layer covers the whole view except the sender
 * button, then a gradient panel joined to a triangular arrow points at the button, with a drop
 * shadow drawn only outside that shape. All geometry comes from the controller through the
 * constructor, and the sender's bounds are shifted by mainView's left and top to match
 * contentRect's coordinates.
 */
package com.rensadex.thome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

public class PopOverView extends View  {

    private Paint paint;
    private Path path;
    private Rect contentRect;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private XButton senderButton;
    private LinearGradient linearGradient;
    private int arrowLength;
    private Rect rect;
    ViewGroup mainView;
    boolean isArrowUp;

    ViewGroup backView;
    View innerView;

    public PopOverView(Context context, ViewGroup backView, XButton senderButton, Rect contentRect, int arrowLength, ViewGroup mainView, boolean isArrowUp) {
        super(context);
        this.backView = backView;
        this.senderButton = senderButton;
        this.contentRect = contentRect;
        this.arrowLength = arrowLength;
        this.mainView = mainView;
        this.isArrowUp = isArrowUp;

        this.paint = new Paint();
        this.path = new Path();
        this.paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

        // Sender bounds in this view's coordinates, used as the hole left undimmed.
        this.rect = new Rect(this.mainView.getLeft() + senderButton.getLeft(), this.mainView.getTop() + senderButton.getTop(), this.mainView.getLeft() + senderButton.getRight(), this.mainView.getTop() + senderButton.getBottom());
        // Vertical gradient at the panel's horizontal middle, running arrowLength past the panel
        // at top and bottom so the arrow tip is covered; MIRROR reflects it beyond those ends.
        this.linearGradient = new LinearGradient(contentRect.right/2, contentRect.top-arrowLength, contentRect.right/2, contentRect.bottom+arrowLength, new int[] { Color.rgb(180, 180, 180),  Color.rgb(60, 60, 90), Color.rgb(30, 30, 50)}, null, Shader.TileMode.MIRROR);




    }

    @Override
    protected void onDraw(Canvas canvas) {
        //dim everything except the sender button
        canvas.save();
        canvas.setDrawFilter(this.paintFlagsDrawFilter);
        // DIFFERENCE clips out the sender's rect, so the dark fill leaves the button undimmed.
        canvas.clipRect(this.rect, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.argb(0x78, 0, 0, 0));
        canvas.restore();

        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.GRAY);

        int arrowCenterX = this.mainView.getLeft() + (this.senderButton.getLeft() + this.senderButton.getRight())/2;

        if (this.isArrowUp) {

            int arrowCenterY = this.mainView.getTop() + this.senderButton.getBottom();
            // Arrow up: the apex is at the button's bottom, and the base is arrowLength lower and
            // 2 × arrowLength wide; centre 100, bottom 300 and length 20 give (80,320), (100,300),
            // (120,320).
            path.moveTo(arrowCenterX - this.arrowLength, arrowCenterY + this.arrowLength);
            path.lineTo(arrowCenterX, arrowCenterY);
            path.lineTo(arrowCenterX + this.arrowLength, arrowCenterY + this.arrowLength);
            path.close();


        } else {

            // Arrow down: the base is arrowLength above the button's top, and the apex touches it.
            int arrowCenterY = this.mainView.getTop() + this.senderButton.getTop() - this.arrowLength;
            path.moveTo(arrowCenterX - this.arrowLength, arrowCenterY);
            path.lineTo(arrowCenterX, arrowCenterY + this.arrowLength);
            path.lineTo(arrowCenterX + this.arrowLength, arrowCenterY);
            path.close();


        }


        // The panel rectangle joins the same path, so one fill covers both arrow and panel.
        path.addRect(this.contentRect.left, this.contentRect.top, this.contentRect.right, this.contentRect.bottom, Path.Direction.CW);

        this.paint.setShader(this.linearGradient);
        canvas.drawPath(path, this.paint);
        // The shader is cleared before the shadow pass.
        this.paint.setShader(null);

        // Blur radius and both offsets are arrowLength/2 in integer division, e.g. 15 gives 7.
        this.paint.setShadowLayer(this.arrowLength/2,this.arrowLength/2,this.arrowLength/2, Color.rgb(0,0,0));

        canvas.save();
        // Clipping out the path keeps this second fill off the gradient, so only the shadow
        // spilling outside the shape shows.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawPath(path,this.paint);
        canvas.restore();
    }
}
