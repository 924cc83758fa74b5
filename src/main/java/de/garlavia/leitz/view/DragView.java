/*
 * A touch pad that turns a finger position on its image into two values from 0 to 100, and back
 * again. Height sets the larger value, from 0 at the bottom to 100 at the top. Horizontal position
 * sets the ratio: the centre makes both equal, the left edge drives the second to 0 and the right
 * edge drives the first to 0. Touches are clamped, converted by convertToLampValues, mirrored by
 * moving the picker and reported to listener, while setLampValues places the picker from outside
 * values.
 */
package de.garlavia.leitz.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.garlavia.leitz.R;

public class DragView extends RelativeLayout {

	/**
	 * Last pair. Starting at -1, outside 0 to 100, means the first setLampValues call never takes
	 * the early return.
	 */
	int lastA = -1, lastB = -1;
	ImageView picker, imageView;	
	
	/**
	 * Callbacks for one drag: onStartDrag on down, onDrag with the converted pair for every
	 * handled event, onEndDrag on up or cancel.
	 */
	public interface DragListener {
		public void onDrag(int a, int b);
		public void onStartDrag();
		public void onEndDrag();
	}
	
	/**
	 * Must be assigned before the first touch, because the touch handler calls it without a null
	 * check.
	 */
	public DragListener listener;
	
	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUsesActivatedImage(boolean activated) {
		if (activated) {
			picker.setImageResource(R.drawable.picker_red);
		} else {
			picker.setImageResource(R.drawable.picker);
		}
	}

	/**
	 * Centres the picker on (x, y), given in image coordinates, by adding the image's offset
	 * inside this layout. It uses measured sizes, so it only places correctly after layout.
	 */
	private void positionPicker(int x, int y) {
		LayoutParams l = (RelativeLayout.LayoutParams) picker.getLayoutParams();
		l.setMargins(x - picker.getMeasuredWidth() / 2 + imageView.getLeft(), y - picker.getMeasuredHeight() / 2 + imageView.getTop(), -100, -100);
		picker.setLayoutParams(l);
	}

	public void setLampValues(int a, int b) {
		if (a == lastA && b == lastB) {
			return;
		}

		float lampXCoord = 0;

        // Y comes from the larger value. With height 100, max(80, 40) = 80 gives y = 0.2 * 100 =
        // 20.
        float lampYCoord = (1 - ((Math.max((a * 1.0f), (b * 1.0f)) / 100f)))  * imageView.getMeasuredHeight();

		float halfWidth = imageView.getMeasuredWidth() / 2;

        // Zeros become 1 so the ratios below never divide by zero; a = b = 0 thus lands at the
        // centre of the bottom edge.
        if (a == 0) {
            a = 1;
        }

        if (b == 0) {
            b = 1;
        }

        // The larger value picks the half. If a > b, x lies in the left half and grows with b / a;
        // otherwise x lies in the right half and grows as a / b falls. Width 200, a = 80, b = 40
        // gives x = 0 + 100 * 0.5 = 50.
        float startPoint = a > b ? 0 : imageView.getMeasuredWidth() / 2;

        if(a > b) {
            lampXCoord = startPoint + halfWidth * (((float) b) / (float) a);
        } else {
            lampXCoord = startPoint + halfWidth * (1f - ((float) a) / (float) b);
        }

		Log.i("C", "Calc'ed lamp values:" + lampXCoord + " y: " + lampYCoord);

		positionPicker((int)lampXCoord, (int) lampYCoord);
		// The stored pair is what the pixel position converts back to, so int truncation can make
		// it differ slightly from the arguments.
		Point lampValues = convertToLampValues((int) lampXCoord, (int) lampYCoord);
		lastA = lampValues.x;
		lastB = lampValues.y;
	}

	/**
	 * Inverse of setLampValues. normalisedY is 1 at the top and 0 at the bottom; the value on the
	 * touched side stays full, and the other is scaled by the distance from its edge. Width 200,
	 * height 100, x = 50, y = 20 gives normalisedY 0.8 and xFactor 0.5, so a = 80 and b = 40.
	 */
	private Point convertToLampValues(int x, int y) {
		float halfWidth = (float)imageView.getMeasuredWidth() / 2f;
		float normalisedY = 1 - ((float)y / (float)imageView.getMeasuredHeight()) * 1f;
		float centerFactor = 1f;
		float xFactor = 1f;
        if (x < halfWidth) {
			xFactor = x / halfWidth;
        } else {
			xFactor =  (1f - ((x-halfWidth)/halfWidth)) * centerFactor;
		}
		
        float aValue = x < halfWidth ? centerFactor * normalisedY * 100f :
                xFactor * normalisedY * 100f;
						
        float bValue = x < halfWidth ? xFactor * normalisedY * 100f :
                centerFactor * normalisedY * 100f;
				

		return new Point((int) aValue, (int) bValue);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both children must exist in the inflated layout; every other method dereferences them.
		imageView = (ImageView) findViewById(R.id.imageView);
		picker = (ImageView) findViewById(R.id.picker);

		imageView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent motionEvent) {
				boolean retVal = false;
			    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onStartDrag();
                }
			    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    listener.onEndDrag();
                }
		        // Returning true for down, move, up and cancel keeps this view receiving the rest
		        // of the gesture; other actions are only logged.
		        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN 
	        		|| motionEvent.getAction() == MotionEvent.ACTION_MOVE 
	        		|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL 
	        		|| motionEvent.getAction() == MotionEvent.ACTION_UP) { 
	
			            float x = motionEvent.getX();  
			            float y = motionEvent.getY(); 
	
			            // clamp the touch point to the image bounds
			            x = Math.min(Math.max(0, x), imageView.getMeasuredWidth());
			            y = Math.min(Math.max(0, y), imageView.getMeasuredHeight());
	
			            Point lampValues = convertToLampValues((int) x, (int) y);
			            positionPicker((int) x, (int) y);
	
			            // These are set before the call below, so setLampValues sees an unchanged
			            // pair and returns at its first check.
			            lastA = lampValues.x;
				        lastB = lampValues.y; 
				        
				        setLampValues(lampValues.x, lampValues.y);
			            listener.onDrag(lampValues.x, lampValues.y);    
			            retVal = true;
			    } else {
			            Log.v(getClass().getCanonicalName(), "Event" + motionEvent.toString());
			            retVal = false;
			    }  
				return retVal;
			} 

		});
	}

}
