/*
 * Gives Unity code device photo thumbnails and text rendered as images, uploading both into
 * existing OpenGL ES textures. GetPhotoList must run first: it queries one page of
 * external-storage images, newest ID first, and fills parallel arrays of micro thumbnails and
 * orientation angles that SetPhotoTexture indexes by position. PhotoRemove recycles and nulls
 * those arrays, so SetPhotoTexture then needs another GetPhotoList. GetNameWidth and GetNameImage
 * use the same text size and typeface. SetTexture binds a texture and uploads a bitmap, so callers
 * need a current GL context on their thread.
 */
package jp.co.garnolia.unity.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class BBUnityPlugin extends UnityPlayer{
	private Cursor m_cursor;
	private Activity m_Activity;
	private ContentResolver m_contentResolver;
	/**
	 * m_Orientation[i] holds the rotation in degrees for m_PhotoArray[i]; both arrays have one
	 * entry per row of the last page.
	 */
	private Bitmap[] m_PhotoArray;
	private int[] m_Orientation;

	/*
	 * コンストラクタ 
	 */
	public BBUnityPlugin(Activity activity) {
		super(activity);
		this.m_Activity = activity;
		m_contentResolver = m_Activity.getContentResolver();
		Log.d("BB","BBUnityPlugin");
	}

	/********************************
	 * 写真関連 
	 ********************************/
	/*
	 * 写真一覧の取得 
	 */
	public int GetPhotoList(int limit,int offset){
		// The sort string also carries limit and offset clauses; e.g. limit 20, offset 40 gives
		// "_id desc limit 20 offset 40", the 41st to 60th newest images.
		String sort = BaseColumns._ID + " desc limit " + limit + " offset " + offset;

		Log.d("BB","sortOrder:" + sort);
		if (m_cursor != null) {
			m_cursor.close();
		}
		m_cursor = m_contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, 
							  null, 
							  null, 
							  null, 
							  sort);
		// The cursor is kept open in m_cursor so GetPhotoCount reports the size of the last page;
		// each call closes the previous one before replacing it.
		m_cursor.moveToFirst();
		
        // On the last page num can be below limit; both arrays are sized to num, so valid imageIDs
        // run from 0 to num-1.
        int num = m_cursor.getCount();
        m_PhotoArray = new Bitmap[num];
        m_Orientation = new int[num];
        for (int i = 0; i < num; i++) {
        	long id = m_cursor.getLong(m_cursor.getColumnIndexOrThrow(BaseColumns._ID));
        	
        	// The micro thumbnail is decoded once here and kept until PhotoRemove recycles it.
        	m_PhotoArray[i] = Images.Thumbnails.getThumbnail(m_contentResolver,
        												id,
        												Thumbnails.MICRO_KIND,
        												null);
        	Uri uri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, id);
        	// A separate single-row query reads this image's orientation, later applied as a
        	// rotation in SetPhotoTexture.
        	Cursor tcur = m_contentResolver.query(uri,new String[]{Images.Media.ORIENTATION},null,null,null);
        	tcur.moveToFirst();
        	m_Orientation[i] = tcur.getInt(0);
        	tcur.close();
        	
        	m_cursor.moveToNext();
		}
		return num;
	}

	/*
	 * フォトライブラリの枚数を取得する。 
	 */
	public int GetPhotoCount(){
		// Reports the size of the last page, not the whole library, and still returns it after
		// PhotoRemove because that method leaves the cursor open.
		if(m_cursor == null)
		{
			return 0;
		}else{
			return m_cursor.getCount();
		}
		
	}
	
	/*
	 * 指定のIDに対応するBitmapを対応するテクスチャIDのテクスチャに設定する。 
	 */
	public void SetPhotoTexture(int imageID, int textureID){
		int width = 64;
		int height = 64;
		// Scales to exactly 64x64 whatever the aspect ratio; e.g. a 96x128 thumbnail gets factors
		// 0.667 and 0.5.
		float scaleWidth = (float)width / m_PhotoArray[imageID].getWidth();
		float scaleHeight = (float)height / m_PhotoArray[imageID].getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The rotation is appended after scaling, so it turns the already 64x64 image;
		// createBitmap places the rotated result at the origin.
		matrix.postRotate(m_Orientation[imageID]);
		Bitmap resizedBitmap = Bitmap.createBitmap(
		m_PhotoArray[imageID], 0, 0, m_PhotoArray[imageID].getWidth(), m_PhotoArray[imageID].getHeight(), matrix, true);

		SetTexture(resizedBitmap, textureID);
		// Only the temporary resized copy is freed; the cached thumbnail stays usable for later
		// calls.
		resizedBitmap.recycle();
    }

	public void PhotoRemove(){
		// Afterwards m_PhotoArray is null, so SetPhotoTexture or another PhotoRemove needs a new
		// GetPhotoList first.
		for(int i = 0; i < m_PhotoArray.length ; i++){
			m_PhotoArray[i].recycle();
			m_PhotoArray[i]  = null;
		}
		m_PhotoArray = null;
		m_Orientation = null;
	}
    
	/*
	 * 名前の表示に必要な幅を取得する 
	 */
    public int GetNameWidth(String name){
		// The colour set in GetNameImage does not change the measured width, so this returns the
		// width that method draws.
		Paint p = new Paint();
		
		p.setAntiAlias(true);		   // アンチエイリアス
		p.setTextSize(11.0f);		   // テキストサイズ
		p.setTypeface(Typeface.DEFAULT_BOLD); // 書体
		
		return (int)p.measureText(name);
    }

	/*
	 * 名前を画像化して対応するテクスチャIDのテクスチャに設定する。 
	 */
    public void GetNameImage(String name, int textureID){
		Log.d("BB","GetNameImage:" + name);
		Paint p = new Paint();
		
		p.setAntiAlias(true);		   // アンチエイリアス
		p.setTextSize(11.0f);		   // テキストサイズ
		p.setColor( Color.WHITE );	   // テキストカラー（白）
		p.setTypeface(Typeface.DEFAULT_BOLD); // 書体
		
		int x = (int)p.measureText(name);		  		   // 表示に必要な幅を取得
		int y = (int)(p.descent() - p.ascent()); 		   // 表示に必要な高さを取得
		// The bitmap is a fixed 256x16; text wider than 256 pixels or taller than 16 falls outside
		// it and is cut off.
		Bitmap nameImage = Bitmap.createBitmap(256, 16, Bitmap.Config.ARGB_8888); // 横幅は2の乗数になるように調整
		Canvas c = new Canvas(nameImage);         // Canvas にキャンバスを描く
		// Clears to fully transparent so only the glyph pixels show in the texture.
		c.drawColor(Color.argb(0, 255, 255, 255));		   // テクスチャを透過
		// Putting the baseline at -ascent aligns the top of the tallest glyphs with row 0.
		c.drawText(name, 0, (int)-p.ascent(), p); // Canvas に文字列を描く
		
		// テクスチャに設定
		SetTexture(nameImage, textureID);
		nameImage.recycle(); 

    }
    /*
     * Bitmapを指定のテクスチャに設定する。 
     */
    void SetTexture(Bitmap image, int id) {
    	GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, id);
     	// An alignment of 1 lets rows of any byte width be read without row padding.
     	GLES10.glPixelStorei(GLES10.GL_UNPACK_ALIGNMENT,1);
     	GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER,GLES10.GL_LINEAR);
     	GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER,GLES10.GL_LINEAR);
     	// Clamp-to-edge keeps the sampler from wrapping opposite edges into the borders of
     	// thumbnails and text.
     	GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S,GLES10.GL_CLAMP_TO_EDGE);
     	GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T,GLES10.GL_CLAMP_TO_EDGE);
     	// Format and size come from the bitmap, replacing mip level 0 of the bound texture.
     	GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, image, 0);
    }
	
}
