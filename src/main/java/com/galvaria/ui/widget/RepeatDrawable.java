/*
 * Draws a bitmap resource at any size by repeating marked bands instead of stretching them. On the
 * first bounds change it loads the bitmap unscaled and reads its marker row and column into runs
 * of fixed and repeated pixels. It then builds a grid of cells from every top run crossed with
 * every left run. On every bounds change it works out how many whole tiles each repeated run gets
 * and where each run lands, then writes those offsets into the cells. draw scales the canvas and
 * paints each cell at its offset.
 */
package com.galvaria.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.galvaria.R;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * This drawable resizes a .9.png-like image to the screen density.
 * It mimics the behavior of the .9.png technology, repeating the marked
 * regions instead of stretching them, so the pixels are kept intact.
 */
public class RepeatDrawable extends Drawable {
   /**
    * Opaque black in the marker row or column marks pixels that repeat; any other color marks
    * fixed pixels.
    */
   private static final int REPEAT_COLOR = 0xff000000;

   private Resources res;
   private Bitmap bitmapOrig;
   //Caching regions
   private DrawableEdge[] topSrcRegs;
   /**
    * Runs read from the left marker column. The Dst arrays hold the same runs, index for index,
    * laid out for the current bounds.
    */
   private DrawableEdge[] leftSrcRegs;
   private DrawableEdge[] topDstReg;
   private DrawableEdge[] leftDstReg;
   /**
    * Cells are indexed as [left run][top run].
    */
   private DrawableRegion[][] allRegs;

   //Configuration variables
   private float scale;

   private int resId;

   public RepeatDrawable(Resources res, int resId) {
      super();
      this.res = res;
      this.resId = resId;
   }

