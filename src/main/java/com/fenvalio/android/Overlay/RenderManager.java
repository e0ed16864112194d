/*
 * Draws overlay shapes through native OpenGL calls and converts geographic points into the screen
 * pixel arrays those calls take. Each draw method splits a packed color int with
 * android.graphics.Color and hands red, green, blue and alpha to AndroidJni along with the
 * geometry. The PosInfoPoint helpers build the flat x,y arrays that drawLine and drawDottedLine
 * consume. Text and drawable helpers are exposed as static instances shared by all callers.
 */
package com.fenvalio.android.Overlay;

import android.graphics.Color;
import android.graphics.Point;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.Projection;
import com.fenvalio.maps.AndroidJni;

import java.util.ArrayList;
import java.util.List;

/**
 * UI显示管理器
 */
public class RenderManager {

	/**
	 * Both managers are created once when the class loads, so every caller reaching through
	 * RenderManager shares the same objects.
	 */
	public static TextManager mTextManager = new TextManager();
	public static DrawableManager mDrawableManager = new DrawableManager();

	/**
	 * Skips the native call when there is nothing to draw or the width is zero. pos holds x,y
	 * pairs as built by PosInfoPoint. The channels go to native code as red, green, blue, alpha,
	 * which is a different order from the alpha-first packing of the color int.
	 */
	public static void drawLine(int[] pos, int iwidth, int color) {
		if (pos == null || pos.length == 0 || iwidth == 0) 
			return;

		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		AndroidJni.OpenglPolyline(pos, iwidth, red, green, blue, alpha);

	}

	/**
	 * Unlike drawLine, this makes no null, empty or zero-width check before the native call, so
	 * callers must pass a usable pos. dishlen is forwarded unchanged.
	 */
	public static void drawDottedLine(int[] pos, int iwidth, int color, int[] dishlen) {

		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		AndroidJni.OpenglDishLine(pos, iwidth, red, green, blue, alpha, dishlen);
	}

	/**
	 * Projects each GeoPoint with proj and stores it as consecutive x,y entries. For example,
	 * three points give an array of length 6, with the third point at [4] and [5]. A null or empty
	 * list returns null rather than an empty array.
	 */
	public static int[] PosInfoPoint(Projection proj, List<GeoPoint> latlons) {
		int[] arrpoint = null;
		if (latlons != null && latlons.size() != 0) {
			arrpoint = new int[latlons.size() * 2];

			int index = 0;
			for (GeoPoint pos : latlons) {
				Point point = proj.toPixels(pos, null);
				arrpoint[index * 2] = point.x;
				arrpoint[index * 2 + 1] = point.y;

				index++;
			}

		}
		return arrpoint;
	}

	/**
	 * Builds one two-point segment laid out as {x1, y1, x2, y2}. Returns null if either end is
	 * null.
	 */
	public static int[] PosInfoPointDishLine(Projection proj, GeoPoint pt1, GeoPoint pt2) {
		int[] arrpoint = null;
		if (pt1 != null && pt2 != null) {

			arrpoint = new int[4];
			Point point = proj.toPixels(pt1, null);
			Point point2 = proj.toPixels(pt2, null);

			arrpoint[0] = point.x;
			arrpoint[1] = point.y;
			arrpoint[2] = point2.x;
			arrpoint[3] = point2.y;
		}
		return arrpoint;
	}

	/**
	 * Joins the end of an already projected polyline to the first point of the next list. With an
	 * arrpoint of length 6, it copies [4] and [5] as the start and appends the projected
	 * latlons.get(0) as the end. arrpoint must hold at least one x,y pair whenever latlons is
	 * non-empty.
	 */
	public static int[] PosInfoPointDishLine(Projection proj, ArrayList<GeoPoint> latlons, int[] arrpoint) {
		int[] arrpointnew = null;
		if (latlons != null && latlons.size() != 0) {

			arrpointnew = new int[4];

			GeoPoint pos = latlons.get(0);
			Point point2 = proj.toPixels(pos, null);

			arrpointnew[0] = arrpoint[arrpoint.length - 2];
			arrpointnew[1] = arrpoint[arrpoint.length - 1];
			arrpointnew[2] = point2.x;
			arrpointnew[3] = point2.y;
		}
		return arrpointnew;
	}

	public static void fillRound(Point point, int iradio, int color) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		// Fixing the sweep to 0..360 gives a full disc. fillRoundArc uses the same native call
		// with angles chosen by the caller.
		AndroidJni.OpenglFillRound(point.x, point.y, iradio, 0, 360, red, green, blue, alpha);
	}

	public static void drawRound(Point point, int iradio, int iwidth, int color) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		// A full 0..360 outline. drawRoundArc reuses this native call but takes a raw x,y and
		// explicit angles.
		AndroidJni.OpenglDrawRound(point.x, point.y, iradio, iwidth, 0, 360, red, green, blue, alpha);
	}

	/* 填椭圆 */
	public static void fillEllipse(int nX1, int nY1, int nX2, int nY2, int color) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		// The four coordinates pass through unchanged with a full sweep. fillEllipseArc and
		// drawEllipseArc use these same native calls and replace 0 and 360 with the caller's
		// angles.
		AndroidJni.OpenglFillEllipse(nX1, nY1, nX2, nY2, 0, 360, red, green, blue, alpha);
	}

	/* 空心椭圆 */
	public static void drawEllipse(int nX1, int nY1, int nX2, int nY2, int iwidth, int color) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		AndroidJni.OpenglDrawEllipse(nX1, nY1, nX2, nY2, iwidth, 0, 360, red, green, blue, alpha);
	}
	
	/* 空心扇形 */
	public static void drawRoundArc(int x, int y, int iradio, int iwidth, int color,int istartangle,int iendangle) {
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		
		// Takes the centre as separate ints instead of a Point, so callers need not build one.
		AndroidJni.OpenglDrawRound(x,y,iradio,iwidth,istartangle,iendangle,red,green,blue,alpha);
	}
	
	/*填充扇形*/
	public static void fillRoundArc(int x, int y,int iradio, int color,int istartangle,int iendangle){
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		
		AndroidJni.OpenglFillRound(x, y, iradio, istartangle, iendangle, red, green, blue, alpha);
	}
	
	// 空心椭圆弧
	public static void drawEllipseArc(int nX1, int nY1, int nX2, int nY2,int iwidth, int color,int istartangle,int iendangle){
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		
		AndroidJni.OpenglDrawEllipse(nX1, nY1, nX2, nY2, iwidth, istartangle, iendangle, red, green, blue, alpha);
	}
	
	// 填充椭圆弧
	public static void fillEllipseArc(int nX1, int nY1, int nX2, int nY2,int color,int istartangle,int iendangle){
		int alpha = Color.alpha(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		
		AndroidJni.OpenglFillEllipse(nX1, nY1, nX2, nY2,istartangle, iendangle, red, green, blue, alpha);
	}


}
