/*
 * Caches drawables loaded from a Context's resources by resource id, holding each through a soft
 * reference so the garbage collector can free it under memory pressure. getDrawable returns the
 * cached drawable while its reference still holds one; otherwise it loads and caches it again.
 */
package dk.ixmerex.android.util.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.lang.ref.SoftReference;

public class ResourceDrawableCache {

	private Context context;
	/**
	 * When false, getDrawable returns null without touching the cache.
	 */
	private boolean enabled=true;
	
	public ResourceDrawableCache(Context context) {
		this.context=context;
	}

	private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

	private SparseArray<SoftReference<Drawable>> drawableRefs = new SparseArray<SoftReference<Drawable>>();

	public Drawable getDrawable(int id) {
		Drawable d=null;
		
		if (enabled){
			Drawable drawable = null;
	
			SoftReference<Drawable> reference = drawableRefs.get(id);
			if (reference != null) {
			  drawable = reference.get();
			}
	
			// The same Drawable object is returned to every caller for an id until its reference
			// is cleared.
			if (drawable == null)
			{
				SoftReference<Drawable> rf = new SoftReference<Drawable>(context.getResources().getDrawable(id));
				drawable = rf.get();
				drawableRefs.put(id, rf);
			}
			d= drawable;
		}
		return d;
	}
	
	
}
