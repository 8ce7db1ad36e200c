/*
 * Builds and shows custom toasts whose icon and background colour follow a message type and whose
 * duration follows a SHORT or LONG code. Both show overloads inflate the same toast_layout, style
 * its text in bold black and pick the drawables from the type. They differ only in where the toast
 * sits on screen. The last toast created is kept in a static field so cancel can dismiss it.
 */
package br.com.melrotra.sacdroid2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastManager {
	
	/**
	 * Type codes 0 to 2 pick the icon and background in the type switch of each show method.
	 */
	public static final int INFORMATION = 0;
	public static final int WARNING     = 1;
	public static final int ERROR       = 2;
	/**
	 * Duration codes, separate from Toast.LENGTH_SHORT and Toast.LENGTH_LONG, which the duration
	 * switch maps them onto.
	 */
	public static final int SHORT       = 3;
	public static final int LONG        = 4;
	/**
	 * Holds only the most recent toast: each show call replaces it, so cancel can reach no earlier
	 * toast.
	 */
	private static Toast toast;
	
	/**
	 * Always centres the toast on screen; the overload that takes a boolean can move it to the top
	 * instead.
	 */
	public static void show(Context ctx, String text,
												int type, int StylizedToastDuration){
		// Obtemos o inflater de nosso contexto.
		LayoutInflater inflater = (LayoutInflater)
			ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recuperamos o layout de nosso toast personalizado.
		View layout = inflater.inflate(R.layout.toast_layout, null);
		// Recuperamos nossa mensagem e a atribuimos.
		TextView tvTexto = layout.findViewById(R.id.tvTexto);
		tvTexto.setText(text);
		tvTexto.setTextColor(Color.BLACK); 
		tvTexto.setTypeface(null, Typeface.BOLD);
		// Recuperamos o LinearLayout.
		LinearLayout llRoot = layout.findViewById(R.id.llRoot);
		// These starting values never reach the view, because every branch of the switch,
		// including default, sets both of them.
		Drawable image = null;
		int resource_background = 0;
		// Seleciona o tipo de layout.
		switch (type) {
		    case INFORMATION:{    
		        image = ctx.getResources().getDrawable(R.drawable.information);
		        resource_background = R.drawable.toast_background_blue;
		        break;
		    }
		    case WARNING:{
		    	image = ctx.getResources().getDrawable(R.drawable.warning);
		    	resource_background = R.drawable.toast_background_yellow;
		        break;
		    }
		    case ERROR:{        
		    	image = ctx.getResources().getDrawable(R.drawable.error);
		    	resource_background = R.drawable.toast_background_red;
		        break;
		    }
		    // Any unknown type, for example 7, gets the same blue information style as
		    // INFORMATION.
		    default:{
		        image = ctx.getResources().getDrawable(R.drawable.information);
		        resource_background = R.drawable.toast_background_blue;
		    }
		}
		// The type icon is drawn to the left of the text at its own intrinsic size.
		tvTexto.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
		llRoot.setBackgroundResource(resource_background);
        // Criamos um toast com o contexto.
		toast = new android.widget.Toast(ctx);
		// Configuramos o layout para o nosso toast.
		toast.setGravity(Gravity.CENTER, 0, 0);
		// SHORT gives LENGTH_SHORT; LONG and any other value, for example 0, give LENGTH_LONG.
		switch (StylizedToastDuration) {
	        case SHORT:{
	        	toast.setDuration(Toast.LENGTH_SHORT);
	            break;
	        }
	        case LONG:{
	        	toast.setDuration(Toast.LENGTH_LONG);
	            break;
	        }
	        default:{
	        	toast.setDuration(Toast.LENGTH_LONG);
	        }
        }
        // The inflated custom layout replaces the toast's default view before it is shown.
        toast.setView(layout);
       // Exibimos nosso toast personalizado.
        toast.show();
	}
	
	/**
	 * Same steps as the four-argument show, except that gravity depends on centralizar.
	 */
	public static void show(Context ctx, String text, int type,
							int StylizedToastDuration, boolean centralizar){
		// Obtemos o inflater de nosso contexto.
		LayoutInflater inflater = (LayoutInflater)
			ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recuperamos o layout de nosso toast personalizado.
		View layout = inflater.inflate(R.layout.toast_layout, null);
		// Recuperamos nossa mensagem e a atribuimos.
		TextView tvTexto = layout.findViewById(R.id.tvTexto);
		tvTexto.setText(text);
		tvTexto.setTextColor(Color.BLACK); 
		tvTexto.setTypeface(null, Typeface.BOLD);
		// Recuperamos o LinearLayout.
		LinearLayout llRoot = layout.findViewById(R.id.llRoot);
		Drawable image = null;
		int resource_background = 0;
		// Seleciona o tipo de layout.
		switch (type) {
		    case INFORMATION:{    
		        image = ctx.getResources().getDrawable(R.drawable.information);
		        resource_background = R.drawable.toast_background_blue;
		        break;
		    }
		    case WARNING:{
		    	image = ctx.getResources().getDrawable(R.drawable.warning);
		    	resource_background = R.drawable.toast_background_yellow;
		        break;
		    }
		    case ERROR:{        
		    	image = ctx.getResources().getDrawable(R.drawable.error);
		    	resource_background = R.drawable.toast_background_red;
		        break;
		    }
		    default:{
		        image = ctx.getResources().getDrawable(R.drawable.information);
		        resource_background = R.drawable.toast_background_blue;
		    }
		}
		tvTexto.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
		llRoot.setBackgroundResource(resource_background);
        // Criamos um toast com o contexto.
		toast = new Toast(ctx);
		// true puts the toast at the top of the screen and false centres it, the same placement
		// the other overload always uses.
		if (centralizar)
		   toast.setGravity(Gravity.TOP, 0, 0);
		  else
		    toast.setGravity(Gravity.CENTER, 0, 0);
		switch (StylizedToastDuration) {
	        case SHORT:{
	        	toast.setDuration(Toast.LENGTH_SHORT);
	            break;
	        }
	        case LONG:{
	        	toast.setDuration(Toast.LENGTH_LONG);
	            break;
	        }
	        default:{
	        	toast.setDuration(Toast.LENGTH_LONG);
	        }
        }
        toast.setView(layout);
       // Exibimos nosso toast personalizado.
        toast.show();
	}	
	
	/**
	 * ctx is not used; if no toast has been shown yet the field is null and nothing happens.
	 */
	public static void cancel(Context ctx){
		if (toast != null)
			toast.cancel();
	}
}
