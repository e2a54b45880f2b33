/*
 * Draws one region of a bitmap from a shared cache into a frame in virtual game coordinates, and
 * turns touch actions into click or selection-change callbacks. A layout call (setPosition,
 * setLayout or setLayoutWithRect) fills frame, width and height. render then loads the bitmap if
 * the cache reports it missing, advances an optional SlideTransition, and picks a paint by state:
 * touched, enabled or disabled. The static drawer must be set by initDrawer before any render,
 * because render calls it with no null check. onTouch hit-tests against originX, originY, width
 * and height, so layout must come first there too.
 */
package app.itemstore;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralrozo.swipedfruitslive.BitmapCache;
import com.ralrozo.swipedfruitslive.GameView;
import com.ralrozo.swipedfruitslive.IGT_GameActivity;

import java.util.Random;

public class GameSprite{
	/**
	 * Destination rectangle in virtual units; the layout methods, moveTo and centerAt rewrite it,
	 * and render draws into it.
	 */
	RectF frame;
	Paint paint=new Paint();
	public Context context;
	private int imageId;
	
	/**
	 * Normalized bitmap region; the constructors make it the whole image for kinds 0, 2, 3, 4 and
	 * 7 and leave it empty for other kinds until setSourceRect or setLayoutWithRect.
	 */
	RectF sourceRect;
	/**
	 * When set, a missing bitmap is reloaded with loadForRegion and sourceRect instead of
	 * loadBitmap at the sprite size.
	 */
	boolean useCustomRect;
	public interface SpriteClickListener{
		public void onClick(GameSprite g);
	}
	public interface SpriteChangeListener{
		public void onChanged(GameSprite g, boolean selected, int index);
	}
	protected SpriteClickListener clickListener;
	protected SpriteChangeListener changeListener;
	BitmapFactory.Options decodeOptions;
	public boolean touched;
	private boolean enabled;
	private boolean selected;
	private int touchState;
	/**
	 * Set only by the three-argument constructor for kind 1, where it equals the resource id, and
	 * passed to the change listener.
	 */
	private int index;
	private float originX;
	private float originY;
	public float scale;
	public int extra;
	Rect bounds;
	private float width;
	private float height;
	private int screenX;
	private int screenY;
	/**
	 * Static paint with saturation 3, built by the first constructor that finds it null and used
	 * for touched sprites of kinds other than 1 and 2.
	 */
	static Paint sharedPaint;
	boolean shaking;
	public boolean pressed;
	public boolean visible = true;
	boolean sliding;
	float shakeRange;
	/**
	 * shakeOffset moves between 0 and the current limit, growing while shakeDirection is true.
	 */
	float shakeOffset;
	boolean shakeDirection;
	public SlideTransition slide;
	Paint shakePaint;
	ColorMatrix shakeMatrix;
	static BitmapCache drawer;
	TextRenderer textRenderer;
	int kind;
	/**
	 * Stamped at the end of every render; a gap of over 1000 ms restarts the slide, and a gap of
	 * over 3000 ms rerandomizes the enabled shake.
	 */
	long lastDrawTime;
	private void initSharedPaint(){
		sharedPaint=new Paint();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(3);
		ColorMatrixColorFilter filter=new ColorMatrixColorFilter(matrix);
		sharedPaint.setColorFilter(filter);
		sharedPaint.setFilterBitmap(true);	
	}
	/**
	 * The sprite starts disabled, unselected and untouched, and its frame is empty until a layout
	 * call.
	 */
	public GameSprite(Context c,int resId, int kind){
		visible = true;
		if(sharedPaint==null){
			initSharedPaint();		
		}
		context=c;
		imageId=resId;
		this.kind=kind;
		frame=new RectF();
		sourceRect = new RectF();
		decodeOptions=new BitmapFactory.Options();
		decodeOptions.inPurgeable=true;
		decodeOptions.inSampleSize=1;
    	decodeOptions.inScaled=false;
    	decodeOptions.inDensity=0;
    	touched=false;
    	enabled=false;
    	selected=false;
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// kinds 0, 2, 3, 4 and 7 draw the whole bitmap
		if(kind==0||kind==2||kind==3||kind==4||kind==7){
			sourceRect = new RectF(0,0,1,1);
		}
		if(kind==1){
			index=resId;
		}
	}
	/**
	 * Same as the three-argument constructor plus extra, but index is not set, even for kind 1.
	 */
	public GameSprite(Context c,int resId, int kind, int extra){
		visible = true;
		if(sharedPaint==null){
			initSharedPaint();		
		}
		context=c;
		imageId=resId;
		frame=new RectF();
		sourceRect = new RectF();
		decodeOptions=new BitmapFactory.Options();
		decodeOptions.inPurgeable=true;
		decodeOptions.inSampleSize=1;
    	decodeOptions.inScaled=false;
    	decodeOptions.inDensity=0;
    	touched=false;
    	enabled=false;
    	selected=false;
		this.kind=kind;
		this.extra=extra;
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		if(kind==0||kind==2||kind==3||kind==4||kind==7){
			sourceRect = new RectF(0,0,1,1);
		}
	}
	public static void initDrawer(){
		drawer=GameView.getBitmapCache();
	}
	/**
	 * Puts the bounce at a random point in [0, shakeRange) with a random direction.
	 */
	private void resetShake(){
		Random rand=new Random();
		shakeOffset=rand.nextFloat()*shakeRange;
		shakeDirection=rand.nextBoolean();
	}
	/**
	 * Range is a percent of the frame width at call time, so call it after layout: width 60 and
	 * percent 10 give shakeRange 6.
	 */
	public void setShaking(boolean s, int percent){		
		float scale = (frame.right-frame.left)/100;
		shakeRange=percent*scale;
		shaking=s;
		if(s){
			resetShake();
			shakePaint=new Paint();
			shakePaint.setAntiAlias(true);
			shakePaint.setFilterBitmap(true);
			shakeMatrix=new ColorMatrix();
		}
	}
	/**
	 * Width is in virtual units and the height is derived from it: scaleToScreen maps the width to
	 * screen pixels by gameWidth/320, and toVirtualY turns that pixel count into the height. For
	 * example, width 50 with gameWidth 640 gives 100 pixels before toVirtualY.
	 */
	public void setPosition(int x,int y,int resultWidth){
		originX=x;
		originY=y;		
		float fWidth=resultWidth;
		int resultHeight=scaleToScreen(fWidth);
		width=fWidth;
		height=BitmapCache.toVirtualY(resultHeight);
		frame.left=originX;
		frame.right=resultWidth+originX;
		frame.top=originY;
		frame.bottom=originY+height;
		bounds=new Rect();
		bounds.left=x;
		bounds.right=x+resultWidth;
		bounds.top=y+BitmapCache.toScreenYInt(1);
		bounds.bottom=(int)(bounds.top+height);
	}
	public void hide(){
		visible = false;
	}
	/**
	 * Switches the image and region but keeps the frame; the new image is loaded on a later render
	 * only if the cache reports it missing.
	 */
	public void setSourceRect(int imageId, float normalizedLeft,float normalizedTop, float normalizedRight, float normalizedBottom)
	{
		this.imageId = imageId;
		useCustomRect = true;
		sourceRect = new RectF(normalizedLeft, normalizedTop, normalizedRight, normalizedBottom);
	}
	public void setLayout(int x,int y,int resultWidth, int resultHeight){
		originX=x;
		originY=y;		
		width=resultWidth;
		height=resultHeight;
		frame.left=originX;
		frame.right=resultWidth+originX;
		frame.top=originY;
		frame.bottom=originY+resultHeight;
		bounds=new Rect();
		bounds.left=x;
		bounds.right=x+resultWidth;
		bounds.top=y+BitmapCache.toScreenYInt(1);
		bounds.bottom=bounds.top+resultHeight;
	}
	/**
	 * Keeps width and height, so it needs a prior layout call; the non-zoom slides call it every
	 * frame.
	 */
	public void moveTo(int x , int y){
		originX=x;
		originY=y;		
		frame.left=originX;
		frame.right=originX+width;
		frame.top=originY;
		frame.bottom=originY+height;
	}
	public void draw(Canvas c){			
		render(c);
	}
	public void setEnabled(boolean b){
		enabled=b;
	}
	public boolean isSelected(){
		return selected;
	}
	
