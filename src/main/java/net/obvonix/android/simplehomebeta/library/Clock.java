/*
 * Defines a TimerTask that, on each run, posts a job to a Handler; the job reads the current time
 * and writes "HH:mm" into the first TextView and a zero-padded month and day label into an
 * optional second one. The Handler is created with the Clock, so the text is set on the
 * constructing thread's Looper rather than on the timer thread.
 */
package net.obvonix.android.simplehomebeta.library;

import android.os.Handler;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimerTask;

public class Clock extends TimerTask{
    Handler handler = new Handler();
    Calendar calendar;
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;
    TextView[] textView;

    public Clock(TextView... textView){
        this.textView = textView;
    }

    @Override
    public void run(){
        handler.post(new Runnable(){

            @Override
            public void run() {
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
                month = calendar.get(Calendar.MONTH)+1;
                day = calendar.get(Calendar.DATE);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                second = calendar.get(Calendar.SECOND);
                if(textView[0] != null){
	                // Values of 9 or less get a leading zero, e.g. hour 7 minute 5 becomes
	                // "07:05", while 13:45 stays as is.
	                textView[0].setText(
	                		((hour > 9)? hour : "0"+hour)+":"
	                		+((minute > 9)? minute : "0"+minute));
                }
                // The date view is optional; with a single argument only the time is updated.
                if(textView.length>1 && textView[1] != null){
                	textView[1].setText(
                			((month > 9)? month : "0"+month)+"月"
                			+((day > 9)? day : "0"+day)+"日");
                }
            }
        });
    }
}
