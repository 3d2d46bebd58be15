/*
 * Detects shakes from the default accelerometer and asks the main controller to play a shake
 * animation. The constructor only builds the listener. startSensor registers it, guarded by a flag
 * so it is never registered twice. stopSensor unregisters it and clears the flag, so a later start
 * registers it again. The listener accepts at most one reading per 200 ms and compares each
 * accepted reading with the previous accepted one.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class SensorObject {
	final String DEV="SensorObject";
	private SensorManager sensorMgr;
	private long lastUpdate;
	private float last_x,last_y,last_z;
	private final int SHAKE_THRESHOLD=800;
	private boolean isSenser=false;
	Sensor sensor;
	SensorEventListener shakeListener;
	Context context;
    private float x, y, z;
    float deltaX, deltaY, deltaZ;
    public double svm;
    
    
	public SensorObject(Context context){
    	this.context=context;
        sensorMgr =(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeListener= new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent e) {
				long curTime = System.currentTimeMillis();
                // Readings less than 200 ms after the last accepted one are dropped. lastUpdate
                // starts at 0, so the first event always passes, and its deltas are measured
                // against the zero-initialised last_x, last_y and last_z.
                if ((curTime - lastUpdate) > 200) {
                    	long diffTime = curTime- lastUpdate;
                        
                        x = e.values[SensorManager.DATA_X];
            	        y = e.values[SensorManager.DATA_Y];
            	        z = e.values[SensorManager.DATA_Z];
            	        deltaX = x-last_x;
            	        deltaY = y-last_y;
            	        deltaZ = z-last_z;
                        
                        // speed is the length of the change vector divided by the elapsed
                        // milliseconds, times 10000. A change of 3 on one axis over 250 ms gives
                        // 3/250*10000 = 120, below 800. A change of 25 over 250 ms gives 1000,
                        // which plays the animation.
                        double speed =Math.sqrt(deltaX*deltaX + deltaY*deltaY + deltaZ*deltaZ)/ diffTime * 10000;
                        if (speed > SHAKE_THRESHOLD) {
                        	// 播放搖一搖動畫
                        	Main.controller.playShakeAnimation();
                        }
                        // The baseline moves only on accepted readings, so every comparison spans
                        // more than 200 ms.
                        lastUpdate = curTime;
                        last_x = x;
                        last_y = y;
                        last_z = z;
                }
			}
			@Override
			public void onAccuracyChanged(Sensor changedSensor, int accuracy) {
				
			}};
    }
    
    public void startSensor(){
    	if(!isSenser){
    		sensorMgr.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI);
    		isSenser=true;
    	}
    }
    
    public void stopSensor(){
    	String functionName="stopSensor";
    	try {
    		sensorMgr.unregisterListener(shakeListener);
    		isSenser=false;
    		DebugMessage.informationLog(DEV, functionName, "stopSensor");
    }catch (Exception e) {
    		DebugMessage.informationLog(DEV, functionName, e.toString());
    }
    }
}