	/**
	 * Unlike setSourceRect, it writes into the existing sourceRect and keeps the current imageId.
	 */
	public void setLayoutWithRect(int x, int y, int resultWidth, int resultHeight, float sourceRectLeft,
			float sourceRectTop, float sourceRectRight, float sourceRectBottom) {
		useCustomRect=true;
		originX=x;
		originY=y;		
		width=resultWidth;
		height=resultHeight;
		frame.left=originX;
		frame.right=resultWidth+originX;
		frame.top=originY;
		frame.bottom=originY+resultHeight;
		bounds=new Rect();
		bounds.left=x;
		bounds.right=x+resultWidth;
		bounds.top=y+BitmapCache.toScreenYInt(1);
		bounds.bottom=bounds.top+resultHeight;
		sourceRect.set(sourceRectLeft, sourceRectTop, sourceRectRight, sourceRectBottom);
	}
	public int getId() {
		return imageId;
	}
	/**
	 * Maps a value on a 320-wide virtual grid to screen pixels, rounding half up for positive
	 * values: dim 100 with gameWidth 480 gives 150.0, plus 0.5, cast to 150.
	 */
	public int scaleToScreen(float dim){
		float scale =dim/320f *IGT_GameActivity.gameWidth;	
		return (int)(scale+0.5f);
	}
	public void render(Canvas c){
		
		// Reload uses width and height, so a sprite rendered before any layout asks the cache for
		// size 0.
		if (drawer.isMissing(imageId)) 
		{
			drawer.releaseBitmap(imageId);
			if (useCustomRect) 
			{
				drawer.loadForRegion(imageId, width, height, 
						sourceRect.left, sourceRect.top, 
						sourceRect.right, sourceRect.bottom, visible);
			}
			else
			{
				drawer.loadBitmap(imageId, (int)width, (int)height, visible);
			}
		}
		//Draw sliding anims
		if(sliding){
			// After more than a second without a draw, the slide is replayed from its start
			// position.
			if(System.currentTimeMillis()-lastDrawTime >1000) {
				slide.prepareSlide();
				slide.startScroll();
			}
			// computeScrollOffset turns false once the 800 ms scroll ends, and the frame then
			// stays at its last position.
			if(slide.scroller.computeScrollOffset()){
				// For ZOOM_IN the scroller's x and y are the current width and height, not a
				// position, so centerAt grows the frame about its centre.
				if(slide.mode!=SlideTransition.SlideDirection.ZOOM_IN){
					moveTo(slide.scroller.getCurrX(), slide.scroller.getCurrY());
				}else{
					centerAt(slide.scroller.getCurrX(), slide.scroller.getCurrY());
				}
			}
		}
		if(touched){			
			if(kind==2){
				paint.setAlpha(0);
			}else if(kind==1){
				paint.setAlpha(255);
			}else if(shaking){
				// The offset bounces between 0 and shakeRange, stepping by shakeRange times
				// frame duration/1000 each frame. The frame widens by the offset and loses up to 40
				// percent of the range in height, both kept centred.
				float squash;
				float maxHeight=40*shakeRange/100;
				// Worked example: shakeRange 6 with 16 ms frames steps by 0.096 per frame, about
				// 62 frames per half swing, and at full offset the height shrinks by 2.4 while the
				// frame sits 1.5 lower.
				float counter=SlideTransition.getFrameDuration()/1000f;
				counter*=shakeRange;
				if(shakeDirection){
					shakeOffset+=counter;
					if(shakeOffset>=shakeRange){
						shakeOffset=shakeRange;
						shakeDirection=false;
					}
				}else{
					shakeOffset-=counter;
					if(shakeOffset<=0){
						shakeOffset=0;
						shakeDirection=true;
					}
				}
				squash=maxHeight*shakeOffset/shakeRange;			
				drawer.drawRegionWithPaint(c,imageId, frame.left-shakeOffset/2, frame.top+squash/2+1.5f,frame.right-frame.left+shakeOffset, frame.bottom-frame.top-squash, sourceRect.left, sourceRect.top, sourceRect.right, sourceRect.bottom, sharedPaint);
			}else{
				drawer.drawRegionWithPaint(c,imageId, frame.left, frame.top+1.5f,frame.right-frame.left, frame.bottom-frame.top, sourceRect.left, sourceRect.top, sourceRect.right, sourceRect.bottom, sharedPaint);
			}
		}else if(enabled){
			// Here the limit is fixed at 8 percent of frame width and shakeRange is ignored. Width
			// 50 gives maxWidth 4 and maxHeight 1.6; at offset 2 the squash is 0.8 and saturation
			// 1.5, so colour saturation climbs from 1 to 2 with the offset.
			if(shaking){
				float squash;
				if(System.currentTimeMillis()-lastDrawTime >3000) resetShake();
				float maxWidth=8*(frame.right-frame.left)/100;
				float maxHeight=40*maxWidth/100;
			
				float counter=SlideTransition.getFrameDuration()/1000f;
				counter*=maxWidth;
				if(shakeDirection){
					shakeOffset+=counter;
					if(shakeOffset>=maxWidth){
						shakeOffset=maxWidth;
						shakeDirection=false;
					}
				}else{
					shakeOffset-=counter;
					if(shakeOffset<=0){
						shakeOffset=0;
						shakeDirection=true;
					}
				}
				squash=maxHeight*shakeOffset/maxWidth;	
				shakeMatrix.setSaturation(1+1*shakeOffset/maxWidth);
				// A new filter is built each frame because a ColorMatrixColorFilter keeps the
				// matrix values it was created with.
				shakePaint.setColorFilter(new ColorMatrixColorFilter(shakeMatrix));
				drawer.drawRegionWithPaint(c,imageId, frame.left-shakeOffset/2, frame.top+squash/2,frame.right-frame.left+shakeOffset, frame.bottom-frame.top-squash, sourceRect.left, sourceRect.top, sourceRect.right, sourceRect.bottom, shakePaint);
			}else{
				paint.setAlpha(255);
				// Kind 7 converts the frame to screen pixels itself, x through scaleToScreen and y
				// through toScreenYInt, and tiles the whole image using the public scale field.
				if(kind==7){
					drawer.drawTileOn(c, imageId, scaleToScreen(frame.left), BitmapCache.toScreenYInt(frame.top), scaleToScreen(frame.right-frame.left), BitmapCache.toScreenYInt(frame.bottom-frame.top), 0, 0, 1, 1 , scale);
				}else{
					drawer.drawRegionWithPaint(c,imageId, frame.left, frame.top,frame.right-frame.left, frame.bottom-frame.top, sourceRect.left, sourceRect.top, sourceRect.right, sourceRect.bottom, paint);
				}
			}
		}else{
			// Disabled sprites draw at alpha 100 of 255.
			paint.setAlpha(100);
			drawer.drawRegionWithPaint(c,imageId, frame.left, frame.top,frame.right-frame.left, frame.bottom-frame.top, sourceRect.left, sourceRect.top, sourceRect.right, sourceRect.bottom, paint);
		}
		lastDrawTime = System.currentTimeMillis();
	}	

