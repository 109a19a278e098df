/*
 * Draws a small temperature trend across the middle half of the view: samples are grouped into
 * time buckets, each bucket's average becomes a point, and the points are joined by a line with
 * dots and an end arrow, drawn over shaded night bands with moon icons. setList keeps the caller's
 * list and requests a redraw, and onDraw recomputes everything from it on each pass. Any exception
 * inside onDraw is caught, so an empty list or a failed step leaves the rest of the trend undrawn.
 */
package com.cyroza.cubemeteo.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cyroza.cubemeteo.R;
import com.cyroza.cubemeteo.cube.TrendSample;
import com.cyroza.cubemeteo.utils.TemperatureMarkerView;

import java.util.ArrayList;

public class miniTrendView extends View {
    /**
     * Expected in ascending time order: the span comes from the first and last samples, and
     * buckets only advance forward.
     */
    ArrayList<TrendSample> samples = null;
    public miniTrendView(Context context) {
        super(context);
    }
    public miniTrendView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The range covers only the plotted points, the first sample and the bucket averages, so a
        // single spike averaged into a bucket does not widen the scale.
        float minvalue = Float.MAX_VALUE;
        float maxvalue = -Float.MAX_VALUE;


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        try {

            if (samples != null) {
                ArrayList<Float> values = new ArrayList<Float>();

                ArrayList<Long> marks = new ArrayList<>();
                //Get start and end time
                long elapsed = samples.get(samples.size() - 1).getTimestamp() - samples.get(0).getTimestamp();
                // Each bucket spans membersize milliseconds from its first sample, and the next
                // bucket starts only past that, so samples in time order give at most seven
                // buckets and at most eight points.
                long membersize = elapsed / 7;
                long lastTime = samples.get(0).getTimestamp();

                Log.i("TAG_TREND_VIEW","Start OVER ------------------------------------------ ");
                Log.i("TAG_TREND_VIEW","------------------------------------------ ");
                int starth = -999;
                int i = 0;
                int samplecount = 0;
                float sampleSum = 0;
                for (TrendSample s:samples) {
                    float val = s.getTemperature();
                    int h = s.getHour();
                    if(starth == -999){
                        starth = h;
                    }
                    Log.i("TAG_TREND_VIEW","Hour " + h);

                    // The first sample is plotted on its own as the starting point and also falls
                    // into the first bucket through the else branch, since its timestamp never
                    // exceeds lastTime+membersize.
                    if(i == 0){
                        //Add initial value
                        values.add(val);

                        if(val > maxvalue){ maxvalue = val;}
                        if(val < minvalue){ minvalue = val;}
                    }
                    // A sample past the end of the bucket closes it, and the next bucket starts at
                    // that sample's timestamp, with that sample.
                    if(s.getTimestamp() > (lastTime+membersize)){
                        // samplecount is at least 1 here, because the first sample and every reset
                        // each count one sample.
                        sampleSum = sampleSum/((float)samplecount);
                        //Store averaged value of the elapsed segment
                        values.add(sampleSum);

                        if(sampleSum > maxvalue){ maxvalue = sampleSum;}
                        if(sampleSum < minvalue){ minvalue = sampleSum;}
                        //reset timeout
                        lastTime = s.getTimestamp();
                        sampleSum = val;
                        samplecount = 1;


                    }else{
                        //add value to sample sum
                        sampleSum += val;
                        samplecount++;
                    }
                    i++;

                }
                // The newest bucket is still open when the loop ends: its average is the last point.
                sampleSum = sampleSum/((float)samplecount);
                // Trace: samples every hour from 0 to 14 h give membersize 2 h and buckets 0-2,
                // 3-5, 6-8, 9-11 and 12-14, so values holds the first sample plus five averages.
                // Equal timestamps give membersize 0 and a single bucket, so values always has at
                // least two entries.
                values.add(sampleSum);
                if(sampleSum > maxvalue){ maxvalue = sampleSum;}
                if(sampleSum < minvalue){ minvalue = sampleSum;}

                // Marks are hour offsets from the first sample's hour, wrapping past midnight:
                // with starth 18, hour 22 is offset 4. They come in start-end pairs, since a band
                // still open at offset 24 is closed there.
                boolean nightOpen = false;
                //DETECT NIGHT FROM X to NN hrs
                for(int n = 0;n <=24; n++){
                    int h = n + starth;
                    if(h >= 24){h -= 24;}
                    if(TemperatureMarkerView.isNightHour(h) && nightOpen == false){
                        //start night
                        Log.i("TAG_TREND_VIEW","Start night " + h);
                        marks.add(new Long(n));
                        nightOpen = true;
                    }else if(!TemperatureMarkerView.isNightHour(h) && nightOpen){
                        //end night
                        Log.i("TAG_TREND_VIEW","End night " + h);
                        marks.add(new Long(n));
                        nightOpen = false;
                    }
                    if(n == 24 && TemperatureMarkerView.isNightHour(h) && nightOpen){
                        //force night end
                        marks.add(new Long(n));
                        nightOpen = false;
                    }
                }

                Log.i("TAG_TREND_VIEW","------------------------------------------ ");


                int w = getWidth();
                int h = getHeight();
                //set work width and height
                w = w/2;

                // For a 600 px view w is 300 and the line starts at x = 150; with six values xinc
                // is 300/5 = 60, and values.size() is at least two, so that division never hits
                // zero.
                int screenoffsetLeft = (getWidth()/4);
                int screenoffsetRight = (getWidth()*3/4);

                //Increment in x axes
                int xinc = w/(values.size()-1);

                // The minimum maps to h-64 and the maximum to 12 px from the top. For example, h =
                // 200 gives a 124 px range with the minimum at y = 136. Equal values give a flat
                // line at the minimum's height.
                float yheight = h-76;
                float locHeight = (maxvalue - minvalue);
                float uscale = locHeight > 0 ? yheight/locHeight : 0;
                //draw marks first
                int firstStart = -999;
                // Bands are drawn before the line so the line paints over them. firstStart == -999
                // means the next mark opens a band; the following mark closes it and resets the
                // sentinel.
                for (Long l: marks) {
                    if(firstStart == -999){
                        //Save start X
                        firstStart = (int) (l.longValue()/24.0*w);
                        firstStart += screenoffsetLeft;
                    }else{
                        //Get result
                        int secondEnd = (int) (l.longValue()/24.0*w);
                        secondEnd += screenoffsetLeft;

                        //Greyout area
                        paint.setStrokeWidth(0);
                        int dColor = ResourcesCompat.getColor(getResources(),R.color.colorPrimaryDarkShowCase, null);
                        int color = TemperatureMarkerView.withAlpha(dColor,0.05f);
                        paint.setColor(color);
                        canvas.drawRect(firstStart,0,secondEnd,h,paint);
                        //Draw moon at middle of night
                        Drawable imgWrapped = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_weather_night_black_48dp, null));
                        int colorFilter = TemperatureMarkerView.withAlpha(ResourcesCompat.getColor(getResources(), R.color.app_primary, null), 0.15f);
                        DrawableCompat.setTint(imgWrapped, colorFilter);
                        int centerOfImage = ((secondEnd-firstStart)/2);
                        // The 36 px icon is centred in the band, with its bottom 12 px above the
                        // view's bottom edge.
                        imgWrapped.setBounds(firstStart+centerOfImage-18,h-(36)-12,firstStart+centerOfImage+18,h-12);
                        imgWrapped.draw(canvas);
                        //reset start phase
                        firstStart = -999;
                    }
                }