   @Override
   protected void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);

      // Loading and region building happen only once; later bounds changes just redo the layout.
      // scale = density / 2, so on a density 3 screen each source pixel covers 1.5 screen pixels.
      if (bitmapOrig == null) {
         //Perform initial setup
         //Get the scaling factor.
         scale = res.getDisplayMetrics().density / 2f;

         defaultPaint = new Paint();
         defaultPaint.setFilterBitmap(true);

         //Load initial image.
         BitmapFactory.Options opts = new BitmapFactory.Options();
         opts.inDither = true;
         opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
         // Turning off inScaled keeps the decoded bitmap at its file size, so the marker pixels
         // stay at their exact positions.
         opts.inScaled = false;
         bitmapOrig = BitmapFactory.decodeResource(res, resId, opts);
         topSrcRegs = createSrcDrawRegions(bitmapOrig, false);
         leftSrcRegs = createSrcDrawRegions(bitmapOrig, true);
         allRegs = createAllRegions(topSrcRegs, leftSrcRegs);

         topDstReg = new DrawableEdge[topSrcRegs.length];
         leftDstReg = new DrawableEdge[leftSrcRegs.length];
      }

      // Bounds are converted to source pixels because draw scales the canvas by scale; for
      // example, width 300 at scale 1.5 gives 200.
      updateDstRegions(topSrcRegs, topDstReg, (int)(getBounds().width() / scale));
      updateDstRegions(leftSrcRegs, leftDstReg, (int)(getBounds().height() / scale));
      updateAllRegionsDst(allRegs, topDstReg, leftDstReg);
   }

   /**
    * Uses the edge color to dispatch the edges to regions
    */
   private DrawableEdge[] createSrcDrawRegions(Bitmap bitmapOrig, boolean isVertical) {
      ArrayList<DrawableEdge> edges = new ArrayList<DrawableEdge>();
      int pixelColor;
      int endPos = 1;
      int len;

      // Scanning starts at 1 and len stops before the last pixel, so the corner pixel and the last
      // pixel are never read. repeat starts as true, so a leading fixed pixel first closes an
      // empty repeat run, which addNewRegion then drops.
      int startPos = 1;
      boolean repeat = true;

      if (isVertical) len = bitmapOrig.getHeight() - 1; //cancel start and end
      else len = bitmapOrig.getWidth() - 1;

      while (endPos < len) {
         if (isVertical) pixelColor = bitmapOrig.getPixel(0, endPos);
         else pixelColor = bitmapOrig.getPixel(endPos, 0);

         // A run ends where the pixel's kind differs from the current run's kind. For example, in
         // a width-10 row with pixels 1-2 plain, 3-5 black and 6-8 plain, the runs are fixed 1..2,
         // repeated 3..5 and fixed 6..8.
         if (repeat && (pixelColor != REPEAT_COLOR)
             || !repeat && (pixelColor == REPEAT_COLOR)) { //Switch to other type of region;
            addNewRegion(edges, startPos, endPos, repeat);

            // reset positions
            startPos = endPos;

            repeat = !repeat;
         }

         endPos++;
      }

      //Add last region
      addNewRegion(edges, startPos, endPos, repeat);

      return edges.toArray(new DrawableEdge[edges.size()]);
   }

   private void addNewRegion(ArrayList<DrawableEdge> edges, int startPos, int endPos, boolean repeat) {
      // Empty runs are skipped. numRepeats 1 marks a repeated source run and 0 a fixed one.
      if (endPos > startPos) {
         DrawableEdge edge = new DrawableEdge();
         edge.startPos = startPos;
         edge.width = endPos - startPos;
         edge.numRepeats = repeat ? 1 : 0;
         edges.add(edge);
      }
   }

   /**
    * Lays out runs along one axis within maxValue source pixels. Fixed runs keep their width, and
    * each repeated run gets an equal share of the rest, rounded down to whole tiles. The leftover
    * pixels then go to the fixed runs, or are used to center everything.
    */
   private void updateDstRegions(DrawableEdge[] srcEdges, DrawableEdge[] dstEdges, int maxValue) {
      int numFixedEdges = 0;
      int numRepeatedEdges = 0;
      int fixedTotal = 0;

      for (DrawableEdge edge : srcEdges) {
         if (edge.numRepeats == 0) {
            numFixedEdges++;
            fixedTotal += edge.width;
         }
         else {
            numRepeatedEdges++;
         }
      }

      //Compute repeat regions.
      int total = 0;
      int repeatTotal = (maxValue - fixedTotal);
      for (int i = 0; i < srcEdges.length; i++) {
         DrawableEdge srcEdge = srcEdges[i];
         DrawableEdge dstEdge = new DrawableEdge();
         dstEdges[i] = dstEdge;

         if (srcEdge.numRepeats == 0) {
            dstEdge.width = srcEdge.width;
         }
         else {
            // This division is reached only for repeated runs, so numRepeatedEdges is at least one
            // here. With maxValue 100 and runs of 2 fixed, 3 repeated and 3 fixed: 95 / 1 / 3 = 31
            // tiles, width 93.
            dstEdge.numRepeats = (repeatTotal / numRepeatedEdges) / srcEdge.width;
            dstEdge.width = srcEdge.width * dstEdge.numRepeats;
         }
         dstEdge.startPos = total;
         total += dstEdge.width;
      }

      //Fix edges.
      int remainder = maxValue - total;

      // With no fixed runs, everything shifts by half the leftover, splitting it as margin on both
      // sides.
      if (numFixedEdges == 0) {
         remainder /= 2;
         for (DrawableEdge edge : dstEdges) {
            edge.startPos += remainder;
         }
      }
      else {
         int translate = 0;
         for (DrawableEdge edge : dstEdges) {
            edge.startPos += translate;

            // Each fixed run widens by an even share of what remains and pushes later runs along.
            // Continuing the example, 2 leftover pixels widen the fixed runs to 3 and 4, with runs
            // starting at 0, 3 and 96, which fills exactly 100.
            if ((edge.numRepeats == 0) && (numFixedEdges > 0)) {
               int stretch = remainder / numFixedEdges;
               edge.width += stretch;
               translate += stretch;
               remainder -= stretch;
               numFixedEdges--;
            }
         }
      }
   }

   /**
    * Generates the drawing region.
    * Combine the horizontal and vertical regions to generates independent draw regions
    */
   private DrawableRegion[][] createAllRegions(DrawableEdge[] topEdges, DrawableEdge[] leftEdges) {
      DrawableRegion[][] allRegs = (DrawableRegion[][])Array.newInstance(DrawableRegion.class,
          new int[]{leftEdges.length, topEdges.length});

      for (int y = 0; y < leftEdges.length; y++) {
         DrawableEdge leftReg = leftEdges[y];
         for (int x = 0; x < topEdges.length; x++) {
            DrawableEdge topReg = topEdges[x];

            final DrawableRegion drawReg = new DrawableRegion();
            allRegs[y][x] = drawReg;
            // A cell repeats when either its row run or its column run repeats. Its source pixels
            // become the tile for a repeating shader.
            if (leftReg.numRepeats > 0 || topReg.numRepeats > 0) {
               //Clip bitmap to a smaller region and add shader.
               Bitmap tileBmp = Bitmap.createBitmap(bitmapOrig, topReg.startPos, leftReg.startPos, topReg.width,
                   leftReg.width);
               BitmapShader shader = new BitmapShader(tileBmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
               drawReg.paint = new Paint();
               drawReg.paint.setShader(shader);
               drawReg.paint.setFilterBitmap(true);
            }
            else {
               //Fixed region, drawn straight from the source bitmap
               drawReg.srcRect = new Rect(topReg.startPos, leftReg.startPos, topReg.startPos + topReg.width,
                   leftReg.startPos + leftReg.width);
            }
         }
      }

      return allRegs;
   }

   private static DrawableRegion[][] updateAllRegionsDst(DrawableRegion[][] allRegs, DrawableEdge[] topDstReg,
                                                         DrawableEdge[] leftDstReg) {
      for (int y = 0; y < leftDstReg.length; y++) {
         DrawableEdge leftReg = leftDstReg[y];
         for (int x = 0; x < topDstReg.length; x++) {
            DrawableEdge topReg = topDstReg[x];
            DrawableRegion drawReg = allRegs[y][x];
            // Offsets are applied by translating the canvas, so dstRect stays anchored at 0,0 and
            // the shader tiles start at the cell's corner.
            drawReg.translateX = topReg.startPos;
            drawReg.translateY = leftReg.startPos;

            drawReg.dstRect.set(0, 0, topReg.width, leftReg.width);
         }
      }
      return allRegs;
   }

   private Paint defaultPaint;

   @Override
   public void draw(Canvas canvas) {
      // Fills the whole clip with YPaper before the cells are painted over it.
      canvas.drawColor(res.getColor(R.color.YPaper));
      canvas.save();
      // Scaling maps the source-pixel layout to screen pixels; restore removes it afterwards.
      canvas.scale(scale, scale);

      for (int y = 0; y < allRegs.length; y++) {
         for (int x = 0; x < allRegs[y].length; x++) {
            DrawableRegion drawReg = allRegs[y][x];
            // Fixed cells copy srcRect into dstRect and are stretched when a leftover share
            // widened their run. Tiled cells fill dstRect with their shader.
            canvas.translate(drawReg.translateX, drawReg.translateY);
            //Draw either a simple bitmap or a region with shader.
            if (drawReg.paint == null)
               canvas.drawBitmap(bitmapOrig, drawReg.srcRect, drawReg.dstRect, defaultPaint);
            else
               canvas.drawRect(drawReg.dstRect, drawReg.paint);
            // Undoing the translation keeps each cell's offset relative to the same origin.
            canvas.translate(-drawReg.translateX, -drawReg.translateY);
         }
      }
      canvas.restore();
   }

   @Override
   public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   @Override
   public void setAlpha(int alpha) {
   }

   @Override
   public void setColorFilter(ColorFilter cf) {
   }

   //-----------------------------------------------------------------
   // INNER CLASS
   static class DrawableEdge {
      /**
       * In source runs, startPos and width are bitmap pixels; in laid-out runs they are positions
       * before canvas scaling.
       */
      public int startPos;
      public int width;
      /**
       * 0 for fixed runs. In source runs 1 marks a repeated run; in laid-out runs it is the tile
       * count.
       */
      public int numRepeats;
   }

   static class DrawableRegion {
      /**
       * Set only for tiled cells; draw uses it to choose between the shader and srcRect.
       */
      Paint paint;
      Rect srcRect;
      Rect dstRect = new Rect();
      int translateX;
      int translateY;
   }
}
