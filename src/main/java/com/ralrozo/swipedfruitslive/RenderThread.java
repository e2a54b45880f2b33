package com.ralrozo.swipedfruitslive;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Draws frames onto the surface until running is set to anything other than 1.
 */
public class RenderThread extends Thread 
{
	private SurfaceHolder holder; 
    private GameView view;
    
    /** Indicates whether the game is running or not */
    int running = 1;
    
    public RenderThread(SurfaceHolder surfaceHolder, GameView panel) {
    	holder = surfaceHolder;
        view = panel;
    }
    
    @Override
    public void run() 
    {
            while (running == 1) 
            { 
            	// Reset every pass, so the finally block only posts a canvas locked in this
            	// iteration.
            	Canvas canvas = null;
            	try
            	{
                // lock canvas so nothing else can use it                              
	                canvas = holder.lockCanvas(null);
	                // Other code that synchronizes on the same holder cannot run in the middle of
	                // a frame.
	                synchronized (holder) {
	                	// lockCanvas returns null when the surface is not available. That frame is
	                	// skipped and the loop keeps going.
	                	if(canvas!=null)
	                	view.drawFrame(canvas);
	                }         	

            	 } finally {
                  // in case of an exception the surface is not left in
                 // an inconsistent state
	                if (canvas != null)  {
	                	// Posting inside finally means the canvas is released even if drawFrame
	                	// throws.
	                	holder.unlockCanvasAndPost(canvas);
	                }
            	 }
            	 
				try {
					// An interrupt is only logged. The loop continues, so only running stops the
					// thread.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Logger.getLogger(RenderThread.class.getName()).log(Level.WARNING, "Gamethread Sleep Catch", e);
				}            	
        } //end of while
            
    } //end of run
    
} //end of thread
