/*
 * Turns a shortcut-creation result into a Bitmap icon, and renders any Drawable into a Bitmap.
 * extractShortcutIcon prefers a bitmap carried in the result and otherwise loads the named
 * resource from its package, passing it through drawableToBitmap.
 */
package jp.garranex.googlenowalternative;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Util {

	/**
	 * The icon of a shortcut result: EXTRA_SHORTCUT_ICON, else the EXTRA_SHORTCUT_ICON_RESOURCE
	 * loaded from its package; null when it has neither.
	 */
	public static Bitmap extractShortcutIcon(Intent data, Context context) {
		Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		if (icon != null) {
			return icon;
		}
		Intent.ShortcutIconResource iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		if (iconResource != null) {
			try {
				Resources res = context.getPackageManager().getResourcesForApplication(iconResource.packageName);
				// With null type and package, getIdentifier needs a fully qualified
				// "package:type/name" string; an unknown name yields 0, and getDrawable(0) then
				// throws Resources.NotFoundException, which is caught below.
				int id = res.getIdentifier(iconResource.resourceName, null, null);
				return drawableToBitmap(res.getDrawable(id, null));
			} catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
				// no icon
			}
		}
		return null;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable whose bitmap is null falls through to the drawing path instead of
		// returning null.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1; clamping to 1 keeps createBitmap from
		// throwing, so such a drawable becomes a 1x1 bitmap.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
