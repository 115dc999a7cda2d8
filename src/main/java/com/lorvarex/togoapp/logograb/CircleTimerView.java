/*
 * Draws a circular arc that grows from the top, or shrinks when reversed, over a set duration, and
 * then runs a callback once. onMeasure records the view bounds and setup derives the inset arc
 * frame from them. setup therefore needs a completed measure pass and an Activity context. onDraw
 * works out progress from wall-clock time and keeps invalidating until the time is up.
 */
package com.lorvarex.togoapp.logograb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CircleTimerView extends View {

   /**
    * percentage is elapsed time divided by duration, with duration in milliseconds; it can go past
    * 1 after the time is up.
    */
   private float percentage, duration;
   /**
    * Stroke width in pixels after setup scales it to the screen width.
    */
   private float size;
   private Runnable callback = null;
   private RectF frame, insideFrame;
   private long startTime;

   private Paint paint;
   private boolean running, reverse;

   public CircleTimerView(Context context, AttributeSet attrs) {
      super(context, attrs);
      duration = 2000;
      percentage = 0;
      startTime = System.currentTimeMillis();
      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(0xFFFFFFFF);
      running = false;
      reverse = false;
   }

   public void setup(float duration, int strokePerc, int color, Runnable callback) {
      setup(duration, strokePerc, color, callback, false);
   }

   /**
    * frame must already be set by onMeasure, and the context must be an Activity, or this throws.
    */
   public void setup(float duration, int strokePerc, int color, Runnable callback, boolean reverse) {
      this.duration = duration;
      this.size = strokePerc;
      this.callback = callback;
      this.reverse = reverse;

      DisplayMetrics metrics = new DisplayMetrics();
      ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // The stroke is scaled against a 320-unit reference width. For example, a strokePerc of 4 on
      // a screen 1080 pixels wide gives 4 * 1080 / 320 = 13.5 pixels.
      size *= metrics.widthPixels;
      size /= 320;

      startTime = System.currentTimeMillis();
      paint.setColor(color);
      paint.setStrokeWidth(size);
      paint.setStrokeMiter(0);
      percentage = 0;
      running = true;
      // The arc frame is inset by half the stroke width so the whole thickness of the line stays
      // inside the view.
      insideFrame = new RectF(size / 2, size / 2, frame.width() - size / 2, frame.height() - size / 2);
      invalidate();
   }

   /**
    * After reset, onDraw draws nothing until setup starts a new run.
    */
   public void reset() {
      percentage = 1;
      running = false;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      frame = new RectF(0, 0, MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
   }

   @Override
   protected void onDraw(Canvas canvas) {
      canvas.drawColor(Color.TRANSPARENT);

      if (running) {
         long elapsed = (System.currentTimeMillis() - startTime);
         // For example, with a duration of 2000 and 500 ms elapsed, the percentage is 0.25.
         percentage = elapsed / duration;

         float f = percentage;

         // f is clamped to the range 0 to 1 so the reversed arc never has a negative sweep.
         f = Math.max(0, f);
         f = Math.min(1, f);

         // Redraws every frame until the time is up. The callback then runs once, on a new thread,
         // not the UI thread; later draws keep the last frame.
         if (percentage <= 1) invalidate();
         else if (callback != null) {
            new Thread(callback).start();
            callback = null;
         }

         // Canvas angles run clockwise from 3 o'clock, so 270 is the top. Reversed at f = 0.25,
         // the arc starts at 360 and sweeps 270 degrees, the part still left. The forward arc uses
         // the unclamped percentage, so past the end its sweep exceeds 360 and it draws a full
         // circle.
         if (reverse) canvas.drawArc(insideFrame, 270 + f * 360, 360 - f * 360, false, paint);
         else canvas.drawArc(insideFrame, 270, percentage * 360, false, paint);
      }
   }

}