	public void setClickListener(SpriteClickListener clickListener) {
		this.clickListener=clickListener;		
	}
	public void setChangeListener(SpriteChangeListener changeListener) {
		this.changeListener=changeListener;		
	}
	/**
	 * Converts the screen point to virtual units and tests an open rectangle, so the edges miss.
	 * With originX 100 and width 40, x must lie in (100, 140); for kind 3 it is (100, 190), and
	 * for kind 4 it is (50, 140).
	 */
	public void onTouch(int x, int y, int action) {
		int realX=Math.round(BitmapCache.toVirtualX(x));
		int realY=Math.round(BitmapCache.toVirtualY(y));
		// kinds 3 and 4 extend the hit area by 50 to the right or to the left
		float maxX=(kind==3?originX+width:originX);
		float minX=(kind==4?originX-50:originX);
		maxX+=(kind==3?50:width);
		touchState=action;
		switch(touchState){
		
		// Clears the touched look, then acts only if the release lands inside, the sprite is
		// enabled, and pressed was set by an earlier action 6 inside it.
		case 5:
			touched=false;
			if(realX>minX&&realY>originY&&realX<maxX&&realY<originY+height){
				if(
					enabled&&pressed){
					switch(kind){				
					case 0:					
					case 2:
					case 3:
					case 4:
					case 7:
						if(clickListener!=null){
							// pressed is cleared only when a click listener exists.
							pressed = false;
							clickListener.onClick(this);
						}
						break;
					case 1:					
						// Kind 1 toggles selection on each qualifying release and then reports the
						// new state.
						if(isSelected()){
							setSelected(false);
						}else{
							setSelected(true);
						}
						if(changeListener!=null){
							changeListener.onChanged(this,selected,index);
						}
						break;
					}
				}
			}
			break;
		case 6:
			// A press outside or while disabled clears pressed, so a later action 5 inside does
			// nothing; touched is left as it was.
			if(realX>minX&&realY>originY&&realX<maxX&&realY<originY+height&&enabled){				
				touched=true;
				pressed = true;
			} else pressed = false;

			break;
		}
		
	}
	public void setSelected(boolean b) {
		selected=b;
	}
	
