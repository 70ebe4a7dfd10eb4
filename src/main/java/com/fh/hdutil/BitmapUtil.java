/*
 * Scales, rotates, flips, pans and JPEG-encodes Android bitmaps, and rotates OpenCV Mats. Most
 * methods build a Matrix and either pass it to Bitmap.createBitmap or draw the source through it
 * onto a new canvas, so output size comes either from the transform or from the caller. Many
 * methods recycle the bitmap they are given, so callers must not use the source afterwards. Caught
 * failures are printed and turn into a null result.
 */
package com.fh.hdutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.jieli.lib.stream.util.Dbug;
import com.raltenia.rxdrone.MainApplication;

import java.io.ByteArrayOutputStream;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * Bitmap工具类
 *
 */
public class BitmapUtil {

	/**
	 * 缩放图片
	 *
	 * @param rawData
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap zoomImg(byte[] rawData, int newWidth, int newHeight) {
		if (rawData != null && rawData.length > 0) {
			try {
				Bitmap bm = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
				if (bm != null) {
					// The decoded full-size bitmap is not recycled here; only the scaled one is
					// returned.
					return zoomImg(bm, newWidth, newHeight);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static byte[] zoomImg2Byte(byte[] rawData, int newWidth, int newHeight) {
		if (rawData != null && rawData.length > 0) {
			try {
				Bitmap bm = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
				if (bm != null) {
					Bitmap bitmap = zoomImg(bm, newWidth, newHeight);
					// bitmapCompress recycles the scaled bitmap after encoding and the decoded one
					// is recycled next, so only the JPEG bytes remain.
					byte[] buff = bitmapCompress(bitmap);
					bm.recycle();
					return buff;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static Bitmap zoomImg2Bitmap(byte[] rawData, int newWidth, int newHeight) {
		if (rawData != null && rawData.length > 0) {
			// Unlike the first overload there is no try block, so decode exceptions reach the
			// caller.
			Bitmap bm = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
			if (bm != null) {
				return zoomImg(bm, newWidth, newHeight);
			}
		}

		return null;
	}

	/**
	 * 缩放图片
	 *
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		if (bm == null) {
			return null;
		}
		// 获取这个图片的宽和高 
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例 
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数 
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	/**
	 * 缩放图片
	 *
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap zoomImgByC(Bitmap bm, float newWidth, float newHeight, Paint mPaint) {
		if (bm == null) {
			return null;
		}
		// 获取这个图片的宽和高 
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 设置想要的大小 
		Bitmap bitmap = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
		// 计算缩放比例 
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		// 取得想要缩放的matrix参数 
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bm, matrix, mPaint);
		// The source is recycled once drawn; the caller must not use it again.
		bm.recycle();
		return bitmap;
	}

	/**
	 * Bitmap 压缩
	 *
	 * @param rawBitmap
	 * @return
	 */
	public static byte[] bitmapCompress(Bitmap rawBitmap) {
		if (rawBitmap == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 89; the input is recycled afterwards, so pass only a bitmap the caller
		// no longer needs.
		int quality = 89;
		Dbug.i("zzc", "bitmap2Bytes start.");
		rawBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		rawBitmap.recycle();
		byte[] buff = baos.toByteArray();
		return buff;
	}

	/**
	 * Bitmap to byte[]
	 *
	 * @param rawBitmap
	 * @return
	 */
	public static byte[] bitmap2bytes(Bitmap rawBitmap) {
		if (rawBitmap == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Same as bitmapCompress but at quality 99; the input is recycled too.
		rawBitmap.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		rawBitmap.recycle();
		byte[] buff = baos.toByteArray();
		return buff;
	}

	/**
	 * Bitmap to byte[]
	 *
	 * @param rawBitmap
	 * @return
	 */
	public static byte[] bitmap2bytesJ(Bitmap rawBitmap) {
		if (rawBitmap == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Identical to bitmap2bytes: JPEG at quality 99, input recycled.
		rawBitmap.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		rawBitmap.recycle();
		byte[] buff = baos.toByteArray();
		return buff;
	}

	/**
	 * 按角度旋转图片, 原图会被回收
	 * 
	 * @param rawBitmap
	 * @param orientationDegree 旋转角度
	 * @return
	 */
	public static Bitmap adjustPhotoRotation(Bitmap rawBitmap, int orientationDegree) {
		Bitmap result = null;
		Matrix m = new Matrix();

		// Rotating about the centre, createBitmap sizes the result to the rotated bounds, so a
		// 640x480 bitmap turned 90 degrees comes back 480x640.
		m.setRotate(orientationDegree, (float) rawBitmap.getWidth() / 2, (float) rawBitmap.getHeight() / 2);
		try {
			result = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// createBitmap may hand back the source itself when nothing changes
			if (result != rawBitmap) {
				rawBitmap.recycle();
			}
		}

		return result;
	}

	/**
	 * 镜像
	 *
	 * @param bmp
	 * @return
	 */
	public static Bitmap adjustTran(Bitmap bmp, Paint mPaint) {
		Bitmap newBm = null;
		try {
			newBm = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			Matrix matrix = new Matrix();
			// preTranslate then preScale maps y to height - y with x unchanged, so row 0 lands at
			// the bottom: a vertical flip.
			matrix.preTranslate(0, bmp.getHeight());
			matrix.preScale(1, -1, 0.0f, 0.0f);

			Canvas canvas = new Canvas(newBm);
			// The black fill covers any area the drawn bitmap does not reach.
			canvas.drawColor(android.graphics.Color.BLACK);
			canvas.drawBitmap(bmp, matrix, mPaint);

			// The source is recycled only on success; if an earlier step throws, null is returned
			// and the source stays with the caller.
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			System.gc();
		}

		return newBm;
	}

	/**
	 * 镜像图片及缩放 (采用view坐标系)
	 * 
	 * @param rawBitmap 原图
	 * @param surfaceWidth view 宽度
	 * @param surfaceHeight view 高度
	 * @param curTransX view 当前右上角 x坐标
	 * @param curTransY view 当前右上角 Y坐标
	 * @param orientationDegree 当前旋转角度
	 * @param scale 当前缩放倍数
	 * @param mPaint Paint
	 * @param fullScreen 是否上下翻转
	 * @return
	 */
	public static Bitmap adjustPhotoSizeByC(Bitmap rawBitmap, int surfaceWidth, int surfaceHeight, float curTransX, float curTransY, int orientationDegree,
			float scale, float widthScale, float heightScale, Paint mPaint, boolean fullScreen) {
		Bitmap resultbp = null;
		try {
			resultbp = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
			Matrix matrix = new Matrix();
			if (fullScreen) {
				// The base scale maps bitmap pixels onto the surface; with fullScreen it also
				// flips vertically, as in adjustTran.
				matrix.preTranslate(0, surfaceHeight);
				matrix.preScale(widthScale, -heightScale, 0.0f, 0.0f);
			} else {
				matrix.preScale(widthScale, heightScale, 0.0f, 0.0f);
			}

			float tempTransX = 0;
			float tempTransY = 0;
			int DX = surfaceWidth / 2;
			int DY = surfaceHeight / 2;
			// The pan is clamped to half the surface and multiplied by scale - 1, so at scale 1
			// there is no shift. On a 1280-wide surface (DX 640) at scale 2, curTransX 800 clamps
			// to 640 and shifts 640, while curTransX 300 shifts 300.
			if (curTransX > DX) {
				tempTransX = (scale - 1) * DX;
			} else if (curTransX < -DX) {
				tempTransX = -(scale - 1) * DX;
			} else {
				tempTransX = (scale - 1) * curTransX;
			}

			if (curTransY > DY) {
				tempTransY = (scale - 1) * DY;
			} else if (curTransY < -DY) {
				tempTransY = -(scale - 1) * DY;
			} else {
				tempTransY = (scale - 1) * curTransY;
			}

			// Post steps apply after the base scale in this order: zoom about the surface centre,
			// then the clamped pan, then rotation about the centre, so the pan is rotated too.
			matrix.postScale(scale, scale, surfaceWidth / 2f, surfaceHeight / 2f);
			matrix.postTranslate(tempTransX, tempTransY);
			matrix.postRotate(orientationDegree, surfaceWidth / 2f, surfaceHeight / 2f);

			Canvas canvas = new Canvas(resultbp);
			canvas.drawColor(android.graphics.Color.BLACK);
			canvas.drawBitmap(rawBitmap, matrix, mPaint);

			// As in adjustTran, the source is recycled only on success.
			if (!rawBitmap.isRecycled()) {
				rawBitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			System.gc();
		}

		return resultbp;
	}

	/**
	 * 镜像缩放图片 (采用view坐标系)
	 * 
	 * @param rawBitmap 原图
	 * @param surfaceWidth view 宽度
	 * @param surfaceHeight view 高度
	 * @param curTransX view 当前右上角 x坐标
	 * @param curTransY view 当前右上角 Y坐标
	 * @param orientationDegree 当前旋转角度
	 * @param scale 当前缩放倍数
	 * @param mPaint Paint
	 * @param fullScreen 是否上下翻转
	 * @return
	 */
	public static Bitmap adjustBitmapSizeByC(Bitmap rawBitmap, int surfaceWidth, int surfaceHeight, float curTransX, float curTransY, int orientationDegree,
			float scale, Paint mPaint, boolean fullScreen) {
		Bitmap resultbp = null;

		int bpWidth = rawBitmap.getWidth();
		// Fit factors are truncated to three decimals: a 1920-wide bitmap on a 1280-wide surface
		// gives 0.666 rather than 0.6667.
		float widthScale = (int) (surfaceWidth * 1000f / bpWidth) / 1000f;
		int bpHeight = rawBitmap.getHeight();
		float heightScale = (int) (surfaceHeight * 1000f / bpHeight) / 1000f;

		// The pan arrives in screen pixels and is rescaled to the surface: with a 1920 screen
		// width and a 1280 surface width, 300 becomes 200.
		float fixTX = curTransX * surfaceWidth / MainApplication.screenWidth;
		float fixTY = curTransY * surfaceHeight / MainApplication.screenHeight;
		try {
			resultbp = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
			Matrix matrix = new Matrix();
			if (fullScreen) {
				matrix.preTranslate(0, surfaceHeight);
				matrix.preScale(widthScale, -heightScale, 0.0f, 0.0f);
			} else {
				matrix.preScale(widthScale, heightScale, 0.0f, 0.0f);
			}

			float tempTransX = 0;
			float tempTransY = 0;
			int DX = surfaceWidth / 2;
			int DY = surfaceHeight / 2;

			// Same clamp as adjustPhotoSizeByC, applied to the rescaled pan.
			if (fixTX > DX) {
				tempTransX = (scale - 1) * DX;
			} else if (fixTX < -DX) {
				tempTransX = -(scale - 1) * DX;
			} else {
				tempTransX = (scale - 1) * fixTX;
			}

			if (fixTY > DY) {
				tempTransY = (scale - 1) * DY;
			} else if (fixTY < -DY) {
				tempTransY = -(scale - 1) * DY;
			} else {
				tempTransY = (scale - 1) * fixTY;
			}

			matrix.postScale(scale, scale, surfaceWidth / 2f, surfaceHeight / 2f);
			matrix.postTranslate(tempTransX, tempTransY);
			matrix.postRotate(orientationDegree, surfaceWidth / 2f, surfaceHeight / 2f);

			Canvas canvas = new Canvas(resultbp);
			canvas.drawColor(android.graphics.Color.BLACK);
			// A null paint falls back to one with filtering, dithering and anti-aliasing.
			if (mPaint != null) {
				canvas.drawBitmap(rawBitmap, matrix, mPaint);
			} else {
				Paint bitmapPaint = new Paint();
				bitmapPaint.setFilterBitmap(true);
				bitmapPaint.setDither(true);
				bitmapPaint.setAntiAlias(true);
				canvas.drawBitmap(rawBitmap, matrix, bitmapPaint);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Unlike adjustPhotoSizeByC, the source is recycled in finally, so it is gone even
			// when null is returned.
			if (!rawBitmap.isRecycled()) {
				rawBitmap.recycle();
			}

			System.gc();
		}

		return resultbp;
	}

	/**
	 * 镜像图片及缩放 (采用bitmap坐标系)
	 * 
	 * @param rawBitmap 原图
	 * @param surfaceWidth view 宽度
	 * @param surfaceHeight view 高度
	 * @param curTransX x 方向平移
	 * @param curTransY y 方向平移
	 * @param bpWidth bitmap 宽度缩放比例, 与 bpHeight 同为 -1 时按尺寸计算
	 * @param bpHeight bitmap 高度缩放比例
	 * @param orientationDegree 当前旋转角度
	 * @param scale 当前缩放倍数
	 * @param mPaint Paint
	 * @param fullScreen 是否上下翻转
	 * @return
	 */
	public static Bitmap adjustPhotoRotationByC(Bitmap rawBitmap, int surfaceWidth, int surfaceHeight, float curTransX, float curTransY, float bpWidth,
			float bpHeight, int orientationDegree, float scale, Paint mPaint, boolean fullScreen) {

		int width = rawBitmap.getWidth();
		int height = rawBitmap.getHeight();

		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);

		// The output bitmap is created before this try, so an out-of-memory there reaches the
		// caller and the source is not recycled.
		try {
			// 计算缩放比例
			if (bpWidth == -1 && bpHeight == -1) {
				// Both factors at -1 select fit-to-surface factors truncated to three decimals, as
				// in adjustBitmapSizeByC; any other pair is used directly as the scale.
				bpWidth = (int) (surfaceWidth * 1000f / width) / 1000f;
				bpHeight = (int) (surfaceHeight * 1000f / height) / 1000f;
			}

			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			if (fullScreen) {
				matrix.preTranslate(0, surfaceHeight);
				matrix.preScale(bpWidth, -bpHeight, 0.0f, 0.0f);
			} else {
				matrix.preScale(bpWidth, bpHeight, 0.0f, 0.0f);
			}

			// Here the translation comes after rotation and is not clamped, so the pan is in
			// surface pixels, untouched by rotation or zoom.
			matrix.postScale(scale, scale, surfaceWidth / 2f, surfaceHeight / 2f);
			matrix.postRotate(orientationDegree, surfaceWidth / 2f, surfaceHeight / 2f);
			matrix.postTranslate(curTransX, curTransY);

			Canvas canvas = new Canvas(newbm);
			canvas.drawColor(android.graphics.Color.BLACK);
			canvas.drawBitmap(rawBitmap, matrix, mPaint);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The source is recycled in finally, on success and on caught failure alike.
			if (!rawBitmap.isRecycled()) {
				rawBitmap.recycle();
			}
		}

		return newbm;
	}

	/**
	 * 获取缩放的图片
	 * 
	 * @param rawBitmap 原图
	 * @param pixelNewWidth 新的宽度
	 * @param pixelNewHeight 新的高度
	 * @return
	 */
	public static Bitmap getBitmapSizeByC(Bitmap rawBitmap, float pixelNewWidth, float pixelNewHeight) {

		int bpWidth = rawBitmap.getWidth();
		float widthScale = (pixelNewWidth / bpWidth);
		int bpHeight = rawBitmap.getHeight();
		float heightScale = (pixelNewHeight / bpHeight);
		// ARGB_4444 stores 16 bits per pixel against 32 for ARGB_8888, at lower colour depth; the
		// target is allocated outside the try.
		Bitmap resultbp = Bitmap.createBitmap((int) pixelNewWidth, (int) pixelNewHeight, Bitmap.Config.ARGB_4444);

		try {
			Matrix matrix = new Matrix();
			matrix.postScale(widthScale, heightScale, 0.0f, 0.0f);
			Canvas canvas = new Canvas(resultbp);
			canvas.drawBitmap(rawBitmap, matrix, new Paint());
			if (!rawBitmap.isRecycled()) {
				rawBitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			System.gc();
		}

		return resultbp;
	}

	/**
	 * 获取缩放的图片
	 * 
	 * @param rawBitmap 原图
	 * @param pixelNewWidth 新的宽度
	 * @param pixelNewHeight 新的高度
	 * @return
	 */
	public static Bitmap getBitmapByC(Bitmap rawBitmap, float pixelNewWidth, float pixelNewHeight) {
		// Same as getBitmapSizeByC but with a filtering, dithering, anti-aliasing paint and an
		// ARGB_8888 target.
		Paint mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		int bpWidth = rawBitmap.getWidth();
		float widthScale = (pixelNewWidth / bpWidth);
		int bpHeight = rawBitmap.getHeight();
		float heightScale = (pixelNewHeight / bpHeight);

		Bitmap resultbp = Bitmap.createBitmap((int) pixelNewWidth, (int) pixelNewHeight, Bitmap.Config.ARGB_8888);

		try {
			Matrix matrix = new Matrix();
			matrix.postScale(widthScale, heightScale, 0.0f, 0.0f);
			Canvas canvas = new Canvas(resultbp);
			canvas.drawBitmap(rawBitmap, matrix, mPaint);
			if (!rawBitmap.isRecycled()) {
				rawBitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			System.gc();
		}

		return resultbp;
	}

	/**
	 * YUV 转换为彩色 Mat 并旋转
	 * 
	 * @param yuv
	 * @param point
	 * @param videoAngle
	 * @param videoScale
	 * @return
	 */
	public static Mat yuv2Mat(Mat yuv, Point point, float videoAngle, float videoScale) {
		System.currentTimeMillis();
		Mat mat = new Mat();
		Imgproc.cvtColor(yuv, mat, 100);
		System.currentTimeMillis();
		// rotateMat subtracts from 360 again, so the angle reaching OpenCV is videoAngle itself:
		// 90 becomes 270 here and 90 again inside.
		mat = rotateMat(mat, point, 360 - videoAngle, videoScale);
		return mat;
	}

	/**
	 * 转换图片
	 * 
	 * @param srcMat
	 * @return
	 */
	public static Mat rotateMat(Mat srcMat, Point point, float videoAngle, float videoScale) {
		Mat rotateMat = new Mat();
		// OpenCV treats a positive angle as counter-clockwise about point, with videoScale as a
		// uniform zoom.
		Mat matRotate = Imgproc.getRotationMatrix2D(point, 360 - videoAngle, videoScale);
		// The output keeps the source size, so rotated corners falling outside are cut off and
		// uncovered areas get warpAffine's default zero border.
		Imgproc.warpAffine(srcMat, rotateMat, matRotate, srcMat.size());
		return rotateMat;
	}
}