                //Loop line in trend
                int cx = 0;
                int cy = 0;
                // The first value only sets the start point; each later value draws the segment
                // from the previous point to its own.
                int parsitem = 0;
                for (Float f : values) {
                    //Set variables
                    paint.setDither(true);
                    paint.setAntiAlias(true);
                    paint.setDither(true);


                    if (parsitem > 0) {
                        //draw curve
                        int nx = cx + xinc;
                        int ny = (int) ((h-64) - (f - minvalue) * uscale);

                        //draw line
                        paint.setAlpha(120);
                        paint.setStrokeWidth(6);
                        paint.setColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent,null));
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawLine(cx, cy, nx, ny, paint);

                        // On the last segment the end point gets an arrow instead of a dot, and
                        // only a white centre is drawn at the segment's start, whose accent ring
                        // an earlier segment drew if there was one.
                        if ((parsitem + 1) == values.size()) {
                            //Last element, draw arrow and circle
                            TemperatureMarkerView.drawArrow(paint,canvas,cx,cy,nx,ny);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(ResourcesCompat.getColor(getResources(),R.color.app_white,null));
                            canvas.drawCircle(cx, cy, 6, paint);
                        }else{
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(ResourcesCompat.getColor(getResources(),R.color.colorAccent,null));
                            canvas.drawCircle(cx, cy, 8, paint);
                            // Each inner point gets an 8 px accent ring with a 6 px white centre.
                            canvas.drawCircle(nx, ny, 8, paint);

                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(ResourcesCompat.getColor(getResources(),R.color.app_white,null));
                            canvas.drawCircle(cx, cy, 6, paint);
                            canvas.drawCircle(nx, ny, 6, paint);
                        }
                        cx = nx;
                        cy = ny;
                    } else {
                        //initialize
                        cy = (int) ((h-64) - (f - minvalue) * uscale);
                        cx = screenoffsetLeft;
                    }
                    parsitem++;
                }
            }
        }catch(Exception e){

        }
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it appear on the next
     * redraw; invalidate schedules that redraw.
     */
    public void setList(ArrayList<TrendSample> l){
        this.samples = l;
        invalidate();
    }
}