	/**
	 * The offsets are relative to the sprite's origin, and each is converted to screen pixels
	 * separately, so recall this after a layout or move.
	 */
	public void setTextPosition(int x, int y){
		screenX=BitmapCache.toScreenXInt(x)+BitmapCache.toScreenXInt(originX);
		screenY=BitmapCache.toScreenYInt(y)+BitmapCache.toScreenYInt(originY);
		
	}
	/**
	 * Needs initText first; draws the integer at the point from setTextPosition.
	 */
	public void drawLabel(Canvas c, int i){
		textRenderer.drawText(c, i+"", screenX, screenY);
	}
	public void initText(Context c , TextStyle style){
		textRenderer=new TextRenderer(style, c,false,true);
	}
	
	/**
	 * Sizes the frame to newX by newY and centres it where the rect given to setSlide was centred:
	 * bounds left 100, width 60 and newX 30 give left 115 and right 145.
	 */
	private void centerAt(float newX, float newY) {
		originX=slide.bounds.left+width/2-newX/2;
		originY=slide.bounds.top+height/2-newY/2;
		frame.left=originX;
		frame.right=originX+newX;
		frame.top=originY;
		frame.bottom=originY+newY;
	}
	
	/**
	 * Takes the current frame as the slide's target, so layout must come first; render starts the
	 * scroll only after a drawing gap of over a second.
	 */
	public void setSlide(SlideTransition.SlideDirection dir){
		sliding=true;
		lastDrawTime =  System.currentTimeMillis(); 
		slide = new SlideTransition(context);
		slide.setup(dir,frame);
		
	}

	/**
	 * Gives the sprite the touched look (the saturated paint, shaking when shaking is on) until
	 * the next touch is released.
	 */
	public void setHighlighted() {
		touched = true;
	}
}
