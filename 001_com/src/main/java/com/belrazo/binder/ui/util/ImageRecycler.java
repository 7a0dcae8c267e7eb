package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps weak lists of views, grouped by class or by key, so a screen can clear all their drawables
 * with one call. Each map is created on first add, so a null map means nothing was registered in
 * it.
 */
public class ImageRecycler
{
	private static final String TAG = "ImageRecycler";
	/**
	 * WeakHashMap holds its keys weakly, so an entry drops out once its key is no longer
	 * referenced elsewhere.
	 */
	private static Map		imageViewsByClass;
	private static Map		imageViewsByKey;
	private static Map		adapterViewsByKey;

	/**
	 * Add the ImageView by it Class Name
	 * 
	 * @param clazz
	 * @param imageView
	 */
	public static void add( Class<?> clazz, ImageView imageView )
	{
		if( imageView == null ) return;
		if( imageViewsByClass == null )
		{
			imageViewsByClass = new WeakHashMap();
		}

		List list = ( List ) imageViewsByClass.get( clazz );
		if( list == null )
		{
			list = new ArrayList();
			imageViewsByClass.put( clazz, list );
		}
		// Views are held by WeakReference so registering never keeps a view alive. Entries may
		// read null by the time they are recycled.
		list.add( new WeakReference( imageView ) );
	}

	/**
	 * Add the View by the given key
	 * 
	 * @param key
	 * @param adapterView
	 */
	public static void addAdapterView( Object key, View adapterView )
	{
		if( adapterView == null ) return;
		if( adapterViewsByKey == null )
		{
			adapterViewsByKey = new WeakHashMap();
		}

		List list = ( List ) adapterViewsByKey.get( key );
		if( list == null )
		{
			list = new ArrayList();
			adapterViewsByKey.put( key, list );
		}
		list.add( new WeakReference( adapterView ) );
	}

	/**
	 * Unbinds the drawables of every view under the key, then drops the key. A second call for the
	 * same key does nothing.
	 */
	public static void recycleAdapterView( Object key )
	{
		if( ImageRecycler.adapterViewsByKey == null ) return;
		List list = ( List ) ImageRecycler.adapterViewsByKey.get( key );
		if( list == null ) return;

		for( Iterator itr = list.iterator(); itr.hasNext(); )
		{
			WeakReference imgRef = ( WeakReference ) itr.next();
			View img = ( View ) imgRef.get();
			AndroidUtils.unbindDrawables( img );
		}

		// clear the image list
		list.clear();

		// Remove the key from hash map.
		ImageRecycler.adapterViewsByKey.remove( key );
	}

	/**
	 * Add the ImageView by the given key
	 * 
	 * @param key
	 * @param imageView
	 */
	public static void add( Object key, ImageView imageView )
	{
		// A key whose static type is Class selects the other add overload and lands in
		// imageViewsByClass instead.
		if( imageView == null ) return;
		if( imageViewsByKey == null )
		{
			imageViewsByKey = new WeakHashMap();
		}

		List list = ( List ) imageViewsByKey.get( key );
		if( list == null )
		{
			list = new ArrayList();
			imageViewsByKey.put( key, list );
		}
		list.add( new WeakReference( imageView ) );
	}

	/**
	 * Recycle the ImageView.
	 * 
	 * @param clazz
	 */
	public static void recycle( Class<?> clazz )
	{
		if( ImageRecycler.imageViewsByClass == null ) return;
		List list = ( List ) ImageRecycler.imageViewsByClass.get( clazz );
		if( list == null ) return;
		Log.d( TAG, "recycle() with key: " + clazz );
		for( Iterator itr = list.iterator(); itr.hasNext(); )
		{
			WeakReference imgRef = ( WeakReference ) itr.next();
			ImageView img = ( ImageView ) imgRef.get();
			// img is null if the view was collected. The ImageView overload ignores null, and
			// clearing a view added twice has no further effect.
			recycle( img );
		}

		// clear the image list
		list.clear();

		// Remove the key from hash map.
		ImageRecycler.imageViewsByClass.remove( clazz );
	}

	/**
	 * Recycle the ImageView for given key.
	 * 
	 * @param key
	 */
	public static void recycle( Object key )
	{
		if( ImageRecycler.imageViewsByKey == null ) return;
		List list = ( List ) ImageRecycler.imageViewsByKey.get( key );
		if( list == null ) return;
		Log.d( TAG, "recycle() with key: " + key );
		for( Iterator itr = list.iterator(); itr.hasNext(); )
		{
			WeakReference imgRef = ( WeakReference ) itr.next();
			ImageView img = ( ImageView ) imgRef.get();
			recycle( img );
		}

		// clear the image list
		list.clear();

		// Remove the key from hash map.
		ImageRecycler.imageViewsByKey.remove( key );
	}

	public static void recycle( ImageView imageView )
	{
		if( imageView == null ) return; // check the args
		// Only detaches the drawable. The bitmap behind it is not recycled here.
		imageView.setImageDrawable( null );
	}

	public static void recycle( Bitmap bitmap )
	{
		// Bitmaps that are already recycled are skipped, so repeated calls are harmless.
		if( bitmap != null && !bitmap.isRecycled() )
		{
			bitmap.recycle();
		}
	}

}
