/*
 * Draws a scrolling dot-matrix sign on a SurfaceView from a background thread. resume() starts a
 * thread that about every timeMove milliseconds locks the surface canvas and calls drawLED. The
 * first frame lays out a grid of rowCount rows of round cells sized to the canvas, and caches a
 * bitmap of unlit dots plus one lit-dot bitmap. The next frame renders the text to a bitmap and
 * samples it into a boolean grid. Each later frame redraws the background, lights the cells whose
 * text column is in view and shifts the view by one column; destroy() joins the thread before
 * freeing the shared bitmaps.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ArbViewLCD extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * The grid is sampled from this only when isReloadText is set, which startLED and destroy do,
     * so a new value shows after restart() or after setting isStartDraw to true.
     */
    public String text = "LED";
    /**
     * Milliseconds; runThread both waits this long since the previous frame and sleeps this long
     * after drawing, so each one-column scroll step takes at least this interval.
     */
    public int timeMove = 100;
    /**
     * Replaced in startLED by the number of columns that fit the canvas width.
     */
    private int colCount = 50;
    public int rowCount = 8;
    /**
     * ARGB colour of an unlit dot, baked into bmpBackground; lightOn is the disc colour under the
     * light drawable in bmpLight.
     */
    public int lightOff = 0xff47212c;
    public int lightOn = 0xffedbdd5;
    /**
     * When false the text enters at the right edge and moves left; when true it enters at the left
     * edge and moves right.
     */
    public boolean isRight = false;

    private RectF cell[][];
    private Rect rectBorder;

    private Bitmap bmpLight;
    private Bitmap bmpBackground;
    private Bitmap bmpText;
    /**
     * Indexed [row][text column], true where the sampled pixel was black; five extra rows and
     * columns leave blank padding after the text.
     */
    private boolean cellText[][];

    private Thread thread = null;
    public SurfaceHolder holder;
    public volatile boolean running = false;
    public boolean isStartDraw = true;
    /**
     * Stays true after startIndex until a frame reaches some column of cellText, so the empty
     * lead-in frames of a pass do not restart it.
     */
    private boolean isEnableLCD = true;
    /**
     * Left scrolling shows text column indexLCD + col at screen column col; startIndex sets it to
     * -colCount so each pass begins blank.
     */
    private int indexLCD = 0;

    /**
     * Set again by startLED, so the frame after layout samples the text before any scrolling.
     */
    private boolean isReloadText = true;

    public ArbViewLCD(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
    }

    /**
     * destroy() waits for the old drawing thread to end, so only the new one draws.
     */
    public void restart(){
        try{
            destroy();
            resume();
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018", ex);
        }
    }

    /**
     * The drawing thread is stopped before the bitmaps are recycled. Resetting isStartDraw makes
     * the next frame rebuild everything.
     */
    public void destroy(){
        try{
            if (thread != null) pause();
            freeBitmap(bmpLight);
            bmpLight = null;

            freeBitmap(bmpBackground);
            bmpBackground = null;

            freeBitmap(bmpText);
            bmpText = null;
            isStartDraw = true;
            isReloadText = true;
            running = false;
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018", ex);
        }
    }

    /**
     * Each call starts another thread and overwrites the thread field, so pause() can only join
     * the newest one; stop the previous thread first.
     */
    public void resume(){
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Needs a started thread, since it joins the thread field without a null check.
     */
    public void pause(){
        boolean retry = true;
        // Cleared before joining so runThread's loop exits; the field is volatile, so the drawing
        // thread sees the change.
        running = false;
        while(retry) {
            try {
                // An interrupt is logged and the join retried, so pause returns only after the
                // thread has ended.
                thread.join();
                retry = false;
            }catch (InterruptedException e) {
                ArbGlobal.addError("ArbStandard018", e);
            }
        }
    }
    @Override
    public void run() {
        runThread();
    }

    public void runThread(){
        long time = System.currentTimeMillis();
        while (running){
            // While the surface is not valid the loop polls again without drawing or sleeping.
            if(holder.getSurface().isValid()){
                // busy-wait until timeMove has elapsed since the last frame
                long now = System.currentTimeMillis();
                while (now - time < timeMove){
                    now = System.currentTimeMillis();
                }
                time = now;
                draw();
                try {
                    ArbGlobal.sleepThread(timeMove);
                }catch (Exception ex){
                    ArbGlobal.addError("ArbStandard018", ex);
                }
            }
        }
    }

    public void draw(){
        Canvas canvas = null;
        try{
            if(holder == null){
                return;
            }
            // lockCanvas can return null when the surface is not available, so drawLED runs only
            // for a non-null canvas.
            canvas = holder.lockCanvas();
            synchronized (holder){
                if(canvas != null){
                    drawLED(canvas);
                }
            }
        }catch (Exception e){
            ArbGlobal.addError("ArbStandard018", e);
        }finally {
            if(canvas != null){
                try{
                    holder.unlockCanvasAndPost(canvas);
                }catch (Exception e){
                    ArbGlobal.addError("ArbStandard018", e);
                }

            }
        }
    }


    /**
     * Empty: drawing starts only through resume(), and runThread checks surface validity on each
     * pass.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    public Bitmap drawText(String text){
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Ten pixels of text size per row, so the cropped bitmap keeps several pixels per sampled
        // cell.
        paint.setTextSize(10*this.rowCount);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        Rect textBound = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBound);

        int w = textBound.width();
        int h = textBound.height();

        int extraW = (w / 5);
        int extraH = (h / 5);

        w += extraW;
        h += extraH;

        // An empty text has no size; a 1 px bitmap stands for it, so it shows as no lit cell.
        Bitmap bmp = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);

        Canvas myCanvas = new Canvas(bmp);
        myCanvas.drawColor(Color.WHITE);

        // The baseline sits at the bounds height, so parts below the baseline fall into the extra
        // fifth of height.
        myCanvas.drawText(text, 0, textBound.height(), paint);
        // crop the bitmap to the bounding box of the black text pixels
        try{
            int startX = bmp.getWidth(), endX = 0;
            int startY = bmp.getHeight(), endY = 0;
            for (int i=0;i<bmp.getWidth();i++){
                for (int j=0;j<bmp.getHeight();j++){
                    if( bmp.getPixel(i, j) == Color.BLACK){
                        if(startX > i){
                            startX = i;
                        }
                        if(endX < i){
                            endX = i;
                        }
                        if(startY > j){
                            startY = j;
                        }
                        if(endY < j){
                            endY = j;
                        }
                    }
                }
            }
            // Only pixels exactly equal to black count; when none is found startX stays above
            // endX, the width is negative, createBitmap throws and the catch returns the uncropped
            // bitmap.
            return Bitmap.createBitmap(bmp, startX, startY, (endX-startX+1), (endY-startY+1));
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018", ex);
        }

        return bmp;
    }

    public void reloadText(){
        try{
            isReloadText = false;
            bmpText = drawText(this.text);
            // h is the pixel size of one cell; for a cropped bitmap 60 px high and 300 px wide
            // with rowCount 8, h is 7.5, c is 40, and cellText is 13 by 45.
            double h = ((double) bmpText.getHeight() / this.rowCount);
            double c = bmpText.getWidth() / h;
            cellText = new boolean[ this.rowCount+5 ][ (int)c+5 ];

            for (int x=0;x < cellText.length;x++){
                for(int y=0;y < cellText[0].length;y++){
                    cellText[x][y] = false;
                }
            }

            int indexX = 0,  indexY = 0;
            // Samples the top-left pixel of each h-by-h block; indexY counts rows and indexX
            // columns, so the grid is filled as [row][column].
            for (double x=0; x < bmpText.getWidth(); x+=h) {
                indexY = 0;
                for (double y= 0; y < bmpText.getHeight(); y+=h) {

                    int color = bmpText.getPixel((int)x, (int)y);
                    cellText[indexY][indexX] = (color == Color.BLACK);
                    indexY++;
                }
                indexX++;
            }
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018", ex);
        }
    }

    private void startLED(Canvas canvas){

        try{
            isStartDraw = false;
            isReloadText = true;

            // Cell pitch: for a 1000 by 450 canvas with rowCount 8, the pitch is 50 and colCount
            // is 20 - 1 = 19.
            double h = canvas.getHeight() / (double)(this.rowCount + 1);
            double w = canvas.getWidth() / h;
            colCount = (int)w - 1;
            cell = new RectF[this.rowCount][colCount];

            // A fifth of the pitch becomes the gap and the rest the dot diameter: h now holds the
            // diameter (40) and w the gap (10).
            double len = (h / 5.0d);
            h = h - len;
            w = len;

            // Margins centre the grid: (1000 - 19*40 - 19*10) / 2 = 25 on the sides, and (450 -
            // 8*40 - 8*10) / 2 = 25 on top and bottom.
            double len2 = (canvas.getWidth() - (colCount*h + colCount*w)) / 2;
            double x = len2;
            double len3 = (canvas.getHeight() - (this.rowCount*h + this.rowCount*w)) / 2;

            for(int col = 0; col < colCount; col++){
                double y = len3;
                for(int row = 0; row < this.rowCount; row++){
                    cell[row][col] = new RectF((int)x, (int)y, (int)(x + h), (int)(y + h));
                    y = y + w;
                    y =  y + h;
                }
                x = x + w;
                x= x + h;
            }

            // The border spans the first to the last cell and grows by one gap on each side.
            rectBorder = new Rect((int)cell[0][0].left, (int)cell[0][0].top, (int)cell[rowCount-1][colCount-1].right, (int)cell[rowCount-1][colCount-1].bottom);
            rectBorder.left = rectBorder.left - (int)len;
            rectBorder.right = rectBorder.right + (int)len;
            rectBorder.top = rectBorder.top - (int)len;
            rectBorder.bottom = rectBorder.bottom + (int)len;

            // The lit dot is a lightOn disc with the light drawable stretched over it, drawn once
            // at diameter size and scaled into each lit cell.
            Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.light);
            bmpLight =Bitmap.createBitmap((int)h,(int)h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmpLight);
            RectF rect = new RectF(0, 0, bmpLight.getWidth(), bmpLight.getHeight());
            drawCircle(c, rect, lightOn);
            c.drawBitmap(temp, null, rect, null);
            freeBitmap(temp);
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018", ex);
        }
        // Runs even after a layout failure; its own catch logs any error from missing cells.
        drawBackgound(canvas);
        startIndex();
    }

    /**
     * Caches a black fill, a grey border and an unlit disc per cell, and also paints it onto the
     * layout frame's canvas, since that frame draws nothing else.
     */
    private void drawBackgound(Canvas canvas){
        try{
            bmpBackground =Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmpBackground);
            c.drawColor(Color.BLACK);
            drawRectangle(c, rectBorder, 0xFF696969);
            for(int col = 0; col < colCount; col++) {
                for (int row = 0; row < this.rowCount; row++) {
                    drawCircle(c, cell[row][col], lightOff);
                }
            }
            Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bmpBackground, null, rect, null);
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018", ex);
        }
    }

    private void drawRectangle(Canvas canvas, Rect rect, int color){
        try{
            Paint mPaint = new Paint();
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, mPaint);
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018", ex);
        }

    }

    private void drawCircle(Canvas canvas, RectF rect, int color){
        try{
            Paint mPaint = new Paint();
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawOval(rect, mPaint);
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018", ex);
        }

    }

    private void startIndex(){
        isEnableLCD = true;
        indexLCD = (colCount * -1);
    }

    private void drawLED(Canvas canvas){

        try{
            // Frames come in a fixed order: layout frame, then a sampling frame that shows only
            // the background, then scrolling frames.
            if (isStartDraw) startLED(canvas);
            else {
                Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                // Copying the full background erases the dots lit in the previous frame.
                canvas.drawBitmap(bmpBackground, null, rect, null);

                boolean tempEnable = false;
                int iSender = 0;

                if(isReloadText){
                    reloadText();
                }

                else if (isRight) {
                    for (int col = 0; col < colCount; col++) {
                        for (int row = 0; row < this.rowCount; row++) {
                            // With indexLCD = -colCount every index is the text width plus col,
                            // out of range; one step later column 0 shows the last text column, so
                            // the text moves right.
                            iSender = (cellText[0].length - (colCount - col)) - indexLCD;
                            if (row < 0 || iSender < 0 || cellText.length <= row || cellText[0].length <= iSender) {
                                continue;
                            }
                            if (cellText[row][iSender]) {
                                canvas.drawBitmap(bmpLight, null, cell[row][col], null);
                            }

                            // Any in-range cell counts, lit or not, so the blank padding columns
                            // keep the pass going.
                            isEnableLCD = false;
                            tempEnable = true;
                        }
                    }
                    indexLCD = indexLCD + 1;
                    // No in-range cell after an earlier frame had one means the text has passed
                    // by, so startIndex begins the next pass.
                    if (!tempEnable) {
                        if (!isEnableLCD) {
                            startIndex();
                        }
                    }
                }
                else {
                    for (int col = 0; col < colCount; col++) {
                        for (int row = 0; row < this.rowCount; row++) {
                            // With colCount 19 and 45 text columns, indexLCD starts at -19; at -18
                            // column 18 shows text column 0, and the pass restarts after the frame
                            // where indexLCD is 45.
                            iSender = indexLCD + col;
                            if (row < 0 || iSender < 0 || cellText.length <= row || cellText[0].length <= iSender) {
                                continue;
                            }
                            if (cellText[row][iSender]) {
                                canvas.drawBitmap(bmpLight, null, cell[row][col], null);
                            }
                            isEnableLCD = false;
                            tempEnable = true;
                        }
                    }
                    indexLCD = indexLCD + 1;
                    if (!tempEnable) {
                        if (!isEnableLCD) {
                            startIndex();
                        }
                    }
                }

            }
        }catch (Exception ex){
            ArbGlobal.addError("ArbStandard018", ex);
        }

    }

    /**
     * Skips null and already recycled bitmaps, so freeing the same bitmap twice does nothing;
     * callers null their fields themselves.
     */
    public void freeBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard018", e);
        }
    }

}
