/*
 * Measures an image view so that its drawable fills either the offered width or the offered height
 * while keeping the drawable's aspect ratio.
 */
package br.com.melrotra.sacdroid2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizableImageView extends ImageView{

	public ResizableImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ResizableImageView(Context context){
		super(context);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 	{
		Drawable d = getDrawable();
		
		
		// With no drawable the view simply takes the full sizes from both specs.
		if(d == null) 	{ 
			super.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
			return; 
		}
		
		int ih = d.getIntrinsicHeight();
		int iw = d.getIntrinsicWidth();
		
		int ww = MeasureSpec.getSize(widthMeasureSpec);
		int wh = MeasureSpec.getSize(heightMeasureSpec);
		
		float irel =  (ih > 0 ? ((float) iw/ih) : 0);
		float vrel =  (wh > 0 ? ((float) ww/wh) : 0);
		
		int finalw = 0;
		int finalh = 0;
		
		// Compares width-to-height ratios: a drawable relatively wider than the space fills the
		// width, otherwise the height. For a 200x100 drawable in 400x400, irel 2.0 ≥ vrel 1.0, so
		// the result is width 400 and height 100*400/200 = 200. An offered height of 0 makes vrel
		// 0, which always picks the width branch.
		if(irel  >= vrel){
			finalw = ww;
			finalh = ih * ww / iw;
		}else{
		
			finalw = iw * wh / ih;
			finalh = wh;
		}
		
		setMeasuredDimension(finalw, finalh);
		
		
	}
}
