/*
 * Runs a subclass's update() over and over on one named background thread until it is stopped.
 * start() creates the thread once. stop() raises the volatile dispose flag and waits for the
 * current update() to return, while abortThread() raises the same flag without waiting.
 */
package com.raldedor.febos_hp.framework.datacollector;

import com.raldedor.febos_hp.framework.utilities.LogBridge;

public abstract class DataCollector {
	private volatile UpdateThread updateThread;
	private String name;
	
	private Speed updateSpeed = Speed.FAST;
	
	public enum Speed {
		SLOW,
		FAST
	};
	
	public boolean isRunning() {
		// Copied to a local so that a concurrent stop() nulling the field cannot cause a null
		// dereference between the check and the use.
		UpdateThread thread = updateThread;
		if(thread != null) {
			return thread.isAlive();
		}
		
		return false;
	}

	public DataCollector(String name) {
		this.name = name;
	}
	
	// Accessors -------------------------------------------------------------
	
	public Speed getUpdateSpeed() {
		return updateSpeed;
	}

	public void setUpdateSpeed(Speed updateSpeed) {
		this.updateSpeed = updateSpeed;
	}

    public void start() {
    	// abortThread() leaves the field set, so stop() must run before start() can create a new
    	// thread.
    	if(updateThread != null) return;
		
    	updateThread = new UpdateThread();
    	updateThread.setName("DataCollector." + this.name);
    	updateThread.start();
	}
    
    public void stop() {
    	if(updateThread != null) {
    		updateThread.threadDispose = true;
    		try {
    			updateThread.join();
    		}
    		catch(Exception ex) { }
    	}
    	updateThread = null;
    }

    protected abstract void update();
    public abstract void clear();

	protected void abortThread() {
		if(updateThread != null) updateThread.threadDispose = true;
	}
    
	private class UpdateThread extends Thread {
		public volatile boolean threadDispose = false;
		
		@Override
		public void run() {
			LogBridge.d("DataCollector." + name, "[V] Update thread created");
							
			while (!threadDispose) {
				update();
			}
			
			LogBridge.d("DataCollector." + name, "[X] Update thread disposed");
		}
	}
}
